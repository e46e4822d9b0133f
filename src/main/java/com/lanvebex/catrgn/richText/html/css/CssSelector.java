/*
 * Models a CSS selector as a chain of compound selectors linked right to left and tests it against
 * nodes of any document model through DocumentModelAdapter. match requires every constraint of the
 * rightmost compound to hold on the node, then follows previous to ancestors or earlier siblings
 * by combinator, recursing so each step may try several candidates. The constraints cover tag
 * names, classes, ids, attribute operators, two pseudo-classes and negation; other pseudo-forms
 * are kept as text and never match. toString writes the selector back in CSS syntax.
 */
package com.lanvebex.catrgn.richText.html.css;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * CSS selector implementation (limited coverage).
 */
public class CssSelector {

	/**
	 * Links a selector to the compound on its left, stored as selector, through the combinator.
	 */
	static class Combination {
		Combinator combinator;
		CssSelector selector;
		
		public Combination(Combinator combinator, CssSelector selector) {
			super();
			this.combinator = combinator;
			this.selector = selector;
		}		
		
	}

	/**
	 * All of these must hold on the same node.
	 */
	List<Constraint> constraints = new ArrayList<>();
	
	//	Element relationship: ' ' for descendant, '+' for next sibling, '>' for child, or '~' for a following element.
	Combination previous;
	
	interface Constraint {
		<E> boolean match(DocumentModelAdapter<E> doc, E node);
	}
	
	public CssSelector() {}

	public CssSelector(Combinator combinator, CssSelector previous) {
		this.previous = new Combination(combinator, previous);
	}

	/**
	 * Returns true if the specified document node is accepted by this selector.
	 */
	public <E> boolean match(DocumentModelAdapter<E> doc, E node) {
		// A null node means the walk passed the root or the first sibling, so the match fails;
		// Child and NextSibling rely on this.
		if (node==null) return false;
		for (Constraint constraint : this.constraints) {
			if (!constraint.match(doc, node)) return false;
		}
		if (this.previous==null) return true;
		switch (this.previous.combinator) {
		case Descendant:
			// Any ancestor matching the left part, with its own previous chain, is enough, so "div
			// p" tries each ancestor of p in turn.
			E parent = doc.getParentElement(node);
			while (parent!=null) {
				if (this.previous.selector.match(doc, parent)) return true;
				parent = doc.getParentElement(parent);
			}
			return false;
		case Child:
			return this.previous.selector.match(doc, doc.getParentElement(node));
		case NextSibling:
			return this.previous.selector.match(doc, doc.getPreviousSiblingElement(node));
		case Following:
			// Every earlier sibling element is tried, unlike NextSibling, which checks only the
			// nearest one.
			E sibling = doc.getPreviousSiblingElement(node);
			while (sibling!=null) {
				if (this.previous.selector.match(doc, sibling)) return true;
				sibling = doc.getPreviousSiblingElement(sibling);
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * The left part is written first to keep source order; only the descendant combinator is a
	 * space, so a child step prints as "ul>li".
	 */
	public Appendable toString(Appendable result) throws IOException {
		if (this.previous!=null) {
			this.previous.selector.toString(result);
			result.append(this.previous.combinator.repr);
		}
		for (Constraint constraint : this.constraints) {
			result.append(constraint.toString());
		}
		return result;
	}

	public String toString() {
		StringBuilder result = new StringBuilder();
		try {
			this.toString(result);
		} catch (IOException e) {
		}
		return result.toString();
	}



//	Constraints:

	static class TagName implements Constraint {
		String namespace, name;
		
		TagName(String[] qName) {
			this.namespace = qName[0];
			this.name = qName[1];
		}

		@Override
		public String toString() {
			return qNameString(this.namespace, this.name);
		}

		@Override
		public <E> boolean match(DocumentModelAdapter<E> doc, E node) {
			// A null name, from '*', matches any element; names compare ignoring case and the
			// namespace is not tested.
			return this.name==null || this.name.equalsIgnoreCase(doc.getTagName(node));
		}
	}

	static String qNameString(String namespace, String name) {
		// A null name prints as '*' and a namespace is joined with '|', as in "svg|rect".
		if (name==null) name = "*";
		if (namespace==null) return name; else return namespace+"|"+name;
	}

	static class ClassName implements Constraint {
		
		String className;

		ClassName(String className) {
			this.className = className;
		}

		@Override
		public String toString() {
			return "."+this.className;
		}

		@Override
		public <E> boolean match(DocumentModelAdapter<E> doc, E node) {
			String attr = doc.getAttribute(node, "class");
			return attr!=null && includes(attr, this.className);
		}
	}

	/**
	 * Tests whether word is a whole whitespace-separated token of s: each token start is compared,
	 * then the scan skips to the next whitespace. In "foo bar", "bar" matches at 4; in "barx" it
	 * fails because 'x' follows.
	 */
	static boolean includes(String s, String word) {
		int left = 0;
		int right = word.length();
		int last = s.length() - right;
		while (left<=last) {
			while (left<=last && Character.isWhitespace(s.charAt(left))) left++;
			if (s.startsWith(word, left) && (left==last || Character.isWhitespace(s.charAt(left+right)))) return true;
			left++;
			while (left<=last && !Character.isWhitespace(s.charAt(left))) left++;
		}
		return false;
	}

	static class Identifier implements Constraint {
		String id;
		
		public Identifier(String id) {
			this.id = id;
		}

		@Override
		public String toString() {
			return "#"+this.id;
		}

		@Override
		public <E> boolean match(DocumentModelAdapter<E> doc, E node) {
			// The id compares case-sensitively, and an absent id attribute never matches.
			return this.id.equals(doc.getAttribute(node, "id"));
		}
	}

//	Pseudo-class selectors.
	static class PseudoClass implements Constraint {
		String name;
		
		public PseudoClass(String name) {
			this.name = name;
		}

		/**
		 * Only :link (an a element with href) and :first-child (no earlier sibling element) are
		 * evaluated; every other name, including pseudo-elements with their leading ':', fails.
		 */
		public <E> boolean match(DocumentModelAdapter<E> doc, E node) {
			switch (this.name) {
			case "link":
				return "a".equalsIgnoreCase(doc.getTagName(node)) && doc.getAttribute(node, "href")!=null;
			case "first-child":
				return doc.getPreviousSiblingElement(node)==null;
			default:
				return false;
			}
		}

		@Override
		public String toString() {
			return ":"+this.name;
		}
	}
	
	/**
	 * repr is the operator text written back by toString; Exists has none.
	 */
	static enum StringMatch {
		Equals("="),
		Includes("~="),
		DashPrefix("|="),
		Prefix("^="),
		Suffix("$="),
		Contains("*="),
		Exists("");
		
		final String repr; 
		
		StringMatch(String repr) {
			this.repr = repr;
		}
	}
		
	static class Attribute implements Constraint {
		StringMatch match;
		String namespace, name, value; 
		
		Attribute(String namespace, String name, StringMatch match, String value) {
			this.match = match;
			this.namespace = namespace;
			this.name = name;
			this.value = value;
		}

		@Override
		public String toString() {
			return qNameString(this.namespace, this.name)+" "+this.match.repr+" "+this.value;
		}

		@Override
		public <E> boolean match(DocumentModelAdapter<E> doc, E node) {
			// The namespace is not used to look up the attribute, and every operator fails when
			// the attribute is absent.
			String attr = doc.getAttribute(node, this.name);
			switch (this.match) {
			case Equals:
				return attr!=null && attr.equals(this.value);
			case Contains:
				return attr!=null && attr.contains(this.value);
			case Includes:
				return attr!=null && includes(attr, this.value);
			case Prefix:
				return attr!=null && attr.startsWith(this.value);
			case Suffix:
				return attr!=null && attr.endsWith(this.value);
			case DashPrefix:
				// The value must be the whole attribute or be followed by '-': "en" matches "en"
				// and "en-US" but not "english".
				return attr!=null && attr.startsWith(this.value) && (this.value.length()==attr.length() || attr.charAt(this.value.length())=='-');
			case Exists:
				// Exists also needs a non-empty value, so an empty attribute fails.
				return attr!=null && !attr.isEmpty();
			default:
				return false;
			
			}
		}
		
	}
	
	/**
	 * Keeps the text of a functional pseudo-class so it can be written back; it never matches.
	 */
	static class Other implements Constraint {
		
		String code;
		
		Other(String code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return this.code;
		}

		@Override
		public <E> boolean match(DocumentModelAdapter<E> doc, E node) {
			return false;
		}
	}
	
	static class Negative implements Constraint {
		
		Constraint constraint;
		
		Negative(Constraint constraint) {
			this.constraint = constraint;
		}

		@Override
		public String toString() {
			return ":not("+this.constraint+")";
		}

		@Override
		public <E> boolean match(DocumentModelAdapter<E> doc, E node) {
			// Inverts one constraint, so ":not(.a)" accepts any node without class a.
			return !this.constraint.match(doc, node);
		}
	}

	/**
	 * repr is the character toString writes between the two parts of a selector.
	 */
	enum Combinator {
		Descendant(' '), Child('>'), NextSibling('+'), Following('~');
		final char repr;
		Combinator(char repr) {
			this.repr = repr;
		}
	}

}
