/*
 * Turns a table style string into a ReportChart: ChartType.find picks the chart type, and trailing
 * "WithLabel" options turn labels on.
 */
package com.lanvebex.catrgn.report.adapter.charts;

import com.lanvebex.catrgn.report.adapter.model.docbook.ChartType;
import com.lanvebex.catrgn.report.charts.ReportChart;

public class ReportChartFactory {

	static final String OPTION_WITH_LABEL = "WithLabel";

	/**
	 * The length check keeps substring from throwing when s is shorter than prefix.
	 */
	static boolean startsWithIgnoreCase(String s, String prefix) {
		if (s.length() < prefix.length())
			return false;
		String a = prefix;
		String b = s.substring(0, prefix.length());
		return a.equalsIgnoreCase(b);
	}

	public static ReportChart createReportChart(String style) {
		String[] _unmatched = new String[] { null }; // output parameter
		ChartType k = ChartType.find(style, _unmatched);
		if (k == null) {
			return null;
		} else {
			// Skips as many leading characters as _unmatched[0] holds, and scans the rest of style
			// for options.
			String unmatched = style.substring(_unmatched[0].length());
			boolean withLabel = false;
			// Example: a remainder of "  withlabel" loses its spaces, matches without regard to
			// case and sets withLabel. Any other word stops the scan and is ignored.
			while (unmatched.length() > 0) {
				while (unmatched.startsWith(" "))
					unmatched = unmatched.substring(1);
				if (startsWithIgnoreCase(unmatched, OPTION_WITH_LABEL)) {
					unmatched = unmatched.substring(OPTION_WITH_LABEL.length());
					withLabel = true;
				} else {
					break;
				}
			}
			return new ReportChart(k, withLabel);
		}
	}


	public static boolean isSupported(String style) {
		return ChartType.find(style, null) != null;
	}

}
