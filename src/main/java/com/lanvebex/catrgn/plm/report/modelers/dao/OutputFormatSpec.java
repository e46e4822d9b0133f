/*
 * Name, title and description passed to create or modify an output format.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

public class OutputFormatSpec {
	public String name = null;
	public String title = null;
	public String description = null;

}
