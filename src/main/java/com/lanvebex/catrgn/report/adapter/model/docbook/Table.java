/*
 * Models a table that is both a block element and a table element. It renders through
 * DocBookInterface in startGen and endGen, and through DocBookChartInterface in startChartGen and
 * endChartGen.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookChartInterface;
import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Table implements TableElement, BlockElement {

   /**
    * Set only by the "style" attribute and null when that attribute is absent. Any other attribute
    * name makes setAttribute return false.
    */
   public String style = null;

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_table(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_table(this);
   }

   @Override
   public void startChartGen(DocBookChartInterface dbci) throws IOException {
      dbci.start_table(this);
   }

   @Override
   public void endChartGen(DocBookChartInterface dbci) throws IOException {
      dbci.end_table(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      switch (name) {
         case "style":
            this.style = value;
            return true;
      }
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_TABLE;
   }
}
