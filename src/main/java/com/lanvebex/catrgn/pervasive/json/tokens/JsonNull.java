/*
 * Stateless JSON null token whose getValue always returns null and which visitors reach through
 * visit(JsonNull).
 */
package com.lanvebex.catrgn.pervasive.json.tokens;

public class JsonNull implements JsonValue<Void> {

	public JsonNull() {
		super();
	}
	
	@Override
	public void accept(JsonValueVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public Void getValue() {
		return null;
	}
}
