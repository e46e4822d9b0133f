package com.lanvebex.catrgn.richText.rtf.printers.xml;

/**
 * An XML Element String Leaf.
 * 
 *
 */
public class XmlLeaf extends XmlTree {
	
	/**
	 * The leaf's value
	 */
	private String value;

	/**
	 * Instantiates a text leaf with a tag name and parent.
	 * 
	 * @param name
	 *            The leaf's tag name.
	 * @param parent
	 *            The parent instance.
	 */
	public XmlLeaf(String name, XmlNode parent) {
		// Leaves the value null until a setter is called. Super registers this leaf with a
		// non-null parent.
		super(name, parent);
	}

	/**
	 * Instantiates a boolean text leaf with a tag name and parent.
	 * 
	 * @param name
	 *            The leaf's tag name.
	 * @param value
	 *            The boolean value for this leaf.
	 * @param parent
	 *            The parent instance.
	 */
	public XmlLeaf(String name, boolean value, XmlNode parent) {
		// The parent registration happens before the value is set, so the parent holds the leaf
		// even if setting fails.
		this(name, parent);
		setValue(value);
	}


	/**
	 * Instantiates an integer text leaf with a tag name and parent.
	 * 
	 * @param name
	 *            The leaf's tag name.
	 * @param value
	 *            The integer value for this leaf.
	 * @param parent
	 *            The parent instance.
	 */
	public XmlLeaf(String name, int value, XmlNode parent) {
		this(name, parent);
		setValue(value);
	}

	/**
	 * Instantiates a string text leaf with a tag name and parent.
	 * 
	 * @param name
	 *            The leaf's tag name.
	 * @param value
	 *            The string value for this leaf.
	 * @param parent
	 *            The leaf's parent.
	 */
	public XmlLeaf(String name, String value, XmlNode parent) {
		this(name, parent);
		setValue(value);
	}

	/**
	 * @return This leaf's value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets this leaf's value.
	 * 
	 * @param value
	 *            The boolean value for this leaf.
	 */
	public void setValue(boolean value) {
		// Stored as "true" or "false"; boolean and int setters never leave the value null.
		this.value = String.valueOf(value);
	}

	/**
	 * Sets this leaf's value.
	 * 
	 * @param value
	 *            The integer value for this leaf.
	 */
	public void setValue(int value) {
		// Stored in decimal form, for example 7 becomes "7".
		this.value = String.valueOf(value);
	}

	/**
	 * Sets this leaf's value.
	 * 
	 * @param value
	 *            The String value for this leaf.
	 */
	public void setValue(String value) {
		// Stored as given, null included, replacing any earlier value.
		this.value = value;
	}

	@Override
	public void accept(XmlEntityVisitor visitor) {
		// Double dispatch: selects the visit overload for leaves.
		visitor.visit(this);
	}
}
