/*
 * Starts the real application once in an in-process WebContainer and calls it over HTTP, with the
 * user set through system properties for the platform layer. Because the licence check refuses,
 * guarded calls are expected to answer its error: 401 on the REST paths, "not authorized" in the
 * servlet bodies, while hasLicense still answers 200. The container is closed after all tests.
 */
package com.lanvebex.catrgn.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jakarta.json.Json;
import jakarta.json.JsonObject;

/**
 * The start and the licence gate: the program in its servlet container answers on both
 * application paths and the four servlets; the licence stand-in refuses, so guarded calls answer the
 * licence error the code builds.
 */
class WebApplicationTest {

	/**
	 * One container for the whole class, started before the first test and closed after the last.
	 */
	static WebContainer container;

	@BeforeAll
	static void start() throws Exception {
		// the platform stand-ins take the request's user from these settings
		System.setProperty("plm.rest.user", "rgn-user");
		// Both properties are set before the container starts, so every request sees this user.
		System.setProperty("matrix.user", "rgn-user");
		container = new WebContainer();
	}

	@AfterAll
	static void stop() throws Exception {
		container.close();
	}

	static final String V1 = "/resources/v1/modeler/dsrgn";
	/**
	 * A well-formed physical id, as Util.isValidId accepts, so guarded calls reach the licence
	 * check.
	 */
	static final String ID = "0123456789ABCDEF0123456789ABCDEF";

	@Test
	void applicationConfigAnswersTheLicenceRefusal() throws Exception {
		WebContainer.Answer a = container.call("GET", "/resources/rgn/outputformat/policies", null);
		assertEquals(401, a.status(), a.body());
		a = container.call("GET", "/resources/rgn/template/type/properties", null);
		assertEquals(401, a.status(), a.body());
	}

	@Test
	void rgnApplicationV1AnswersHasLicenseFalse() throws Exception {
		// hasLicense reports the refusal as a 200 answer with body "false", not as an error.
		WebContainer.Answer a = container.call("GET", V1 + "/internal/hasLicense/rgd", null);
		assertEquals(200, a.status(), a.body());
		assertEquals("false", a.body());
	}

	@Test
	void guardedCallsOfV1AnswerTheLicenceStatus() throws Exception {
		// Each guarded resource must answer 401 both as HTTP status and in status.code, with "not
		// authorized" in the message.
		for (String path : new String[] { "/template/" + ID, "/outputformat/" + ID, "/report/" + ID }) {
			WebContainer.Answer a = container.call("GET", V1 + path, null);
			assertEquals(401, a.status(), path + " " + a.body());
			JsonObject status = json(a.body()).getJsonObject("status");
			assertEquals(401, status.getInt("code"));
			assertTrue(status.getString("message").contains("not authorized"), status.toString());
		}
	}

	@Test
	void changesWithoutCsrfTokenAreRefusedBeforeTheLicence() throws Exception {
		// A change without a CSRF header answers 403, not the 401 the licence check would give.
		WebContainer.Answer a = container.call("POST", V1 + "/template", "[]");
		assertEquals(403, a.status(), a.body());
		assertEquals(403, json(a.body()).getJsonObject("status").getInt("code"));
	}

	@Test
	void servletsAnswer() throws Exception {
		// The OTScript servlet reports the licence refusal as 500 with "not authorized" in the
		// body.
		WebContainer.Answer ots = container.call("POST", "/rgn/ots", "{\"otscript\":[]}");
		assertEquals(500, ots.status());
		assertTrue(ots.body().contains("not authorized"), ots.body());

		// A GET without parameters is refused as 400; the POST reaches the licence check.
		assertEquals(400, container.call("GET", "/rgn/query", null).status());
		WebContainer.Answer query = container.call("POST", "/rgn/query", "{\"queryType\":\"printBus\"}");
		assertTrue(query.body().contains("not authorized"), query.body());

		// Supervision without a command answers 400; with command=config it reaches the licence
		// check and answers 500.
		assertEquals(400, container.call("GET", "/rgn/supervision?context=ctx::VPLMProjectLeader", null).status());
		WebContainer.Answer config = container.call("GET", "/rgn/supervision?context=ctx::VPLMProjectLeader&command=config", null);
		assertEquals(500, config.status());
		assertTrue(config.body().contains("not authorized"), config.body());

		assertEquals(500, container.call("GET", "/rgn/reportmodeller/service?rpc=closeModel&modelId=" + ID, null).status());
	}

	static JsonObject json(String body) {
		return Json.createReader(new StringReader(body)).readObject();
	}
}
