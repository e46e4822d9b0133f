package com.lanvebex.catrgn.pervasive.json.tokens;

/**
 * JSON boolean node; the default constructor leaves the value false.
 */
public class JsonBoolean implements JsonValue<Boolean>{

	private boolean value;

	/**
	 * Default constructor
	 */
	public JsonBoolean() {
		super();
	}

	/**
	 * Constructor
	 */
	public JsonBoolean(boolean value) {
		super();
		this.value = value;
	}

	@Override
	public void accept(JsonValueVisitor visitor) {
		visitor.visit(this);		
	}

	@Override
	public Boolean getValue() {
		return value;
	}

	/**
	 * Set the value of the element
	 * @param value
	 */
	public void setValue(boolean value) {
		this.value = value;
	}
}
