// Stand-in for the PLM server's data migration tool: com.matrixone.datamigration.mt.MTParameters (run settings).
package com.matrixone.datamigration.mt;

public class MTParameters {
	private final int batchSize;

	public MTParameters(int batchSize) {
		this.batchSize = batchSize;
	}

	public int getBatchSize() {
		return batchSize;
	}
}
