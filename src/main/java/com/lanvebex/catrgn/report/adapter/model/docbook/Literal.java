/*
 * Models a formatting container that takes no attributes. startGen and endGen forward it to
 * start_literal and end_literal, and setAttribute always returns false.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Literal implements FormattingElement {

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_literal(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_literal(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_LITERAL;
   }
}
