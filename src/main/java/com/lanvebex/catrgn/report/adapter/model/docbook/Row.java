/*
 * Models a table row that takes no attributes and can be rendered two ways. startGen and endGen
 * forward it to DocBookInterface, while startChartGen and endChartGen forward it to start_row and
 * end_row on DocBookChartInterface.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookChartInterface;
import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Row implements TableElement {

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_row(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_row(this);
   }

   @Override
   public void startChartGen(DocBookChartInterface dbci) throws IOException {
      dbci.start_row(this);
   }

   @Override
   public void endChartGen(DocBookChartInterface dbci) throws IOException {
      dbci.end_row(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_ROW;
   }
}
