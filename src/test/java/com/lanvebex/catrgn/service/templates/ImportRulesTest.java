/*
 * Runs ImportService against Recorder, a TemplateManagement that stores nothing. Recorder logs
 * each create, update or revise as one "call type/name/revision" string and answers it with a
 * template whose id is NEW-ID. Its checkTNR reports a conflict for each name it was given. data()
 * builds the parsed import body of one template (id OLD, My Model/T/A, policy My Policy) under a
 * chosen version. Each test then reads which call the import chose and which attributes it wrote.
 */
package com.lanvebex.catrgn.service.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.api.exception.ApiException;
import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.api.template.TemplateManagement;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.service.schemas.ImportExportData;

import jakarta.json.Json;

/** The rules of ImportService: conflict modes, kept properties, attributes written, versions. */
class ImportRulesTest {

	/**
	 * Answers every message with its bare key, so errors can be matched on keys such as
	 * InvalidVersion.
	 */
	static final I18nContext KEYS = s -> s.key;

	/** Records the calls; every TNR given in taken is in conflict */
	static class Recorder implements TemplateManagement {
		final List<String> calls = new ArrayList<>();
		final Set<String> taken;
		/**
		 * Holds the attribute map of the latest call only; each call overwrites it.
		 */
		Map<String, String> attributes;

		Recorder(String... taken) {
			this.taken = Set.of(taken);
		}

		Template answer(String call, String type, String name, String revision, Map<String, String> attrs) {
			calls.add(call + " " + type + "/" + name + "/" + revision);
			attributes = attrs;
			// A null name, as the newAutoName mode passes, comes back as "auto".
			return new Template("NEW-ID", type, name == null ? "auto" : name, revision, attrs.get("Title"), null, null, null, null, "", "", null);
		}

		/**
		 * Reading templates is not expected on these paths; such a call throws
		 * UnsupportedOperationException.
		 */
		public Template getTemplate(String id) { throw new UnsupportedOperationException(); }
		public Template getTemplate(String type, String name, String revision) { throw new UnsupportedOperationException(); }
		public Template createTemplate(String type, String name, String revision, String policy, Map<String, String> a) { return answer("create(" + policy + ")", type, name, revision, a); }
		public Template updateTemplate(String type, String name, String revision, Map<String, String> a) { return answer("update", type, name, revision, a); }
		/**
		 * This variant takes type, name and revision from the attribute map's "type", "name" and
		 * "revision" keys, so its log line shows whatever those keys hold.
		 */
		public Template updateTemplate(String id, Map<String, String> a) { return answer("update " + id, a.get("type"), a.get("name"), a.get("revision"), a); }
		public Template reviseTemplate(String type, String name, String revision, Map<String, String> a) { return answer("revise", type, name, revision, a); }
		/**
		 * Conflicts depend on the name alone; type and revision are ignored.
		 */
		public void checkTNR(String type, String name, String revision) throws ApiException {
			if (taken.contains(name)) {
				throw new ApiException(ApiException.ErrorCode.TNRConflict);
			}
		}
	}

	static ImportExportData data(String version, String actions) throws Exception {
		// The model XML travels gzip+b64 encoded; the attribute check below expects it written
		// back decoded.
		String model = Template.encode("<DocumentList/>", Template.COMPRESSION_GZIP_B64);
		// actions is spliced in right after the templates array, so a non-empty value must begin
		// with a comma.
		return new ImportExportData(Json.createReader(new StringReader("{\"version\":\"" + version + "\",\"templates\":[{\"id\":\"OLD\",\"type\":\"My Model\","
				+ "\"name\":\"T\",\"revision\":\"A\",\"title\":\"Ti\",\"current\":\"RELEASED\",\"description\":\"D\",\"owner\":\"o\",\"policy\":\"My Policy\","
				+ "\"model\":{\"data\":\"" + model + "\",\"compression\":\"gzip+b64\",\"inputTypes\":\"p:P:PLM.Part:1\"}}]" + actions + "}")).readObject(), KEYS);
	}

	@Test
	void conflictModesChooseTheCall() throws Exception {
		// With nothing kept, each mode writes under type "Report Model": overwrite updates T/A,
		// revise revises it, and newAutoName creates with policy "Report Model" and a null name.
		for (String[] mode : new String[][] { { "overwrite", "update Report Model/T/A" }, { "revise", "revise Report Model/T/A" },
				{ "newAutoName", "create(Report Model) Report Model/null/A" } }) {
			// Name T is taken, so every mode meets a conflict.
			Recorder tm = new Recorder("T");
			ImportExportData result = (ImportExportData) ImportService.importTemplates(tm, data("1.0", ""), mode[0], "", Set.of(), KEYS);
			assertEquals(List.of(mode[1]), tm.calls, mode[0]);
			// The imported entry carries the id the recorder returned.
			assertEquals("NEW-ID", result.getImportStatus().imported.get(0).importedId);
		}
		Recorder failing = new Recorder("T");
		// In fail mode a conflict makes no call and reports the template under its exported id
		// OLD.
		ImportExportData failed = (ImportExportData) ImportService.importTemplates(failing, data("1.0", ""), "fail", "", Set.of(), KEYS);
		assertTrue(failing.calls.isEmpty());
		assertEquals("OLD", failed.getImportStatus().failed.get(0).id);
	}

	@Test
	void keptPropertiesAndTheWrittenAttributes() throws Exception {
		Recorder tm = new Recorder();
		// There is no conflict here; "type,policy" and "maturity" are keep entries and "Space" is
		// the project. The single comma-joined entry keeps both type and policy, as the recorded
		// call shows.
		ImportService.importTemplates(tm, data("1.0", ""), "fail", "Space", Set.of("type,policy", "maturity"), KEYS);
		assertEquals(List.of("create(My Policy) My Model/T/A"), tm.calls);
		assertEquals("<DocumentList/>", tm.attributes.get("Report Model Data"));
		// Title, description, Input Types and current come from the body, project from the call's
		// argument.
		assertEquals(List.of("Ti", "D", "p:P:PLM.Part:1", "RELEASED", "Space"),
				List.of(tm.attributes.get("Title"), tm.attributes.get("description"), tm.attributes.get("Input Types"), tm.attributes.get("current"), tm.attributes.get("project")));
		// TemplateInputTypes is derived from the input types string by getInputTypes and joined
		// with commas.
		assertEquals(String.join(",", com.lanvebex.catrgn.reportNav.services.CATRgnReportServices.getInputTypes("p:P:PLM.Part:1")), tm.attributes.get("TemplateInputTypes"));

		// a template's own setting replaces the keep list of the call
		Recorder own = new Recorder();
		// The action for OLD keeps only policy, so the call's keep of type is replaced and the
		// type falls back to Report Model.
		ImportService.importTemplates(own, data("1.0", ",\"importSettings\":{\"actions\":[{\"id\":\"OLD\",\"keep\":[\"policy\"]}]}"), "fail", "", Set.of("type"), KEYS);
		assertEquals(List.of("create(My Policy) Report Model/T/A"), own.calls);
	}

	@Test
	void onlyVersionOneIsImported() throws Exception {
		Recorder tm = new Recorder();
		// Version "2.0" is refused before any call reaches the recorder.
		ImportExportData result = (ImportExportData) ImportService.importTemplates(tm, data("2.0", ""), "fail", "", Set.of(), KEYS);
		assertTrue(tm.calls.isEmpty());
		assertTrue(result.errors.get(0).getMessage().contains("InvalidVersion"), result.errors.get(0).getMessage());
		// An empty version 1.0 body gives NoTemplateToImport for updateTemplate.
		ImportExportData none = (ImportExportData) ImportService.updateTemplate(tm, "ID", new ImportExportData("1.0"), Set.of(), KEYS);
		assertTrue(none.errors.get(0).getMessage().contains("NoTemplateToImport"));
	}
}
