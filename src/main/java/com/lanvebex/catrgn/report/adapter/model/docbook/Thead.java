/*
 * Model of a DocBook thead element with no data of its own: generation only calls the start and
 * end thead callbacks of the document or chart interface, bracketing whatever the caller emits in
 * between.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookChartInterface;
import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

/**
 * A table header container
 */

public class Thead implements TableElement
{
	@Override
	public void startGen(DocBookInterface dbi) throws IOException {
		dbi.start_thead(this);
	}

	@Override
	public void endGen(DocBookInterface dbi) throws IOException {
		dbi.end_thead(this);		
	}

	@Override
	public void startChartGen(DocBookChartInterface dbci) throws IOException {
		dbci.start_thead(this);
	}

	@Override
	public void endChartGen(DocBookChartInterface dbci) throws IOException {
		dbci.end_thead(this);
	}

	@Override
	public boolean setAttribute(String name, String value) {
  	// No attribute is recognized, so every name reports false to the caller.
  	return false;
	}

	@Override
	public String tagName() {
		return "thead";
	}

}
