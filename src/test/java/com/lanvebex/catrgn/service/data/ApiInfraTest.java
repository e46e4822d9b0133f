package com.lanvebex.catrgn.service.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.service.responses.ServiceResponse;
import com.lanvebex.catrgn.service.schemas.ReferenceIndexResultError;
import com.lanvebex.catrgn.service.schemas.TemplateData;
import com.lanvebex.platform.model.services.KernelStore;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import matrix.db.Context;

/**
 * Templates, from just behind the web layer's licence check: what TemplateWebService hands to service.data.ApiInfra
 * once the licence and the request are checked. The report services underneath check the licence again, so a
 * creation is refused there and answered for its index in the request.
 */
class ApiInfraTest {

	static RequestNfo nfo;
	static Context context;

	@BeforeAll
	static void request() {
		// Every request method answers null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ApiInfraTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> null);
		// the Context the web services take: getAuthenticatedContext(request, true)
		context = KernelStore.contextFor("api-user", true);
		// The request is built for the "en" locale.
		nfo = RequestNfoFactory.newInstance().createRequest(context, request, "en");
	}

	@Test
	void aRefusedCreationIsAnsweredForItsIndex() throws Exception {
		// The nanoTime suffix keeps template names unique across runs that share the store.
		Template t = new Template(null, "Report Model", "TPL-" + System.nanoTime(), null, "Quarterly", null, null, "", "Report Model",
				Template.encode("<models/>", Template.COMPRESSION_GZIP_B64), "", Template.COMPRESSION_GZIP_B64);
		TemplateData created = ApiInfra.createTemplates(nfo, List.of(t));
		assertTrue(created.templates.isEmpty());
		// An error names the position of its template in the request, here 0 for the first.
		assertEquals(0, ((ReferenceIndexResultError) created.errors.get(0)).getReferenceIndex());
		ServiceResponse response = new ServiceResponse(created);
		Response r = created.fillResponse(response, "T", "V", "create failed").build();
		// Nothing was created, so the answer is 500 rather than the 207 of a partial success.
		assertEquals(500, r.getStatus());
		JsonObject status = Json.createReader(new StringReader((String) r.getEntity())).readObject().getJsonObject("status");
		assertEquals("create failed", status.getString("message"));
		// The status message is the one handed to fillResponse, while the cause sits in details.
		assertTrue(status.getJsonArray("details").getJsonObject(0).getString("message").contains("not authorized"), status.toString());
	}
}
