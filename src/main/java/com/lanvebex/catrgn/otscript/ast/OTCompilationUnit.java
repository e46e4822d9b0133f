/*
 * Result of parsing one source: its location, a timestamp, the top-level instructions and a list
 * of line positions.
 */
package com.lanvebex.catrgn.otscript.ast;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class OTCompilationUnit {
	String location;
	long timestamp;
	List<OTInstruction> instructions;
	public final List<Integer> linePositions;
	public OTCompilationUnit(String location, long timestamp, List<OTInstruction> instructions, List<Integer> linePositions) {
		this.location = location;
		this.timestamp = timestamp;
		// A null list becomes an empty immutable list, so a unit built with null still yields a
		// list from getInstructions. linePositions gets no such default.
		this.instructions = instructions != null ? instructions : Collections.emptyList();
		this.linePositions = linePositions;
	}

	public Collection<OTInstruction> getInstructions() {
		return instructions;
	}
	
	@Override
	public String toString() {
		return "OTCompilationUnit [location=" + location + ", parseTime=" + timestamp + "]";
	}
}
