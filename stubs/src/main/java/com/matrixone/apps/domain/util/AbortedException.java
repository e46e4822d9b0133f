// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.AbortedException.
package com.matrixone.apps.domain.util;

public class AbortedException extends Exception {
}
