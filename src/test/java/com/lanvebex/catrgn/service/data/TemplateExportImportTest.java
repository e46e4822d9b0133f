package com.lanvebex.catrgn.service.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.factory.TemplateManagementFactory;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.service.schemas.ExportStatus;
import com.lanvebex.catrgn.service.schemas.Id;
import com.lanvebex.catrgn.service.schemas.ImportExportData;
import com.lanvebex.catrgn.service.schemas.ObjectId;
import com.lanvebex.catrgn.service.schemas.TNR;
import com.lanvebex.catrgn.service.templates.ImportService;
import com.lanvebex.catrgn.service.templates.TemplateExportV1;
import com.lanvebex.platform.restServices.util.JSONMapper;

import jakarta.json.Json;
import jakarta.json.JsonObject;

/**
 * Template export and import, from just behind the licence checks of TemplateExportV1 / TemplateImportV1 and TemplateWebService's
 * import: a stored template is exported (an unknown one is a failed entry), the export is read back as the
 * import endpoints read it and imported through the TemplateManagement API: onto its own TNR it is a
 * conflict, under a free TNR it reaches the API's licence check.
 */
class TemplateExportImportTest {

	/**
	 * An NLS context that answers the key itself.
	 */
	static final I18nContext KEYS = s -> s.key;

	@Test
	void anExportIsImportedAgain() throws Exception {
		String name = "TPL5-" + System.nanoTime();
		String id = StoredTemplatesTest.store(name, null);
		ExportStatus exported = new ExportStatus("1.0");
		// exportTemplate is private. Each call adds one entry to the shared ExportStatus.
		Method export = TemplateExportV1.class.getDeclaredMethod("exportTemplate", ObjectId.class, String.class, RequestNfo.class, ExportStatus.class);
		export.setAccessible(true);
		export.invoke(new TemplateExportV1(), new Id(id), Template.COMPRESSION_GZIP_B64, StoredTemplatesTest.NFO, exported);
		// No template has revision 9, so this call adds a failed entry.
		export.invoke(new TemplateExportV1(), new TNR("Report Model", name, "9"), Template.COMPRESSION_GZIP_B64, StoredTemplatesTest.NFO, exported);
		JsonObject json = Json.createReader(new StringReader(exported.toJsonString())).readObject();
		assertEquals(name, json.getJsonArray("templates").getJsonObject(0).getString("name"), json.toString());
		assertEquals("Object Not Found", json.getJsonObject("exportStatus").getJsonArray("failed").getJsonObject(0).getString("message"));

		// Importing onto the template's own TNR with "fail" on conflict fails with the existing id
		// and a "not unique" message.
		ImportExportData again = importing(json.toString(), "fail");
		JsonObject failed = json(again).getJsonObject("importStatus").getJsonArray("failed").getJsonObject(0);
		assertEquals(id, failed.getString("id"), failed.toString());
		assertTrue(failed.getString("message").contains("not unique"), failed.toString());

		// The replace depends on the export writing "name":"value" with no spaces. A new name
		// frees the TNR, so the import goes on to the API's licence check.
		ImportExportData renamed = importing(json.toString().replace("\"name\":\"" + name + "\"", "\"name\":\"" + name + "-copy\""), "fail");
		assertTrue(json(renamed).getJsonObject("importStatus").getJsonArray("failed").getJsonObject(0).getString("message").contains("not authorized"),
				json(renamed).toString());
	}

	/** TemplateImportV1.importTemplates then TemplateWebService.importTemplates, as they read and hand on the body */
	static ImportExportData importing(String body, String onConflict) throws Exception {
		// The body is read into ImportExportData, written back to JSON and mapped again with
		// JSONMapper, the same path the body takes between the two endpoints.
		String handedOn = new ImportExportData(Json.createReader(new StringReader(body)).readObject(), KEYS).toJsonString();
		ImportExportData inModel = new JSONMapper().getJavaObject(handedOn, ImportExportData.class);
		return (ImportExportData) ImportService.importTemplates(TemplateManagementFactory.newInstance().newTemplateManagement(StoredTemplatesTest.NFO),
				inModel, onConflict, "", Set.of(), KEYS);
	}

	static JsonObject json(ImportExportData data) {
		return Json.createReader(new StringReader(data.toJsonString())).readObject();
	}
}
