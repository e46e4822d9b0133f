// Stand-in for the PLM platform's IPLMReferenceTemplate: what a new reference will be.
package com.lanvebex.vplm.modeler.template;

import java.util.Map;

public interface IPLMReferenceTemplate {
	boolean setAttributes(Map<String, String> attributes);

	void setExternalID(String externalID);

	void setDiscipline(String discipline);

	void setNature(String nature);

	void setUsage(String usage);

	void setVPLMControl(boolean vplmControl);
}
