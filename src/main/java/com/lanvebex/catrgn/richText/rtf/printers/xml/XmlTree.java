package com.lanvebex.catrgn.richText.rtf.printers.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract super class for all XML leaves and nodes.
 * 
 *
 */
public abstract class XmlTree extends XmlEntity {
	
	/**
	 * The attributes
	 */
	private List<XmlAttribute> attributes;
	
	/**
	 * The parent 
	 */
	private XmlNode parent;
	
	/**
	 * Instantiates a tag with a tag name and parent.
	 * @param name the tag name
	 * @param parent the parent
	 */
	public XmlTree(String name, XmlNode parent) {
		super(name);
			
		this.attributes = new ArrayList<XmlAttribute>();
		this.parent = parent;	
		
		// A tree adds itself to its parent's children as it is built, in creation order, so
		// creating it is enough to attach it.
		if (! isRoot()) {
			// The parent must be fully built, since its children list has to exist here.
			parent.getChildren().add(this);
		}
	}
	
	/**
	 * Adds an attribute to this node.
	 * @param attribute the attribute to add to this node.
	 */
	public void add(XmlAttribute attribute) {
		// Duplicates are kept, and order of addition is preserved.
		attributes.add(attribute);
	}
	
	/**
	 * @return The attributes.
	 */
	public List<XmlAttribute> getAttributes() {
		return attributes;
	}
	
	/**
	 * @return The parent.
	 */
	public XmlNode getParent() {
		return parent;
	}
	
	/**
	 * @return <code>true</code> if this node does not have a parent node, <code>false</code> if it does. 
	 */
	public boolean isRoot() {
		// Only a tree built with a null parent is a root; the parent is never changed afterwards.
		return parent == null;
	}
}
