// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.MqlUtil.
package com.matrixone.apps.domain.util;

public class MqlUtil {
}
