// Stand-in for the PLM platform's IMBOMSubstitutesNavItf.
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IMBOMSubstitutesNavItf {
	Map<INavBusConnection, List<INavBusObject>> getSubstituteLinkConnectionsFromMBOMInstances(Context context,
			List<INavBusConnection> instances) throws MatrixException;
}
