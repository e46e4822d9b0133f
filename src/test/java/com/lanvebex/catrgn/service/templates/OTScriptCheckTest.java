package com.lanvebex.catrgn.service.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.engine.report.generation.Generation;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.api.TemplateSourceCode;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.reportUIModeller.ModellerApiImpl;
import com.lanvebex.catrgn.reportUIModeller.ReportOTScriptChecker;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import matrix.db.Context;
import matrix.db.KernelStore;

/**
 * The editor's `POST otscript/check` from just behind ModellerApiImpl.checkSyntax's licence check:
 * the source codes read from the request, the template OTScript compiled by the local configuration, each
 * code checked by ReportOTScriptChecker; the answer holds null for a code that compiles and the error with
 * its line:col otherwise.
 */
class OTScriptCheckTest {

	@Test
	void eachCodeIsAnsweredWithNullOrItsError() throws Exception {
		Context context = new Context("editor-user");
		KernelStore.STORE.create(context, "Part", "CHK-PART", "A", "Design", null, null);
		RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(context, null);
		JsonArray request = Json.createReader(new StringReader("[{\"code\":\"METHOD Object.bad() : { 1 # }\",\"errorMessage\":null,\"paramVars\":[],\"loopVars\":[]},"
				+ "{\"code\":\"1 + 2\",\"paramVars\":[],\"loopVars\":[]},"
				+ "{\"code\":\"1 +\\n nowhere\",\"paramVars\":[],\"loopVars\":[]},"
				+ "{\"code\":\"\\\"a\\\"\",\"expectedTypes\":\"Standard.Integer\",\"paramVars\":[],\"loopVars\":[]},"
				+ "{\"code\":\"part.name\",\"paramVars\":[{\"n\":\"part\",\"ty\":\"PLM.Part\"}],\"loopVars\":[]}]")).readArray();
		// The first code is later cast to TemplateSourceCode, so the template's own code must come
		// first in the request.
		List<SourceCode> codes = new ModelObjectJsonReader().readSourceCodeListFromJson(request);

		// what ModellerApiImpl.checkSyntax does once the licence is checked
		Constructor<?> localConfig = Class.forName(ModellerApiImpl.class.getName() + "$LocalConfig").getConstructor(RequestNfo.class, TemplateSourceCode.class);
		localConfig.setAccessible(true);
		Object conf = localConfig.newInstance(nfo, (TemplateSourceCode) codes.get(0));
		// The fields are read by their names "otscript" and "reportDataModel". Renaming either one
		// breaks this test.
		ReportOTScriptChecker checker = new ReportOTScriptChecker((Generation.OTScriptContext) field(conf, "otscript"),
				(ReportDataModel) field(conf, "reportDataModel"), "en");
		JsonArray answer = new ModelObjectJsonWriter().writeReportToJson(checker.checkSyntax(codes));

		assertEquals(5, answer.size(), answer.toString());
		assertTrue(answer.getString(0).startsWith("1:27"), answer.toString());
		assertTrue(answer.isNull(1), answer.toString());
		// The unknown identifier "nowhere" starts at column 2, after the leading space of its
		// line.
		assertTrue(answer.getString(2).startsWith("3:2") && answer.getString(2).contains("nowhere"), answer.toString());
		// a code of another type than expected is refused with the type it should have
		assertEquals("Type Integer was expected", answer.getString(3), answer.toString());
		// a code on a PLM-typed input
		assertTrue(answer.isNull(4), answer.toString());
	}

	/**
	 * getDeclaredField only searches the object's own class, never its superclasses.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
