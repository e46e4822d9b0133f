// Stand-in for the PLM platform's IPLMxCoreAccess: reads PLM entities.
package com.lanvebex.vplm.interfaces.access;

import com.lanvebex.vplm.data.PLMxJResultSet;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface IPLMxCoreAccess {
	PLMxJResultSet getProperties(String plmId) throws PLMxModelerException;
}
