/*
 * Holds the resource bundle name and the translatable label for the experience navigation method.
 */
package com.lanvebex.catrgn.i18n;

public class I18nSevUtil {
	public static final String SEV_STRING_RESOURCE = "emxRGNSEVStringResource";
	public static final NlsString STR_EXPERIENCE                  = new I18nString("Experience", SEV_STRING_RESOURCE);
}
