package com.lanvebex.catrgn.richText.rtf.printers.xml;

/**
 * An XML attribute element.
 * 
 *
 */
public class XmlAttribute extends XmlEntity {
	
	/**
	 * The attribute's value
	 */
	private String value;

	/**
	 * Instantiates a boolean attribute with an attribute name.
	 * 
	 * @param name
	 *            The attribute's name.
	 * @param value
	 *            The boolean value for this attribute.
	 */
	public XmlAttribute(String name, boolean value) {
		// Stored as the text "true" or "false".
		this(name, String.valueOf(value));
	}

	/**
	 * Instantiates an integer attribute with an attribute name.
	 * 
	 * @param name
	 *            The attribute's name.
	 * @param value
	 *            The integer value for this attribute.
	 */
	public XmlAttribute(String name, int value) {
		// Stored in decimal form, for example -12 becomes "-12".
		this(name, String.valueOf(value));
	}

	/**
	 * Instantiates a string attribute with an attribute name.
	 * 
	 * @param name
	 *            The attribute's name.
	 * @param value
	 *            The string value for this attribute.
	 */
	public XmlAttribute(String name, String value) {
		// The name is kept by XmlEntity; the value may be null, since it is not checked.
		super(name);
		this.value = value;
	}

	/**
	 * @return This attribute's value.
	 */
	public String getValue() {
		return value;
	}

	@Override
	public void accept(XmlEntityVisitor visitor) {
		// Double dispatch: selects the visit overload for attributes.
		visitor.visit(this);
	}
}
