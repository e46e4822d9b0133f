// Stand-in for the platform configuration expression engine.
package com.lanvebex.vplm.config.nav.interfaces.services;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IConfigExpressionsEngineServices {

	/** Effectivities of occurrences translated into units. */
	class CfgOccurrencesTranslatedUnitsReport {
		private final List<CfgOccTranslatedUnitsIndividualReport> reports = new ArrayList<>();

		/** One occurrence's effectivity in units. */
		public static class CfgOccTranslatedUnitsIndividualReport {
			private final String current;
			private final String projected;

			public CfgOccTranslatedUnitsIndividualReport(String current, String projected) {
				this.current = current;
				this.projected = projected;
			}

			public String getEffInUnitsXMLCurrentView() {
				return current;
			}

			public String getEffInUnitsXMLProjectedView() {
				return projected;
			}
		}

		public List<CfgOccTranslatedUnitsIndividualReport> getReports() {
			return reports;
		}

		public CfgOccTranslatedUnitsIndividualReport getIndivReportIndx(int index) {
			return reports.get(index);
		}
	}

	CfgOccurrencesTranslatedUnitsReport translateEffectivityToUnits(Context context,
			IConfigEffectivitiesIntersectionsServices.CfgOccurenceAndFilterIntersectionReport report, String model,
			boolean withNames, boolean needsConfig, IConfigEffectivitiesIntersectionsServices.CfgViewsToCompute views)
			throws MatrixException;
}
