/*
 * Loads a single relationship, by the id given at construction, into a map of ConnectionObjects
 * keyed by physical id. getConnInfo asks for a fixed list of selectables and builds each object
 * through ObjectInfoFactory. It logs instead of throwing when a relationship is denied or the
 * query fails, so the map can be empty.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.reportNav.services.UnreachableObjectException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.util.MatrixException;
import matrix.util.StringList;

@Deprecated
public class ConnectionDataContainer {

	private Map<String, ConnectionObject> connInfoMap;

	public ConnectionDataContainer(Context iContext, String connId) {
		connInfoMap = getConnInfo(iContext, Collections.singleton(connId));
	}

	public Map<String, ConnectionObject> getConnectionObjects() {
		return connInfoMap;
	}

	private Map<String, ConnectionObject> getConnInfo(Context context, Set<String> connIds) {
		if (connIds.isEmpty()) {
			return Collections.emptyMap();
		}

		final Map<String, ConnectionObject> result = new HashMap<>();
		StringList selectables = new StringList();
		selectables.add("physicalid");
		selectables.add("type");
		selectables.add("name");
		selectables.add("description");
		selectables.add("policy");
		selectables.add("attribute[Title]");
		selectables.add("attribute[PLMInstance.PLM_ExternalID]");
		selectables.add("attribute[PLMInstance.V_Name]");

		// Drops null and empty ids before they reach the query.
		connIds.remove(null);
		connIds.remove("");

		try {
			Relationship.getSelectRelationshipData(context, connIds.toArray(new String[0]), selectables)
					.forEach(selectConn -> {
						try {
							// Keyed by the selected physicalid, not by the id passed in.
							result.put(ObjectWithSelect.getRelSelectData(selectConn, "physicalid"),
									ObjectInfoFactory.newConnInfo(context, selectConn));
						} catch (UnreachableObjectException e) {
							// A denied relationship is logged and skipped, while the other
							// relationships are still added.
							Logger.error(e.getMessage(), e);
						}
					});
		} catch (MatrixException e) {
			// A failed query is logged, and whatever was collected, possibly nothing, is returned.
			Logger.error(e.toString(), e);
		}
		return result;
	}
}
