// Stand-in for the platform functional process navigation modeler.
package com.lanvebex.vplm.fctProcessNav.interfaces;

import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IVPLMFctProcessNav {
	PLMxEntityDef[] getImplementedObject(PLMxRefInstanceEntity[] path, boolean toOrigin) throws PLMxModelerException;
}
