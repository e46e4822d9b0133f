package com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer;

import com.lanvebex.catrgn.report.adapter.model.docbook.Xref;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;

/**
 * Special area for xref layer containing text, to be replaced by target page number.
 */
public class TextArea {
  /**
   * Rectangle in points.
   * [left top right bottom]
   */
  public final float[]    rectangle;
  /**
   * The usual root, usually containing one Xref element.
   */
  public final DocumentNode xrefText;
  /**
   * Default font height is 10 until a caller assigns another value; the field is mutable on
   * purpose.
   */
  public float            fontHeight= 10;
  public boolean          verticalOverflow= true;
  
  public TextArea(float[] rectangle, DocumentNode xrefText) {
    this.rectangle= rectangle;
    this.xrefText= xrefText;
  }
  
  /**
   * Creates one such text area for inserting reference to titled page.
   * @param id of the target page.
   * @param rectange in points.
   * @param prefix text put before the reference.
   * @return the new text area.
   */
  public static TextArea createPageReference(String id, float[] rectange, String prefix) {
    // A fresh document root holds the prefix text and then the xref, so the prefix always comes
    // before the page reference.
    DocumentNode textRoot= DocumentModel.createDocument();
    textRoot.appendChild(textRoot.create(prefix));
    // The "select:pageabbrev" option asks for the target page's abbreviated reference and not the
    // page's title.
    textRoot.appendChild(textRoot.create(new Xref(id, "select:pageabbrev")));
    return new TextArea(rectange, textRoot);
  }
}
