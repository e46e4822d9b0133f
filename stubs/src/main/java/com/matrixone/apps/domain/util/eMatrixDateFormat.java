// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.eMatrixDateFormat.
package com.matrixone.apps.domain.util;

public class eMatrixDateFormat {
}
