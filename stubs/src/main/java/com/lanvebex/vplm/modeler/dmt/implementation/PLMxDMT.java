// Stand-in for the platform document management modeler (instantiated by name): the documents a
// reference points at are the ids of the stored objects its instances (connections leaving it)
// point at.
package com.lanvebex.vplm.modeler.dmt.implementation;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.vplm.data.interfaces.IPLMSecurityToken;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.dmt.interfaces.IDMTOperations;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

public class PLMxDMT extends PLMCoreAbstractModeler implements IDMTOperations {

	@Override
	public String getModelerName() {
		return "Document Management Modeler";
	}

	@Override
	public String getModelerPackageName() {
		return "DMT";
	}

	@Override
	protected IPLMSecurityToken getSecurityToken() {
		return null;
	}

	@Override
	public List<String> getPointedDocs(PLMxReferenceEntity reference) {
		List<String> result = new ArrayList<>();
		for (PLMxRefInstanceEntity instance : reference.getRefInstances()) {
			PLMxReferenceEntity doc = instance.getReference();
			if (doc != null) {
				result.add(doc.getPhysicalId());
			}
		}
		return result;
	}
}
