/*
 * Records a parsed HTML element with links to its parent and previous sibling, and exposes that
 * tree to CSS code through HTML_MODEL_ADAPTER, which answers tag, attribute and navigation queries
 * straight from the stored fields.
 */
package com.lanvebex.catrgn.richText.html;

import com.lanvebex.catrgn.richText.html.css.DocumentModelAdapter;
import com.lanvebex.catrgn.richText.html.parser.Attribute;

import java.util.Collection;

public class SimpleHtmlElement {
	public SimpleHtmlElement parent, previous;
	public String tagName;
	public Collection<Attribute> attributes;

	public SimpleHtmlElement(SimpleHtmlElement parent, SimpleHtmlElement previous, String tag, Collection<Attribute> attributes) {
		this.parent = parent;
		this.previous = previous;
		this.tagName = tag;
		this.attributes = attributes;
	}
	
	/**
	 * Navigation returns the stored links as they are, so whatever the constructor received, null
	 * included, is what callers of the adapter see.
	 */
	public static final DocumentModelAdapter<SimpleHtmlElement> HTML_MODEL_ADAPTER = new DocumentModelAdapter<SimpleHtmlElement>() {
		@Override public String getTagName(SimpleHtmlElement e) { return e.tagName; }
		@Override public String getAttribute(SimpleHtmlElement e, String name) { return Attribute.value(e.attributes, name, ""); }
		// Passing null as the fallback tells a missing attribute apart from an empty value, which
		// getAttribute's empty-string fallback would hide.
		@Override public boolean hasAttribute(SimpleHtmlElement e, String name) { return Attribute.value(e.attributes, name, null) != null; }

		@Override public SimpleHtmlElement getParentElement(SimpleHtmlElement e) { return e.parent; }
		@Override public SimpleHtmlElement getPreviousSiblingElement(SimpleHtmlElement e) { return e.previous; }
	};
}
