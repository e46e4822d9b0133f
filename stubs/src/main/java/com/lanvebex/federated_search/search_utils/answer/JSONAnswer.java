// Stand-in for the platform federated search answer.
package com.lanvebex.federated_search.search_utils.answer;

import java.util.ArrayList;
import java.util.List;

public class JSONAnswer {
	public List<JSONHit> results = new ArrayList<>();
}
