// Stand-in for the PLM server kernel API: com.matrixone.apps.common.CommonDocument.
package com.matrixone.apps.common;

public class CommonDocument {
}
