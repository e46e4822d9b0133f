// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.PropertyUtil.
package com.matrixone.apps.domain.util;

public class PropertyUtil {
}
