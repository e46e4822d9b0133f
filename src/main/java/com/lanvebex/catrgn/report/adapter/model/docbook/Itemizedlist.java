/*
 * Models an itemized-list block that takes no attributes: setAttribute returns false for every
 * name, and generation forwards this object to start_itemizedlist and end_itemizedlist.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Itemizedlist implements BlockElement {

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_itemizedlist(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_itemizedlist(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_ITEMIZEDLIST;
   }
}
