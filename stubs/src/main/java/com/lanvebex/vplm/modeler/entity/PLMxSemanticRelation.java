// Stand-in for the PLM platform's PLMxSemanticRelation: a role pointing at a path of entities.
package com.lanvebex.vplm.modeler.entity;

public class PLMxSemanticRelation {
	private final String role;
	private final String kind;
	private PLMxEntityPath path;
	/** The stored connection holding this relation, when read from the store. */
	String storedId;

	public PLMxSemanticRelation(String role, String kind) {
		this.role = role;
		this.kind = kind;
	}

	public String getRole() {
		return role;
	}

	public String getKind() {
		return kind;
	}

	public void setPath(PLMxEntityPath path) {
		this.path = path;
	}

	public PLMxEntityPath getEntityPath() {
		return path;
	}

	public String getStoredId() {
		return storedId;
	}
}
