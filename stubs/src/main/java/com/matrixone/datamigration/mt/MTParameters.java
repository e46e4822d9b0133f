// Stand-in for the PLM server kernel API: com.matrixone.datamigration.mt.MTParameters.
package com.matrixone.datamigration.mt;

public class MTParameters {
}
