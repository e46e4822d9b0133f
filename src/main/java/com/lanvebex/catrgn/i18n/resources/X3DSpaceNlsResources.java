/*
 * Names the x3DSpaceNlsResources bundle and claims its keys in the Attribute, Interface, Policy,
 * State or Type groups, with text after the group's dot.
 */
package com.lanvebex.catrgn.i18n.resources;

import com.lanvebex.catrgn.i18n.spi.I18nResource;

public class X3DSpaceNlsResources implements I18nResource {
	private static final long serialVersionUID = -3010550661068465817L;

	private final static String PATTERN="x3DSpaceNlsResources\\.(?:Attribute|Interface|Policy|State|Type)\\..+";

	@Override
	public String getName() {
		return "x3DSpaceNlsResources";
	}

	@Override
	public boolean accept(String name) {
		return name.matches(PATTERN);
	}
}
