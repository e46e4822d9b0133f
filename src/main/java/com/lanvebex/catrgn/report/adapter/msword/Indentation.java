package com.lanvebex.catrgn.report.adapter.msword;

/**
 * A structure that represents a paragraph indentation.
 * 
 */
public class Indentation {

	/**
	 * Every field is zero until a caller sets it.
	 */
	public int end;
	public int firstLine;
	public int hanging;
	public int start;
}
