package com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Data;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Style;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.io.Serial;
import java.util.Set;

/**
 * This class represents the terminal data type Variable.<br>
 */
public class VariableData extends Data {

  /** The Constant serialVersionUID. */
  @Serial
  private static final long serialVersionUID = -7005243817150288317L;

  /** The style. */
  private Style style = new Style();

  /** The variable. */
  private Variable variable;

  /**
   * Instantiates a new Variable data.
   */
  public VariableData() {
    super("DataTerminalVariable");
  }

  /**
   * Instantiates a new Variable data.
   *
   * @param pVariable the variable
   */
  public VariableData(final Variable pVariable) {
    this();
    // The variable is stored by reference; only copyProperties makes a copy of it.
    variable = pVariable;
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    pDocumentModelVisitor.visit(this);
  }

  @Override
  protected void copyProperties(final DocumentElement pDocumentElement) {
    VariableData lVariableData = (VariableData) pDocumentElement;
    super.copyProperties(pDocumentElement);
    lVariableData.style = style.copy();
    // The copy gets its own Variable, so renaming one does not affect the other. A null variable
    // stays null.
    lVariableData.variable = variable == null ? null : variable.copy();
  }

  public Style getStyle() {
    return style;
  }

  public void setStyle(final Style pStringListValue) {
    style = pStringListValue;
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
    this.variable = pVariable;
  }

  /* ************************************************
   ************** DocumentModel methods *************
   **************************************************/

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<Variable> collectUsedVariables() {
    // Adds to the set the superclass returns, so that set must be mutable.
    Set<Variable> lVariables = super.collectUsedVariables();
    // Without a bound variable only the superclass variables are reported.
    if (variable != null) {
      lVariables.add(variable);
    }
    return lVariables;
  }

}
