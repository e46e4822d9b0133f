// Stand-in for the PLM platform's IPLMTemplateContext: the context templates are built in.
package com.lanvebex.vplm.modeler.template;

public interface IPLMTemplateContext {
	Object getExecuteRuleCtx();

	String getPolicy();

	void setPolicy(String policy);

	void setIdString(String idString);
}
