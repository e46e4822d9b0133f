/*
 * Adds chart callbacks so that table parts can also render through DocBookChartInterface,
 * alongside their DocBookInterface generation.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookChartInterface;

import java.io.IOException;

public interface TableElement extends Element {
   void startChartGen(DocBookChartInterface dbci) throws IOException;

   void endChartGen(DocBookChartInterface dbci) throws IOException;
}
