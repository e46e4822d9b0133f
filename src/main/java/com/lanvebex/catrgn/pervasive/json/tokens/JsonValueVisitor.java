/*
 * One visit overload per token type; each token's accept picks its overload, so an implementation
 * handles all six.
 */
package com.lanvebex.catrgn.pervasive.json.tokens;

public interface JsonValueVisitor {

	public void visit(JsonArray jsonArray);

	public void visit(JsonBoolean jsonBoolean);

	public void visit(JsonNull jsonNull);

	public void visit(JsonNumber jsonNumber);

	public void visit(JsonObject jsonObject);

	public void visit(JsonString jsonString);
}
