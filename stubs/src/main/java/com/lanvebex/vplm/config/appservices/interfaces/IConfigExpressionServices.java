// Stand-in for the platform configuration expression services' domains and views.
package com.lanvebex.vplm.config.appservices.interfaces;

public interface IConfigExpressionServices {
	enum CfgDomain {
		CFG_DOMAIN_CONFIG_CHANGE, CFG_DOMAIN_CONFIG_CHANGE_VARIANT, CFG_DOMAIN_CONFIG_CHANGE_EVOLUTION
	}

	enum CfgExpressionView {
		CFG_EXPRVIEW_CURRENT, CFG_EXPRVIEW_PROJECTED
	}
}
