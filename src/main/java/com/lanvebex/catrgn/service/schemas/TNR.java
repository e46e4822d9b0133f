/*
 * Identifies an object by type, name and revision, plus a title that is written to JSON but plays
 * no part in equality or hashing.
 */
package com.lanvebex.catrgn.service.schemas;

import jakarta.json.JsonObjectBuilder;

import java.util.Arrays;
import java.util.Optional;

public class TNR extends ObjectId {
	public String type;
	public String name;
	public String revision;
	public String title;

	public TNR() {
	}

	public TNR(String t, String n, String r, String ti) {
		type = t;
		name = n;
		revision = r;
		title = ti;
	}

	public TNR(String t, String n, String r) {
		type = t;
		name = n;
		revision = r;
	}

	Object[] fields() {
		// ignores title
		return new Object[] { type, name, revision };
	}

	@Override
	public int hashCode() {
		// hashCode and equals both go through fields(), so two TNRs that differ only in title are
		// equal and hash alike, which keeps them consistent as map or set keys.
		return Arrays.hashCode(fields());
	}

	/**
	 * Equals based on type, name and revision fields only (not the title)
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof TNR tnr && Arrays.equals(fields(), tnr.fields());
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		addProperty(builder, "type", type);
		addProperty(builder, "name", name);
		addProperty(builder, "revision", revision);
		addProperty(builder, "title", title);
	}

	/**
	 * A null type becomes an empty Optional rather than null.
	 */
	public Optional<String> getType() {
		return Optional.ofNullable(type);
	}

}
