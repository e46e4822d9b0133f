/*
 * Drives the OTScript library path with a real authenticated context: a proxy request names the
 * user, a RestService subclass logs it in, and the context yields the RequestNfo from which the
 * OTScript data model and its compiler are built. The first test compiles one good and two bad
 * libraries through that compiler, reads each error's start position with assertPosition, then
 * saves the good library to a page and reads it back. The other tests check that a non-admin role
 * cannot save and that ERROR_POS also reads ranges.
 */
package com.lanvebex.catrgn.restservice.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptDataModel;
import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptUtil;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.parser.OtsParseException;
import com.lanvebex.catrgn.otscript.startup.OtsStartup;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;
import com.lanvebex.platform.restServices.RestService;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;
import matrix.db.KernelStore;
import matrix.util.MatrixException;

/**
 * OTScript libraries, from just behind the licence check of `POST ots` (OTScriptWebServices, and the servlet /rgn/ots
 * which does the same): the libraries are compiled by the OTScript context of the data model, an error
 * comes back with its line:col as ERROR_POS reads it, and saved libraries are read back from the page
 * (`GET ots/admin/otscriptFiles`).
 */
class OTScriptWebServicesTest {

	/**
	 * One library that compiles, used both for the compile step and as the page content compared
	 * after reading back.
	 */
	static final String LIBRARY = "METHOD Object.twice(x : Integer) : { x * 2 } LABEL \"Twice\"";

	@Test
	void librariesAreCheckedSavedAndReadBack() throws Exception {
		// the administrator's context as GET ots/admin/otscriptFiles gets it: with the person's default security context
		KernelStore.STORE.registerPerson("ots-admin").put("preference_DefaultSecurityContext", "VPLMAdmin.Company.Default");
		// Proxy request whose only non-null answer is getRemoteUser, returning "ots-admin", the
		// person given the admin security context just above.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getRemoteUser") ? "ots-admin" : null);
		// Anonymous subclass gives the test a method that runs getAuthenticatedContext with the
		// proxy request.
		Context ctx = new RestService() {
			Context login() {
				return getAuthenticatedContext(request, false);
			}
		}.login();
		RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(ctx, null);
		OTScriptDataModel.resetOTScript(nfo);
		OTScriptDataModel dataModel = new OTScriptDataModel(nfo, true);
		OtsStartup ots = dataModel.otsContext.ots;
		new ReportDataModel().addDependency(dataModel.dataModel);

		// Compiles into the core Object class under the servlet's source label; a failure here
		// throws and fails the test.
		ots.compileStream(true, ots.otRuntime.corePkg.clsObj, "[OTScriptServlet.saveCode]", new ByteArrayInputStream(LIBRARY.getBytes()));
		Exception parse = assertThrows(OtsParseException.class, () -> ots.compileStream(true, ots.otRuntime.corePkg.clsObj,
				"[OTScriptServlet.saveCode]", new ByteArrayInputStream("METHOD Object.bad() : {\n 1 + # }".getBytes())));
		assertPosition(parse.getMessage(), "2", "6");
		Exception compile = assertThrows(CompileException.class, () -> ots.compileStream(true, ots.otRuntime.corePkg.clsObj,
				"[OTScriptServlet.saveCode]", new ByteArrayInputStream("METHOD Object.bad() : {\n  nowhere + 1 }".getBytes())));
		assertPosition(compile.getMessage(), "2", "3");

		Map<String, String> libraries = new LinkedHashMap<>();
		libraries.put("twice.ots", LIBRARY);
		OTScriptUtil.saveOTScriptConfigurationToPage(ctx, libraries, "RGN_OTScript");
		// The default security context set for ots-admin gives the admin role the save needs.
		assertTrue(new PreferenceUtil(nfo).isAdminRole);
		// Reading the same page name back yields the same file-name-to-source entries that were
		// saved.
		assertEquals(libraries, OTScriptUtil.getOTScriptConfigurationFromPage(ctx, "RGN_OTScript"));
	}

	@Test
	void onlyTheAdminRoleSaves() {
		Context ctx = new Context("ots-author");
		// A project-leader role rather than the admin role, so the save below throws
		// MatrixException.
		ctx.setRole("ctx::VPLMProjectLeader.Company.Default");
		assertThrows(MatrixException.class, () -> OTScriptUtil.saveOTScriptConfigurationToPage(ctx, Map.of("a.ots", LIBRARY), "RGN_OTScript_author"));
	}

	@Test
	void errorPositionsMayBeRanges() {
		// A range "1:1-1:9" fills four groups: start line, start column, end line and end column.
		Matcher m = OTScriptWebServices.ERROR_POS.matcher("1:1-1:9 OTScript compilation failed");
		assertTrue(m.find());
		assertEquals(List.of("1", "1", "1", "9"), List.of(m.group(1), m.group(2), m.group(3), m.group(4)));
		// A message with no position gives no match, so callers must check find() before reading
		// groups.
		assertFalse(OTScriptWebServices.ERROR_POS.matcher("unexpected end of file").find());
	}

	/**
	 * Only groups 1 and 2, the start of a position, are compared; the full message is the failure
	 * text.
	 */
	static void assertPosition(String message, String line, String col) {
		Matcher m = OTScriptWebServices.ERROR_POS.matcher(message);
		assertTrue(m.find(), message);
		assertEquals(line + ":" + col, m.group(1) + ":" + m.group(2), message);
	}
}
