package com.lanvebex.catrgn.pervasive.json.tokens;

/**
 * JSON number node stored as a double; the default constructor leaves the value 0.0.
 */
public class JsonNumber implements JsonValue<Double> {

	private double number;

	/**
	 * Default constructor
	 */
	public JsonNumber() {
		super();
	}

	/**
	 * Constructs a JsonNumber with value n
	 * @param n : number
	 */
	public JsonNumber(double n) {
		super();
		this.number = n;
	}

	/**
	 * Constructs a JsonNumber with value n
	 * @param n : number
	 */
	public JsonNumber(float n) {
		// A float widens to a double exactly, but it keeps the float's rounding, e.g. 0.1f becomes
		// about 0.10000000149.
		super();
		this.number = n;
	}

	/**
	 * Constructs a JsonNumber with value n
	 * @param n : number
	 */
	public JsonNumber(int n) {
		// An int always fits in a double exactly, so no precision is lost here.
		super();
		this.number = n;
	}

	@Override
	public void accept(JsonValueVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Double getValue() {
		return this.number;
	}

	/**
	 * Set the value of the element
	 * @param number
	 */
	public void setNumber(double number) {
		this.number = number;
	}
}
