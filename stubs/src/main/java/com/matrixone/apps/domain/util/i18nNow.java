// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.i18nNow.
package com.matrixone.apps.domain.util;

public class i18nNow {
}
