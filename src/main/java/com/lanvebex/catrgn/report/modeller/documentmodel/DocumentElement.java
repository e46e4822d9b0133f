/*
 * Base class for elements of the document tree, each holding a type name, an optional condition
 * with its error text, and free comments. The owning Document is found lazily by walking parent
 * links and cached in a transient field, and copy() rebuilds an element through
 * AbstractObjectFactory from its type name before copying properties and children recursively.
 * Renaming a variable reaches each element through updateCodesWithNewVariableName, which rewrites
 * the condition text.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.I18nAdapter;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ContextCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Context;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.util.Optional;

public abstract class DocumentElement extends AbstractObject {
	private static final long serialVersionUID = 7682081025087004145L;
	private String condition;
	private String conditionError;
	private String comments = "";
	private transient Document document;
	private String type;

	public static boolean isDocumentElementType(Class<? extends AbstractObject> cls) {
		// True for every class except AbstractObject itself and Document.
		return !AbstractObject.class.equals(cls) && !Document.class.equals(cls);
	}

	public DocumentElement() {
		condition = "";
		conditionError = "";
	}

	public DocumentElement(String type) {
		this();
		this.type = type;
	}
	
	@Override
	public boolean acceptChild(DocumentElement child) {
		// A context call is accepted only under an enclosing Context; other children are refused
		// by this base rule.
		return child instanceof ContextCall && findParent(p -> p instanceof Context).isPresent();
	}

	public DocumentElement copy() {
		// The factory builds the clone from the type name, so type must hold a name the factory
		// knows.
		DocumentElement clone = (DocumentElement) AbstractObjectFactory.FACTORY.make(type);
		copyProperties(clone);

		// Children are copied deeply and appended at the clone's current end, keeping their order.
		getChildren().forEach(child -> clone.addChild(clone.getChildren().size(), child.copy()));
		return clone;
	}
	
	protected void copyProperties(DocumentElement clone) {
		// Only comments and condition are copied here.
		clone.setComments(comments);
		clone.setCondition(condition);
	}

	public String getComments() {
		return comments;
	}

	public String getCondition() {
		return condition;
	}

	public SourceCode getConditionCode() {
		return getSourceCode(condition, Util.STANDARD_BOOLEAN.getName());
	}
	
	public Optional<String> getConditionError() {
		return Optional.ofNullable(conditionError);
	}

	@Override
	public Optional<Document> getDocument() {
		if (document == null) {
			// Without a parent nothing is cached, so the lookup is retried on the next call.
			document = getParent() != null ? getParent().getDocument().orElse(null) : null;
		}

		return Optional.ofNullable(document);
	}
	
	@Override
	public boolean hasErrors() {
		// A condition error made only of whitespace does not count as an error.
		return super.hasErrors() || getConditionError().map(s -> !s.trim().isEmpty()).orElse(false);
	}

	public String getI18NType() {
		return getI18NId(type);
	}
	
	protected String getConditionErrorTooltip(I18nAdapter nls) {
		StringBuilder div = new StringBuilder();
		getConditionError().ifPresent(s -> {
			// An empty message yields an empty string; otherwise the result is a newline, the
			// localized error label, ": ", the message and a trailing newline.
			if (!s.isEmpty()) {
				div.append("\n");
				div.append(nls.getNLS("field_label_error"));
				div.append(": ");
				div.append(s);
				div.append("\n");
			}
		});

		return div.toString();
	}
	
	public SourceCode getSourceCode(String code, String type) {
		// A null code becomes the empty string before trimming.
		return new SourceCode(Optional.ofNullable(code).orElse("").trim(), collectParameterDeclarations(), collectVariableDeclarations(), type);
	}

	@Override
	public String getType() {
		return type;
	}
	
	protected String replaceOldVariable(String code, String oldName, String newName) {
		if (oldName.startsWith("`")) { // names with spaces are already between ` and do not need \b
			return code.replaceAll(oldName, newName);
		} else {
			// \b stops partial matches: renaming x to y turns "x + xx" into "y + xx"; both names
			// are used as a regular expression and a replacement string.
			return code.replaceAll("\\b" + oldName + "\\b", newName);
		}
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setConditionError(String conditionError) {
		this.conditionError = conditionError;
	}
	
	public void setIds(Document d) {
		getChildren().forEach(child -> child.setIds(d));
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "<" + type + ">";
	}
	
	@Override
	public void updateCodesWithNewVariableName(String oldName, String newName) {
		super.updateCodesWithNewVariableName(oldName, newName);
		
		if (getCondition() != null) {
			// Both names go through Variable.getNameForCode first, so the text searched for is the
			// form used inside code.
			setCondition(replaceOldVariable(getCondition(), Variable.getNameForCode(oldName), Variable.getNameForCode(newName)));
		}
	}
}
