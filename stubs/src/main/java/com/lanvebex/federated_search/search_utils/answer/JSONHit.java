// Stand-in for the platform federated search hit: one resource and its attributes.
package com.lanvebex.federated_search.search_utils.answer;

import java.util.ArrayList;
import java.util.List;

public class JSONHit {
	public List<HitAttribute> attributes = new ArrayList<>();

	/** One attribute of a hit. */
	public static class HitAttribute {
		private final String name;
		private final String value;

		public HitAttribute(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
