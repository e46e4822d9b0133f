// Stand-in for the PLM server kernel API: com.matrixone.datamigration.mt.IDataMigration.
package com.matrixone.datamigration.mt;

public interface IDataMigration<T> {
}
