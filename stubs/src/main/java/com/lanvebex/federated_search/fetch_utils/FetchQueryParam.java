// Stand-in for the platform federated search fetch parameters.
package com.lanvebex.federated_search.fetch_utils;

import java.util.ArrayList;
import java.util.List;

public class FetchQueryParam {
	private String label;
	private List<String> resourceIDs = new ArrayList<>();
	private List<String> selectPredicates = new ArrayList<>();

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setResourceID(List<String> ids) {
		this.resourceIDs = ids;
	}

	public List<String> getResourceID() {
		return resourceIDs;
	}

	public void setSelectPredicate(List<String> predicates) {
		this.selectPredicates = predicates;
	}

	public List<String> getSelectPredicate() {
		return selectPredicates;
	}

	public void setWithSynthesisAttribute(boolean with) {
	}
}
