// Stand-in for the platform index fetch: answered from the kernel stand-in's store. Each resource
// id that names a stored object is a hit carrying the selected predicates: "physicalid",
// "ds6w:label" (name), "ds6w:type" (type), and any other predicate naming a stored attribute.
package com.lanvebex.cv.query.fetch;

import com.lanvebex.federated_search.fetch_utils.FetchQueryParam;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer;
import com.lanvebex.federated_search.search_utils.answer.JSONHit;
import com.lanvebex.platform.model.services.KernelStore;

import matrix.db.Context;

public class CVFetch {
	private final Context context;

	public CVFetch(Context context) {
		this.context = context;
	}

	public JSONAnswer run(FetchQueryParam param) {
		JSONAnswer answer = new JSONAnswer();
		for (String id : param.getResourceID()) {
			KernelStore.Obj o = KernelStore.findObject(context, id);
			if (o == null) {
				continue;
			}
			JSONHit hit = new JSONHit();
			for (String p : param.getSelectPredicate()) {
				String value = switch (p) {
				case "physicalid" -> o.physicalId();
				case "ds6w:label" -> o.name();
				case "ds6w:type" -> o.type();
				default -> o.attributes().get(p);
				};
				if (value != null) {
					hit.attributes.add(new JSONHit.HitAttribute(p, value));
				}
			}
			answer.results.add(hit);
		}
		return answer;
	}
}
