// Stand-in for the PLM server kernel API: com.matrixone.datamigration.mt.IDataMigrationProcessor.
package com.matrixone.datamigration.mt;

public interface IDataMigrationProcessor<T> {
}
