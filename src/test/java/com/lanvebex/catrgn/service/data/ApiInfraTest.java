package com.lanvebex.catrgn.service.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.api.output_format.OutputFormat;
import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.service.schemas.OutputFormatData;
import com.lanvebex.catrgn.service.schemas.TemplateData;
import com.lanvebex.platform.model.services.KernelStore;

import jakarta.servlet.http.HttpServletRequest;
import matrix.db.Context;

/**
 * Jobs 4 and 7 from just behind the licence check: what TemplateWebService and OutputFormatWebService
 * hand to service.data.ApiInfra once the licence and the request are checked, on the kernel stand-in's store.
 */
class ApiInfraTest {

	static RequestNfo nfo;

	@BeforeAll
	static void request() {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ApiInfraTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> null);
		// the Context the web services take: getAuthenticatedContext(request, true)
		Context context = KernelStore.contextFor("api-user", true);
		nfo = RequestNfoFactory.newInstance().createRequest(context, request, "en");
	}

	@Test
	void templateIsCreatedReadUpdatedAndDeleted() throws Exception {
		// as the web service reads it: id, type, name, revision, title, owner, current, description, policy, model
		Template t = new Template(null, "Report Model", "TPL-" + System.nanoTime(), null, "Quarterly", null, null, "first", "Report Model",
				Template.encode("<models/>", Template.COMPRESSION_GZIP_B64), "", Template.COMPRESSION_GZIP_B64);
		TemplateData created = ApiInfra.createTemplates(nfo, List.of(t));
		assertEquals(List.of(), created.errors);
		String id = created.templates.get(0).id;

		TemplateData read = ApiInfra.getTemplate(nfo, id, Template.COMPRESSION_NONE);
		assertEquals(t.name, read.templates.get(0).name);
		assertEquals("Quarterly", read.templates.get(0).title);

		Template change = new Template();
		change.description = "second";
		assertEquals(List.of(), ApiInfra.patchTemplate(nfo, id, change).errors);
		assertEquals("second", ApiInfra.getTemplate(nfo, id, Template.COMPRESSION_NONE).templates.get(0).description);

		assertEquals(List.of(), ApiInfra.deleteTemplate(nfo, id).errors);
		assertTrue(ApiInfra.getTemplate(nfo, id, Template.COMPRESSION_NONE).templates.isEmpty());
	}

	@Test
	void outputFormatIsCreatedReadAndDeleted() throws Exception {
		OutputFormat f = new OutputFormat();
		f.name = "OF-" + System.nanoTime();
		f.title = "Word";
		f.libraryFilename = "";
		OutputFormatData created = ApiInfra.createOutputFormats(nfo, List.of(f));
		assertEquals(List.of(), created.errors);
		String id = created.outputFormats.get(0).id;
		assertEquals(f.name, ApiInfra.getOutputFormat(nfo, id).outputFormats.get(0).name);
		assertEquals(List.of(), ApiInfra.deleteOutputFormat(nfo, id).errors);
		assertTrue(ApiInfra.getOutputFormat(nfo, id).outputFormats.isEmpty());
	}
}
