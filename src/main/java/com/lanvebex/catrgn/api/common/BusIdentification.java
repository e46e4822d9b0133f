/*
 * Adds revision, current, description and policy to the PLMData fields, extends the JSON output
 * with them and renders two display forms: a fixed pipe-separated label and a caller-supplied
 * format. Both display forms localise the type name through getType, which gives an empty string
 * when no type is set. ACCEPTED_KEYS lists the JSON keys known at this level, and subclasses such
 * as OutputFormat and Report merge it into their own key sets.
 */
package com.lanvebex.catrgn.api.common;

import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;

import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * {@link PLMData} with a Revision, validity status, description and maturity.
 *
 */
@Deprecated
public class BusIdentification extends PLMData {

	/**
	 * Subclass key sets copy these entries when they are first built, so a key added here appears
	 * there too.
	 */
	protected static final List<String> ACCEPTED_KEYS = Arrays.asList("id", "type", "name", "title", "owner", "revision", "current", "description",
			"policy");

	public String revision;

	public String current;

	public String description;

	public String policy;

	public BusIdentification() {
		super();
	}

	public BusIdentification(String id) {
		super(id);
	}

	public BusIdentification(String id, String type, String name, String revision, String title, String owner, String current, String description,
			String policy) {
		super(id, type, name, title, owner);
		this.revision = revision;
		this.current = current;
		this.description = description;
		this.policy = policy;
	}

	@Override
	public String getDisplay(boolean withType, I18nContext context) {
		// A null or empty title drops the leading title column; e.g. title empty, revision A.1,
		// name P1 and withType false give "A.1 | P1".
		if (StringUtil.nullOrEmpty(title)) {
			return withType ? String.format("%s | %s | %s", getType(context), revision, name) : String.format("%s | %s", revision, name);
		} else {
			return withType ? String.format("%s | %s | %s | %s", title, getType(context), revision, name) : String.format("%s | %s | %s", title, revision, name);
		}
	}

	@Override
	public String getDisplay(String format, I18nContext i18nCtx) {
		return StringUtil.strformat(format, new StringUtil.FormatDo() {

			@Override
            public void func(Appendable appendable, char cnv, String param)
            		throws IOException {
				// Each conversion character handed over by the formatter is replaced by a field,
				// with empty fields printed as ""; any other character is copied through
				// unchanged.
				switch (cnv) {
				case 'n':
					appendable.append(get(name, ""));
					break;
				case 'l':
					appendable.append(get(title, ""));
					break;
				case 'i':
					appendable.append(get(id, ""));
					break;
				case 't':
					appendable.append(getType(i18nCtx));
					break;
				case 'r':
					appendable.append(get(revision, ""));
					break;
				default:
					appendable.append(cnv);
					break;
				}
			}
		});
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		super.addToJson(builder);
		addProperty(builder, "revision", revision);
		addProperty(builder, "current", current);
		addProperty(builder, "description", description);
		addProperty(builder, "policy", policy);
	}

	protected String getType(I18nContext context) {
		return StringUtil.nullOrEmpty(type) ? "" : I18nUtil.getFrameworkTypeNLS(type).get(context);
	}


}
