// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.PersonUtil.
package com.matrixone.apps.domain.util;

public class PersonUtil {
}
