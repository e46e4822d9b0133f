// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.FrameworkUtil.
package com.matrixone.apps.domain.util;

public class FrameworkUtil {
}
