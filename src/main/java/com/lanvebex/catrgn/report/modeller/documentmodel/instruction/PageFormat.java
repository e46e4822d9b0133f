/*
 * Models a page format instruction with optional orientation and paper size strings. ORIENTATIONS
 * and PAPER_SIZES list the expected values, but the setters store whatever string they receive.
 * Both getters return an empty Optional until a value is set. copyProperties passes both values to
 * the copy through its setters.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.instruction;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;

import java.io.Serial;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * This class represents a page format.
 */
public class PageFormat extends Instruction {

  /**
   * the serial version UID.
   */
  @Serial
  private static final long serialVersionUID = 826426451805151465L;

  /**
   * the possible orientation.
   */
  public static final List<String> ORIENTATIONS = Arrays.asList("portrait", "landscape");

  /**
   * the possible paper sizes.
   */
  public static final List<String> PAPER_SIZES = Arrays.asList("A6", "A5", "A4", "A3", "A2", "A1", "A0");

  /** the paper orientation. */
  private String orientation;

  /** the paper size. */
  private String paperSize;

  /**
   * Instantiates a new PageFormat.
   */
  public PageFormat() {
    // "PageFormat" is one of the entries in Instruction.TYPES.
    super("PageFormat");
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    pDocumentModelVisitor.visit(this);
  }

  @Override
  protected void copyProperties(final DocumentElement pDocumentElement) {
    // Inherited properties are copied first, then orientation and paper size are set on the
    // target, which must be a PageFormat.
    super.copyProperties(pDocumentElement);
    ((PageFormat) pDocumentElement).setOrientation(orientation);
    ((PageFormat) pDocumentElement).setPaperSize(paperSize);
  }

  /**
   * Empty until setOrientation is called, since the field has no initializer and the constructor
   * does not assign it.
   */
  public Optional<String> getOrientation() {
    return Optional.ofNullable(orientation);
  }

  public Optional<String> getPaperSize() {
    return Optional.ofNullable(paperSize);
  }

  public void setOrientation(final String pOrientation) {
    orientation = pOrientation;
  }

  /**
   * No check against PAPER_SIZES: "Letter" or null is stored as given.
   */
  public void setPaperSize(final String pPaperSize) {
    paperSize = pPaperSize;
  }

}
