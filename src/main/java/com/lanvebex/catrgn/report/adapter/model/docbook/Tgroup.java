/*
 * Model of a DocBook tgroup table element: it holds the column count and, during generation, hands
 * itself to the matching start and end callbacks of either the document interface or the chart
 * interface.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookChartInterface;
import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

/**
 * A table group
 */

public class Tgroup implements TableElement
{
	/**
	 * Number of columns; 0 when built with the no-argument constructor and never set through the
	 * cols attribute.
	 */
	public int cols;
	
	public Tgroup()
	{
		this(0);	
	}
	
	public Tgroup(int cols)
	{
		this.cols = cols;
	}
	
	@Override
	public void startGen(DocBookInterface dbi) throws IOException {
		dbi.start_tgroup(this);
	}

	@Override
	public void endGen(DocBookInterface dbi) throws IOException {
		dbi.end_tgroup(this);		
	}

	@Override
	public void startChartGen(DocBookChartInterface dbci) throws IOException {
		dbci.start_tgroup(this);
	}

	@Override
	public void endChartGen(DocBookChartInterface dbci) throws IOException {
		dbci.end_tgroup(this);
	}
	
	@Override
	public boolean setAttribute(String name, String value) {
	switch (name)
  	{
	    case "cols": 
	      // Throws NumberFormatException for non-numeric text, so "cols"="3" sets 3 but "three"
	      // fails before true is returned.
	      this.cols = Integer.parseInt(value);
	      return true;
	    default:
	      return false;        	
  	}
	}

	@Override
	public String tagName() {
		return "tgroup";
	}

}
