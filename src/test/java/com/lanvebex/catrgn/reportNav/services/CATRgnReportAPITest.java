package com.lanvebex.catrgn.reportNav.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;

import java.util.List;

import matrix.db.Context;
import matrix.db.MQLCommand;

import org.junit.jupiter.api.Test;

/** Job 16: ReportAPI from its factory; the output format library is read from the engine home (rgn/), report creation stops at the licence check. */
class CATRgnReportAPITest {

	@Test
	void listsTheLibraryAndRefusesCreationWithoutLicence() throws Exception {
		Context ctx = new Context("api-user");
		ctx.setRole("ctx::Leader.Company.Default");
		MQLCommand.exec(ctx, "add bus $1 $2 $3", "Security Context", "Leader.Company.Default", "-");
		RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(ctx, null);
		ReportAPI api = ReportAPIFactory.newInstance().createReportAPI(nfo);

		assertEquals(List.of("Report.html"), api.getLibraryOutputFormats());

		ReportAPI.ReportAPIException e = assertThrows(ReportAPI.ReportAPIException.class,
				() -> api.createOutputFormat("OF-1", "Output format", "", null, "Report.html"));
		assertTrue(e.getMessage().contains("CATRGW_AP"), e.getMessage());
	}
}
