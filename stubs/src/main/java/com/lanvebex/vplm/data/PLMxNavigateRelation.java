// Stand-in for the PLM platform's PLMxNavigateRelation: one navigation step, from the entities of
// one kind to those of another through a relation (its last name segment is the stored
// connection type; "ISOWNEDBY" names ownership).
package com.lanvebex.vplm.data;

public class PLMxNavigateRelation {
	private final String from;
	private final String to;
	private final int kind;

	public PLMxNavigateRelation(int step, String from, String to, int kind) {
		this.from = from;
		this.to = to;
		this.kind = kind;
	}

	public PLMxNavigateRelation(int step, String from, String to) {
		this(step, from, to, 0);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public int getKind() {
		return kind;
	}
}
