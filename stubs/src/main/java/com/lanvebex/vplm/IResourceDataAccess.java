// Stand-in for the platform resource data modeler.
package com.lanvebex.vplm;

import java.util.List;
import java.util.Map;

import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import matrix.db.Context;

public interface IResourceDataAccess {
	PLMxRefInstanceEntity[][] getImplementedObjects(Object filter, PLMxRefInstanceEntity[] path) throws PLMxModelerException;

	Map<String, List<Map<?, ?>>> getScopedSystemReferencePIDsFromResourceReferencePIDsList(Context context, List<String> pids)
			throws PLMxModelerException;

	Map<String, List<Map<?, ?>>> getScopingResourceReferencePIDsFromSystemReferencePIDsList(Context context, List<String> pids)
			throws PLMxModelerException;
}
