/*
 * Mutable JSON string token wrapping a single String that visitors reach through
 * visit(JsonString).
 */
package com.lanvebex.catrgn.pervasive.json.tokens;

public class JsonString implements JsonValue<String> {

	private String string;
	
	/**
	 * Default constructor
	 */
	public JsonString() {
		super();
	}
	
	/**
	 * Constructor
	 */
	public JsonString(String string) {
		super();
		this.string = string;
	}

	@Override
	public void accept(JsonValueVisitor visitor) {
		visitor.visit(this);				
	}

	@Override
	public String getValue() {
		// Returns null when built with the default constructor and never set.
		return string;
	}

	/**
	 * Set the string
	 */
	public void setString(String string) {
		this.string = string;
	}
}
