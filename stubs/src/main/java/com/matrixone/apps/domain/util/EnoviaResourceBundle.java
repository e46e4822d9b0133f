// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.EnoviaResourceBundle.
package com.matrixone.apps.domain.util;

public class EnoviaResourceBundle {
}
