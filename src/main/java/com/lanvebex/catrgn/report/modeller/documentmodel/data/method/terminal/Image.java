/*
 * Models an image method call that carries a page orientation flag and a paper size.
 * initializeNewInstance gives both fields defaults, copyProperties moves them onto a copy, and
 * accept hands the element to the visitor's matching visit overload.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Method;

import java.io.Serial;
import java.util.Optional;

/**
 * This class represents method Image of Terminal Image data.<br>
 */
public class Image extends Method {

  @Serial
  private static final long serialVersionUID = -3550458478645263616L;

  /**
   * Held as a boxed Boolean so it stays null until initializeNewInstance or the setter assigns it,
   * and isChangeOrientation then returns an empty Optional.
   */
  private Boolean changeOrientation;

  private String paperSize;

  /**
   * Instantiates a new Image method.
   */
  public Image() {
    super("DataMethodCallImage");
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    pDocumentModelVisitor.visit(this);
  }

  public String getPaperSize() {
    return paperSize;
  }

  @Override
  public void initializeNewInstance() {
    super.initializeNewInstance();
    changeOrientation = false;
    // The setter accepts any string here, including null, without checking it.
    paperSize = "A4";
  }

  public Optional<Boolean> isChangeOrientation() {
    return Optional.ofNullable(changeOrientation);
  }

  public void setChangeOrientation(final Boolean pChangeOrientation) {
    changeOrientation = pChangeOrientation;
  }

  public void setPaperSize(final String pPaperSize) {
    paperSize = pPaperSize;
  }

  @Override
  protected void copyProperties(final DocumentElement pDocumentElement) {
    // The target must be an Image, or this cast throws ClassCastException.
    Image lImage = (Image) pDocumentElement;
    super.copyProperties(pDocumentElement);
    lImage.changeOrientation = changeOrientation;
    lImage.paperSize = paperSize;
  }

}
