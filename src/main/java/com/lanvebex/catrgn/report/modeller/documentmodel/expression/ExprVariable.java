package com.lanvebex.catrgn.report.modeller.documentmodel.expression;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.io.Serial;
import java.util.Collections;
import java.util.Set;

/**
 * The Expression variable.<br>
 */
public class ExprVariable implements Expression {

  /** The Constant serialVersionUID. */
  @Serial
  private static final long serialVersionUID = -2435274587849476134L;

  /** The variable. */
  private Variable variable;

  /**
   * Instantiates a new expression variable.
   *
   * @param pVariable the variable
   */
  public ExprVariable(final Variable pVariable) {
    variable = pVariable;
  }

  /**
   * Instantiates a new expression variable.
   */
  public ExprVariable() {
    super();
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    pDocumentModelVisitor.visit(this);
  }

  @Override
  public Set<Variable> collectUsedVariables() {
    return variable == null
      ? Collections.emptySet()
      : Collections.singleton(variable);
  }

  /**
   * Return the variable attribute value.
   *
   * @return the variable attribute value
   */
  public Variable getVariable() {
    return variable;
  }

  /**
   * Set the variable attribute value.
   *
   * @param pVariable the variable attribute value to set
   */
  public void setVariable(final Variable pVariable) {
    variable = pVariable;
  }

}
