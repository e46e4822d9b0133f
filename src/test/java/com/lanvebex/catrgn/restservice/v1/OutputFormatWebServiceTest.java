/*
 * Exercises the output-format endpoints below their licence check by calling ApiInfra and
 * CATRgnReportServices directly with the login of ReportEndpointsTest. Output formats are made
 * straight through DomainObject by storedOutputFormat, so reading works even though creating,
 * patching and deleting through ApiInfra come back as "not authorized" errors. Further tests cover
 * committing a library file to a new format inside one transaction, how isOutputFormatUsed answers
 * for a free and a report-held format, and rejection of a format without a title.
 */
package com.lanvebex.catrgn.restservice.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.api.output_format.OutputFormat;
import com.lanvebex.catrgn.api.services.ReportServices;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.engine.report.generation.util.RGNUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportServices;
import com.lanvebex.catrgn.reportNav.services.ObjectUsedInReportException;
import com.lanvebex.catrgn.service.data.ApiInfra;
import com.lanvebex.catrgn.service.reports.ReportEndpointsTest;
import com.lanvebex.catrgn.service.schemas.OutputFormatData;
import com.lanvebex.catrgn.service.schemas.ResultError;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;

import matrix.db.Context;

/**
 * Output formats, from just behind OutputFormatWebService's licence check: what its endpoints hand to
 * service.data.ApiInfra and CATRgnReportServices. Creating, updating and deleting check the licence again
 * underneath, so they are answered with that refusal for the index or id.
 */
class OutputFormatWebServiceTest {

	/**
	 * Shared by all tests and set once in login, which runs before any test.
	 */
	static RequestNfo nfo;
	static Context context;

	@BeforeAll
	static void login() {
		// Reuses the report tests' login; the kernel Context is taken from the nfo's properties.
		ReportEndpointsTest.login();
		nfo = ReportEndpointsTest.nfo;
		context = nfo.getProperty(Context.class);
	}

	/** What CATRgnReportServices.createOutputFormat stores once its licence check has passed. */
	static String storedOutputFormat(String title) throws Exception {
		// Writes the object directly, so no licence check applies; the nanoTime name keeps each
		// call unique, so equal titles never collide.
		DomainObject of = DomainObject.newInstance(context);
		of.createObject(context, "Report Template", "OF-" + System.nanoTime(), "A", "Report Model", null);
		of.setAttributeValue(context, "Title", title);
		// The description is the title plus " layout", e.g. "Letter" gives "Letter layout".
		of.setDescription(context, title + " layout");
		return of.getPhysicalId(context);
	}

	static String refusal(ResultError error) {
		// The error is turned into its JSON text so tests can search it for the refusal wording.
		return error.toJson().toString();
	}

	@Test
	void storedOutputFormatsAreReadBackAndChangesAreRefusedUnderneath() throws Exception {
		String letter = storedOutputFormat("Letter");
		String memo = storedOutputFormat("Memo");

		OutputFormat one = ApiInfra.getOutputFormat(nfo, letter).outputFormats.get(0);
		assertEquals("Letter", one.title);
		assertEquals("Letter layout", one.description);
		// The result follows the order of the requested ids, memo then letter, not the order of
		// creation.
		assertEquals(List.of(memo, letter), ApiInfra.getOutputFormats(nfo, List.of(memo, letter)).outputFormats.stream().map(o -> o.id).toList());
		assertEquals(List.of("Report.html"), ApiInfra.getLibraryOutputFormats(nfo).outputFormats);

		// createOutputFormats: the request body, read as the endpoint reads it, is created through the report API
		java.lang.reflect.Method parse = OutputFormatWebService.class.getDeclaredMethod("getOutputFormats", String.class, I18nServerContext.class);
		parse.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<OutputFormat> requested = (List<OutputFormat>) parse.invoke(new OutputFormatWebService(),
				"[{\"title\":\"Invoice\",\"libraryFilename\":\"Report.html\"}]", I18nServerContext.getInstance(nfo));
		assertEquals("Report.html", requested.get(0).libraryFilename);
		OutputFormat created = requested.get(0);
		// A refused creation returns no formats and its reason as the first error.
		OutputFormatData refused = ApiInfra.createOutputFormats(nfo, requested);
		assertTrue(refused.outputFormats.isEmpty());
		assertTrue(refusal(refused.errors.get(0)).contains("not authorized"), refusal(refused.errors.get(0)));
		assertTrue(refusal(ApiInfra.patchOutputFormat(nfo, letter, created).errors.get(0)).contains("not authorized"));
		assertTrue(refusal(ApiInfra.deleteOutputFormat(nfo, letter).errors.get(0)).contains("not authorized"));
		// The refused patch and delete left the stored format unchanged.
		assertEquals("Letter", ApiInfra.getOutputFormat(nfo, letter).outputFormats.get(0).title);
	}

	@Test
	void anOutputFormatMadeFromALibraryFileHoldsIt() throws Exception {
		// createOutputFormat with a library file: the object is made, then the file committed to it, in one transaction
		ContextUtil.startTransaction(context, true);
		String invoice = storedOutputFormat("Invoice");
		RGNUtil.commitFileToObject(context, ReportServices.getPublicOutputFormat(ConnectorConfigurationFactory.newInstance(nfo), "Report.html"),
				new CommonDocument(invoice));
		ContextUtil.commitTransaction(context);
		assertFalse(context.isTransactionActive());
		// The committed file is listed by name under "format.file.name".
		assertEquals(List.of("Report.html"), RGNUtil.getDocumentFiles(context, invoice).get("format.file.name"));
	}

	@Test
	void anOutputFormatIsUsedOnceAReportUsesIt() throws Exception {
		CATRgnReportServices services = new CATRgnReportServices(context, "en");
		String unused = storedOutputFormat("Unused");
		// A format no report uses answers false.
		assertEquals(false, services.isOutputFormatUsed(context, unused));

		String report = ReportEndpointsTest.storedReport("Using report");
		String used = ApiInfra.getReport(nfo, report, false).getReports().get(0).getOutputFormatId();
		// A format held by a report does not answer true: the check throws
		// ObjectUsedInReportException instead.
		assertThrows(ObjectUsedInReportException.class, () -> services.isOutputFormatUsed(context, used));
	}

	@Test
	void anOutputFormatWithoutATitleIsRefusedAtItsIndex() {
		OutputFormat untitled = new OutputFormat();
		untitled.libraryFilename = "Report.html";
		// A format with a library file but no title is refused, with "title must be set" in its
		// error.
		OutputFormatData refused = ApiInfra.createOutputFormats(nfo, List.of(untitled));
		assertTrue(refused.outputFormats.isEmpty());
		assertTrue(refusal(refused.errors.get(0)).contains("title must be set"), refusal(refused.errors.get(0)));
	}
}
