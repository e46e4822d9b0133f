/*
 * Binds an expression string to a Parameter for one DocumentElement and records any error message
 * found for that expression. getExpressionCode asks the element to build source code from the
 * expression and the parameter's type name, so both element and parameter must be set before it is
 * called; the no-argument constructor leaves them null.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.variable;

import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitable;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;

import java.io.Serializable;
import java.util.Optional;

public class Argument implements DocumentModelVisitable, Serializable {

  private static final long serialVersionUID = -5468708622558077334L;

  private DocumentElement element;

  private String expression;

  private String expressionError;

  private Parameter parameter;

  public Argument() {
  }

  public Argument(final String exp,
                  final DocumentElement cs,
                  final Parameter p) {

    this.element = cs;
    this.expression = exp;
    this.parameter = p;
  }

  @Override
  public void accept(final DocumentModelVisitor v) {

    v.visit(this);
  }

  public Argument copy(final DocumentElement element) {

    // The new argument shares the same Parameter object and points at the given element; the
    // expression error is not carried over.
    return new Argument(this.expression, element, this.parameter);
  }

  public String getExpression() {

    return this.expression;
  }

  public SourceCode getExpressionCode() {

    return this.element.getSourceCode(this.expression, this.parameter.getTypeName());
  }

  public Optional<String> getExpressionError() {

    // An error that was never set, or was set to null, reads as empty.
    return Optional.ofNullable(this.expressionError);
  }

  public Parameter getParameter() {

    return this.parameter;
  }

  public void setExpression(final String exp) {

    this.expression = exp;
  }

  public void setExpressionError(final String error) {

    this.expressionError = error;
  }

  public void setParameter(final Parameter p) {

    this.parameter = p;
  }

  public void setElement(final DocumentElement element) {

    this.element = element;
  }
}
