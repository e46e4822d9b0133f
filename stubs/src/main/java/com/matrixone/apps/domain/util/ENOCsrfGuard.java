// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.ENOCsrfGuard.
package com.matrixone.apps.domain.util;

public class ENOCsrfGuard {
}
