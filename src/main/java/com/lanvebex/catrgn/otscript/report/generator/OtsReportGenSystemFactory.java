/*
 * Plugs the report generator into startup by building OtsReportGenSystem for a context, and
 * rethrows a missing Util package as an unchecked RuntimeException.
 */
package com.lanvebex.catrgn.otscript.report.generator;

import com.lanvebex.catrgn.otscript.core.OtsSystem;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.meta.exceptions.PackageNotFound;
import com.lanvebex.catrgn.otscript.startup.OtsSystemFactory;

public class OtsReportGenSystemFactory implements OtsSystemFactory {
	@Override
	public OtsSystem makeSystem(OtsContext ctx) {
		try {
			return new OtsReportGenSystem(ctx);
		}
		catch (PackageNotFound x) {
			throw new RuntimeException(x);
		}
	}
}
