// Stand-in for the PLM server's data migration tool: com.matrixone.datamigration.mt.IDataMigrationProcessor.
package com.matrixone.datamigration.mt;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IDataMigrationProcessor<T> {
	void init(Context context) throws Exception;

	void process(Context context, List<T> objects) throws MatrixException;

	void close(Context context) throws Exception;
}
