package com.lanvebex.catrgn.report.modeller.documentmodel.expression;

import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.io.Serial;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

/**
 * The Class ExprCode represents an expression composed of code.<br>
 */
public class ExprCode implements Expression {

  /** The Constant serialVersionUID. */
  @Serial
  private static final long serialVersionUID = -6423695381958715106L;

  /** The expression of the ExprCode. */
  private String expression;

  /** The expression error. */
  private String expressionError;

  /**
   * Instantiates a new ExprCode.
   */
  public ExprCode() {
    super();
  }

  /**
   * Instantiates a new ExprCode.
   *
   * @param pExpression the expression
   */
  public ExprCode(final String pExpression) {
    expression = pExpression;
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    pDocumentModelVisitor.visit(this);
  }

  @Override
  public Set<Variable> collectUsedVariables() {
    return Collections.emptySet();
  }

  /**
   * Gets the expression of the ExprCode.
   *
   * @return the expression of the ExprCode
   */
  public String getExpression() {
    return expression;
  }

  /**
   * Throws NullPointerException if pType is null; the type name is passed to the source code
   * builder.
   */
  public SourceCode getExpressionCode(final DocumentElement pDocumentElement, final Type pType) {
    return pDocumentElement.getSourceCode(expression, pType.getName());
  }

  @Override
  public Optional<String> getExpressionError() {
    return Optional.ofNullable(expressionError);
  }

  /**
   * Sets the expression of the ExprCode.
   *
   * @param pExpression the new expression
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

}
