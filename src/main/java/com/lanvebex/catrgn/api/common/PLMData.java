/*
 * Abstract base holding type, name, title and owner on top of Data's id. Subclasses implement the
 * two display forms and extend addToJson, each calling super first so the parent's keys come
 * before their own.
 */
package com.lanvebex.catrgn.api.common;

import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.pervasive.util.StringUtil;

import jakarta.json.JsonObjectBuilder;

/**
 * Base data with type, name, title and owner.
 *
 */
public abstract class PLMData extends Data {

	public String type;

	public String name;

	public String title;

	public String owner;

	public PLMData() {
		super();
	}

	public PLMData(String id) {
		super(id);
	}

	public PLMData(String id, String type, String name, String title, String owner) {
		super(id);
		this.type = type;
		this.name = name;
		this.title = title;
		this.owner = owner;
	}

	public abstract String getDisplay(boolean withType, I18nContext context);

	public abstract String getDisplay(String format, I18nContext i18nCtx);

	/**
	 * Treats null and empty alike: both return defaultValue, which the display formatters use to
	 * print "" for missing fields.
	 */
	protected String get(String value, String defaultValue) {
		return StringUtil.nullOrEmpty(value) ? defaultValue : value;
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		super.addToJson(builder);
		addProperty(builder, "type", type);
		addProperty(builder, "name", name);
		addProperty(builder, "title", title);
		addProperty(builder, "owner", owner);
	}
}
