/*
 * Stores a template the way the services' create path writes it, then follows it through several
 * paths: ApiInfra reads, a private download helper, the report services' usage check, an MQL
 * type-property query and the i18n dictionary. store() builds a Document with one "part" input,
 * and optionally a ReportCall to another template by name. It writes that document as XML and puts
 * it into matrix.db.KernelStore.STORE with the derived attributes, returning the new id. CTX, NFO
 * and store() are public and static, so other classes in the document reuse the same context and
 * stored templates. answer() turns a TemplateData into the JSON body its response would carry.
 */
package com.lanvebex.catrgn.service.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.api.services.TemplateInformation;
import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.otscript.i18nSupport.impl.GwtI18nSupport;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.ReportCall;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportServices;
import com.lanvebex.catrgn.reportNav.services.ObjectUsedInReportException;
import com.lanvebex.catrgn.rest.api.TemplateManagement;
import com.lanvebex.catrgn.service.responses.ServiceResponse;
import com.lanvebex.catrgn.service.schemas.Id;
import com.lanvebex.catrgn.service.schemas.TNR;
import com.lanvebex.catrgn.service.schemas.TemplateData;
import com.lanvebex.platform.model.services.KernelStore;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import matrix.db.Context;
import matrix.db.MQLCommand;

/**
 * Templates, from just behind the licence checks of TemplateWebService and rest.api.TemplateManagement: a template
 * stored as the services' create path writes it is read back singly, in bulk and for download through
 * ApiInfra; changes reach the report services, which check the licence again; check if used, and the
 * i18n dictionary.
 */
public class StoredTemplatesTest {

	public static final Context CTX = KernelStore.contextFor("tpl-user", true); // the web services' context
	/**
	 * NFO is built from CTX, so ApiInfra requests and direct store calls act for the same user.
	 */
	public static final RequestNfo NFO = RequestNfoFactory.newInstance().createRequest(CTX, null);

	/**
	 * A template with one input "part" (calling the template named calls, if any), stored with the attributes
	 * CATRgnReportServices.createNewTemplate writes
	 */
	public static String store(String name, String calls) throws Exception {
		Document model = new Document(name);
		DocumentParameter input = new DocumentParameter(model, "part", "PLM.GenPart", "Part");
		input.setCardinality(1);
		model.add(input);
		// With calls set, a ReportCall naming that template becomes the model's first child;
		// isTemplateUsed looks for this link further down.
		if (calls != null) {
			ReportCall call = new ReportCall(model);
			call.setName(calls);
			model.addChild(0, call);
		}
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new XmlWriter().write(List.of(model), xml);
		// TemplateInformation derives every attribute written below from the model's XML, so the
		// input types always match the stored data.
		TemplateInformation info = new TemplateInformation(name, xml.toString(StandardCharsets.UTF_8));
		// The object is created with type and policy "Report Model" and revision "1". The report
		// model input types are joined with KernelStore.BEL into one attribute value, and only the
		// new object's id is returned.
		return matrix.db.KernelStore.STORE.create(CTX, "Report Model", name, "1", "Report Model", null, Map.of("Title", "Title of " + name,
				"Report Model Data", info.getReportModelData(), "Input Types", info.getInputTypes(), "TemplateInputTypes", info.getTemplateInputTypes(),
				"Report Model Input Type", String.join(matrix.db.KernelStore.BEL, info.getReportModelInputTypes()))).id;
	}

	static JsonObject answer(TemplateData data) {
		// Builds the response ApiInfra's callers would send and parses its String entity; "failed"
		// becomes the status message when the data carries errors.
		return Json.createReader(new StringReader((String) data.fillResponse(new ServiceResponse(data), "T", "V", "failed").build().getEntity())).readObject();
	}

	@Test
	void aTemplateIsReadBackSinglyInBulkAndForDownload() throws Exception {
		// nanoTime makes each name unique, so templates stored by earlier runs or tests cannot
		// make the TNR ambiguous.
		String name = "TPL4-" + System.nanoTime();
		String id = store(name, null);

		// COMPRESSION_NONE gives the model data as plain XML, which the later comparisons use as
		// the reference.
		JsonObject one = answer(ApiInfra.getTemplate(NFO, id, Template.COMPRESSION_NONE)).getJsonArray("templates").getJsonObject(0);
		assertEquals(List.of(id, name, "Title of " + name), List.of(one.getString("id"), one.getString("name"), one.getString("title")));
		JsonObject model = one.getJsonObject("model");
		assertEquals("part", model.getJsonArray("inputs").getJsonObject(0).getString("name"));
		assertTrue(model.getString("data").contains("<DocParameter name=\"part\""), model.toString());

		// an id and the same template's TNR give it once; an unknown TNR or id is an error beside it (partial success)
		TemplateData bulk = ApiInfra.getTemplates(NFO, List.of(new Id(id), new TNR(null, name, "1", null), new TNR(null, name, "2", null), new Id("0123456789ABCDEF0123456789ABCDEF")), "gzip+b64");
		// The id and the TNR with revision "1" name the same object, so it appears once; the
		// revision "2" TNR and the unknown id each add an error instead.
		assertEquals(1, bulk.templates.size());
		// The bulk read was gzip+b64 encoded; decoding it gives back the same XML the single read
		// returned.
		assertEquals(model.getString("data"), bulk.templates.get(0).decodeReportModelData("gzip+b64"));
		JsonObject status = answer(bulk).getJsonObject("status");
		// 207 marks partial success: one template found, two requests failed.
		assertEquals(207, status.getInt("code"));
		// The two misses appear as separate details, in this order, with different messages.
		assertEquals("Object Not Found", status.getJsonArray("details").getJsonObject(0).getString("message"), status.toString());
		assertTrue(status.getJsonArray("details").getJsonObject(1).getString("message").startsWith("Template not found"), status.toString());

		// getTemplateMap is private in rest.api.TemplateManagement, so it is opened by reflection
		// and called with the same Context.
		Method download = TemplateManagement.class.getDeclaredMethod("getTemplateMap", Context.class, String.class);
		download.setAccessible(true);
		Map<?, ?> map = (Map<?, ?>) download.invoke(new TemplateManagement(), CTX, id);
		// inputTypes is built from the stored parameter: name "part", label "Part", type
		// "PLM.GenPart" and cardinality 1 give "part:Part:PLM.GenPart:1".
		assertEquals(List.of(name, "1", "Title of " + name, "part:Part:PLM.GenPart:1"), List.of(map.get("name"), map.get("revision"), map.get("title"), map.get("inputTypes")));
		// Serialising the map as the download does keeps reportModelData as uncompressed XML,
		// equal to the single read.
		JsonObject downloaded = Json.createReader(new StringReader(JsonUtil.getJson(List.of(map)))).readArray().getJsonObject(0);
		assertEquals(model.getString("data"), downloaded.getString("reportModelData"));
	}

	@Test
	void changesStopAtTheReportServicesLicenceCheck() throws Exception {
		String id = store("TPL4-" + System.nanoTime(), null);
		Template patch = new Template();
		patch.title = "New title";
		// Patch and delete both reach the report services, which refuse them; each returns its
		// refusal as the first error rather than throwing.
		for (TemplateData refused : List.of(ApiInfra.patchTemplate(NFO, id, patch), ApiInfra.deleteTemplate(NFO, id))) {
			assertTrue(refused.errors.get(0).getMessage().contains("not authorized"), refused.errors.get(0).getMessage());
		}
		// The refused delete left the template in place.
		assertEquals(1, ApiInfra.getTemplate(NFO, id, "none").templates.size());
	}

	@Test
	void aTemplateCalledByAnotherIsUsed() throws Exception {
		String name = "TPL4-" + System.nanoTime();
		String called = store(name, null);
		// The caller's model holds a ReportCall naming the first template.
		String caller = store(name + "-caller", name);
		CATRgnReportServices services = new CATRgnReportServices(CTX, "en");
		// isTemplateUsed answers a used template by throwing ObjectUsedInReportException and an
		// unused one with false; nothing calls the caller, so it is unused.
		assertThrows(ObjectUsedInReportException.class, () -> services.isTemplateUsed(CTX, called));
		assertFalse(services.isTemplateUsed(CTX, caller));
	}

	@Test
	void typePropertiesNameThePoliciesAndTheDerivedTypes() throws Exception {
		// Gives type "Derived Model" a "derived" property whose value is "Report Model", which the
		// query must report as a derivative.
		MQLCommand.exec(CTX, "modify type $1 property $2 value $3", new String[] { "Derived Model", "derived", "Report Model" });
		// TEMPLATE_PROPERTIES_QUERY is a private static field and its processMQLRequest method is
		// private too, so both are opened by reflection and the method is invoked on the field's
		// value.
		Field query = TemplateManagement.class.getDeclaredField("TEMPLATE_PROPERTIES_QUERY");
		query.setAccessible(true);
		Method process = query.getType().getDeclaredMethod("processMQLRequest", Context.class);
		process.setAccessible(true);
		JsonObject properties = ((JsonArray) process.invoke(query.get(null), CTX)).getJsonObject(0);
		// The quoted form checks that "Report Model" is a whole policy entry, not part of a longer
		// name.
		assertTrue(properties.get("policy").toString().contains("\"Report Model\""), properties.toString());
		assertTrue(properties.get("derivative").toString().contains("Derived Model"), properties.toString());
	}

	@Test
	void customNlsPagesJoinTheI18nDictionary() throws Exception {
		// A page named like a framework string resource file with the _en_custom suffix adds one
		// key, which makeJsonI18nDictionary for "en" must pick up.
		MQLCommand.exec(CTX, "add page $1 content $2", new String[] { "emxFrameworkStringResource_en_custom.properties", "emxRGN.Custom.Key=Custom text" });
		JsonObject dictionary = GwtI18nSupport.makeJsonI18nDictionary(CTX, "en");
		// The dictionary key combines the bundle name with the bundle-prefixed property key
		// through getGwtI18nDictionaryKey.
		assertEquals("Custom text", dictionary.getString(I18nUtil.getGwtI18nDictionaryKey("emxFrameworkStringResource", "emxFrameworkStringResource_emxRGN.Custom.Key")), dictionary.toString());
	}
}
