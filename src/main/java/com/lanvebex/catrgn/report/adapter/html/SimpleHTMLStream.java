/*
 * Specializes the XML stream for HTML output by answering allowEmptyTag from a fixed set of HTML
 * element names, built once when the class loads.
 */
package com.lanvebex.catrgn.report.adapter.html;

import com.lanvebex.catrgn.report.adapter.util.SimpleXMLStream;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class SimpleHTMLStream extends SimpleXMLStream {
	SimpleHTMLStream(Appendable xmlWriter, boolean outputAsText) {
		super(xmlWriter, outputAsText);
	}

	public static final String[] EMPTY_HTML_TAGS = {
			// HTML
			"AREA", "BASE", "BASEFONT", "BR", "COL", "FRAME", "HR", "IMG", "INPUT", "ISINDEX", "LINK", "META", "PARAM"
	};

	/**
	 * Holds each name in both upper and lower case, so 'br' and 'BR' match exactly but 'Br' does
	 * not; the set is unmodifiable.
	 */
	final static Set<String> emptyTagSet = initEmptyTagSet();

	static Set<String> initEmptyTagSet() {
		Set<String> htmlEmptyTags = new HashSet<>(Arrays.asList(EMPTY_HTML_TAGS));
		for (String tag : EMPTY_HTML_TAGS) {
			htmlEmptyTags.add(tag.toLowerCase());
		}
		return Collections.unmodifiableSet(htmlEmptyTags);
	}

	@Override
	public boolean allowEmptyTag(CharSequence elementName) {
		return emptyTagSet.contains(elementName.toString());
	}
}
