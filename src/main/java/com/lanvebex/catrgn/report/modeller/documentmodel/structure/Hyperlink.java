/*
 * Models a link element whose target and URL are both expressions compiled as string source code,
 * each with its own error text. It holds only data children. Renaming a variable rewrites both
 * expressions, and only a non-blank URL error marks the link as faulty.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Data;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.util.Optional;

/**
 * Hyperlink internal representation.
 */
public class Hyperlink extends Structure {
	private static final long serialVersionUID = -1788585940688562557L;

	private String target;
	private String targetError;
	private String url;
	private String urlError;

	/**
	 * All four strings start empty rather than null.
	 */
	public Hyperlink() {
		super("ulink");
		target = "";
		targetError = "";
		url = "";
		urlError = "";
	}

	@Override
	public void accept(DocumentModelVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean acceptChild(DocumentElement child) {
		// Only Data elements are accepted, so structures such as paragraphs or anchors cannot be
		// nested in a link.
		return child instanceof Data;
	}

	@Override protected void copyProperties(DocumentElement target) {
		Hyperlink hyperlink = (Hyperlink) target;
		// Target and URL travel to the copy; neither error text does.
		super.copyProperties(target);
		hyperlink.setTarget(this.target);
		hyperlink.setUrl(this.url);
	}

	public String getTarget() {
		return target;
	}

	public SourceCode getTargetCode() {
		return getSourceCode(target, Util.STANDARD_STRING.getName());
	}

	/**
	 * Unlike the URL error, the target error is returned as a plain string that may be null.
	 */
	public String getTargetError() {
		return targetError;
	}

	public String getUrl() {
		return url;
	}
	
	public SourceCode getUrlCode() {
		return getSourceCode(url, Util.STANDARD_STRING.getName());
	}
	
	public Optional<String> getUrlError() {
		return Optional.ofNullable(urlError);
	}

	@Override
	public boolean hasErrors() {
		// The target error is not consulted; only a non-null, non-blank URL error counts.
		return super.hasErrors() || getUrlError().map(error -> !error.trim().isEmpty()).orElse(false);
	}

	public void setTarget(String target) {
		this.target = target;
	}
	
	public void setTargetError(String targetError) {
		this.targetError = targetError;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setUrlError(String urlError) {
		this.urlError = urlError;
	}

	@Override
	public void updateCodesWithNewVariableName(String oldVariableName, String newVariableName) {
		super.updateCodesWithNewVariableName(oldVariableName, newVariableName);
		if (getTarget() != null) {
			// Each expression is rewritten only when non-null, using the code forms of the old and
			// new variable names.
			setTarget(replaceOldVariable(getTarget(), Variable.getNameForCode(oldVariableName), Variable.getNameForCode(newVariableName)));
		}
		if (getUrl() != null) {
			setUrl(replaceOldVariable(getUrl(), Variable.getNameForCode(oldVariableName), Variable.getNameForCode(newVariableName)));
		}
	}
}
