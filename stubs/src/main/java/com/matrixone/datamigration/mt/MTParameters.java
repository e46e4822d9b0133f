// Stand-in for the PLM server's data migration tool: com.matrixone.datamigration.mt.MTParameters (run settings).
package com.matrixone.datamigration.mt;

public class MTParameters {
	private final int threads, batchSize;

	public MTParameters(int threads, int batchSize) {
		this.threads = threads;
		this.batchSize = batchSize;
	}

	public int getThreads() {
		return threads;
	}

	public int getBatchSize() {
		return batchSize;
	}
}
