// Stand-in for the platform rich-editor conversion: the plain text of HTML content (tags
// dropped, common entities decoded).
package com.lanvebex.enovia.webapps.richeditor.converter;

public class ConversionUtil {

	public static String getPlainText(String html) {
		if (html == null) {
			return null;
		}
		return html.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
				.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
}
