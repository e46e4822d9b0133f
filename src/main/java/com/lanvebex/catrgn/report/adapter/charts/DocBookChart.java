/*
 * Collects the cell text of a DocBook table into a ReportChart and renders that chart as vector
 * graphics or a PNG. start_table asks ReportChartFactory for a chart matching the table's style.
 * The header and body events then set a mode field, so text appended between start_entry and
 * end_entry is buffered per cell, gathered per row, and passed to the chart at end_row as titles
 * (header) or entries (body). Rendering draws the chart onto a VgGc canvas and then drops the
 * chart reference, so each table's chart is drawn once.
 */
package com.lanvebex.catrgn.report.adapter.charts;

import com.lanvebex.catrgn.report.adapter.DocBookChartInterface;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.SourceExtent;
import com.lanvebex.catrgn.report.adapter.model.docbook.Colspec;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tbody;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Thead;
import com.lanvebex.catrgn.report.adapter.util.ImageUtil;
import com.lanvebex.catrgn.report.charts.ReportChart;
import com.lanvebex.catrgn.report.charts.ReportChartException;
import com.lanvebex.elorn.vg.VgGc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DocBookChart implements DocBookChartInterface {

	public DocBookChart() {
	}

	/**
	 * Mode 0 ignores rows, 1 sends them to addTitles and 2 to addEntries. start_thead and
	 * start_tbody set it only when a chart exists, and end_thead and end_tbody reset it to 0.
	 */
	int target = 0;

	/**
	 * Receives every appended character. start_entry replaces it in modes 1 and 2, so each value
	 * added at end_entry holds only that cell's text.
	 */
	StringBuilder buffer = new StringBuilder();

	@Override
	public Appendable append(CharSequence arg0) throws IOException {
		buffer.append(arg0);
		return this;
	}

	@Override
	public Appendable append(char arg0) throws IOException {
		buffer.append(arg0);
		return this;
	}

	@Override
	public Appendable append(CharSequence arg0, int arg1, int arg2)
			throws IOException {
		buffer.append(arg0, arg1, arg2);
		return this;
	}

	ReportChart reportChart;

	/**
	 * Cell texts of the current row. In modes 1 and 2 it is replaced at start_row and handed whole
	 * to the chart at end_row.
	 */
	List<String> values = new ArrayList<String>();

	boolean chartAvailable = false;

	@Override
	public void end_entry(Entry p_docbook_object) {
		if (target >= 1)
			values.add(buffer.toString());
	}

	@Override
	public void end_row(Row p_docbook_object) {
		// A ReportChartException from the chart is swallowed here, so the failing row is dropped
		// and later rows still reach the chart.
		try {
			switch (target) {
				case 1:
					reportChart.addTitles(values);
					break;
				case 2:
					reportChart.addEntries(values);
					break;
			}
		} catch (ReportChartException e) {
		}
	}

	@Override
	public void start_entry(Entry p_docbook_object) {
		if (target >= 1)
			buffer = new StringBuilder();
	}

	@Override
	public void start_row(Row p_docbook_object) {
		if (target >= 1)
			values = new ArrayList<String>();
	}


	@Override
	public void end_tbody(Tbody p_docbook_object) {
		target = 0;
	}

	@Override
	public void end_tgroup(Tgroup p_docbook_object) {
	}

	@Override
	public void end_thead(Thead p_docbook_object) {
		target = 0;
	}

	@Override
	public void start_tbody(Tbody p_docbook_object) {
		if (reportChart != null)
			target = 2;
	}

	@Override
	public void start_tgroup(Tgroup p_docbook_object) {
	}

	@Override
	public void start_thead(Thead p_docbook_object) {
		if (reportChart != null)
			target = 1;
	}

	/**
	 * True only while inside the header or body of a table whose style produced a chart.
	 */
	public boolean isActivated() {
		return (target >= 1);
	}

	@Override
	public void start_colspec(Colspec p_docbook_object) {
	}

	@Override
	public void end_colspec(Colspec p_docbook_object) {
	}

	/**
	 * A style the factory does not recognise yields null, which keeps target at 0 for the whole
	 * table, so none of its rows are collected.
	 */
	@Override
	public void start_table(Table p_docbook_object) {
		// create reportChart
		reportChart = ReportChartFactory.createReportChart(p_docbook_object.style);
	}

	@Override
	public void end_table(Table p_docbook_object) {
	}
	
	@Override
	public boolean isCompatibleChartStyle(String style) {
		return ReportChartFactory.isSupported(style);
	}

	@Override
	public boolean isChartAvailable() {
		return reportChart != null;
	}
	
	/**
	 * Fills the full width by height area with colour 0x00FFFFFF before the chart draws over it,
	 * and records that same area as the bounds {0, 0, width, height}. Clearing reportChart
	 * afterwards makes isChartAvailable false until the next start_table.
	 */
	public ImageUtil.VgPict<?> getVectorGraphics(int width, int height) throws ReportChartException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		VgGc gc = new VgGc(new DataOutputStream(baos));
			gc.beginPath();
			gc.rect(0, 0, width, height);
			gc.fill(0x00FFFFFF);
			reportChart.display(gc, width, height);
			reportChart = null;
			return new ImageUtil.VgPict<>(baos.toByteArray(), new float[] {0, 0, width, height}, null);
	}
	
	/**
	 * The default canvas is 800 by 500.
	 */
	@Override
	public ImageUtil.VgPict<?> getVectorGraphics() throws ReportChartException, IOException {
		return getVectorGraphics(800, 500);
	}

	@Override
	public void writePicture(OutputStream out, String type) {
		// On a ReportChartException a message and stack trace are printed and nothing is written;
		// an IOException is rethrown unchecked.
		try {
			ImageUtil.VgPict<?> vgPict = getVectorGraphics();
			// With the default bounds {0, 0, 800, 500}, dx is 800 and dy is 500, so the raster
			// extent is 800 by 500 pixels.
			float dx = (vgPict.bounds[2] - vgPict.bounds[0]);
			float dy = (vgPict.bounds[3] - vgPict.bounds[1]);
			int width = (int)(dx);
			int height = (int)(dy);
			ImageUtil.vgToRaster(new SourceExtent(width, height), vgPict, ImageType.PNG, out);
			reportChart = null;
		} catch (ReportChartException e) {
			System.out.println(
					getClass().getName() + "::writePicture(...) - Failed to write the Report Chart content on the Output Stream.");
			e.printStackTrace();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
