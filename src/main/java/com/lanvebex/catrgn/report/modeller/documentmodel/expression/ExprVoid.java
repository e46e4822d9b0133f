package com.lanvebex.catrgn.report.modeller.documentmodel.expression;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;

import java.io.Serial;

/**
 * The Class ExprVoid represents an empty expression of a given type (a parameter not yet set).<br>
 */
public class ExprVoid implements Expression {

  /** The Constant serialVersionUID. */
  @Serial
  private static final long serialVersionUID = -3986075531822405542L;

  /** The name of the type of the empty value. */
  private String type;

  /**
   * Instantiates a new ExprVoid.
   */
  public ExprVoid() {
    // The type name stays null until setType is called.
    super();
  }

  /**
   * Instantiates a new ExprVoid.
   *
   * @param pType the name of the type
   */
  public ExprVoid(final String pType) {
    // Only the type name is kept; the expression itself carries no value.
    type = pType;
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    // Dispatches to the ExprVoid overload, so a visitor can handle an unset value separately from
    // a literal.
    pDocumentModelVisitor.visit(this);
  }

  /**
   * Gets the name of the type.
   *
   * @return the name of the type
   */
  public String getType() {
    return type;
  }

  /**
   * Sets the name of the type.
   *
   * @param pType the name of the type
   */
  public void setType(final String pType) {
    type = pType;
  }

}
