// Stand-in for the platform 2D layout navigation modeler (instantiated by name): the sheets of a
// layout and the presentations attached to a reference are the stored objects its instances
// (connections leaving it) point at.
package com.lanvebex.catia.difModelerNav.implementation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.lanvebex.catia.difModelerNav.interfaces.ICATDifLayoutNav;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.data.interfaces.IPLMSecurityToken;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;

public class CATDifLayoutNav extends PLMCoreAbstractModeler implements ICATDifLayoutNav {

	@Override
	public String getModelerName() {
		return "CATIA 2D Layout Navigation Modeler";
	}

	@Override
	public String getModelerPackageName() {
		return "CATDif";
	}

	@Override
	protected IPLMSecurityToken getSecurityToken() {
		return null;
	}

	static Iterator<PLMxReferenceEntity> pointed(PLMxReferenceEntity reference) {
		List<PLMxReferenceEntity> result = new ArrayList<>();
		for (PLMxRefInstanceEntity instance : reference.getRefInstances()) {
			PLMxReferenceEntity r = instance.getReference();
			if (r != null) {
				result.add(r);
			}
		}
		return result.iterator();
	}

	@Override
	public Iterator<PLMxReferenceEntity> getLayoutComposingSheets(PLMxReferenceEntity layout, IPLMExpandFilter[] filters) {
		return pointed(layout);
	}

	@Override
	public Iterator<PLMxReferenceEntity> retrieveAttachedPresentations(PLMxReferenceEntity reference) {
		return pointed(reference);
	}
}
