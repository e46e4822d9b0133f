// Stand-in for the PLM platform's BrowseServicesProvider: the attributes of a stored object,
// read from the kernel stand-in's store and described by the dictionary stand-in.
package com.lanvebex.platform.model.services;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IAttributesAccess;

public class BrowseServicesProvider {
	private static final IAttributesAccess ACCESS = (context, object, names) -> {
		KernelStore.Obj o = KernelStore.object(context, NavBusElements.oxid(object).getPhysicalid());
		Map<IPLMDictionaryPublicAttributeItf, Object> result = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : o.attributes().entrySet()) {
			if (names == null || names.contains(e.getKey())) {
				result.put(IPLMDictionaryPublicFactory.attribute(o.type(), e.getKey()), e.getValue());
			}
		}
		return result;
	};

	public static IAttributesAccess getAttributesAccessServices() throws CommonWebException {
		return ACCESS;
	}
}
