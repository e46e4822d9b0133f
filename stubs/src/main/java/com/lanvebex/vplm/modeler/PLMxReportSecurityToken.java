// Stand-in for the PLM platform's report modeler security token.
package com.lanvebex.vplm.modeler;

import com.lanvebex.vplm.data.interfaces.IPLMSecurityToken;

public class PLMxReportSecurityToken implements IPLMSecurityToken {
	public static final PLMxReportSecurityToken token = new PLMxReportSecurityToken();
}
