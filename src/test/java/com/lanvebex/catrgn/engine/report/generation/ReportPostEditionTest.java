/*
 * Builds the post-edition data straight in the kernel store: a template whose model data is an
 * empty document written as XML, a report document holding an editableTexts.xml file, and a
 * ReportDataObject linking the two. loadReportEditableTexts runs before and after
 * saveReportEditableTexts, and for #intro the texts map must hold the file's value first and then
 * the saved one.
 */
package com.lanvebex.catrgn.engine.report.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.catrgn.api.services.GenerationDataInformationImpl;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;
import com.lanvebex.catrgn.services.util.misc.ReportDataObject;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;

import jakarta.json.Json;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;

/** Post-edition: the editable texts saved on the report win over those of the generated document's file. */
class ReportPostEditionTest {

	@Test
	void savedTextsWinOverTheDocumentsFile() throws Exception {
		Context ctx = new Context("pe-user");
		KernelStore store = KernelStore.STORE;
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new XmlWriter().write(List.of(new Document("PeModel")), xml);
		KernelStore.Obj template = store.create(ctx, "Report Model", "PeModel", "1", "Design", null,
				Map.of("Report Model Data", xml.toString(StandardCharsets.UTF_8)));
		KernelStore.Obj doc = store.create(ctx, "Report Document", "PE-doc", "1", "Design", null, Map.of());
		// Files are keyed by format and then by file name; the bytes are XML in which each
		// editable element's id keys its text.
		doc.files.put("generic", new HashMap<>(Map.of("editableTexts.xml",
				"<editableList><editable id=\"#intro\">From the file</editable></editableList>".getBytes(StandardCharsets.UTF_8))));
		ReportDataObject data = new ReportDataObject();
		data.setTemplateId(template.id);
		data.setTargetDocumentId(doc.id);
		// createInDb returns the new data object's id, which is all that
		// GenerationDataInformationImpl is given besides the request.
		String dataId = data.createInDb(ctx, null);
		GenerationDataInformationImpl info = new GenerationDataInformationImpl(RequestNfoFactory.newInstance().createRequest(ctx, null), dataId);

		Map<String, String> texts = new HashMap<>();
		// The loader fills the caller's map instead of returning one, so the map is cleared before
		// the second load to show that the entry comes from that load.
		new ReportPostEdition(ctx).loadReportEditableTexts(info, texts);
		assertEquals(Map.of("#intro", "From the file"), texts);

		// Saved texts are a JSON object mapping editable ids to their text.
		ReportDataServices.saveReportEditableTexts(ctx, dataId, Json.createObjectBuilder().add("#intro", "Edited").build());
		texts.clear();
		new ReportPostEdition(ctx).loadReportEditableTexts(info, texts);
		assertEquals(Map.of("#intro", "Edited"), texts);
	}
}
