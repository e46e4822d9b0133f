/*
 * Display and type localisation for connection data, which has no revision. It mirrors
 * BusIdentification's two display forms without the revision column, and looks the type up through
 * the relationship NLS table instead of the business type one.
 */
package com.lanvebex.catrgn.api.common;

import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;

import java.io.IOException;

/**
 * {@link PLMData} for connections.
 *
 */
@Deprecated
public class ConnIdentification extends PLMData {

	public ConnIdentification(String id, String type, String name, String title, String owner) {
		super(id, type, name, title, owner);
	}

	@Override
	public String getDisplay(boolean withType, I18nContext context) {
		if (StringUtil.nullOrEmpty(title)) {
			// Without a title, the untyped form is just the name, e.g. "P1".
			return withType ? String.format("%s | %s", getType(context), name) : String.format("%s", name);
		} else {
			return withType ? String.format("%s | %s | %s", title, getType(context), name) : String.format("%s | %s", title, name);
		}
	}

	@Override
	public String getDisplay(String format, I18nContext i18nCtx) {
		return StringUtil.strformat(format, new StringUtil.FormatDo() {

			@Override
            public void func(Appendable appendable, char cnv, String param)
            		throws IOException {
				// There is no 'r' case here, so 'r' falls to the default and is copied literally.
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
				default:
					appendable.append(cnv);
					break;
				}
			}
		});
	}

	protected String getType(I18nContext context) {
		return StringUtil.nullOrEmpty(type) ? "" : I18nUtil.getFrameworkRelationshipNLS(type).get(context);
	}
}
