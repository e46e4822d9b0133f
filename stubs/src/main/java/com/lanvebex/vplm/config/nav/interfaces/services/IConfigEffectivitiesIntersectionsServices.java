// Stand-in for the platform effectivity intersection services' report types.
package com.lanvebex.vplm.config.nav.interfaces.services;

import java.util.ArrayList;
import java.util.List;

public interface IConfigEffectivitiesIntersectionsServices {
	enum CfgViewsToCompute {
		CfgProjectedAndCurrentView
	}

	/** One instance of an occurrence path with its compiled effectivity. */
	class CfgPathElement {
		public final String id;
		public final String compiledEffectivity;

		public CfgPathElement(String id, String compiledEffectivity) {
			this.id = id;
			this.compiledEffectivity = compiledEffectivity;
		}
	}

	/** The occurrence paths to intersect. */
	class CfgOccurenceAndFilterIntersectionReport {
		private final List<List<CfgPathElement>> paths = new ArrayList<>();

		public void addPath(List<CfgPathElement> path) {
			paths.add(path);
		}

		public List<List<CfgPathElement>> getPaths() {
			return paths;
		}
	}
}
