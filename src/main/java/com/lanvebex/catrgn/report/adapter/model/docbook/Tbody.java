/*
 * Models a table body that takes no attributes, so setAttribute always returns false. It renders
 * through start_tbody and end_tbody on DocBookInterface, and through the matching callbacks on
 * DocBookChartInterface for charts.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookChartInterface;
import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Tbody implements TableElement {

   @Override
   public void startGen(DocBookInterface dbi) throws IOException {
      dbi.start_tbody(this);
   }

   @Override
   public void endGen(DocBookInterface dbi) throws IOException {
      dbi.end_tbody(this);
   }

   @Override
   public void startChartGen(DocBookChartInterface dbci) throws IOException {
      dbci.start_tbody(this);
   }

   @Override
   public void endChartGen(DocBookChartInterface dbci) throws IOException {
      dbci.end_tbody(this);
   }

   @Override
   public boolean setAttribute(String name, String value) {
      return false;
   }

   @Override
   public String tagName() {
      return NameConstants.TAG_TBODY;
   }
}
