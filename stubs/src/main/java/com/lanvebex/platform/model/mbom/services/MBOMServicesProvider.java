// Stand-in for the PLM platform's MBOMServicesProvider: manufacturing navigation over the kernel
// stand-in's store.
// - Implementing instances of an instance path: the connections stored towards the last
//   instance's reference whose type differs from that instance's type (the implement links).
// - Substitutes: the platform's substitute model is not kept by the kernel stand-in, so each
//   instance answers the neutral value, an empty list.
package com.lanvebex.platform.model.mbom.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.mbom.itf.IMBOMNavigationServices;
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesNavItf;
import com.lanvebex.platform.model.services.KernelStore;
import com.lanvebex.platform.model.services.NavBusElements;

public class MBOMServicesProvider {

	private static final IMBOMNavigationServices NAVIGATION = (context, paths) -> {
		List<List<INavBusConnection>> result = new ArrayList<>();
		for (List<INavBusConnection> path : paths) {
			List<INavBusConnection> implementing = new ArrayList<>();
			if (!path.isEmpty()) {
				KernelStore.Rel last = KernelStore.relationship(context, NavBusElements.oxid(path.get(path.size() - 1)).getPhysicalid());
				for (KernelStore.Rel r : KernelStore.toRelationships(context, last.toId())) {
					if (!r.type().equals(last.type())) {
						implementing.add(NavBusElements.connection(context, r));
					}
				}
			}
			result.add(implementing);
		}
		return result;
	};

	private static final IMBOMSubstitutesNavItf SUBSTITUTES = (context, instances) -> {
		Map<INavBusConnection, List<INavBusObject>> result = new LinkedHashMap<>();
		for (INavBusConnection instance : instances) {
			result.put(instance, new ArrayList<>());
		}
		return result;
	};

	public static IMBOMNavigationServices getNavigationServices() throws CommonWebException {
		return NAVIGATION;
	}

	public static IMBOMSubstitutesNavItf getSubstituteNavServices() throws CommonWebException {
		return SUBSTITUTES;
	}
}
