// Stand-in for the platform production system navigation modeler.
package com.lanvebex.vplm.ProductionSystemNav.interfaces;

import java.util.List;
import java.util.Map;

import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import matrix.db.Context;

public interface IVPLMProductionSystemNav {
	PLMxEntityDef[][] getOutputsAndCnx(PLMxReferenceEntity process) throws PLMxModelerException;

	PLMxEntityDef[][] getCapableResourcesAndCnx(PLMxReferenceEntity operation) throws PLMxModelerException;

	PLMxReferenceEntity[] getImplementedObjects(PLMxReferenceEntity reference) throws PLMxModelerException;

	PLMxEntityDef[][] getImplementedObjects(PLMxRefInstanceEntity[] path) throws PLMxModelerException;

	PLMxEntityDef[][] getImplementingObjects(String plmId) throws PLMxModelerException;

	PLMxReferenceEntity[] getChildrenOfType(String plmId, String type, Object filter, Object config, Object options, int start,
			int max) throws PLMxModelerException;

	Map<String, byte[]> extractOrderedImgsWithNamesFromCompiledWKIData(PLMxReferenceEntity compiledWki) throws PLMxModelerException;

	Map<String, List<Map<?, ?>>> getScopedMBOMorWorkplanReferencePIDsFromSystemOrWorkplanReferencePIDsList(Context context,
			List<String> pids) throws PLMxModelerException;

	Map<String, List<Map>> getScopingSystemOrWorkplanReferencePIDsFromMBOMorWorkplanReferencePIDsList(Context context,
			List<String> pids) throws PLMxModelerException;
}
