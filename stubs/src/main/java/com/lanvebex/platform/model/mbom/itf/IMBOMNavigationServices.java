// Stand-in for the PLM platform's IMBOMNavigationServices.
package com.lanvebex.platform.model.mbom.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBusConnection;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IMBOMNavigationServices {
	List<List<INavBusConnection>> getImplementingInstancesFromList(Context context, List<List<INavBusConnection>> paths)
			throws MatrixException;
}
