package com.lanvebex.catrgn.service.reports;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.api.ReportUpToDateStatus;
import com.lanvebex.catrgn.api.common.Data;
import com.lanvebex.catrgn.api.report.Report;
import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.api.services.GenerationDataInformationImpl;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.engine.report.generation.ReportGenerationEnovia;
import com.lanvebex.catrgn.engine.report.generation.ReportPostEdition;
import com.lanvebex.catrgn.engine.report.generation.util.JobUtil;
import com.lanvebex.catrgn.engine.report.generation.util.CATRgnReportTimestamp;
import com.lanvebex.catrgn.engine.report.generation.util.RGNUtil;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.modeler.implementation.ReportModelerI3DX;
import com.lanvebex.catrgn.reportNav.modeler.implementation.ReportModelerItf;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportAPI;
import com.lanvebex.catrgn.reportNav.services.ReportInputInformation;
import com.lanvebex.catrgn.reportNav.services.interfaces.GenerationDataInformation;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.ReportDAOImpl;
import com.lanvebex.catrgn.restservice.v1.ReportWebService;
import com.lanvebex.catrgn.service.Util;
import com.lanvebex.catrgn.service.data.ApiInfra;
import com.lanvebex.catrgn.service.data.StoredTemplatesTest;
import com.lanvebex.catrgn.service.schemas.ReportData;
import com.lanvebex.catrgn.service.schemas.ReportGenerationStatusOutput;
import com.lanvebex.catrgn.services.util.misc.ReportDataObject;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.lanvebex.platform.model.services.KernelStore;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.Job;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.FcsSupport;

/**
 * Reports, their generation and post-editing, from just behind ReportWebService's licence check:
 * the calls its endpoints make once the licence and the request are checked (ApiInfra, ReportManagement3DSpace,
 * ReportDataServices), on reports stored as CATRgnReportServices.createReport stores them after its own check.
 */
public class ReportEndpointsTest {

	/**
	 * Public because other test classes take this request information.
	 */
	public static RequestNfo nfo;
	static Context context;

	@BeforeAll
	public static void login() {
		context = KernelStore.contextFor("rep-user", true);
		// the web request the services see: a call on this machine (loopback)
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ReportEndpointsTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> switch (m.getName()) {
				// The request reads as a call on localhost, port 80. getServerPort must not answer
				// null, since its result is an int.
				case "getRequestURL" -> new StringBuffer("http://localhost/resources/v1/modeler/dsrgn/report/generate");
				case "getRequestURI" -> "/resources/v1/modeler/dsrgn/report/generate";
				case "getContextPath" -> "";
				case "getServerPort" -> 80;
				// An empty enumeration, so code that walks the header names finds nothing rather
				// than a null.
				case "getHeaderNames" -> Collections.emptyEnumeration();
				default -> null;
				});
		nfo = RequestNfoFactory.newInstance().createRequest(context, request, "en");
	}

	public static String object(String type, Map<String, String> attributes) throws Exception {
		DomainObject o = DomainObject.newInstance(context);
		// The name is the type with spaces turned into dashes plus a nanoTime suffix. The revision
		// is "A" and the policy "Report Model".
		o.createObject(context, type, type.replace(' ', '-') + System.nanoTime(), "A", "Report Model", null);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			o.setAttributeValue(context, a.getKey(), a.getValue());
		}
		return o.getPhysicalId(context);
	}

	/** What CATRgnReportServices.createReport does once its licence check has passed. */
	public static String storedReport(String name) throws Exception {
		// The template's input types and model data are empty.
		String template = object("Report Model", Map.of("Title", "Quarterly", "Input Types", "", "Report Model Data", ""));
		String format = object("Report Template", Map.of("Title", "Letter"));
		// The output format reaches its file, Letter.html, through an Active Version connection.
		com.matrixone.apps.domain.util.MqlUtil.mqlCommand(context, "add connection $1 from $2 to $3", "Active Version", format,
				object("Document", Map.of("Title", "Letter.html")));
		ReportInputInformation info = new ReportInputInformation(context, template, format);
		ReportModelerItf.VplmProperties properties = new ReportModelerItf.VplmProperties();
		properties.vName = name;
		String id = new ReportModelerI3DX(context).createReport("CATReport", properties, info);
		// The input information is stored on the report as JSON.
		new BusinessObject(id).setAttributeValue(context, "ReportInputInformation", info.toJson().toString());
		new CATRgnReportAPI(nfo).getReport(id).getReportDataId();
		return id;
	}

	@Test
	void aReportIsReadAloneAndInBulkRefusedAnUpdateAndDeleted() throws Exception {
		String first = storedReport("Quarterly report");
		String second = storedReport("Yearly report");

		Report report = ApiInfra.getReport(nfo, first, true).getReports().get(0);
		assertEquals("Quarterly report", report.title);
		assertEquals("Quarterly", ((Template) report.template).title);
		ReportData both = ApiInfra.getReports(nfo, List.of(second, first), false);
		// A bulk read keeps the requested order, second before first.
		assertEquals(List.of(second, first), both.getReports().stream().map(r -> r.id).toList());
		assertTrue(both.errors.isEmpty());

		// createReports: the request body's reports are created through the report API, which checks the licence again
		String body = "[{\"name\":\"R1\",\"template\":{\"id\":\"" + report.getTemplateId() + "\"},\"outputFormat\":{\"id\":\""
				+ report.getOutputFormatId() + "\"},\"inputs\":[],\"configuration\":{\"id\":\"CFG\",\"filterView\":\"projected\"}}]";
		// getReports is private. Its int argument is the element count that the validator returns,
		// here checked against a limit of 10.
		Method parse = ReportWebService.class.getDeclaredMethod("getReports", String.class, int.class,
				I18nServerContext.class);
		parse.setAccessible(true);
		I18nServerContext i18n = I18nServerContext.getInstance(nfo);
		@SuppressWarnings("unchecked")
		List<Report> requested = (List<Report>) parse.invoke(new ReportWebService(), body,
				Util.OBJECT_ARRAY_VALIDATOR_WITH_LIMIT.validate(body, Report.getAcceptedKeys(), i18n, 10), i18n);
		// The filter view is parsed into an enum named projected.
		assertEquals("projected", requested.get(0).configuration.filterView.name());
		ReportData created = ApiInfra.createReports(nfo, requested, false);
		assertTrue(created.getReports().isEmpty());
		assertTrue(created.errors.get(0).toJson().toString().contains("not authorized"), created.errors.get(0).toJson().toString());

		Report patch = new Report();
		patch.title = "Renamed";
		// A patch reaches the report API's licence check and comes back as an error, not an
		// exception.
		ReportData patched = (ReportData) ApiInfra.patchReport(nfo, first, patch, false);
		assertTrue(patched.errors.get(0).toJson().toString().contains("not authorized"), patched.errors.get(0).toJson().toString());
		// up to date and status go through ReportManagementItf, which checks the licence again
		ReportUpToDateStatus.StatusException refused = assertThrows(ReportUpToDateStatus.StatusException.class,
				() -> ReportUpToDateStatus.getStatus(first, nfo));
		assertTrue(refused.getMessage().contains("not authorized"), refused.getMessage());

		// The data id is read before the delete, since it cannot be read once the report is gone.
		String dataId = com.lanvebex.catrgn.api.impl.Report.fromId(nfo, first).getReportDataId();
		// Deleting a report also removes its report data.
		assertTrue(ApiInfra.deleteReport(nfo, first).errors.isEmpty());
		assertFalse(matrix.db.KernelStore.STORE.objects.containsKey(first));
		assertFalse(matrix.db.KernelStore.STORE.objects.containsKey(dataId));
		// ReportManagementV0 finds and deletes a report by name and revision
		Report yearly = ApiInfra.getReport(nfo, second, false).getReports().get(0);
		ReportManagement3DSpace v0 = new ReportManagement3DSpace(nfo);
		assertEquals(second, v0.getFromTNR("CATReportReference", yearly.name, yearly.revision, false).getReports().get(0).id);
		assertTrue(v0.deleteTNR("CATReportReference", yearly.name, yearly.revision).errors.isEmpty());
		assertFalse(matrix.db.KernelStore.STORE.objects.containsKey(second));
	}

	@Test
	void aGeneratedReportIsUpToDateUntilAnInputChanges() throws Exception {
		String id = storedReport("Generated report");
		String dataId = com.lanvebex.catrgn.api.impl.Report.fromId(nfo, id).getReportDataId();
		// what a generation leaves once its licence check passed: the file in the report's document, its name and
		// duration and the inputs' timestamp on the report data
		String doc = object("Report Document", Map.of());
		File file = File.createTempFile("Generated", ".html");
		file.deleteOnExit();
		RGNUtil.commitFileToObject(context, file, new CommonDocument(doc));
		ReportDataObject data = ReportDataServices.getReportDataObject(context, dataId);
		data.setTargetDocumentId(doc);
		// The extension is cut at the first dot, so "Generated123.html" is stored as
		// "Generated123" with extension "html".
		data.setGeneratedFileName(file.getName().substring(0, file.getName().indexOf('.')));
		data.setGeneratedFileExtension("html");
		data.saveToDb(context);
		ReportDataServices.saveGenerationDuration(context, dataId, "1200");
		CATRgnReportTimestamp timestamp = new CATRgnReportTimestamp(nfo);
		// The timestamp is taken over the report's inputs as they stand now.
		timestamp.computeTimestamp(new GenerationDataInformationImpl(nfo, dataId));
		ReportDataServices.saveTimestampData(context, dataId, timestamp.getObject());

		assertTrue(com.lanvebex.catrgn.api.impl.Report.fromId(nfo, id).getUpToDateStatus().isUpToDate);
		Thread.sleep(1000); // modification times are read to the second
		// Changing the template's Title moves its modification time past the stored timestamp.
		new BusinessObject(ApiInfra.getReport(nfo, id, false).getReports().get(0).getTemplateId()).setAttributeValue(context, "Title", "Changed");
		assertFalse(com.lanvebex.catrgn.api.impl.Report.fromId(nfo, id).getUpToDateStatus().isUpToDate);
	}

	@Test
	void aGenerationLaunchedIsFollowedThroughItsStatusAndItsDataDeleted() throws Exception {
		String id = storedReport("Monthly report");
		ReportManagement3DSpace reports = new ReportManagement3DSpace(nfo);
		// Before any generation the status reads None.
		assertEquals("None", reports.getGenerationStatus(List.of(new Report(id))).getReports().get(0).generation.status);

		// An empty result means no report was refused at launch.
		assertTrue(reports.launchReportGeneration(List.of(new Report(id)), false, false).isEmpty());
		// the generation runs in a background job; without a licence it stops with its reason saved, and as no
		// generation took place (its duration keeps the default 0) the status reads None
		Report status = reports.getGenerationStatus(List.of(new Report(id))).getReports().get(0);
		// Polls at most 40 times every 250 ms, about 10 seconds, until both the message and the
		// status have settled. String.valueOf turns a null message into "null".
		for (int wait = 0; wait < 40 && !(String.valueOf(status.generation.message).contains("not authorized") && "None".equals(status.generation.status)); wait++) {
			Thread.sleep(250);
			status = reports.getGenerationStatus(List.of(new Report(id))).getReports().get(0);
		}
		assertTrue(String.valueOf(status.generation.message).contains("not authorized"), status.generation.message);
		assertEquals("None", String.valueOf(status.generation.status));

		// ReportWebService.generationStatus: the DAO's statuses, and a detail (so a 207) for an id without one
		String other = storedReport("Other report");
		// "0000" has no generation status. It gets a detail with that reference, and the answer
		// becomes 207.
		ReportGenerationStatusOutput output = new ReportGenerationStatusOutput(new ReportDAOImpl(nfo).getGenerationStatus(List.of(id, other)),
				List.of(id, other, "0000"), nfo, Map.of("csrfTokenName", "T", "T", "V"));
		assertEquals(status.generation.message, output.reports.stream().filter(r -> r.id.equals(id)).findFirst().get().generation.message);
		assertEquals(List.of("0000"), output.status.details.stream().map(d -> d.reference()).toList());
		assertEquals(207, output.status.code);

		// an on-the-fly report (template and output format, no reference) leaves transient generation data
		Report onTheFly = new Report();
		onTheFly.template = new Data(ApiInfra.getReport(nfo, id, false).getReports().get(0).getTemplateId());
		onTheFly.outputFormat = new Data(ApiInfra.getReport(nfo, id, false).getReports().get(0).getOutputFormatId());
		// A report without an id gets report data of its own, which no report holds.
		String transientData = reports.getReportItf(onTheFly).getReportDataId();
		assertTrue(reports.getTransientGenerationData().getReports().stream().anyMatch(r -> transientData.equals(r.generation.reportDataId)));
		assertTrue(reports.deleteReportData(List.of(transientData)).errors.isEmpty());
		assertFalse(matrix.db.KernelStore.STORE.objects.containsKey(transientData));
		// report data still attached to a report is not transient
		String attached = com.lanvebex.catrgn.api.impl.Report.fromId(nfo, id).getReportDataId();
		// Only report data held by no report is transient.
		assertTrue(reports.getTransientGenerationData().getReports().stream().noneMatch(r -> attached.equals(r.generation.reportDataId)));
	}

	@Test
	void aBackgroundGenerationTakesTheOutputFormatGivenOnTheFly() throws Exception {
		// a stand-alone report whose output format is given as data (ReportItf.setOutputFormatFromData), its job made as
		// ReportItf.generate makes it, with notification
		String part = matrix.db.KernelStore.STORE.create(StoredTemplatesTest.CTX, "GenPart", "P9", "A", "Design", null, Map.of()).id;
		byte[] memo = "<html><head><title>Memo</title></head><body>\n%endheader\n%begintrailer\n</body></html>".getBytes();
		String dataId = com.lanvebex.catrgn.api.impl.Report.newInstance(StoredTemplatesTest.NFO)
				.setTemplateFromObject(StoredTemplatesTest.store("OTF-" + System.nanoTime(), null)).setOutputFormatFromData(memo, "Memo.html")
				.setInput(0, List.of(part)).check().getReportDataId();
		// The job is built as ReportItf.generate builds it. notify makes it set Notify Owner.
		JobUtil.GenerationJob launch = new JobUtil.GenerationJob(StoredTemplatesTest.NFO, dataId);
		launch.notify = true;
		launch.onCompletion = "None";
		launch.outputFormatName = "Memo.html";
		launch.outputFormatData = memo;
		Job job = launch.getJob();
		// the job runs on another server, where its work folder is empty: the format is checked in to the job as Input
		File input = new File(job.getWorkDir(StoredTemplatesTest.CTX), "Memo.html");
		FcsSupport.fcsCheckin(job.getObjectId(StoredTemplatesTest.CTX), StoredTemplatesTest.CTX, true, true, "Input", "", input.getName(), input.getParent());
		// With the local copy deleted, the file read below can only have come back from the job's
		// Input.
		input.delete();
		job.start(StoredTemplatesTest.CTX);
		// Waits at most 40 times 250 ms for Completed. If it never arrives, the assertions below
		// fail.
		for (int wait = 0; wait < 40 && !"Completed".equals(job.getInfo(StoredTemplatesTest.CTX, "current")); wait++) {
			Thread.sleep(250);
		}
		// the program hands the format to the engine's generation folder and notifies the user; the engine's licence
		// check ends the generation
		assertArrayEquals(memo, Files.readAllBytes(input.toPath()));
		assertEquals("True", job.getAttributeValue(StoredTemplatesTest.CTX, "Notify Owner"));
		assertTrue(ReportDataServices.getGenerationMessage(StoredTemplatesTest.CTX, dataId).contains("not authorized"));

		// behind that check, the engine on that folder takes this format for the generation
		Method onTheFly = ReportGenerationEnovia.class.getDeclaredMethod("getOnTheFlyOutputFormatPath", GenerationDataInformation.class);
		onTheFly.setAccessible(true);
		assertEquals(input, onTheFly.invoke(new ReportGenerationEnovia(StoredTemplatesTest.NFO, ConnectorConfigurationFactory.newInstance(StoredTemplatesTest.NFO),
				input.getParentFile()), new GenerationDataInformationImpl(StoredTemplatesTest.NFO, dataId)));
	}

	@Test
	void postEditedTextsAreSavedAndTakenByTheNextGeneration() throws Exception {
		String id = storedReport("Edited report");
		String dataId = com.lanvebex.catrgn.api.impl.Report.fromId(nfo, id).getReportDataId();
		// Report data with no saved texts answers an empty object.
		assertEquals(Json.createObjectBuilder().build(), ReportDataServices.getEditableTexts(context, dataId));

		// finalizePostEditing: the report is read, then its report data takes the texts
		JsonObject texts = Json.createObjectBuilder().add("intro", "Hello").add("closing", "Regards").build();
		Report report = ApiInfra.getReport(nfo, id, false).getReports().get(0);
		// The data id is taken through the report as read. The check below shows it is the
		// report's own data.
		ReportDataServices.saveReportEditableTexts(context, new ReportManagement3DSpace(nfo).getReportItf(report).getReportDataId(), texts);
		assertEquals(texts, ReportDataServices.getEditableTexts(context, dataId));

		// the post-edition engine hands them to the next generation of the report
		Map<String, String> editable = new HashMap<>();
		new ReportPostEdition(context).loadReportEditableTexts(new GenerationDataInformationImpl(nfo, dataId), editable);
		// The engine puts the texts into the map as plain strings, keyed by their names.
		assertEquals(Map.of("intro", "Hello", "closing", "Regards"), editable);
	}
}
