package com.lanvebex.catrgn.richText.rtf.printers.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML Element Node.
 * 
 *
 */
public class XmlNode extends XmlTree {
	
	/**
	 * The children
	 */
	private List<XmlTree> children;
	
	/**
	 * Instantiates a node with a tag name and parent.
	 * @param name the tag name
	 * @param parent the parent
	 */
	public XmlNode(String name, XmlNode parent) {
		// The children list is created after super returns, so the XmlTree constructor never
		// touches this node's own children.
		super(name, parent);
		// Filled by the XmlTree constructor of each child that names this node as parent.
		this.children = new ArrayList<XmlTree>();
	}

	/**
	 * @return The children leaves and nodes.
	 */
	public List<XmlTree> getChildren() {
		// Returns the live list; XmlTree adds children to it directly.
		return children;
	}
	
	@Override
	public void accept(XmlEntityVisitor visitor) {
		// Double dispatch: selects the visit overload for nodes.
		visitor.visit(this);
	}
}
