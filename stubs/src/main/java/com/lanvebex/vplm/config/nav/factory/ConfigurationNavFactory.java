// Stand-in for the platform configuration navigation factory. Translating effectivities into
// units is computed by the platform from models no served package has: each occurrence path gets
// the neutral value, an empty expression in both views.
package com.lanvebex.vplm.config.nav.factory;

import com.lanvebex.vplm.config.nav.interfaces.services.IConfigExpressionsEngineServices;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigExpressionsEngineServices.CfgOccurrencesTranslatedUnitsReport;

public class ConfigurationNavFactory {

	public IConfigExpressionsEngineServices getIConfigExpressionsEngineServices() {
		return (context, report, model, withNames, needsConfig, views) -> {
			CfgOccurrencesTranslatedUnitsReport result = new CfgOccurrencesTranslatedUnitsReport();
			for (int i = 0; i < report.getPaths().size(); i++) {
				result.getReports().add(new CfgOccurrencesTranslatedUnitsReport.CfgOccTranslatedUnitsIndividualReport("", ""));
			}
			return result;
		};
	}
}
