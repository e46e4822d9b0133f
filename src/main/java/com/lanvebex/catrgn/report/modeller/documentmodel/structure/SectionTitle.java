package com.lanvebex.catrgn.report.modeller.documentmodel.structure;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Data;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;

/**
 * Heading structure whose child rules admit inline content such as data, anchors and hyperlinks.
 */
public class SectionTitle extends Structure {

  private static final long serialVersionUID = 8838731600817247186L;

  public SectionTitle() {

    super("sectionTitle");
  }

  @Override
  public void accept(final DocumentModelVisitor v) {

    v.visit(this);
  }

  @Override
  public boolean acceptChild(final DocumentElement element) {

    // A Context or Loop is accepted only when its own children pass this title's rules via
    // acceptGrandChildren; any other Data is accepted outright, as are Anchor and Hyperlink.
    return super.acceptChild(element) //
           || (element instanceof Anchor) //
           || ((element instanceof Data) && !(element instanceof Loop)) //
           || ((element instanceof Context) || (element instanceof Loop)) && super.acceptGrandChildren(element) //
           || (element instanceof Hyperlink);
  }
}
