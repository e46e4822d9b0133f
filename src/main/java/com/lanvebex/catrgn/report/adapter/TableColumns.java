package com.lanvebex.catrgn.report.adapter;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * The class holds the widths of the columns. A positive width is a fixed size
 * in points, a negative width is an autosize whose absolute value is the ratio
 * of the column. So,
 * <ul>
 * <li>The sizes are given in points</li>
 * <li>After all column sizes are declared, <code>fixAutosize</code> replaces
 * the negative ones by sizes in points</li>
 * </ul>
 */
public class TableColumns {

	/**
	 * Matches a decimal number followed by optional spaces and "pt"; group 1 holds the number,
	 * e.g. "30 pt" gives 30.
	 */
	static final Pattern NUMBER_PT = Pattern.compile("([\\d]+(?:\\.\\d+)?) *pt");

	/**
	 * Matches a decimal number followed by optional spaces and "*"; group 1 holds the ratio, e.g.
	 * "20*" gives 20.
	 */
	static final Pattern NUMBER_STAR = Pattern.compile("([\\d]+(?:\\.\\d+)?) *\\*");

	public int colNumber;

	public int colCounter;

	public boolean colFixOnce;

	public double[] colWidths;

	/**
	 * Must be called before working on any table. It sets the total number of
	 * columns and marks every column as autosize.
	 * 
	 * @param col
	 *            number of columns declared in table, must be greater than 0.
	 */
	public void init(int col) {
		colNumber = col;
		colCounter = 0;
		colWidths = new double[colNumber];
		colFixOnce = true;

		// -1 is an autosize of ratio 1, so undeclared columns share the free space equally.
		Arrays.fill(colWidths, -1);
	}

	/**
	 * Adds a column to manage. This method must be called just after
	 * <code>colspec</code> in DocBook and accept values like 30pt for fixed size,
	 * 20* for the ratio of the column among the autosize columns, or a null
	 * argument for an autosize column of ratio 1. Other values leave the column
	 * unchanged.
	 * 
	 * @param width
	 *            the column width
	 */
	public void addCol(String width) {
		if (width == null) {
			// No width resets the column to an autosize of ratio 1.
			this.colWidths[this.colCounter] = -1;
		} else {
			Matcher matcherPt = NUMBER_PT.matcher(width);
			Matcher matcherStar = NUMBER_STAR.matcher(width);

			if (matcherPt.matches()) {
				// matches() requires the whole string to fit, so "30pt wide" keeps the previous
				// value.
				this.colWidths[this.colCounter] = Double.parseDouble(matcherPt.group(1));
			} else if (matcherStar.matches())
				this.colWidths[this.colCounter] = -Double.parseDouble(matcherStar.group(1));
		}

		// The counter moves even for unrecognised values so later colspecs stay aligned with their
		// columns.
		this.colCounter++;
	}

	/**
	 * Returns <code>true</code> if there are columns with autosize.
	 * 
	 * @return true if there is at least one column with autosize
	 */
	public boolean hasAutosize() {
		for (double val : this.colWidths)
			if (val < 0)
				return true;

		return false;
	}

	/**
	 * Fix the size of the column for autosize. The autosize columns share the size
	 * left by the fixed size columns; without autosize columns, the fixed sizes are
	 * scaled down if they exceed the size to reserve.
	 * 
	 * @param maxSize
	 *            points size to reserve, typically the maximum size calculated from
	 *            document
	 */
	public void fixAutosize(int maxSize) {
		// Runs only once per init; a second call would see no negative widths and could rescale
		// fixed sizes again.
		if (colFixOnce) {
			colFixOnce = false;

			double sumFixedSize = 0;
			double sumAutoSize = 0;

			for (double val : colWidths)
				if (val < 0)
					sumAutoSize -= val;
				else
					sumFixedSize += val;

			if (sumAutoSize > 0) {
				// Fixed sizes larger than maxSize leave nothing for autosize columns, so ratio
				// becomes 0 rather than negative.
				double totalSize = Math.min(sumFixedSize, maxSize);
				// Example: maxSize 400, fixed 100, autosize ratios 1 and 2 give ratio 100, so
				// widths 100 and 200.
				double ratio = (maxSize - totalSize) / sumAutoSize;

				for (int col = 0; col < colNumber; col++) {
					double val = colWidths[col];
					if (val < 0)
						colWidths[col] = -val * ratio;
				}
			} else if ((sumAutoSize == 0) && (sumFixedSize > 0) && (sumFixedSize > maxSize)) {
				// Example: fixed 300 and 500 with maxSize 400 give ratio 0.5, so widths 150 and
				// 250.
				double ratio = maxSize / sumFixedSize;

				for (int i = 0; i < colNumber; i++)
					colWidths[i] *= ratio;
			}
		}
	}

}
