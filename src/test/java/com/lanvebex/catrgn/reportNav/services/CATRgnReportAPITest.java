/*
 * One login shared by both tests adds a security context object, builds a request and, from it,
 * the ReportAPI under test. The tests then read the output format library, attempt a creation that
 * the licence check refuses, and replace a file of a template built directly in KernelStore.
 */
package com.lanvebex.catrgn.reportNav.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.db.KernelStore;
import matrix.db.MQLCommand;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ReportAPI from its factory; the output format library is read from the engine home (rgn/), report creation stops at the licence check. */
class CATRgnReportAPITest {

	static Context ctx;
	static ReportAPI api;

	@BeforeAll
	static void login() throws Exception {
		ctx = new Context("api-user");
		ctx.setRole("ctx::Leader.Company.Default");
		// The Security Context object matching the role set above is added before the request is
		// built from ctx.
		MQLCommand.exec(ctx, "add bus $1 $2 $3", "Security Context", "Leader.Company.Default", "-");
		RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(ctx, null);
		api = ReportAPIFactory.newInstance().createReportAPI(nfo);
	}

	@Test
	void listsTheLibraryAndRefusesCreationWithoutLicence() throws Exception {
		assertEquals(List.of("Report.html"), api.getLibraryOutputFormats());

		ReportAPI.ReportAPIException e = assertThrows(ReportAPI.ReportAPIException.class,
				() -> api.createOutputFormat("OF-1", "Output format", "", null, "Report.html"));
		assertTrue(e.getMessage().contains("CATRGW_AP"), e.getMessage());
	}

	/** updateTemplateFile puts the file named by name and extension in place of the template's file at the path given. */
	@Test
	void aTemplateFileIsReplacedByTheOneGiven() throws Exception {
		// A template linked through Active Version to two Documents, titled Letter.html and
		// Cover.html.
		String template = KernelStore.STORE.create(ctx, "Report Template", "OF-file", "1", "Report Template", null, Map.of()).id;
		for (String title : List.of("Letter.html", "Cover.html")) {
			KernelStore.STORE.connect("Active Version", template,
					KernelStore.STORE.create(ctx, "Document", title, "1", "Version", null, Map.of("Title", title)).id, Map.of());
		}
		// The new content is passed as base64 text; Cover.html is the file replaced, and its
		// successor takes the name Memo with the extension rtf.
		api.updateTemplateFile(template, "Cover.html", "Memo", "rtf", Base64.getEncoder().encodeToString("{\\rtf1 memo}".getBytes()));

		// Letter.html must still be linked and Cover.html gone.
		assertEquals(Set.of("Letter.html", "Memo.rtf"), KernelStore.STORE.relsOf(template, true, "Active Version").stream()
				.map(r -> KernelStore.STORE.objects.get(r.toId).attrs.get("Title")).collect(Collectors.toSet()));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Checking out Memo.rtf in the generic format from the template gives back the decoded
		// bytes.
		FcsSupport.fcsCheckout(template, ctx, false, "generic", "Memo.rtf", file);
		assertEquals("{\\rtf1 memo}", file.toString());
	}
}
