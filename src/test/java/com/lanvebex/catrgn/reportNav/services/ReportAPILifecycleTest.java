package com.lanvebex.catrgn.reportNav.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.engine.report.generation.util.JobUtil;
import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.reportNav.modeler.implementation.ReportModelerI3DX;
import com.lanvebex.catrgn.reportNav.modeler.implementation.ReportModelerItf;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;
import com.lanvebex.catrgn.reportNav.services.jpo.DisplayUtil;
import com.lanvebex.catrgn.reportNav.services.jpo.ReportDataContainer;
import com.lanvebex.catrgn.reportNav.services.jpo.ReportInfo;
import com.lanvebex.catrgn.reportNav.services.jpo.TemplateInfo;
import com.lanvebex.catrgn.service.data.StoredTemplatesTest;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;

/**
 * ReportAPI from its factory. A report on a stored template, output format and input object is made as
 * CATRgnReportAPI.createNewReport makes it (its input information, then what CATRgnReportServices.createReport
 * does once its licence check passed); it is found by id and by its template, format and inputs, read through the
 * JPO-side info suppliers, and generated in a background job, which the engine's licence check ends.
 */
class ReportAPILifecycleTest {

	@Test
	void aReportIsCreatedFoundReadAndGenerated() throws Exception {
		Context ctx = StoredTemplatesTest.CTX;
		// The nanoTime suffix keeps names distinct from other tests' objects in the shared store.
		String name = "RA-" + System.nanoTime();
		String template = StoredTemplatesTest.store(name, null);
		String format = KernelStore.STORE.create(ctx, "Report Template", "OF-" + System.nanoTime(), "1", "Report Template", null, Map.of("Title", "Letter")).id;
		String file = KernelStore.STORE.create(ctx, "Document", "OF-file", "1", "Version", null, Map.of("Title", "Letter.html")).id;
		KernelStore.STORE.connect("Active Version", format, file, Map.of());
		// output formats are versioned documents holding their file
		KernelStore.STORE.adminProperties.computeIfAbsent("type Report Template", k -> new LinkedHashMap<>()).put("policy", "Report Model,Version");
		// Empty content: only the file name is used, and it shows up in the display checked
		// further down.
		new BusinessObject(format).checkinFile(ctx, "generic", "Letter.html", new byte[0]);
		String part = KernelStore.STORE.create(ctx, "GenPart", "P1", "A", "Design", null, Map.of()).id;
		ReportAPI api = ReportAPIFactory.newInstance().createReportAPI(StoredTemplatesTest.NFO);

		// A private method reached by reflection; the parameter types must match its declaration
		// exactly, or getDeclaredMethod throws NoSuchMethodException.
		Method information = CATRgnReportAPI.class.getDeclaredMethod("basicNewReportInputInformation", String.class, String.class, List.class,
				String.class, String.class, com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext.FilterView.class);
		information.setAccessible(true);
		// Inputs come as one list per parameter, here one parameter holding one part.
		ReportInputInformation info = (ReportInputInformation) information.invoke(api, template, format, List.of(List.of(part)), null, null, null);
		ReportModelerItf.VplmProperties properties = new ReportModelerItf.VplmProperties(Map.of("V_Name", "Report sixteen", "V_description", "Sixteen"));
		// The report must exist first, because its id is what the input information is saved
		// under.
		String id = new ReportModelerI3DX(ctx).createReport("CATReport", properties, info);
		Method save = CATRgnReportServices.class.getDeclaredMethod("saveReportInputInformation", ReportInputInformation.class, String.class);
		save.setAccessible(true);
		save.invoke(new CATRgnReportServices(StoredTemplatesTest.NFO), info, id);

		CATRgnIReport report = api.getReport(id);
		// in reportNav the "template" is the output format and the "model" the report model
		assertEquals(List.of(format, template, List.of(part)), List.of(report.getTemplateId(), report.getModelId(), report.getParameterValues(0)));
		assertEquals(id, api.getReportForIds(template, format, new String[] { part }, null).getId());
		assertEquals(List.of(template), api.getTemplatesForInputs(new String[] { part }));
		// another model, or another number of inputs, matches neither the report nor the template
		assertEquals(null, api.getReportForIds(template, template, new String[] { part }, null));
		assertEquals(List.of(), api.getTemplatesForInputs(new String[] { part, part }));
		// invoke wraps what the method throws in InvocationTargetException, so the message is read
		// from the cause; an empty input list does not match the template's one parameter.
		assertTrue(assertThrows(java.lang.reflect.InvocationTargetException.class, () -> information.invoke(api, template, format, List.of(), null, null, null))
				.getCause().getMessage().startsWith("The number of input ids does not match"));

		ReportDataContainer container = new ReportDataContainer(StoredTemplatesTest.NFO, id);
		ReportInfo supplied = (ReportInfo) container.getReports().get(0);
		assertEquals(template, supplied.getTemplate().getId());
		I18nServerContext i18n = I18nServerContext.getInstance(StoredTemplatesTest.NFO);
		String display = supplied.getInformation(StoredTemplatesTest.NFO, i18n, true, container);
		// Expected fragments go through the same HTML encoding as the display text.
		for (String shown : List.of(DisplayUtil.encodeForHTML("Report sixteen"), "Template: " + DisplayUtil.encodeForHTML("Title of " + name),
				"Output format: Letter", " " + DisplayUtil.encodeForHTML("Letter.html") + "</h5>", "part: " + DisplayUtil.encodeForHTML("GenPart | A | P1") + "</h6>")) {
			assertTrue(display.contains(shown), display);
		}
		String templateDisplay = new TemplateInfo(ctx, template).getDisplay(StoredTemplatesTest.NFO, i18n, true, container);
		assertTrue(templateDisplay.contains("objectId=" + template) && templateDisplay.contains(DisplayUtil.encodeForHTML("Title of " + name)), templateDisplay);

		// runReportGeneration checks the licence (JobUtil.runBackgroundGeneration), then starts the report's job
		assertTrue(assertThrows(ReportAPI.ReportAPIException.class, () -> api.runReportGeneration(id, true, false, false, null)).getMessage().contains("not authorized"));
		// run() is called directly rather than scheduled, so the job starts even though
		// runReportGeneration refused.
		new JobUtil.GenerationJob(StoredTemplatesTest.NFO, report.getReportDataId()).run();
		// the job's generation checks the licence again: the report's status is Failed, with that reason saved on its data
		String dataId = report.getReportDataId();
		// Polls up to 40 times 250 ms, about 10 seconds, until a generation message is saved.
		for (int wait = 0; wait < 40 && ReportDataServices.getGenerationMessage(ctx, dataId).isEmpty(); wait++) {
			Thread.sleep(250);
		}
		assertTrue(ReportDataServices.getGenerationMessage(ctx, dataId).contains("not authorized"), ReportDataServices.getGenerationMessage(ctx, dataId));
		// The status is read from a report fetched again, not from the object obtained before
		// generation.
		assertEquals(CATRgnIReport.GenerationStatus.Status.Failed, api.getGenerationStatus(api.getReport(id)).status());
	}
}
