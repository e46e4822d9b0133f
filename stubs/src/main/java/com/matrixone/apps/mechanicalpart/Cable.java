// Stand-in for the PLM server kernel API: com.matrixone.apps.mechanicalpart.Cable.
package com.matrixone.apps.mechanicalpart;

public class Cable {
}
