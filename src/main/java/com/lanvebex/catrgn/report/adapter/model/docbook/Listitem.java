/*
 * Models a list item block whose id comes only from the constructor, because setAttribute returns
 * false for every name. Generation forwards the object to start_listitem and end_listitem.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Listitem implements BlockElement {

   public String id = null;
   public Listitem() {
   }

   public Listitem(String id) {
      this.id = id;
   }

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_listitem(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_listitem(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_LISTITEM;
   }
}
