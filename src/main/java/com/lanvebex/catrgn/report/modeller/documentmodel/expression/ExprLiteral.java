package com.lanvebex.catrgn.report.modeller.documentmodel.expression;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;

import java.io.Serial;

/**
 * The Class ExprLiteral represents an expression composed of a literal string value.<br>
 */
public class ExprLiteral implements Expression {

  /** The Constant serialVersionUID. */
  @Serial
  private static final long serialVersionUID = 5172391048512296714L;

  /** The literal value. */
  private String value;

  /**
   * Instantiates a new ExprLiteral.
   */
  public ExprLiteral() {
    // Leaves the value null until setValue is called.
    super();
  }

  /**
   * Instantiates a new ExprLiteral.
   *
   * @param pValue the literal value
   */
  public ExprLiteral(final String pValue) {
    // The value is stored as given, so null and empty strings are kept unchanged.
    value = pValue;
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    // Dispatches to the visitor overload for ExprLiteral, so visitors can tell it apart from other
    // expressions.
    pDocumentModelVisitor.visit(this);
  }

  /**
   * Gets the literal value.
   *
   * @return the literal value
   */
  public String getValue() {
    return value;
  }

  /**
   * Sets the literal value.
   *
   * @param pValue the new literal value
   */
  public void setValue(final String pValue) {
    value = pValue;
  }

}
