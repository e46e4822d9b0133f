/*
 * Root of every syntax tree node: it holds the left and right source positions and offers a helper
 * that maps a position to an index in a list of line positions.
 */
package com.lanvebex.catrgn.otscript.ast;

import java.util.List;

public abstract class OTSyntaxElement {
	
	
	public int leftpos;
	public int rightpos;

	public OTSyntaxElement(int leftpos, int rightpos) {
		this.leftpos = leftpos;
		this.rightpos = rightpos;
	}

	/**
	 * Scans from the end and returns the highest index whose entry is <= pos; for example, lines
	 * [0, 10, 25] with pos 12 return 1. When no entry qualifies or the list is empty, the result
	 * is 0, the same as for a match at index 0.
	 */
	public static int findLinePos(List<Integer> lines, int pos){
		int i = lines.size() - 1;
		while(i >= 0){
			if (lines.get(i) <= pos){
				return i;
			}
			i--;
		}
		return 0;
	}
	
}
