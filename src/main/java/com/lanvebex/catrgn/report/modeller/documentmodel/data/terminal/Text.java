/*
 * Models a terminal text element with its text, a Style and an editable flag. An editable element
 * needs a data id. setEditable assigns one when the element is already in a document and has none.
 * setIds assigns a fresh id from the given document before the inherited id setup runs.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal;

import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Data;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Style;

import java.io.Serial;

/**
 * This class represents the terminal data type Text.<br>
 */
public class Text extends Data {

  /** The Constant serialVersionUID. */
  @Serial
  private static final long serialVersionUID = 7448150059329715877L;

  /** Shows if the text can be edited. */
  private boolean editable;

  /** The style. */
  private Style style = new Style();

  /** The text itself. */
  private String text;

  /**
   * Instantiates a new Text data.
   */
  public Text() {
    super("DataTerminalText");
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    pDocumentModelVisitor.visit(this);
  }

  @Override
  protected void copyProperties(final DocumentElement pDocumentElement) {
    Text lText = (Text) pDocumentElement;
    super.copyProperties(pDocumentElement);
    lText.style = style.copy();
    lText.text = text;
    // Uses setEditable rather than the field, so the copy gets a data id if it already belongs to
    // a document and has none.
    lText.setEditable(editable);
  }

  public boolean isEditable() {
    return editable;
  }

  public Style getStyle() {
    return style;
  }

  public void setStyle(final Style pStringValue) {
    style = pStringValue;
  }

  public String getText() {
    return text;
  }

  @Override
  public void initializeNewInstance() {
    super.initializeNewInstance();
    editable = false;
    text = "";
  }

  public void setEditable(final boolean pEditable) {
    editable = pEditable;
    // When the element is not in a document yet, nothing is assigned here; setIds gives an
    // editable element its id once it is called with a document.
    getDocument().ifPresent(document -> {
      if (getDataId() == null) {
        setDataId(getNewDataId(document));
      }
    });
  }

  @Override
  public void setIds(final Document pDocument) {
    if (pDocument != null) {
      // Replaces any existing data id with a new one on each call. This method leaves the id of a
      // non-editable element untouched.
      if (editable) {
        setDataId(getNewDataId(pDocument));
      }
    }
    // Runs after the editable id step, and also when pDocument is null.
    super.setIds(pDocument);
  }

  public void setText(final String pText) {
    text = pText;
  }

}
