/*
 * Drives ModellerApiImpl and the editor's JSON writers and readers on templates written by
 * StoredTemplatesTest.store and on parts created directly in KernelStore.STORE. Private parts of
 * ModellerApiImpl, its nested LocalConfig class and its static helpers, are reached by reflection,
 * the helpers through call(). Tests that create a new part type call configurationTypes()
 * afterwards, so the cached schema is read again and knows that type before a data model or
 * preview is built. The checks cover listing, opening and committing a template unchanged; the
 * data model, methods and parameter UI of an input type; a preview run; the name a model opens
 * under; and the keys of written report data.
 */
package com.lanvebex.catrgn.service.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentSpecification;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.engine.report.generation.Generation;
import com.lanvebex.catrgn.engine.report.generation.ReportGenerationEnovia;
import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptDataModel;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Text;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Paragraph;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;
import com.lanvebex.catrgn.reportNav.services.jpo.ObjectDataContainer;
import com.lanvebex.catrgn.reportNav.services.jpo.TemplateObject;
import com.lanvebex.catrgn.reportUIModeller.ModellerApiImpl;
import com.lanvebex.catrgn.service.data.StoredTemplatesTest;
import com.lanvebex.catrgn.services.util.misc.TypeListCache;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import matrix.db.KernelStore;

/**
 * The template editor (TemplateEditorServices) from just behind ModellerApiImpl's licence checks: a
 * stored template is listed among the visible models, opened as the editor's JSON and committed back as the
 * model XML the template stores.
 */
class TemplateEditorServicesTest {

	@Test
	void aTemplateIsListedOpenedAndCommittedBack() throws Exception {
		String name = "TPL6-" + System.nanoTime();
		String id = StoredTemplatesTest.store(name, null);
		ModellerApiImpl modeller = new ModellerApiImpl(StoredTemplatesTest.NFO);

		List<DocumentSpecification> visible = modeller.getVisibleModels();
		JsonArray listed = new ModelObjectJsonWriter().writeDocumentSpecificationListToJson(visible);
		// The stored template is picked by id from all visible models; orElseThrow fails the test
		// if it is not listed.
		JsonObject spec = listed.stream().map(JsonObject.class::cast).filter(o -> id.equals(o.getString("id"))).findFirst().orElseThrow();
		// The label joins title, revision and name with " | ".
		assertEquals("Title of " + name + " | 1 | " + name, spec.getString("label"));
		// docParams lists the inputs with their type name under "tn".
		assertEquals("PLM.GenPart", spec.getJsonArray("docParams").getJsonObject(0).getString("tn"));

		// GET model/{id}: the template read as TemplateEditorServices.getModel reads it, then the editor's JSON
		TemplateObject bus = (TemplateObject) new ObjectDataContainer(StoredTemplatesTest.NFO, Collections.singleton(id)).getBus(id);
		// The model is read from the TemplateObject's stored XML into a Document, which the writer
		// then turns into the editor's JSON.
		Document opened = modeller.getDocumentFromModel(StoredTemplatesTest.NFO, bus, false);
		ByteArrayOutputStream json = new ByteArrayOutputStream();
		new ModelObjectJsonWriter().writeDocumentToJson(json, opened, false);
		assertTrue(json.toString(StandardCharsets.UTF_8).contains("\"readOnly\":false"), json.toString());

		// PUT model/{id}: the JSON back to a document and to the XML committed on the template
		Document committed = new ModelObjectJsonReader().readDocumentFromJson(Json.createReader(new StringReader(json.toString(StandardCharsets.UTF_8))).readObject());
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		// Reading the JSON back and writing XML must reproduce the stored attribute exactly, so
		// the JSON round trip loses nothing.
		new XmlWriter().write(Collections.singletonList(committed), xml);
		assertEquals(bus.getSelectData("attribute[Report Model Data]"), xml.toString(StandardCharsets.UTF_8));

		ModelObjectJsonWriter settings = new ModelObjectJsonWriter();
		// The settings list is started before a setting is added; with no graphic dump needed, the
		// object holds dumpCanvas false.
		settings.initSettingList();
		settings.addBooleanSetting("dumpCanvas", modeller.isGraphicDumpNeeded());
		assertEquals("{\"dumpCanvas\":false}", settings.getSettings().toString());
	}

	@Test
	void theModelsInputTypeGivesDataModelMethodsAndParameterUI() throws Exception {
		// A part of the new store type EdPart with attribute Weight "3"; the document refers to it
		// as PLM.EdPart.
		KernelStore.STORE.create(StoredTemplatesTest.CTX, "EdPart", "EP-1", "A", "Design", null, Map.of("Weight", "3"));
		// Runs after the part exists, so the cleared caches are refilled with EdPart.
		configurationTypes();
		Document doc = new Document("Edited");
		DocumentParameter part = new DocumentParameter(doc, "part", "PLM.EdPart", "Part");
		doc.add(part);
		ModellerApiImpl modeller = new ModellerApiImpl(StoredTemplatesTest.NFO);

		// POST dataModel: ModellerApiImpl.getDataModel once its licence is checked
		Class<?> local = Class.forName(ModellerApiImpl.class.getName() + "$LocalConfig");
		// The LocalConfig constructor taking the document's OTScript code is opened by reflection.
		Constructor<?> newConfig = local.getConstructor(RequestNfo.class, String.class);
		newConfig.setAccessible(true);
		Object conf = newConfig.newInstance(StoredTemplatesTest.NFO, doc.getOTScriptCode());
		// The used type names are filled into the configuration first; getWithParameterTypes then
		// builds the data model for the context.
		call("fillDocumentUsedTypeNames", conf, doc, true, StoredTemplatesTest.NFO);
		ReportDataModel rdm = (ReportDataModel) call("getWithParameterTypes", conf, StoredTemplatesTest.CTX, StoredTemplatesTest.NFO);
		ByteArrayOutputStream dataModel = new ByteArrayOutputStream();
		new DataModelJsonWriter().writeDataModel(rdm, dataModel, false);
		JsonObject dm = Json.createReader(new StringReader(dataModel.toString(StandardCharsets.UTF_8))).readObject();
		// Only the input's type is used, so usedTypes holds just PLM.EdPart.
		assertEquals("[\"PLM.EdPart\"]", dm.getJsonObject("reportData").getJsonArray("usedTypes").toString());

		// POST methods: the methods of the type, as getMethodsOfTypes collects them
		Map<String, List<com.lanvebex.catrgn.report.datamodel.Method>> methods = new HashMap<>();
		// fillTypeMethods adds the methods of PLM.EdPart to the map, as the methods endpoint
		// collects them.
		call("fillTypeMethods", methods, rdm, rdm.getTypeForName("PLM.EdPart"));
		ByteArrayOutputStream methodsJson = new ByteArrayOutputStream();
		new DataModelJsonWriter().writeMethodOftypesToJson(methods, methodsJson, false);
		JsonObject ms = Json.createReader(new StringReader(methodsJson.toString(StandardCharsets.UTF_8))).readObject();
		List<String> names = ms.getJsonObject("metaData").getJsonArray("methodsArray").stream().map(m -> ((JsonObject) m).getString("n")).toList();
		// Both the stored Weight attribute and revision appear among the methods, by their "n"
		// names.
		assertTrue(names.contains("Weight") && names.contains("revision"), names.toString());

		// POST preview/parameterUI (no licence check on this path)
		JsonObject ui = Json.createReader(new StringReader(new ModelObjectJsonWriter().writeUiDataToString(modeller.getParameterUI(part)))).readObject();
		// acceptedTypes names the store type without the PLM. prefix the model uses.
		assertEquals("[\"EdPart\"]", ui.getJsonArray("acceptedTypes").toString());
	}

	@Test
	void thePreviewRunsTheModelOnTheInput() throws Exception {
		// The part's name EP-PREVIEW is the text the preview must print.
		String part = KernelStore.STORE.create(StoredTemplatesTest.CTX, "PvPart", "EP-PREVIEW", "B", "Design", null, Map.of()).id;
		configurationTypes();
		Document doc = new Document("Preview");
		DocumentParameter input = new DocumentParameter(doc, "part", "PLM.PvPart", "Part");
		doc.add(input);
		// The paragraph holds one Text calling name on the input, so the output shows the part's
		// name.
		Paragraph para = new Paragraph();
		doc.addChild(0, para);
		Text name = new Text();
		name.setReceiver(input);
		name.setMethodName("name");
		para.addChild(0, name);

		// POST preview: what ModellerApiImpl.getPreview runs once its licence is checked
		RequestNfo nfo = StoredTemplatesTest.NFO;
		ConnectorConfigurationItf conf = new ConnectorConfigurationFactory().getRGNConfig(nfo);
		// The preview's single argument is the part id wrapped as input data of type PLM.PvPart
		// and turned into a proxy for the configuration.
		Object[] args = { InputData.newData(List.of(part), DataModelServices.getTypeNamed(nfo, "PLM.PvPart")).getProxyObject(conf) };
		Generation generation = new Generation();
		// The OTScript context, language, model library built from the document and an empty
		// editable text map are all set before execute.
		generation.otscript = new OTScriptDataModel(nfo).otsContext;
		generation.lang = "en";
		generation.modelLibrary = ReportGenerationEnovia.createDocModelLibrary(doc, nfo);
		generation.editableTexts = Collections.emptyMap();
		File out = File.createTempFile("preview", "html");
		// execute renders the model named like the document with the predefined preview.html
		// format into the temporary file, which is read and then deleted.
		generation.execute(doc.getName(), ReportGenerationEnovia.getPredefinedOutputFormat(conf, "preview.html").getAbsolutePath(), out.getAbsolutePath(), args);
		String html = Files.readString(out.toPath());
		out.delete();
		assertTrue(html.contains("EP-PREVIEW"), html);
	}

	@Test
	void aModelOpensUnderItsTemplatesName() throws Exception {
		ModellerApiImpl modeller = new ModellerApiImpl(StoredTemplatesTest.NFO);
		// A template whose model data and input types are empty strings.
		String empty = KernelStore.STORE.create(StoredTemplatesTest.CTX, "Report Model", "TPL6-EMPTY-" + System.nanoTime(), "1", "Report Model", null,
				Map.of("Report Model Data", "", "Input Types", "")).id;
		String renamed = StoredTemplatesTest.store("TPL6-OLD-" + System.nanoTime(), null);
		// Renaming the stored object leaves the old name in the model XML, so the object's name
		// and the stored document's name differ.
		KernelStore.STORE.obj(renamed).name = "TPL6-NEW-" + System.nanoTime();
		ObjectDataContainer data = new ObjectDataContainer(StoredTemplatesTest.NFO, new java.util.HashSet<>(List.of(empty, renamed)));

		for (String id : List.of(empty, renamed)) {
			TemplateObject template = data.getTemplate(id);
			// In both cases the opened document takes the template object's current name.
			assertEquals(template.getName(), modeller.getDocumentFromModel(StoredTemplatesTest.NFO, template, false).getName());
		}
		// Though renamed, the template keeps the one parameter of its stored model.
		assertEquals(1, modeller.getDocumentFromModel(StoredTemplatesTest.NFO, data.getTemplate(renamed), false).getDocumentParameters().size());
	}

	/** The schema cached from the store (TypeListCache, the connector's data model) is read again with the types the
	 * test stored. */
	static void configurationTypes() throws Exception {
		// cachePerTenant is a private static map of TypeListCache. Clearing it and the connector
		// configuration caches makes the next read see types stored since.
		Field schema = TypeListCache.class.getDeclaredField("cachePerTenant");
		schema.setAccessible(true);
		((Map<?, ?>) schema.get(null)).clear();
		ConnectorConfigurationFactory.newInstance(StoredTemplatesTest.NFO).clearCaches(StoredTemplatesTest.NFO);
	}

	/**
	 * Finds a declared method of ModellerApiImpl by name and parameter count and invokes it with
	 * no receiver, so only static methods work. Each name must be unique per count, because
	 * getDeclaredMethods has no fixed order.
	 */
	static Object call(String name, Object... args) throws Exception {
		for (Method m : ModellerApiImpl.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				try {
					return m.invoke(null, args);
				} catch (InvocationTargetException e) {
					// Unwraps the reflective wrapper so the caller sees the method's own
					// exception.
					throw (Exception) e.getCause();
				}
			}
		}
		// No declared method matched the name and count.
		throw new NoSuchMethodException(name);
	}

	@Test
	void theWrittenReportDataHoldsItsTypeIndexesAndDependencies() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Even an empty ReportDataModel writes the typesIndexes and dependencies keys.
		new DataModelJsonWriter().writeDataModel(new ReportDataModel(), out, false);
		JsonObject reportData = Json.createReader(new StringReader(out.toString(StandardCharsets.UTF_8))).readObject().getJsonObject("reportData");
		assertTrue(reportData.containsKey("typesIndexes") && reportData.containsKey("dependencies"), reportData.toString());
	}
}
