// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.XSSUtil.
package com.matrixone.apps.domain.util;

public class XSSUtil {
}
