// Stand-in for the PLM platform's NavigationServicesProvider: navigable elements built from the
// kernel stand-in's store.
package com.lanvebex.platform.model.services;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;

import matrix.db.Context;

public class NavigationServicesProvider {
	private static final INavBusProvider PROVIDER = new INavBusProvider() {
		@Override
		public INavBusObject createNavBusObject(Context context, Oxid oxid) {
			return NavBusElements.object(oxid);
		}

		@Override
		public INavBusConnection createNavBusConnection(Context context, Oxid oxid) {
			return NavBusElements.connection(context, oxid);
		}

		@Override
		public Map<Oxid, INavBusConnection> createNavBusConnections(Context context, List<Oxid> oxids) {
			Map<Oxid, INavBusConnection> result = new LinkedHashMap<>();
			for (Oxid oxid : oxids) {
				result.put(oxid, createNavBusConnection(context, oxid));
			}
			return result;
		}
	};

	public static INavBusProvider getNavBusProvider() throws CommonWebException {
		return PROVIDER;
	}
}
