// Stand-in for the PLM platform's MdExpandBaseServicesProvider: where-used navigation answered
// from the kernel stand-in's store (connections ending on the object whose type is the given
// relation class or derives from it).
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;
import matrix.util.MatrixException;

public class MdExpandBaseServicesProvider {

	/** The where-used service. */
	public interface MdExpandBaseServices {
		List<INavBusConnection> whereUsed(Context context, INavBusObject object, IPLMDictionaryPublicClassItf relationClass)
				throws MatrixException;
	}

	private static final MdExpandBaseServices SERVICES = (context, object, relationClass) -> {
		List<INavBusConnection> result = new ArrayList<>();
		for (KernelStore.Rel r : KernelStore.toRelationships(context, NavBusElements.oxid(object).getPhysicalid())) {
			if (relationClass == null || KernelStore.isKindOf(context, r.type(), relationClass.getName())) {
				result.add(NavBusElements.connection(context, r));
			}
		}
		return result;
	};

	public static MdExpandBaseServices getMdExpandBaseServices() throws CommonWebException {
		return SERVICES;
	}
}
