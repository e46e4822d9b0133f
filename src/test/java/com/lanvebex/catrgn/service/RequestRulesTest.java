/*
 * Checks the REST layer's shared request rules without a server. Validation feeds JSON strings to
 * the Util validators with KEYS, so failure messages carry the raw message key. Csrf and the
 * csrfException helper use proxy requests whose session and headers are plain maps, so a token
 * stored by getCsrfToken is seen by validateCSRFToken. ErrorResponses builds responses through
 * ResponseUtil and fillResponse and reads status, code and message back through the status helper.
 */
package com.lanvebex.catrgn.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.service.responses.ResponseUtil;
import com.lanvebex.catrgn.service.responses.ServiceResponse;
import com.lanvebex.catrgn.service.schemas.Id;
import com.lanvebex.catrgn.service.schemas.ReportData;
import com.lanvebex.catrgn.service.schemas.TemplateData;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.Response;
import matrix.db.Context;
import matrix.util.MatrixException;

/** The request validation, CSRF and error-response rules of the REST layer (service.Util, ResponseUtil, Result). */
class RequestRulesTest {

	/** NLS context answering the key itself */
	static final I18nContext KEYS = s -> s.key;

	@Nested
	class Validation {
		@Test
		void objectBodyMustBeAnObjectWithAcceptedKeys() throws Exception {
			// A single accepted object counts as 1.
			assertEquals(1, Util.OBJECT_VALIDATOR.validate("{\"name\":\"a\"}", Set.of("name"), KEYS));
			// An empty body is refused; KEYS makes the message contain the key
			// NoObjectFoundInRequest.
			assertTrue(assertThrows(Util.BadRequestException.class, () -> Util.OBJECT_VALIDATOR.validate("", Set.of("name"), KEYS))
					.getMessage().contains("NoObjectFoundInRequest"));
			assertThrows(Util.BadRequestException.class, () -> Util.OBJECT_VALIDATOR.validate("[{}]", Set.of("name"), KEYS));
			// A key not in the accepted set, here "nam" against "name", is refused.
			assertTrue(assertThrows(Util.BadRequestException.class, () -> Util.OBJECT_VALIDATOR.validate("{\"nam\":\"a\"}", Set.of("name"), KEYS))
					.getMessage().contains("InvalidKeyInObject"));
			// an empty key set switches key checking off
			assertEquals(1, Util.OBJECT_VALIDATOR.validate("{\"any\":1}", Set.of(), KEYS));
		}

		@Test
		void arraysAreLimitedAndOfOneKind() throws Exception {
			// Three elements against a limit of 2 are refused.
			assertThrows(Util.BadRequestException.class, () -> Util.OBJECT_ARRAY_VALIDATOR_WITH_LIMIT.validate("[{},{},{}]", Set.of(), KEYS, 2));
			// The object-array validator refuses an array of strings and a bare object.
			assertThrows(Util.BadRequestException.class, () -> Util.OBJECT_ARRAY_VALIDATOR.validate("[\"A\"]", Set.of(), KEYS));
			assertThrows(Util.BadRequestException.class, () -> Util.OBJECT_ARRAY_VALIDATOR.validate("{}", Set.of(), KEYS));
			assertTrue(Util.isStringArray(Util.OBJECT_OR_STRING_ARRAY_VALIDATOR_WITH_LIMIT.validate("[\"A\",\"B\"]", Set.of(), KEYS, 5)));
			assertTrue(Util.isObjectArray(Util.OBJECT_OR_STRING_ARRAY_VALIDATOR_WITH_LIMIT.validate("[{\"id\":\"A\"}]", Set.of("id"), KEYS, 5)));
			// the first element fixes the kind
			assertThrows(Util.BadRequestException.class, () -> Util.OBJECT_OR_STRING_ARRAY_VALIDATOR_WITH_LIMIT.validate("[\"A\",{}]", Set.of(), KEYS, 5));
		}

		@Test
		void idsArePhysicalIds() {
			// An id is valid only as 32 uppercase hex digits: lowercase, 16 digits and null are
			// refused.
			assertTrue(Util.isValidId("0123456789ABCDEF0123456789ABCDEF"));
			assertFalse(Util.isValidId("0123456789abcdef0123456789abcdef"));
			assertFalse(Util.isValidId("0123456789ABCDEF"));
			assertFalse(Util.isValidId(null));
		}
	}

	@Nested
	class Csrf {
		@Test
		void tokenOfTheSessionIsAcceptedOthersAreRefused() throws Exception {
			// Both maps stay live behind the proxies, so header changes below take effect on the
			// same request.
			Map<String, Object> session = new HashMap<>();
			Map<String, String> headers = new HashMap<>();
			HttpServletRequest request = request(session, headers);
			Context context = new Context("csrf-user");
			// The token map holds the header name under "csrfTokenName" and the token value under
			// that name.
			Map<String, String> token = Util.getCsrfToken(context, request);
			String name = token.get("csrfTokenName");
			assertEquals("ENO_CSRF_TOKEN", name);

			// No header, a forged value and the session's own token are tried in that order; only
			// the last passes.
			assertThrows(Util.CsrfException.class, () -> Util.validateCSRFToken(context, request));
			headers.put(name, "forged");
			assertThrows(Util.CsrfException.class, () -> Util.validateCSRFToken(context, request));
			headers.put(name, token.get(name));
			Util.validateCSRFToken(context, request);
		}
	}

	@Nested
	class ErrorResponses {
		@Test
		void licenceRefusalIs401WithItsMessage() {
			// A licence refusal sets 401 both as HTTP status and as status.code, with success
			// false and the exception's message.
			Response r = ResponseUtil.buildLicenseExceptionResponse(new ServiceResponse(ReportData.NO_DATA), new LicenseException("no licence"));
			JsonObject status = status(r);
			assertEquals(401, r.getStatus());
			assertEquals(401, status.getInt("code"));
			assertFalse(status.getBoolean("success"));
			assertEquals("no licence", status.getString("message"));
		}

		@Test
		void csrfRefusalIs403AndHidesTheCause() {
			// The CSRF refusal answers a fixed message, so the detail given to the exception does
			// not appear.
			Response r = ResponseUtil.buildCsrfExceptionResponse(new ServiceResponse(ReportData.NO_DATA), csrfException("secret detail"));
			assertEquals(403, r.getStatus());
			assertEquals("CSRF Token validation failed", status(r).getString("message"));
		}

		@Test
		void badRequestIs400AndServerErrorIs500() {
			// A bad request answers 400 with its own message; a server error answers 500 with the
			// exception's toString.
			Response bad = ResponseUtil.buildBadRequestResponse(new ServiceResponse(TemplateData.NO_DATA), new Util.BadRequestException("empty"));
			assertEquals(400, bad.getStatus());
			assertEquals("empty", status(bad).getString("message"));
			MatrixException me = new MatrixException("kernel");
			Response err = ResponseUtil.buildServerErrorResponse(new ServiceResponse(TemplateData.NO_DATA), me);
			assertEquals(500, err.getStatus());
			assertEquals(me.toString(), status(err).getString("message"));
		}

		@Test
		void resultsAnswerSuccessPartialOrFailure() {
			ServiceResponse ok = new ServiceResponse(new ReportData());
			// The csrf value passed in comes back under status.csrf.value, with 200 for data
			// without errors.
			Response r = ok.getResult().fillResponse(ok, "T", "V", "failed").build();
			assertEquals(200, r.getStatus());
			assertEquals("V", status(r).getJsonObject("csrf").getString("value"));

			// Data holding only an error answers 500, listing the exception's message in
			// status.details.
			ReportData failed = new ReportData(new Id("X"), new RuntimeException("gone"));
			ServiceResponse ko = new ServiceResponse(failed);
			r = failed.fillResponse(ko, "T", "V", "failed").build();
			assertEquals(500, r.getStatus());
			assertEquals("gone", status(r).getJsonArray("details").getJsonObject(0).getString("message"));

			// The same error plus one report answers 207, a partial success.
			ReportData partial = new ReportData(new Id("X"), new RuntimeException("gone"));
			partial.addData(new com.lanvebex.catrgn.api.report.Report());
			r = partial.fillResponse(new ServiceResponse(partial), "T", "V", "failed").build();
			assertEquals(207, r.getStatus());
		}
	}

	static JsonObject status(Response r) {
		// Expects the entity as a JSON string and returns its "status" object.
		return Json.createReader(new StringReader((String) r.getEntity())).readObject().getJsonObject("status");
	}

	/**
	 * Yields a real CsrfException by sending a header token to a session that holds none; if it is
	 * accepted the test fails.
	 */
	static Util.CsrfException csrfException(String detail) {
		Map<String, Object> session = new HashMap<>();
		Map<String, String> headers = new HashMap<>();
		headers.put("ENO_CSRF_TOKEN", detail);
		try {
			Util.validateCSRFToken(new Context("csrf-user"), request(session, headers));
		} catch (Util.CsrfException e) {
			return e;
		}
		throw new AssertionError("token accepted");
	}

	/** A request with the given headers and one session */
	static HttpServletRequest request(Map<String, Object> sessionAttributes, Map<String, String> headers) {
		// Session proxy: attributes go to and come from the map, the id is "session", all else is
		// null.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(RequestRulesTest.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(p, m, a) -> switch (m.getName()) {
					case "getAttribute" -> sessionAttributes.get(a[0]);
					case "setAttribute" -> sessionAttributes.put((String) a[0], a[1]);
					case "getId" -> "session";
					default -> null;
				});
		// Request proxy: headers come from the map and each getSession call returns the one
		// session.
		return (HttpServletRequest) Proxy.newProxyInstance(RequestRulesTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> switch (m.getName()) {
					case "getHeader" -> headers.get(a[0]);
					case "getSession" -> session;
					default -> null;
				});
	}

}
