package com.lanvebex.catrgn.pervasive.json.tokens;

/**
 * Common type for JSON nodes, where T is the Java type that getValue returns.
 */
public interface JsonValue<T> {
	
	/**
	 * Accept a visitor
	 * @param visitor
	 */
	public void accept(JsonValueVisitor visitor);
	
	/**
	 * Get the value
	 * @return the wrapped value
	 */
	T getValue();
}
