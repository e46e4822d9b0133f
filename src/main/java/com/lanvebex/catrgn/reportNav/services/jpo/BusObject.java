/*
 * Wraps one business object row returned by a select query. The constructor reads each selectable
 * through ObjectWithSelect, which throws UnreachableObjectException on a denied value, so one
 * denied field fails the whole object. The title falls back from Title to V_Name to
 * PLM_ExternalID. getData builds a BusIdentification from these fields on first use and caches it.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.api.common.BusIdentification;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.UnreachableObjectException;

import matrix.db.BusinessObjectWithSelect;

@Deprecated
public class BusObject extends AbstractObject {

	protected String policy;
	protected String current;
	protected String revision;
	/**
	 * Protected so that ConfigurationDataContainer can overwrite it with the marketing name.
	 */
	protected String _title;
	private String _plmExternalId;
	private String _vName;
	protected String description;

	private BusIdentification data;
	private BusinessObjectWithSelect selectData;

	BusObject(BusinessObjectWithSelect bus) throws UnreachableObjectException {
		super(ObjectWithSelect.getSelectData(bus, "physicalid"), ObjectWithSelect.getSelectData(bus, "type"),
				ObjectWithSelect.getSelectData(bus, "name"), ObjectWithSelect.getSelectData(bus, "owner"));
		this.description = ObjectWithSelect.getSelectData(bus, "description");
		this.policy = ObjectWithSelect.getSelectData(bus, "policy");
		this.current = ObjectWithSelect.getSelectData(bus, "current");
		this.revision = ObjectWithSelect.getSelectData(bus, "revision");
		// Title and the two PLMEntity attributes must be in the query's selectables, as they are
		// in DataContainer's defaults.
		this._title = ObjectWithSelect.getSelectData(bus, "attribute[Title]");
		this._plmExternalId = ObjectWithSelect.getSelectData(bus, "attribute[PLMEntity.PLM_ExternalID]");
		this._vName = ObjectWithSelect.getSelectData(bus, "attribute[PLMEntity.V_Name]");
		this.selectData = bus;
	}

	public String getRevision() {
		return this.revision;
	}

	@Override
	public String getTitle() {
		// Example: with an empty Title and a V_Name of "Part1", the result is "Part1". With both
		// empty, PLM_ExternalID is returned even if it is empty too.
		return StringUtil.nullOrEmpty(_title) ? (StringUtil.nullOrEmpty(_vName) ? _plmExternalId : _vName) : _title;
	}

	@Override
	public BusIdentification getData() {
		// The object is built once, so a title changed after the first call is not reflected in
		// the cached data.
		if (data == null) {
			data = new BusIdentification(physicalid, type, name, revision, getTitle(), owner, current, description,
					policy);
		}
		return data;
	}

	@Override
	public String getType(I18nContext context) {
		return I18nUtil.getFrameworkTypeNLS(type).get(context);
	}

	public String getPolicy(I18nContext context) {
		return I18nUtil.getFrameworkPolicyNLS(policy).get(context);
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Reads the kept row directly, without the denied check, so "#DENIED!" comes back as is.
	 */
	public String getSelectData(String select) {
		return this.selectData.getSelectData(select);
	}
}
