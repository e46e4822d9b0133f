/*
 * Checks the map of predefined fields that ReportPredefinedFields builds for a report. The test
 * first fills the store with a user who has a full name and a date pattern, two parts (only the
 * first has a Title), a template whose model data is the XML of an empty Document, and a report
 * data object that points at the template. It then passes two inputs: PLM part ids and plain
 * integer values. Each expected value is traced back to one of these stored attributes or inputs.
 */
package com.lanvebex.catrgn.engine.report.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.api.services.GenerationDataInformationImpl;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;
import com.lanvebex.catrgn.services.util.misc.ReportDataObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;

/** The predefined fields a template can print: report, template, inputs, people and generation dates. */
class ReportPredefinedFieldsTest {

	@Test
	void fieldsComeFromTheReportItsTemplateAndItsInputs() throws Exception {
		Context ctx = new Context("pf-user");
		KernelStore store = KernelStore.STORE;
		// The full name is expected as both owner and producer, and the "yyyy.MM.dd" preference is
		// the shape that the local date fields are later matched against.
		store.registerPerson("pf-user").putAll(Map.of("fullname", "Pat Field", "preference_ExportImportDateFormat", "yyyy.MM.dd"));
		// Only this part has a Title, so the title field shows "Drive shaft" for it while PF-2,
		// with an empty attribute map, falls back to its name.
		KernelStore.Obj shaft = store.create(ctx, "PfPart", "PF-1", "C", "Design", null, Map.of("Title", "Drive shaft"));
		KernelStore.Obj gear = store.create(ctx, "PfPart", "PF-2", "A", "Design", null, Map.of());
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new XmlWriter().write(List.of(new Document("PfModel")), xml);
		// The template's name, its revision "3" and its Title become RgnTemplateName,
		// RgnTemplateRevision and RgnTemplateTitle, and the serialized model is stored under
		// "Report Model Data".
		KernelStore.Obj template = store.create(ctx, "Report Model", "PfModel", "3", "Design", null,
				Map.of("Report Model Data", xml.toString(StandardCharsets.UTF_8), "Title", "Parts list"));
		ReportDataObject data = new ReportDataObject();
		data.setTemplateId(template.id);
		String dataId = data.createInDb(ctx, null);
		// The report title is set on the stored object after createInDb has returned its id, and
		// "Weekly parts" is then expected as RgnReportTitle.
		store.obj(dataId).attrs.put("Title", "Weekly parts");

		RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(ctx, null);
		ConnectorConfigurationItf config = ConnectorConfigurationFactory.newInstance(nfo);
		config.clearCaches(nfo); // the data model is read again with the types stored above
		// Inputs are numbered from 1 in list order, so the parts give the RgnInput1 keys and the
		// integers give the RgnInput2 keys.
		Map<String, String> fields = ReportPredefinedFields.getPredefinedFields(ctx, config,
				new GenerationDataInformationImpl(nfo, dataId),
				List.of(InputData.newData(List.of(shaft.id, gear.id), "PLM.PfPart", true),
						InputData.newData(List.of("7", "9"), "Standard.Integer", false)),
				false);

		assertEquals("Weekly parts", fields.get("RgnReportTitle"));
		assertEquals("PfModel", fields.get("RgnTemplateName"));
		assertEquals("Parts list", fields.get("RgnTemplateTitle"));
		assertEquals("3", fields.get("RgnTemplateRevision"));
		assertEquals("Pat Field", fields.get("RgnReportOwner"));
		assertEquals("Pat Field", fields.get("RgnReportProducer"));
		// PLM inputs: names, revisions and the first valued title-like attribute (else the name)
		assertEquals("PF-1, PF-2", fields.get("RgnInput1Name"));
		assertEquals("C, A", fields.get("RgnInput1Revision"));
		assertEquals("Drive shaft, PF-2", fields.get("RgnInput1Title"));
		// other inputs: their values only
		assertEquals("7, 9", fields.get("RgnInput2Title"));
		assertFalse(fields.containsKey("RgnInput2Name"));
		// not generated yet: generated now, in the user's date pattern and in GMT; never post-edited
		assertTrue(fields.get("RgnReportLastGeneration").matches("\\d{4}\\.\\d{2}\\.\\d{2}"), fields.get("RgnReportLastGeneration"));
		// Unlike RgnReportLastGeneration, the GMT variant ignores the user's pattern and is
		// expected as year-month-day, hours and minutes, then "GMT".
		assertTrue(fields.get("RgnReportLastGenerationGMT").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2} GMT"), fields.get("RgnReportLastGenerationGMT"));
		assertEquals("", fields.get("RgnReportLastPostEdition"));
		assertTrue(fields.get("RgnReportCreation").matches("\\d{4}\\.\\d{2}\\.\\d{2}"), fields.get("RgnReportCreation"));
	}
}
