package com.lanvebex.catrgn.richText.rtf.printers.xml;

/**
 * The XML entities Visitor trait. All concrete classes implement this trait.
 * 
 *
 */
public interface XmlEntityVisitor {
	
	/**
	 * Visits the specified XML attribute.
	 * @param attribute The XML attribute to visit.
	 */
	public void visit(XmlAttribute attribute);
	
	/**
	 * Visits the specified XML leaf.
	 * @param leaf The XML leaf to visit.
	 */
	public void visit(XmlLeaf leaf);
	
	/**
	 * Visits the specified XML node.
	 * @param node The XML node to visit.
	 */
	public void visit(XmlNode node);
}
