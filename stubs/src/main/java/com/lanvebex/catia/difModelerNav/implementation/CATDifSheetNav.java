// Stand-in for the platform 2D sheet navigation modeler (instantiated by name). Drawing a sheet is
// the platform's own rendering, not served: the sheet's SVG is the checked-in "svg" file of the
// stored sheet when there is one, else an empty SVG document (the neutral value).
package com.lanvebex.catia.difModelerNav.implementation;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.lanvebex.catia.difModelerNav.interfaces.ICATDifSheetNav;
import com.lanvebex.vplm.data.interfaces.IPLMExpandFilter;
import com.lanvebex.vplm.data.interfaces.IPLMSecurityToken;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

public class CATDifSheetNav extends PLMCoreAbstractModeler implements ICATDifSheetNav {

	@Override
	public String getModelerName() {
		return "CATIA 2D Sheet Navigation Modeler";
	}

	@Override
	public String getModelerPackageName() {
		return "CATDif";
	}

	@Override
	protected IPLMSecurityToken getSecurityToken() {
		return null;
	}

	@Override
	public void convertSheetToSVG(PLMxReferenceEntity sheet, IPLMExpandFilter[] filters, OutputStream svg) throws PLMxModelerException {
		try {
			matrix.db.KernelStore.Obj o = matrix.db.KernelStore.STORE.objects.get(sheet.getPhysicalId());
			Map<String, byte[]> files = o == null ? null : o.files.get("svg");
			if (files != null && !files.isEmpty()) {
				svg.write(files.values().iterator().next());
			} else {
				svg.write("<svg xmlns=\"http://www.w3.org/2000/svg\"/>".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new PLMxModelerException(e, getModelerName(), "convertSheetToSVG");
		}
	}
}
