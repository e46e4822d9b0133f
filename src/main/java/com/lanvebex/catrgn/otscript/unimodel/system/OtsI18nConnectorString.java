/*
 * Wraps a connector NlsString as an OTScript static string, resolved at runtime through the
 * evaluator's i18n service.
 */
package com.lanvebex.catrgn.otscript.unimodel.system;

import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.meta.OtsStaticNlsString;

class OtsI18nConnectorString implements OtsStaticNlsString {
	final NlsString i18nString;

	OtsI18nConnectorString(NlsString i18nString) {
		this.i18nString = i18nString;
	}

	@Override
	public String getValue(OtsEvaluator evaluator) {
		return evaluator.i18n.getValue(i18nString);
	}

	@Override
	public <T> T accept(Visitor<T> visitor) {
		// Visitors see the wrapped string's toString text as hardcoded, never as an I18n key.
		return visitor.visit(new Hardcoded(i18nString.toString()));
	}
}
