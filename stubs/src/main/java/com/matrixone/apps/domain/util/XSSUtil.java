// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.XSSUtil (HTML escaping).
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public final class XSSUtil {
	private XSSUtil() {
	}

	public static String encodeForHTML(Context context, String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#x27;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
