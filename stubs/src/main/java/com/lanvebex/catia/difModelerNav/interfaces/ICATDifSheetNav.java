// Stand-in for the platform 2D sheet navigation modeler.
package com.lanvebex.catia.difModelerNav.interfaces;

import java.io.OutputStream;

import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public interface ICATDifSheetNav {
	void convertSheetToSVG(PLMxReferenceEntity sheet, IPLMExpandFilter[] filters, OutputStream svg) throws PLMxModelerException;
}
