/*
 * ObjectId named by one string. equals and hashCode both go through fields(), so two Ids holding
 * the same string, or both holding null, are equal and hash alike.
 */
package com.lanvebex.catrgn.service.schemas;

import jakarta.json.JsonObjectBuilder;

import java.util.Arrays;

public final class Id extends ObjectId {

	public String id;

	public Id(String id) {
		this.id = id;
	}

	Object[] fields() {
		return new Object[] {id};
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(fields());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Id && Arrays.equals(fields(), ((Id)obj).fields());
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		addProperty(builder, "id", id);
	}

}
