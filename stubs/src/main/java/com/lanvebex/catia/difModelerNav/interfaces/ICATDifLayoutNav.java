// Stand-in for the platform 2D layout navigation modeler.
package com.lanvebex.catia.difModelerNav.interfaces;

import java.util.Iterator;

import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface ICATDifLayoutNav {
	Iterator<PLMxReferenceEntity> getLayoutComposingSheets(PLMxReferenceEntity layout, IPLMExpandFilter[] filters)
			throws PLMxModelerException;

	Iterator<PLMxReferenceEntity> retrieveAttachedPresentations(PLMxReferenceEntity reference) throws PLMxModelerException;
}
