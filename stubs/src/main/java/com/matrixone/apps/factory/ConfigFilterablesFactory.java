// Stand-in for the PLM server kernel API: com.matrixone.apps.factory.ConfigFilterablesFactory.
package com.matrixone.apps.factory;

public class ConfigFilterablesFactory {
}
