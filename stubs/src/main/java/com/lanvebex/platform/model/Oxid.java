// Stand-in for the PLM platform's Oxid: the identifier of a stored object or connection
// (physical id, type and kind), as read from the kernel stand-in's store.
package com.lanvebex.platform.model;

import java.util.Objects;

public class Oxid {
	private final String physicalid;
	private final String type;
	private final BaseKind kind;

	public Oxid(String physicalid, String type, BaseKind kind) {
		this.physicalid = physicalid;
		this.type = type;
		this.kind = kind;
	}

	public String getId() {
		return physicalid;
	}

	public String getPhysicalid() {
		return physicalid;
	}

	public String getType() {
		return type;
	}

	public BaseKind getKind() {
		return kind;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Oxid && Objects.equals(physicalid, ((Oxid) o).physicalid) && kind == ((Oxid) o).kind;
	}

	@Override
	public int hashCode() {
		return Objects.hash(physicalid, kind);
	}

	@Override
	public String toString() {
		return kind + ":" + type + ":" + physicalid;
	}
}
