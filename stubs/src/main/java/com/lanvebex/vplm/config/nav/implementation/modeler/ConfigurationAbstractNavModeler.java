// Stand-in for the platform configuration navigation modeler (instantiated by name).
package com.lanvebex.vplm.config.nav.implementation.modeler;

import com.lanvebex.vplm.data.interfaces.IPLMSecurityToken;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;

public class ConfigurationAbstractNavModeler extends PLMCoreAbstractModeler {

	@Override
	public String getModelerName() {
		return "Configuration Navigation Modeler";
	}

	@Override
	public String getModelerPackageName() {
		return "Configuration";
	}

	@Override
	protected IPLMSecurityToken getSecurityToken() {
		return null;
	}
}
