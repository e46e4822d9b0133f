package com.lanvebex.catrgn.report.adapter.model.docbook;

import java.util.Arrays;
import java.util.List;

/**
 * Instantiate Element using element name or convert content like attributes to an Element instance.
 * Note that this method requires that every new Element class will be explicitly added.
 */
public class ElementFactory {
	
	/**
	 * The names match tagName() and are case-sensitive. An unknown name returns null rather than
	 * throwing, so callers have to check for null.
	 */
	public static Element newInstance(String elemName) {
		switch (elemName) {
		case "abstract": return new Abstract();
		case "anchor": return new Anchor();
		case "article": return new Article();
		case "beginpage": return new Beginpage();
		case "caption": return new Caption();
		case "colspec": return new Colspec();
		case "computeroutput": return new Computeroutput();
		case "emphasis": return new Emphasis();
		case "entry": return new Entry();
		case "footnote": return new Footnote();
		case "inlinemediaobject": return new Inlinemediaobject();
		case "itemizedlist": return new Itemizedlist();
		case "link": return new Link();
		case "listitem": return new Listitem();
		case "literal": return new Literal();
		case "literallayout": return new Literallayout();
		case "mediaobject": return new Mediaobject();
		case "multicolumn": return new Multicolumn();
		case "orderedlist": return new Orderedlist();
		case "para": return new Para();
		case "row": return new Row();
		case "section": return new Section();
		case "subscript": return new Subscript();
		case "subtitle": return new Subtitle();
		case "superscript": return new Superscript();
		case "table": return new Table();
		case "tbody": return new Tbody();
		case "tgroup": return new Tgroup();
		case "thead": return new Thead();
		case "title": return new Title();
		case "ulink": return new Ulink();
		case "userinput": return new Userinput();
		case "xref": return new Xref();
		default: 
			return null;
		}
	}

	/**
	 * @param elem destination, for shortcut.
	 * @param throwing whether exception must be thrown on unknown attribute.
	 * @param args alternating attribute names and values.
	 * @return the first input element.
	 */
	public static <T extends Element> T setAttributes(T elem, boolean throwing, List<String> args) {
		// Reads the list as name/value pairs starting at index 1, so a final name that has no
		// value is ignored.
		for (int iarg = 1; iarg < args.size(); iarg += 2) {
			if (!elem.setAttribute(args.get(iarg - 1), args.get(iarg))) {
				// When throwing is false, the unknown attribute is printed and skipped, and
				// processing continues.
				String msg= String.format("%s: unknown attribute %s", elem.tagName(), args.get(iarg - 1));
				if (throwing)
					throw new IllegalArgumentException(msg);
				else
					System.err.println(msg);
			}
		}
		return elem;
	}
	
	/**
	 * Same as setAttributes(true, ...).
	 */
	public static <T extends Element> T setAttributes(T elem, String... args) {
		return setAttributes(elem, true, Arrays.asList(args));
	}
	
	/**
	 * Converts points size in twips.
	 * @param points, unit must be present.
	 * @return size in twips.
	 */
	public static int sizeToTwips(String points) {
		// Requires the "pt" suffix plus at least one more character; for example "1.5pt" gives 30
		// twips, since a point is 20 twips. The cast truncates the fraction.
		if (points.length() > 2 && points.endsWith("pt"))
			return (int) (Float.parseFloat(points.substring(0, points.length() - 2)) * 20);
		else
			// Only point is supported right now.
			throw new RuntimeException("Size currently supported only in points");
	}
	
	public static boolean boolOf(String str) {
		// Only "0" and "false", in any case, are false; null, "", "no" and everything else count
		// as true.
		return !"0".equals(str) && !"false".equalsIgnoreCase(str);
	}
}
