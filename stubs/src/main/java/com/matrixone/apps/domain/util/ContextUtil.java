// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.ContextUtil.
package com.matrixone.apps.domain.util;

public class ContextUtil {
}
