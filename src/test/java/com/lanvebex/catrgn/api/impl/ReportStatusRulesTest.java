/*
 * Checks how a report's status and up-to-date answer are derived from state saved in the store.
 * Each test creates its own template and report data object, then writes generation messages,
 * durations or a pending job one after another. After every write it reads the report again
 * through Report.fromId, so each assertion sees the status recomputed from what was just saved.
 * The order of writes within a test matters, because each write overwrites the value the earlier
 * assertion relied on.
 */
package com.lanvebex.catrgn.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lanvebex.catrgn.api.ReportItf;
import com.lanvebex.catrgn.api.ReportManagementItf.ReportStatus;
import com.lanvebex.catrgn.api.ReportUpToDateStatus;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;
import com.lanvebex.catrgn.services.util.misc.ReportDataObject;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;

/**
 * The status of a report, read as ReportManagement.getReport gives it behind its licence check: the
 * generation message and duration saved on the report data object, or the pending job's state; and the
 * up-to-date answers that follow from the status.
 */
class ReportStatusRulesTest {

	/**
	 * The same context serves both the direct store writes and, through nfo, Report.fromId, so
	 * both see the same data.
	 */
	private final Context ctx = new Context("status-user");
	private final RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(ctx, null);

	/** A report data object on a template (a report model holding an empty document) */
	private String newReportData() throws Exception {
		// The template attribute holds one serialised Document named "StatusModel", stored as
		// UTF-8 text.
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new XmlWriter().write(List.of(new Document("StatusModel")), xml);
		// The nanoTime suffix gives each call its own template name, so tests do not collide on
		// type, name and revision.
		KernelStore.Obj template = KernelStore.STORE.create(ctx, "Report Model", "StatusModel-" + System.nanoTime(), "1", "Design",
				null, Map.of("Report Model Data", xml.toString(StandardCharsets.UTF_8), "Title", "Status model"));
		ReportDataObject data = new ReportDataObject();
		data.setTemplateId(template.id);
		// The id returned here is the key used by every later save and read in the test.
		return data.createInDb(ctx, null);
	}

	/**
	 * A new Report on every call, so no status from an earlier read is reused.
	 */
	private ReportItf report(String dataId) throws Exception {
		return Report.fromId(nfo, dataId);
	}

	@Test
	void statusFollowsTheSavedGenerationMessage() throws Exception {
		String dataId = newReportData();
		// Duration "0" with no message saved reads as None.
		ReportDataServices.saveGenerationDuration(ctx, dataId, "0");
		assertEquals(ReportStatus.None, report(dataId).getStatus());

		ReportDataServices.saveGenerationMessage(ctx, dataId, "Running");
		assertEquals(ReportStatus.Running, report(dataId).getStatus());

		ReportDataServices.saveGenerationMessage(ctx, dataId, "NeedPostEdition");
		assertEquals(ReportStatus.NeedPostEdition, report(dataId).getStatus());

		// Clearing the message and saving duration 1200 turns the status to Succeeded, where "0"
		// had given None.
		ReportDataServices.saveGenerationMessage(ctx, dataId, "");
		ReportDataServices.saveGenerationDuration(ctx, dataId, "1200");
		assertEquals(ReportStatus.Succeeded, report(dataId).getStatus());

		// A message that names no status, here "Template not reachable", reads as Failed and
		// becomes the error message.
		ReportDataServices.saveGenerationMessage(ctx, dataId, "Template not reachable");
		ReportItf failed = report(dataId);
		assertEquals(ReportStatus.Failed, failed.getStatus());
		assertEquals("Template not reachable", failed.getErrorMessage());
	}

	@Test
	void aPendingJobDecidesTheStatus() throws Exception {
		String dataId = newReportData();
		// A failing message is saved first so the assertions show the job overriding it.
		ReportDataServices.saveGenerationMessage(ctx, dataId, "Template not reachable");
		// The job is linked to the report data through a "Pending Job" connection from dataId to
		// the job id.
		KernelStore.Obj job = KernelStore.STORE.create(ctx, "Job", "job-" + dataId, "", "Job", null,
				Map.of("Completion Status", "", "Error Message", ""));
		KernelStore.STORE.connect("Pending Job", dataId, job.id, Map.of());

		// The job's state and attributes are changed on the object returned by create before each
		// fresh read of the report.
		job.current = "Running";
		assertEquals(ReportStatus.Running, report(dataId).getStatus());

		// Once the job is Completed, its "Completion Status" attribute decides the result.
		job.current = "Completed";
		job.attrs.put("Completion Status", "Succeeded");
		assertEquals(ReportStatus.Succeeded, report(dataId).getStatus());

		job.attrs.put("Completion Status", "Failed");
		job.attrs.put("Error Message", "Out of memory");
		ReportItf failed = report(dataId);
		assertEquals(ReportStatus.Failed, failed.getStatus());
		// The error comes from the job's "Error Message", not from the message saved on the report
		// data.
		assertEquals("Out of memory", failed.getErrorMessage());
	}

	@Test
	void onlyAFinishedGenerationCanBeUpToDate() throws Exception {
		String dataId = newReportData();
		ReportDataServices.saveGenerationMessage(ctx, dataId, "Template not reachable");
		// A Failed status is not up to date and carries the saved message as its first error.
		ReportUpToDateStatus failed = ((Report) report(dataId)).getUpToDateStatus();
		assertFalse(failed.isUpToDate);
		assertEquals("Template not reachable", failed.errors.get(0).message);

		// Pending states, including NeedPostEditionAndWithChanges, are never up to date but report
		// no errors, unlike Failed.
		for (String pending : new String[] { "Running", "NeedPostEdition", "NeedPostEditionAndWithChanges" }) {
			ReportDataServices.saveGenerationMessage(ctx, dataId, pending);
			ReportUpToDateStatus status = ((Report) report(dataId)).getUpToDateStatus();
			assertFalse(status.isUpToDate, pending);
			assertEquals(0, status.errors.size(), pending);
		}
	}
}
