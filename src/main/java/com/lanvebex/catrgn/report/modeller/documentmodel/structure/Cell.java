/*
 * Shared base for table cells. It holds an optional column width and horizontal and vertical merge
 * expressions, each merge with its own error text. It widens the children a structure accepts to
 * anchors, non-loop data, lists, paragraphs, terminal elements and qualifying contexts or loops.
 * Merge expressions compile as string source code, and a non-blank merge error marks the cell as
 * faulty.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Data;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;

import java.util.Optional;

/**
 * Cell internal representation.
 *
 * 
 * 
 */
public abstract class Cell extends Structure {
	private static final long serialVersionUID = 1073494323097082178L;

	private String columnWidth;
	private String hmerge;
	private String hmergeError;
	private String vmerge;
	private String vmergeError;

	/**
	 * Merge values and errors start as empty strings while columnWidth stays null, so
	 * getColumnWidth is empty until a width is set.
	 */
	public Cell(String name) {
		super(name);
		hmerge = "";
		hmergeError = "";
		vmerge = "";
		vmergeError = "";
	}

	@Override
	public boolean acceptChild(DocumentElement child) {
		// A Loop is never admitted as plain data. Like a Context, it must pass the
		// acceptGrandChildren check.
		return super.acceptChild(child) || child instanceof Anchor || (child instanceof Data && !(child instanceof Loop))
				|| child instanceof List
				|| ((child instanceof Context || child instanceof Loop) && acceptGrandChildren(child)) || child instanceof Paragraph
				|| child.isTerminal();
	}

	@Override
	protected void copyProperties(DocumentElement target) {
		// Width and both merges are copied; the merge error texts are not.
		super.copyProperties(target);
		((Cell) target).setColumnWidth(columnWidth);
		((Cell) target).setHmerge(hmerge);
		((Cell) target).setVmerge(vmerge);
	}

	public Optional<String> getColumnWidth() {
		return Optional.ofNullable(columnWidth);
	}

	public String getHmerge() {
		return hmerge;
	}

	public SourceCode getHmergeCode() {
		return getSourceCode(hmerge, Util.STANDARD_STRING.getName());
	}

	public Optional<String> getHmergeError() {
		return Optional.ofNullable(hmergeError);
	}

	public Row getRow() {
		// Calls get() on the Optional, so a cell with no Row ancestor throws
		// NoSuchElementException instead of returning null.
		return (Row) findParent(object -> object instanceof Row).get();
	}

	public String getVmerge() {
		return vmerge;
	}

	public SourceCode getVmergeCode() {
		return getSourceCode(vmerge, Util.STANDARD_STRING.getName());
	}

	public Optional<String> getVmergeError() {
		return Optional.ofNullable(vmergeError);
	}

	@Override
	public boolean hasErrors() {
		// Each merge error counts only when it is non-null and not blank.
		return super.hasErrors() || getHmergeError().map(message -> !message.trim().isEmpty()).orElse(false)
				|| getVmergeError().map(message -> !message.trim().isEmpty()).orElse(false);
	}

	public void setColumnWidth(String columnWidth) {
		this.columnWidth = columnWidth;
	}

	public void setHmerge(String hmerge) {
		this.hmerge = hmerge;
	}

	public void setHmergeError(String hmergeError) {
		this.hmergeError = hmergeError;
	}

	public void setVmerge(String vmerge) {
		this.vmerge = vmerge;
	}

	public void setVmergeError(String vmergeError) {
		this.vmergeError = vmergeError;
	}

}
