// Stand-in for the PLM platform's IPLMConnectionTemplate: what a new connection will be.
package com.lanvebex.vplm.modeler.template;

import java.util.Map;

public interface IPLMConnectionTemplate {
	boolean setAttributes(Map<String, String> attributes);

	void setExternalID(String externalID);
}
