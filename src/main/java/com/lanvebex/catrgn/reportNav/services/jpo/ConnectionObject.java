/*
 * Relationship counterpart of BusObject. It reads the id, type, name, owner and three title
 * attributes from a selected relationship, and throws UnreachableObjectException if any of them is
 * denied. getData lazily builds and caches a ConnIdentification.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.api.common.ConnIdentification;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.UnreachableObjectException;

import matrix.db.RelationshipWithSelect;

public class ConnectionObject extends AbstractObject {

	private String _title;
	private String _plmExternalId;
	private String _vName;

	private ConnIdentification data;

	public ConnectionObject(RelationshipWithSelect conn) throws UnreachableObjectException {
		super(ObjectWithSelect.getRelSelectData(conn, "physicalid"), ObjectWithSelect.getRelSelectData(conn, "type"),
				ObjectWithSelect.getRelSelectData(conn, "name"), ObjectWithSelect.getRelSelectData(conn, "owner"));
		this._title = ObjectWithSelect.getRelSelectData(conn, "attribute[Title]");
		this._plmExternalId = ObjectWithSelect.getRelSelectData(conn, "attribute[PLMInstance.PLM_ExternalID]");
		// Uses the PLMInstance attributes, whereas business objects use PLMEntity.
		this._vName = ObjectWithSelect.getRelSelectData(conn, "attribute[PLMInstance.V_Name]");
	}

	@Override
	public String getTitle() {
		// Same fallback as BusObject: Title, then V_Name, then PLM_ExternalID.
		return StringUtil.nullOrEmpty(_title) ? (StringUtil.nullOrEmpty(_vName) ? _plmExternalId : _vName) : _title;
	}

	@Override
	public String getType(I18nContext context) {
		// Localized through the relationship catalogue rather than the type catalogue.
		return I18nUtil.getFrameworkRelationshipNLS(type).get(context);
	}

	@Override
	public ConnIdentification getData() {
		// Built once, with the title as it is at the first call.
		if (data == null) {
			data = new ConnIdentification(physicalid, type, name, getTitle(), owner);
		}
		return data;
	}

}
