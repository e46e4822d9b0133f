// Stand-in for the PLM platform's INavBusProvider: builds navigable elements from Oxids.
package com.lanvebex.platform.model.itf.nav;

import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;


public interface INavBusProvider {
	INavBusObject createNavBusObject(Context context, Oxid oxid) throws CommonWebException;

	INavBusConnection createNavBusConnection(Context context, Oxid oxid) throws CommonWebException;

	Map<Oxid, INavBusConnection> createNavBusConnections(Context context, List<Oxid> oxids) throws CommonWebException;
}
