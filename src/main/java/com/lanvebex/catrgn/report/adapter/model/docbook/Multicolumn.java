/*
 * Models a layout element carrying a column count, which is 1 unless the "count" attribute sets
 * it. Generation forwards the object to start_multicolumn and end_multicolumn.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Multicolumn implements LayoutElement {

   public int count = 1;

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_multicolumn(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_multicolumn(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      switch (name) {
         case "count":
            // "3" gives 3, while non-numeric text throws NumberFormatException and keeps the
            // previous count.
            this.count = Integer.parseInt(value);
            return true;
      }
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_MULTICOLUMN;
   }
}
