package com.lanvebex.catrgn.report.modeller.documentmodel.instruction;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;

import java.io.Serial;

/**
 * This class represents multi columns.
 */
public class MultiColumn extends Instruction {

  /**
   * the serial version UID.
   */
  @Serial
  private static final long serialVersionUID = -2011259473434542829L;

  /**
   * the number of columns.
   */
  private int count;

  /**
   * Instantiates a new multiple Columns.
   */
  public MultiColumn() {
    super("MultiColumn");
    // Count starts at 1, meaning a single column. setCount does not check the value.
    initialize();
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    pDocumentModelVisitor.visit(this);
  }

  @Override
  protected void copyProperties(final DocumentElement pDocumentElement) {
    super.copyProperties(pDocumentElement);
    ((MultiColumn) pDocumentElement).setCount(count);
  }

  public int getCount() {
    return count;
  }

  /**
   * Initiate the number of column to 1 (no multi column).
   */
  public void initialize() {
    count = 1;
  }

  public void setCount(final int pCount) {
    count = pCount;
  }

}
