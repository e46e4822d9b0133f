/*
 * Picks the BusObject subclass for a selected row. A template check runs before a version check,
 * and anything else becomes a plain BusObject. Relationships always become ConnectionObject.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.reportNav.services.UnreachableObjectException;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

public class ObjectInfoFactory {

	static BusObject newBusInfo(BusinessObjectWithSelect selectableBus) throws UnreachableObjectException {
		final StringList //
				typeAncestors = ObjectWithSelect.getSelectDataList(selectableBus, "type.policy");

		String templateSelect = ObjectWithSelect.getSelectData(selectableBus, "type.attribute[Input Types]");
		// Boolean.valueOf is true only for "true" in any case, and false for null or other text.
		// This test runs first, so a template type that also lists Version still becomes a
		// TemplateObject.
		if (Boolean.valueOf(templateSelect)) {
			return new TemplateObject(selectableBus);
		}

		// "type.policy" is split on BEL into a list, so this matches the whole entry "Version",
		// not a substring.
		if (typeAncestors.contains("Version")) {
			return new VersionObject(selectableBus);
		}

		return new BusObject(selectableBus);
	}

	static ConnectionObject newConnInfo(Context iContext, RelationshipWithSelect relationshipWithSelect)
			throws UnreachableObjectException {
		return new ConnectionObject(relationshipWithSelect);
	}
}
