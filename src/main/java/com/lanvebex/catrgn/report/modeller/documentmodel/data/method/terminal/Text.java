/*
 * Represents a text method call whose only state of its own is a Style, which copyProperties
 * passes to the copy through style.copy().
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Style;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Method;

import java.io.Serial;

/**
 * This class represents method Text of Terminal Text data.
 */
public class Text extends Method {

  @Serial
  private static final long serialVersionUID = -4923424332797925166L;

  /** The style. */
  private Style style = new Style();

  /**
   * Instantiates a new Text method.
   */
  public Text() {
    super("DataMethodCallText");
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    pDocumentModelVisitor.visit(this);
  }

  @Override
  protected void copyProperties(final DocumentElement pDocumentElement) {
    Text lText = (Text) pDocumentElement;
    super.copyProperties(pDocumentElement);
    // Passes the result of style.copy(), while setStyle stores the reference it is given.
    lText.style = style.copy();
  }

  public Style getStyle() {
    return style;
  }

  /**
   * Stores the given reference as is; style must not be null when copyProperties runs, or
   * style.copy() throws NullPointerException.
   */
  public void setStyle(final Style pStringListValue) {
    style = pStringListValue;
  }

}
