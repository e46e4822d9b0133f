// Stand-in for the PLM server kernel API: com.matrixone.datamigration.mt.IteratorAdapterForBO.
package com.matrixone.datamigration.mt;

public class IteratorAdapterForBO {
}
