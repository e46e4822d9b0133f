/*
 * Walks a report through the three states of CATRgnReportTimestamp.isUpToDate. The template's
 * model declares one input parameter of type PLM.TsPart, and the report data gives it one stored
 * part as its value. The report is out of date before any timestamp is saved, up to date once a
 * computed timestamp is saved with saveTimestampData, and out of date again after an attribute of
 * the input part changes.
 */
package com.lanvebex.catrgn.engine.report.generation.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.api.services.GenerationDataInformationImpl;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;
import com.lanvebex.catrgn.services.util.misc.ReportDataObject;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;

/** Up to date: the timestamp saved at generation still matches the report's inputs and template. */
class CATRgnReportTimestampTest {

	@Test
	void aChangedInputMakesTheReportOutOfDate() throws Exception {
		Context ctx = new Context("ts-user");
		KernelStore.Obj part = KernelStore.STORE.create(ctx, "TsPart", "TS-1", "A", "Design", null, Map.of("Weight", "12"));
		Document model = new Document("TsModel");
		DocumentParameter input = new DocumentParameter(model, "part", "PLM.TsPart", "Part");
		// With cardinality 1 the parameter takes the single part id that the input values give it.
		input.setCardinality(1);
		model.add(input);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new XmlWriter().write(List.of(model), xml);
		KernelStore.Obj template = KernelStore.STORE.create(ctx, "Report Model", "TsModel", "1", "Design", null,
				Map.of("Report Model Data", xml.toString(StandardCharsets.UTF_8)));
		ReportDataObject data = new ReportDataObject();
		data.setTemplateId(template.id);
		// Input values are keyed by parameter position, and 0 is the only parameter added to the
		// model.
		data.setInputValues(Map.of(0, List.of(part.id)));
		String dataId = data.createInDb(ctx, null);
		RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(ctx, null);
		GenerationDataInformationImpl info = new GenerationDataInformationImpl(nfo, dataId);

		assertFalse(CATRgnReportTimestamp.isUpToDate(nfo, ctx, info)); // never generated

		// A timestamp is computed from the current state of the inputs and template, then stored
		// in the report data, because isUpToDate compares against what is saved there.
		CATRgnReportTimestamp atGeneration = new CATRgnReportTimestamp(nfo);
		atGeneration.computeTimestamp(info);
		ReportDataServices.saveTimestampData(ctx, dataId, atGeneration.getObject());
		assertTrue(CATRgnReportTimestamp.isUpToDate(nfo, ctx, info));

		// Changing Weight from "12" to "13" changes the input's state, so the saved timestamp no
		// longer matches even though nothing else moved.
		new BusinessObject(part.id).setAttributeValue(ctx, "Weight", "13");
		assertFalse(CATRgnReportTimestamp.isUpToDate(nfo, ctx, info));
	}
}
