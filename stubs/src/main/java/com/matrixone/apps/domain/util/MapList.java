// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.MapList.
package com.matrixone.apps.domain.util;

public class MapList {
}
