// Stand-in for the platform's I3DX proxy builder: creation parameters for the kernel stand-in,
// the map's "policy" entry giving the policy and every other entry an attribute value.
package com.lanvebex.i3dx.kwe;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import matrix.db.AttributeList;
import matrix.db.ComposeeParameters;
import matrix.db.Context;
import matrix.db.CreateParameters;

public class I3DXProxyBuilder {

	private static Map<String, String> attributes(Map<String, String> values) {
		Map<String, String> attrs = new LinkedHashMap<>(values);
		attrs.remove("policy");
		return attrs;
	}

	public Optional<CreateParameters> buildBusinessObjectProxy(Context context, String type, Object options,
			Map<String, String> values) {
		CreateParameters p = CreateParameters.getParams().setType(type).setAttributeList(AttributeList.create(attributes(values)));
		if (values.containsKey("policy")) {
			p.setPolicy(values.get("policy"));
		}
		return Optional.of(p);
	}

	public Optional<ComposeeParameters> buildComposeeProxy(Context context, String type, String parentId, String parentRel,
			Object options, Map<String, String> values) {
		ComposeeParameters p = ComposeeParameters.getParams().setType(type).setParent(parentId, parentRel)
				.setAttributeList(AttributeList.create(attributes(values)));
		if (values.containsKey("policy")) {
			p.setPolicy(values.get("policy"));
		}
		return Optional.of(p);
	}
}
