package com.lanvebex.catrgn.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.catrgn.api.ReportManagementItf.ReportStatus;
import com.lanvebex.catrgn.api.impl.Report;
import com.lanvebex.catrgn.service.data.StoredTemplatesTest;

import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;

/** ReportManagementItf.getInstance joins its implementation; new reports stop at the licence check. */
class ReportManagementItfTest {

	@Test
	void newReportIsRefusedWithoutLicence() throws Exception {
		// A plain context without the licence, so every guarded call refuses.
		ReportManagementItf management = ReportManagementItf.getInstance(new Context("rm-user"));
		ReportManagementItf.InvalidLicenseException e = assertThrows(ReportManagementItf.InvalidLicenseException.class, management::newReport);
		// The refusal names the CATRGW_AP licence. The actual message is the assertion text, so a
		// mismatch shows it.
		assertTrue(e.getMessage().contains("User is not authorized for CATRGW_AP."), e.getMessage());
		// getReport checks the licence before the id, so an unknown id still gives the licence
		// error.
		assertThrows(ReportManagementItf.InvalidLicenseException.class, () -> management.getReport("unknown"));
	}

	/**
	 * What ReportManagement's newReport, getReport and generateReports call once their licence check passed
	 * (Report.newInstance, Report.fromId, ReportItf.generate), then its getStatus: a stand-alone report on a
	 * stored template and input object is saved, read back, generated in a background job and its status read;
	 * the generation itself checks the licence again, so the job ends Failed with that reason.
	 */
	@Test
	void aNewReportIsGeneratedAndItsStatusReadBack() throws Exception {
		// nanoTime keeps the template name unique among the objects already in the store.
		String template = StoredTemplatesTest.store("RM-" + System.nanoTime(), null);
		String part = KernelStore.STORE.create(StoredTemplatesTest.CTX, "GenPart", "P1", "A", "Design", null, Map.of()).id;
		ReportManagementItf management = ReportManagementItf.getInstance(StoredTemplatesTest.NFO);

		ReportItf report = Report.newInstance(StoredTemplatesTest.NFO).setTemplateFromObject(template)
				.setOutputFormatFromName("Report.html").setInput(0, List.of(part));
		// A report that has never been generated has the status None.
		assertEquals(List.of(ReportStatus.None), management.getStatus(List.of(report)));
		assertEquals("part", report.getTemplateInputParameters().get(0).getName());
		// check() saves the report and gives the data id used to read it back below.
		String dataId = report.check().getReportDataId();

		ReportItf stored = Report.fromId(StoredTemplatesTest.NFO, dataId);
		// The extension follows the output format name Report.html.
		assertEquals("html", stored.getGeneratedFileExtension());
		stored.generate("en");
		ReportStatus status = management.getStatus(List.of(stored)).get(0);
		// Polls up to 40 times, 250 ms apart (about 10 s), while the background job runs.
		for (int wait = 0; wait < 40 && status != ReportStatus.Failed; wait++) {
			Thread.sleep(250);
			status = management.getStatus(List.of(stored)).get(0);
		}
		assertEquals(ReportStatus.Failed, status);
		// The job fails because generation checks the licence again.
		assertTrue(stored.getErrorMessage().contains("not authorized"), stored.getErrorMessage());
	}

	/** A report on a template is generated only with an output format and a value for each template input. */
	@Test
	void generationNeedsAnOutputFormatAndEveryInput() throws Exception {
		ReportItf report = Report.newInstance(StoredTemplatesTest.NFO).setTemplateFromObject(StoredTemplatesTest.store("RM-" + System.nanoTime(), null));
		// With no output format, generate refuses on the format before looking at the inputs.
		assertEquals("Output Format information is not set or invalid", assertThrows(ReportItf.ReportException.class, () -> report.generate("en")).getMessage());
		report.setOutputFormatFromName("Report.html");
		// Once a format is set, check refuses because the template's single input has no value.
		assertEquals("The number of inputs does not match the template expectations", assertThrows(ReportItf.ReportException.class, report::check).getMessage());
	}
}
