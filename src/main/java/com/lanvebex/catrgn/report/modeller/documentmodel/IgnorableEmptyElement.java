/*
 * Contract for elements that may be skipped when they are empty.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

public interface IgnorableEmptyElement {
	public boolean isIgnoredIfEmpty();
	public void setIgnoreIfEmpty(boolean ignoreIfEmpty);
}
