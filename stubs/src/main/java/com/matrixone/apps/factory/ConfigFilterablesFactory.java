// Stand-in for the PLM server's configuration API: com.matrixone.apps.factory.ConfigFilterablesFactory. The
// store's connections carry no effectivity, so every filterable reports none.
package com.matrixone.apps.factory;

import java.util.Collections;
import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.matrixone.apps.modeler_integration.IConfigNavFilterable;
import com.matrixone.apps.modeler_integration.IConfigNavListOfFilterables;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ConfigFilterablesFactory {
	public static ConfigFilterablesFactory getConfigFilterablesFactory(Context context) throws MatrixException {
		return new ConfigFilterablesFactory();
	}

	public IConfigNavFilterable createFilterable(Context context, INavBusConnection connection) throws MatrixException {
		return new IConfigNavFilterable() {
			@Override
			public boolean hasEffectivity(Context c) {
				return false;
			}

			@Override
			public boolean hasChange(Context c) {
				return false;
			}

			@Override
			public com.lanvebex.plm.config.expression.itf.IFilterableExpression getEffectivity(Context c)
					throws MatrixException {
				throw new MatrixException("Connection has no effectivity");
			}
		};
	}

	public IConfigNavListOfFilterables createListOfFilterables(Context context, List<INavBusConnection> connections)
			throws MatrixException {
		// Any call gives an empty map, whatever the connections, domain or view, where the
		// framework maps each connection id to its expressions.
		return (c, domain, type, view, a, b, d) -> Collections.emptyMap();
	}
}
