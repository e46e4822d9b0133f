// Stand-in for the PLM platform's PLMxConnectionTemplate: a connection to create under a
// reference, with its semantic relations.
package com.lanvebex.vplm.modeler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxSemanticRelation;
import com.lanvebex.vplm.modeler.template.IPLMConnectionTemplate;

public class PLMxConnectionTemplate implements IPLMConnectionTemplate {
	final String type;
	final PLMxReferenceEntity owner;
	final Map<String, String> attributes = new LinkedHashMap<>();
	final List<PLMxSemanticRelation> relations = new ArrayList<>();
	String policy;

	PLMxConnectionTemplate(String type, PLMxReferenceEntity owner) {
		this.type = type;
		this.owner = owner;
	}

	@Override
	public boolean setAttributes(Map<String, String> attrs) {
		attributes.putAll(attrs);
		return true;
	}

	@Override
	public void setExternalID(String externalID) {
		attributes.put("PLM_ExternalID", externalID);
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public void addRelation(PLMxSemanticRelation relation) {
		relations.add(relation);
	}
}
