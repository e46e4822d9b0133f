// Stand-in for the platform functional process implement link navigation modeler.
package com.lanvebex.vplm.fctProcessNav.interfaces;

import java.util.List;
import java.util.Map;

import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import matrix.db.Context;

public interface IVPLMFctProcessImplementLinkNav {
	Map<String, List<Map>> getScopedProductReferencePIDsFromMBOMReferencePIDsList(Context context, List<String> pids)
			throws PLMxModelerException;

	Map<String, List<Map<?, ?>>> getScopingMBOMReferencePIDsFromProductReferencePIDsList(Context context, List<String> pids)
			throws PLMxModelerException;
}
