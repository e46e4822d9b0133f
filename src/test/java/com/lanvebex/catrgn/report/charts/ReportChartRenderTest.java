package com.lanvebex.catrgn.report.charts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.report.adapter.GeneratorFactory;
import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.charts.ReportChartFactory;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;
import com.lanvebex.elorn.vg.VgGc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A table styled as a chart is drawn as a picture instead of being written as a table. */
class ReportChartRenderTest {

	static final String PIE = "<article><section><title>Sales</title>"
		+ "<table style=\"PieChart WithLabel\"><tgroup cols=\"2\"><thead><row><entry>Region</entry><entry>Units</entry></row></thead>"
		+ "<tbody><row><entry>north</entry><entry>3</entry></row><row><entry>south</entry><entry>5</entry></row></tbody></tgroup></table>"
		+ "</section></article>";

	@TempDir
	Path dir;

	String render(String ext) throws IOException {
		final File template = dir.resolve("t." + ext).toFile();
		try (InputStream in = SimpleDocBookInterface.class.getResourceAsStream((ext.equals("xlsx") ? "msexcel" : ext) + "/template." + ext)) {
			Files.copy(in, template.toPath());
		}
		final File out = dir.resolve("out." + ext).toFile();
		final DocumentNode doc = DocumentModel.loadXml(new ByteArrayInputStream(PIE.getBytes(StandardCharsets.UTF_8)));
		final SimpleDocBookInterface gen = GeneratorFactory.makeGenerator(out.getPath(), template.getPath(), new HashMap<>());
		doc.accept(gen);
		gen.close();
		return Files.readString(out.toPath(), StandardCharsets.ISO_8859_1);
	}

	@Test
	void pieChartIsDrawnAsPictureInHtmlRtfAndXlsx() throws IOException {
		final String html = render("html");
		// vector path: one slice per value, the legend holds the row labels, the table is gone
		assertTrue(html.contains("<svg") && html.contains(">north</text>") && html.contains(">south</text>"), html);
		// background, two slices, two legend boxes
		assertTrue(html.split("<path ").length - 1 == 5, html);
		assertFalse(html.contains("<table"), html);
		// raster path: the chart is rasterized at its 800x500 canvas
		final String rtf = render("rtf");
		assertTrue(rtf.contains("\\pngblip\\picw800\\pich500"), rtf);
		assertFalse(rtf.contains("north"), rtf);
		// the workbook template's TABLE_CHARTS cell asks for a picture in place of the table
		render("xlsx");
		try (ZipFile xlsx = new ZipFile(dir.resolve("out.xlsx").toFile())) {
			assertTrue(xlsx.getEntry("xl/media/image1.png") != null && xlsx.getEntry("xl/tables/table1.xml") == null);
			assertFalse(new String(xlsx.getInputStream(xlsx.getEntry("xl/sharedStrings.xml")).readAllBytes()).contains("north"));
		}
	}

	@Test
	void unparsedCellKeepsSeriesAlignedWithLabels() throws ReportChartException {
		final ReportChart chart = ReportChartFactory.createReportChart("Histogram WithLabel");
		chart.addTitles(List.of("Quarter", "North", "South"));
		chart.addEntries(List.of("Q1", "5", "abc"));
		chart.addEntries(List.of("Q2", "6", "7"));
		chart.addEntries(List.of("Q3", "x", "y"));
		// the unparsed cell stands as 0, so South's 7 stays under Q2; the all-bad row is dropped
		assertEquals(List.of("Q1", "Q2"), chart.horizontalLabels);
		assertEquals(List.of(List.of(5f, 6f), List.of(0f, 7f)), chart.series);
		chart.display(new VgGc(new DataOutputStream(new ByteArrayOutputStream())), 800, 500);
	}
}
