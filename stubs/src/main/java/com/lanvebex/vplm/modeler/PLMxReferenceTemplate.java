// Stand-in for the PLM platform's PLMxReferenceTemplate: type, attributes and policy of a
// reference to create in the kernel stand-in's store.
package com.lanvebex.vplm.modeler;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lanvebex.vplm.modeler.template.IPLMReferenceTemplate;
import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;

public class PLMxReferenceTemplate implements IPLMReferenceTemplate {
	final String type;
	final Map<String, String> attributes = new LinkedHashMap<>();
	final IPLMTemplateContext context;

	PLMxReferenceTemplate(String type, IPLMTemplateContext context) {
		this.type = type;
		this.context = context;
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

	@Override
	public void setDiscipline(String discipline) {
		attributes.put("V_discipline", discipline);
	}

	@Override
	public void setNature(String nature) {
		attributes.put("V_nature", nature);
	}

	@Override
	public void setUsage(String usage) {
		attributes.put("V_usage", usage);
	}

	@Override
	public void setVPLMControl(boolean vplmControl) {
		attributes.put("V_VPLMControl", String.valueOf(vplmControl));
	}
}
