// Stand-in for the PLM server's data migration tool: com.matrixone.datamigration.mt.IDataMigration.
package com.matrixone.datamigration.mt;

import java.util.Iterator;

import matrix.db.Context;

public interface IDataMigration<T> {
	boolean supportMultiThreading();

	IDataMigrationProcessor<T> createObjectProcessor();

	Iterator<T> createObjectIterator(Context context) throws Exception;

	void init(Context context, MTParameters parameters, String[] args) throws Exception;

	void close(Context context) throws Exception;
}
