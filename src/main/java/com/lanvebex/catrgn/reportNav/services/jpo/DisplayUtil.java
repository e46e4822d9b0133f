package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nFormattedString;

public interface DisplayUtil {

	/**
	 * Writes digits and ASCII characters from '0' up as they are, except '<' and '>'; all others,
	 * including space, quotes and '&', become numeric references, e.g. "a b" gives "a&#32;b".
	 */
	static String encodeForHTML(String value) {
		StringBuilder sb = new StringBuilder(Math.max(16, value.length()));
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);

			if ((c < '0' || c > 127) || c == '<' || c == '>') {
				final int codePoint = value.codePointAt(i);
				i += Character.charCount(codePoint) - 1;
				sb.append("&#");
				sb.append(codePoint);
				sb.append(';');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Content is inserted as is, so callers must encode it first.
	 */
	static void printTooltipLine(StringBuilder sb, String content, String tag) {
		sb.append("<");
		sb.append(tag);
		sb.append(" style=\"margin-top:1px;margin-bottom:5px\">");
		sb.append(content);
		sb.append("</");
		sb.append(tag);
		sb.append(">");
	}

	/**
	 * The name is encoded before going into the localized pattern; the value is HTML its callers
	 * have already encoded.
	 */
	static String getInputHtml(I18nContext context, String name, String value) {
		return new I18nFormattedString(
				"emxRGN.Label.InputHTMLProperty",
// @formatter:off
			new HardcodedString(encodeForHTML(name)),
			new HardcodedString(value)
		)
// @formatter:on
				.get(context);
	}

}
