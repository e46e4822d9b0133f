// Stand-in for the PLM platform's snapshot modeler security token.
package com.lanvebex.vplm.modeler;

import com.lanvebex.vplm.data.interfaces.IPLMSecurityToken;

public class PLMxSnapshotSecurityToken implements IPLMSecurityToken {
	public static final PLMxSnapshotSecurityToken token = new PLMxSnapshotSecurityToken();
}
