/*
 * Holds a start depth and a current depth as two public mutable ints, zero by default, with no
 * behavior.
 */
package com.lanvebex.catrgn.richText.html;

public class SectionFlow {
	public int startDepth;
	public int currentDepth;
}
