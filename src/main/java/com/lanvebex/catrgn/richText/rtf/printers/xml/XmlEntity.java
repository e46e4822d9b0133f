package com.lanvebex.catrgn.richText.rtf.printers.xml;

/**
 * Abstract superclass for XML entities: tree structure entities and attributes.
 * 
 *
 */
public abstract class XmlEntity {
	
	/**
	 * The entity's name
	 */
	private String name;
	
	/**
	 * Instantiates with a name
	 * @param name the entity's name
	 */
	public XmlEntity(String name) {
		// The name is not checked, so it may be null.
		this.name = name;
	}
	
	/**
	 * @return The entity's name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Applies a {@code XmlEntityVisitor} visitor to this {@code XmlEntity}.
	 * @param visitor the {@code XmlEntityVisitor} visitor to apply. 
	 */
	public abstract void accept(XmlEntityVisitor visitor);
}
