// Stand-in for the platform document management modeler.
package com.lanvebex.vplm.modeler.dmt.interfaces;

import java.util.List;

import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IDMTOperations {
	List<String> getPointedDocs(PLMxReferenceEntity reference) throws PLMxModelerException;
}
