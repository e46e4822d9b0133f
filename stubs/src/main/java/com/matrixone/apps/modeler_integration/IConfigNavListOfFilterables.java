// Stand-in for the PLM server kernel API: com.matrixone.apps.modeler_integration.IConfigNavListOfFilterables.
package com.matrixone.apps.modeler_integration;

public interface IConfigNavListOfFilterables {
}
