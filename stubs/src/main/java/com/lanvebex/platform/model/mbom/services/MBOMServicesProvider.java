// Stand-in for the PLM platform's MBOMServicesProvider: manufacturing navigation over the kernel
// stand-in's store.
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
import com.lanvebex.platform.model.mbom.itf.IMBOMSubstitutesNavItf;

public class MBOMServicesProvider {

	private static final IMBOMSubstitutesNavItf SUBSTITUTES = (context, instances) -> {
		Map<INavBusConnection, List<INavBusObject>> result = new LinkedHashMap<>();
		for (INavBusConnection instance : instances) {
			result.put(instance, new ArrayList<>());
		}
		return result;
	};

	public static IMBOMSubstitutesNavItf getSubstituteNavServices() throws CommonWebException {
		return SUBSTITUTES;
	}
}
