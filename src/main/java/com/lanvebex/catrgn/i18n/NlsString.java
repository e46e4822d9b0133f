/*
 * Serializable text that becomes a String only when given an I18nContext.
 */
package com.lanvebex.catrgn.i18n;

import java.io.Serializable;

public interface NlsString extends Serializable {

	String get(I18nContext ctx);

}
