package com.lanvebex.catrgn.report.adapter.table;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TableColumns
{
	/**
	 * Accepts an integer or decimal followed by optional spaces and "pt", for example "12.5 pt" or
	 * "40pt"; the whole string must match.
	 */
	static final Pattern NUMBER_PT = Pattern.compile("([\\d]+(?:\\.\\d+)?) *pt");
	static final Pattern NUMBER_STAR = Pattern.compile("([\\d]+(?:\\.\\d+)?) *\\*");

	public int colNumber;
	/**
	 * Index of the next column to be declared; once it reaches colNumber, further declarations
	 * grow the table.
	 */
	public int colCounter;
	public boolean colFixOnce;
	/**
	 * Widths in points when zero or more; a negative value holds a proportional weight, so -2.0
	 * means "2*", and -1.0 is the default weight for a column with no width.
	 */
	public List<Double> colWidths;

	public TableColumns()
	{
		colWidths = new ArrayList<>();
	}

	public void init(int colNumber)
	{
		this.colNumber = colNumber;
		this.colCounter = 0;
		this.colFixOnce = true;
		colWidths = new ArrayList<>();
		for (int i = 0; i < colNumber; i++)
			colWidths.add(-1.0);
	}

	public void init(List<Double> colWidths)
	{
		this.colNumber = colWidths.size();
		this.colCounter = 0;
		this.colFixOnce = true;
		this.colWidths = colWidths;
	}

	public void addCol(String width)
	{
		// A colspec beyond the declared column count appends a new column instead of failing.
		if (colCounter >= colNumber)
		{
			colNumber++;
			colWidths.add(-1.0);
		}
		Matcher m;
		// A null, empty or unparsable width keeps the -1.0 default, so the column stays
		// proportional with weight 1.
		if (width != null && !width.isEmpty())
		{
			if ((m = NUMBER_PT.matcher(width)).matches()) // In points
				colWidths.set(colCounter, Double.parseDouble(m.group(1)));
			else if ((m = NUMBER_STAR.matcher(width)).matches()) // Proportional, stored as negative
				colWidths.set(colCounter, -Double.parseDouble(m.group(1)));
		}
		colCounter++;
	}

	public void endColDefinition()
	{
		// Jumps the counter past all columns, so later colspecs append new columns.
		colCounter = colNumber;
	}

	public boolean hasAutosize()
	{
		return colWidths.stream().anyMatch(d -> d < 0);
	}

	/**
	 * Converts the proportional column widths into points and scales the
	 * columns down when they exceed the allowed width. Only applied once.
	 */
	public void fixAutosize(int maxWidth)
	{
		if (colFixOnce)
		{
			colFixOnce = false;
			double maxPt = 0.0; // sum of the point widths
			double maxPct = 0.0; // sum of the proportional weights
			for (double w : colWidths)
				if (w < 0)
					maxPct -= w;
				else
					maxPt += w;
			// Point columns over 70% of the allowed width
			if (maxPct > 0 && maxPt > 0 && maxPt > 0.7 * maxWidth)
			{
				// Example with maxWidth 500: point columns summing 400 are over 350 and are scaled
				// by 350/400, while weights 1 and 3 share the other 150 as 37.5 and 112.5.
				double maxPtRatio = 0.7 * maxWidth / maxPt;
				double maxPctRatio = 0.3 * maxWidth / maxPct; // rest of the columns
				for (int i = 0; i < colNumber; i++)
				{
					double v = colWidths.get(i);
					colWidths.set(i, v < 0 ? -v * maxPctRatio : v * maxPtRatio);
				}
			}
			else if (maxPct > 0)
			{
				// Reallocates all remaining space
				double ratio = (maxWidth - maxPt) / maxPct;
				for (int i = 0; i < colNumber; i++)
				{
					double v = colWidths.get(i);
					if (v < 0)
						colWidths.set(i, -v * ratio);
				}
			}
			else if (maxPct == 0 && maxPt > 0 && maxPt > maxWidth)
			{
				// Only point widths are present and they overflow, so all are scaled so the sum
				// equals maxWidth.
				double ratio = maxWidth / maxPt;
				for (int i = 0; i < colNumber; i++)
				{
					double v = colWidths.get(i);
					colWidths.set(i, v * ratio);
				}
			}
		}
	}
}
