// Stand-in for the PLM server kernel API: com.matrixone.apps.modeler_integration.IConfigNavFilterable.
package com.matrixone.apps.modeler_integration;

public interface IConfigNavFilterable {
}
