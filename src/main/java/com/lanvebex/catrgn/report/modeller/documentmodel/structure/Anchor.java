/*
 * Models a childless anchor element whose name is an expression. The name compiles as string-typed
 * source code, and renaming a variable rewrites the name text. An error message set from outside
 * marks the anchor as faulty only when it is non-blank.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.util.Optional;

/**
 * Anchor internal representation.
 */
public class Anchor extends Structure {
	private static final long serialVersionUID = -7540900422228125218L;

	private String name;
	private String nameError;

	public Anchor() {
		super("anchor");
	}

	@Override
	public void accept(DocumentModelVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean acceptChild(DocumentElement child) {
		// Anchors are leaves: no element of any kind can be added beneath them.
		return false;
	}

	/**
	 * Only the name is carried to the copy; nameError is not copied, so the target keeps whatever
	 * error text it already holds.
	 */
	@Override protected void copyProperties(DocumentElement target) {
		super.copyProperties(target);
		((Anchor) target).setName(name);
	}

	public String getName() {
		return name;
	}

	public SourceCode getNameCode() {
		return getSourceCode(name, Util.STANDARD_STRING.getName());
	}

	public Optional<String> getNameError() {
		return Optional.ofNullable(nameError);
	}

	@Override
	public boolean hasErrors() {
		// A null or whitespace-only message does not count as an error, so the empty string set by
		// initializeNewInstance leaves a new anchor clean.
		return super.hasErrors() || getNameError().map(message -> !message.trim().isEmpty()).orElse(false);
	}

	@Override
	public void initializeNewInstance() {
		super.initializeNewInstance();
		name = "";
		nameError = "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameError(String nameError) {
		this.nameError = nameError;
	}

	@Override
	public void updateCodesWithNewVariableName(String oldVariableName, String newVariableName) {
		super.updateCodesWithNewVariableName(oldVariableName, newVariableName);
		if (getName() != null) {
			// The name is rewritten only when it is set. The old and new variable names are first
			// converted by Variable.getNameForCode, so matching happens on their code form.
			setName(replaceOldVariable(getName(), Variable.getNameForCode(oldVariableName), Variable.getNameForCode(newVariableName)));
		}
	}

}
