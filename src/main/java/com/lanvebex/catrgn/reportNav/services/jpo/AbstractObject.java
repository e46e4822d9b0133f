/*
 * Base class for a database object that holds its physical id, type, name and owner. Subclasses
 * supply the title, the localized type and a PLMData. All three display methods delegate to that
 * PLMData.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.api.common.PLMData;
import com.lanvebex.catrgn.i18n.I18nContext;

@Deprecated
public abstract class AbstractObject {

	protected String physicalid;
	protected String type;
	protected String name;
	protected String owner;

	AbstractObject(String physicalid, String type, String name, String owner) {
		this.physicalid = physicalid;
		this.type = type;
		this.name = name;
		this.owner = owner;
	}

	public abstract String getTitle();

	public abstract String getType(I18nContext context);

	public abstract PLMData getData();

	public String getDisplay(String titleSuffix, I18nContext context) {
		return getData().getDisplay(titleSuffix, context);
	}

	/**
	 * Passes false, while getDisplayWithType passes true, to the same PLMData call, so the two
	 * differ only in that flag.
	 */
	public String getDisplay(I18nContext context) {
		return getData().getDisplay(false, context);
	}

	public String getDisplayWithType(I18nContext context) {
		return getData().getDisplay(true, context);
	}

	public String getId() {
		return physicalid;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

}
