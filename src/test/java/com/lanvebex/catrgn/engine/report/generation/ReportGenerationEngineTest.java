package com.lanvebex.catrgn.engine.report.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptDataModel;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.terminal.Text;
import com.lanvebex.catrgn.report.modeller.documentmodel.structure.Paragraph;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A template's document model stored in the kernel stand-in, run by the engine as
 * ReportGenerationEnovia sets it up behind its licence check (model library, OTScript context,
 * connector proxies of the input objects), written out through the library's HTML output format; then
 * generated into a report's document twice, which keeps two versions of the file, and in post-edition mode.
 */
class ReportGenerationEngineTest {

	@Test
	void generatesTheInputObjectsAttributesIntoTheOutputDocument(@TempDir Path dir) throws Exception {
		// a tenant of its own: the per-tenant caches (type lists, data models) then hold the types stored here
		String tenant = System.getProperty("matrix.tenant");
		System.setProperty("matrix.tenant", "generation-engine-test");
		// Read inside the try but checked after the finally, so a failed check still leaves the
		// tenant property restored.
		String html;
		try {
			Context ctx = new Context("gen-user");
			// Declaring Weight on the type lets the data model offer it as a method of
			// PLM.GenPart.
			KernelStore.STORE.adminProperties.put("type GenPart", Map.of("attribute", "Weight"));
			KernelStore.Obj part = KernelStore.STORE.create(ctx, "GenPart", "GP-17", "R-Q9", "Design", null, Map.of("Weight", "12.5"));

			Document model = new Document("GenModel");
			DocumentParameter input = new DocumentParameter(model, "part", "PLM.GenPart", "Part");
			// A single input object.
			input.setCardinality(1);
			model.add(input);
			// one paragraph a value: the object's name and revision, and its attribute Weight
			List<String> methods = List.of("name", "revision", "Weight");
			for (int i = 0; i < methods.size(); i++) {
				Text value = new Text();
				value.setReceiver(input);
				value.setMethodName(methods.get(i));
				Paragraph para = new Paragraph();
				para.addChild(0, value);
				// The child index i keeps the paragraphs in the order name, revision, Weight, as
				// the assertion at the end expects.
				model.addChild(i, para);
			}
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			// The model is stored as XML in "Report Model Data", which is where the library finds
			// "GenModel" by name.
			new XmlWriter().write(List.of(model), xml);
			KernelStore.STORE.create(ctx, "Report Model", "GenModel", "1", "Design", null,
					Map.of("Report Model Data", xml.toString(StandardCharsets.UTF_8), "Title", "Generation model"));

			RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(ctx, null);
			ConnectorConfigurationItf config = ConnectorConfigurationFactory.newInstance(nfo);
			Generation g = new Generation();
			g.lang = "en";
			g.modelLibrary = ReportGenerationEnovia.createDocModelLibrary(nfo);
			g.otscript = new OTScriptDataModel(nfo).otsContext;
			// The engine receives the input as an object built through the configuration, not as a
			// bare id.
			Object[] inputs = { InputData.newData(part.id, "PLM.GenPart", true).getProxyObject(config) };

			File out = dir.resolve("report.html").toFile();
			// The template path is relative, so the test must run with the project root as its
			// working directory.
			g.execute("GenModel", new File("rgn/templates/public/Report.html").getAbsolutePath(), out.getAbsolutePath(), inputs);

			html = Files.readString(out.toPath());

			// generated twice into the report's document, then in post-edition mode, as execute runs it behind its licence check
			com.matrixone.apps.common.CommonDocument doc = new com.matrixone.apps.common.CommonDocument(
					KernelStore.STORE.create(ctx, "Report Document", "GenDoc", "1", "Report Document", null, Map.of()).id);
			ReportGenerationEnovia engine = new ReportGenerationEnovia(nfo, config, dir.toFile());
			String format = new File("rgn/templates/public/Report.html").getAbsolutePath();
			for (int i = 0; i < 2; i++) {
				// Two runs into the same document must leave two files titled report.html, one per
				// version.
				call(engine, "doGenerationSteps", g, format, "GenModel", inputs, doc, true, out);
			}
			assertEquals(2, KernelStore.STORE.objects.values().stream().filter(o -> "report.html".equals(o.attrs.get("Title"))).count());
			call(engine, "doPostEditionPreview", g, format, "GenModel", inputs, out, doc);
			Map<String, matrix.util.StringList> files = com.lanvebex.catrgn.engine.report.generation.util.RGNUtil.getDocumentFiles(ctx, doc.getObjectId());
			// Post-edition adds rgn-pivot.xml next to report.html on the active version.
			assertEquals(List.of("rgn-pivot.xml", "report.html"), files.get("from[Active Version].to.attribute[Title]"));
		} finally {
			// clearProperty is needed because System.setProperty rejects a null value.
			if (tenant == null) {
				System.clearProperty("matrix.tenant");
			} else {
				System.setProperty("matrix.tenant", tenant);
			}
		}
		assertTrue(html.contains("<p>GP-17</p>") && html.contains("<p>R-Q9</p>") && html.contains("<p>12.5</p>"), html);
	}

	/**
	 * Reflection reaches the engine's non-public steps. Only methods declared on the runtime class
	 * are searched, and the first with a matching name and argument count is used.
	 */
	static Object call(Object target, String name, Object... args) throws Exception {
		for (java.lang.reflect.Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
