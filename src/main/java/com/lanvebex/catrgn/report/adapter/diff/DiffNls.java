/*
 * Annotation title texts for diffAndAnnot, as public fields callers can replace.
 */
package com.lanvebex.catrgn.report.adapter.diff;

public class DiffNls {

	public String annotTitleAdded = "Added";

	public String annotTitleDeleted = "Deleted";
}
