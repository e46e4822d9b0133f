// Stand-in for the PLM server kernel API: com.matrixone.apps.effectivity.EffectivityFramework.
package com.matrixone.apps.effectivity;

public class EffectivityFramework {
}
