/*
 * Names the emxFrameworkStringResource bundle and claims emxFramework keys in seven metadata
 * groups such as Attribute, Policy or Type, with text after the group's dot.
 */
package com.lanvebex.catrgn.i18n.resources;

import com.lanvebex.catrgn.i18n.spi.I18nResource;

public class EmxFrameworkResource implements I18nResource {
	private static final long serialVersionUID = -5388392913335386897L;

	private final static String PATTERN="emxFramework\\.(?:Attribute|Basic|Interface|Policy|Relationship|State|Type)\\..+";

	@Override
	public String getName() {
		return "emxFrameworkStringResource";
	}

	@Override
	public boolean accept(String name) {
		return name.matches(PATTERN);
	}
}
