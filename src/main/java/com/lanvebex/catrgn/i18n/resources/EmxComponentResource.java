/*
 * Names the emxComponentsStringResource bundle and claims keys under emxComponents.DocumentSummary
 * or emxComponents.Common.
 */
package com.lanvebex.catrgn.i18n.resources;

import com.lanvebex.catrgn.i18n.spi.I18nResource;

public class EmxComponentResource implements I18nResource {
	private static final long serialVersionUID = -8865276721363143372L;

	private final static String PATTERN="emxComponents\\.(?:DocumentSummary|Common)\\..+";

	@Override
	public String getName() {
		return "emxComponentsStringResource";
	}

	@Override
	public boolean accept(String name) {
		// The whole key must match, so some text must follow the group's dot.
		return name.matches(PATTERN);
	}
}
