// Stand-in for the PLM server kernel API: com.matrixone.apps.modeler_services.TypeServices.
package com.matrixone.apps.modeler_services;

public class TypeServices {
}
