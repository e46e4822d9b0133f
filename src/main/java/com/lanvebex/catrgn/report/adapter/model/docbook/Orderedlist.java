/*
 * Models an ordered-list block that takes no attributes: setAttribute always returns false, and
 * generation forwards the object to start_orderedlist and end_orderedlist.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Orderedlist implements BlockElement {

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_orderedlist(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_orderedlist(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_ORDEREDLIST;
   }
}
