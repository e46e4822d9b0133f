package com.lanvebex.catrgn.report.modeller.documentmodel.instruction;

import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.EditableElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.io.Serial;
import java.util.Optional;

/**
 * This class represents the instruction setting a property to an expression.
 */
public class SetProperty extends Instruction implements EditableElement {

  /**
   * the serial version UID.
   */
  @Serial
  private static final long serialVersionUID = 826426451805151465L;

  /**
   * This flag is not carried over by copyProperties, so a copy is not editable.
   */
  private boolean editable;

  /**
   * the expression string itself.
   */
  protected String expression = "";

  /**
   * the expression error string.
   */
  protected String expressionError = "";

  /**
   * the name of the property to set.
   */
  protected String name = "";

  /**
   * Instantiates a new SetProperty.
   */
  public SetProperty() {
    super("SetProperty");
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    pDocumentModelVisitor.visit(this);
  }

  @Override
  protected void copyProperties(final DocumentElement pDocumentElement) {
    super.copyProperties(pDocumentElement);
    ((SetProperty) pDocumentElement).setExpression(expression);
    ((SetProperty) pDocumentElement).setName(name);
  }

  public String getExpression() {
    return expression;
  }

  /**
   * Get the source code.
   *
   * @return the sourceCode
   */
  public SourceCode getExpressionCode() {
    // The expression is always compiled as the standard string type.
    return getSourceCode(expression, Util.STANDARD_STRING.getName());
  }

  public Optional<String> getExpressionError() {
    return Optional.ofNullable(expressionError);
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean hasErrors() {
    return super.hasErrors() || getExpressionError().map(error -> !error.trim().isEmpty()).orElse(false);
  }

  @Override
  public boolean isEditable() {
    return editable;
  }

  @Override
  public void setEditable(final boolean pEditable) {
    editable = pEditable;
  }

  /**
   * Set expression.
   *
   * @param pExpression the expression value
   */
  public void setExpression(final String pExpression) {
    expression = pExpression;
  }

  /**
   * Set the source code error message.
   *
   * @param pExpressionError the expression error
   */
  public void setExpressionError(final String pExpressionError) {
    expressionError = pExpressionError;
  }

  /**
   * Sets the property name.
   *
   * @param pName the property name
   */
  public void setName(final String pName) {
    name = pName;
  }

  @Override
  public void updateCodesWithNewVariableName(final String pOldVariableName, final String pNewVariableName) {
    super.updateCodesWithNewVariableName(pOldVariableName, pNewVariableName);
    // The expression is rewritten with each name in its code form, so only references in code
    // syntax are replaced.
    if (getExpression() != null) {
      setExpression(replaceOldVariable(getExpression(), Variable.getNameForCode(pOldVariableName), Variable.getNameForCode(pNewVariableName)));
    }
  }

}
