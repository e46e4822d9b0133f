/*
 * Holds the state the monitoring thread uses to report progress on one report generation, and runs
 * in its own frame context, request info and i18n context created at construction. Each
 * refreshStatus call checks the job for abort and, once elapsed time reaches nextUpdate, writes a
 * localized message and a percentage through JobUtil.updateJobActivity. It then stores in
 * sleepDuration the time left until the next update. On failure it interrupts the generation
 * thread and asks ReportGenerationMonitoring to stop monitoring and finish the job.
 */
package com.lanvebex.catrgn.reportNav.services;

import com.lanvebex.catrgn.engine.report.generation.util.JobUtil;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.misc.RequestInfo;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.matrixone.apps.domain.Job;

import java.util.Locale;

import matrix.db.Context;
import matrix.util.MatrixException;

class ReportJob {

	/**
	 * Caps the gap between two status updates at one minute.
	 */
	private static final long MAX_UPDATE_INTERVAL = 1000 * 60;

	Job job;
	Thread generationThread;
	String jobId;
	boolean notify;

	long startTime;
	long nextUpdate;
	long sleepDuration;
	private Context context;
	private I18nContext i18nCtx;
	private String reportDataId;
	private int lastDuration;
	private ReportGenerationMonitoring monitoring;
	private RequestNfo requestInfo;

	public ReportJob(ReportGenerationMonitoring monitoring, RequestNfo requestInfo, Locale locale, Job job,
			String reportDataId, int lastDuration, boolean notify, Thread generationThread) throws MatrixException {
		super();
		this.startTime = System.currentTimeMillis();
		// The first update is due 2 s after start.
		this.nextUpdate = 2000;
		this.sleepDuration = 2000;
		Context context = requestInfo.getProperty(Context.class);
		this.monitoring = monitoring;
		this.job = job;
		this.jobId = job.getId(context);
		// A separate frame context named after the job, which every later call from the monitoring
		// thread uses.
		this.context = context.getFrameContext("Report-Job-Monitoring-" + job.getName());
		this.requestInfo = RequestInfo.newInstanceForJPO(this.context, requestInfo.getLanguage(), this);
		this.i18nCtx = new I18nServerContext(this.context, locale);
		this.reportDataId = reportDataId;
		this.lastDuration = lastDuration;
		this.notify = notify;
		this.generationThread = generationThread;
	}

	@Override
	public String toString() {
		return String.format("ReportJob jobId %s reportDataId %s", this.jobId, this.reportDataId);
	}

	/**
	 * refreshes the status of the job that is monitored
	 */
	public void refreshStatus() {
		try {

			if (this.job.exists(this.context)) {
				// check for abort
				JobUtil.checkForAbort(this.context, this.job);
			}

			// update stored information in JPO env
			long now = System.currentTimeMillis();
			long duration = now - this.startTime;
			if (duration >= this.nextUpdate) {
				updateStatus();
				// The interval grows with runtime: 2 s plus 5% of elapsed time, capped at 60 s.
				// For example, at 100 s elapsed the next update is due at 107 s, and from 1160 s
				// on the gap stays at 60 s.
				this.nextUpdate = duration + Math.min((long) (2000 + duration * 0.05), MAX_UPDATE_INTERVAL);
			}
			// What remains until the next update; the monitoring loop uses this to choose its
			// sleep.
			this.sleepDuration = this.nextUpdate - duration;
		} catch (Exception e) {
			// On an abort or any other failure, the generation thread is stopped first and the job
			// is then finished with the exception message.
			interruptGeneration();
			Logger.error("Job {} aborted, so monitoring is stopped", this.jobId, e);
			this.monitoring.stopReportJobMonitoring(this.context, this.jobId, e.getMessage());
		}
	}

	/**
	 * Interrupts the generation thread if it is still running
	 */
	public void interruptGeneration() {
		if (this.generationThread != null && this.generationThread.isAlive()) {
			this.generationThread.interrupt();
		}
	}

	/**
	 * updates the status of the job that is monitored
	 */
	private void updateStatus() {
		try {
			if (this.job.exists(this.context)) {
				long now = System.currentTimeMillis();
				long duration = now - this.startTime;
				String currentUserMessage;
				int osmmProgress = 0;
				// A lastDuration of 0 means there is no expected duration, so progress rises 1%
				// per 2 s up to 90. Otherwise progress is proportional to it: 30 s elapsed of an
				// expected 60 s gives 45.
				if (this.lastDuration == 0) {
					currentUserMessage = I18nUtil.FSTR_JOB_TIME_PASSED(formatTime(duration)).get(this.i18nCtx);
					osmmProgress = (int) Math.min(duration / 2000, 90);
				} else if (duration <= this.lastDuration) {
					currentUserMessage = I18nUtil
							.FSTR_JOB_TIME_PASSED_AND_LEFT(formatTime(duration), formatTime(this.lastDuration - duration))
							.get(this.i18nCtx);
					osmmProgress = (int) (90 * duration / this.lastDuration);
				} else {
					currentUserMessage = I18nUtil.FSTR_JOB_TIME_PASSED_AND_EXCEEDED(formatTime(duration),
							formatTime(duration - this.lastDuration)).get(this.i18nCtx);
					// Past the expected duration, progress stays at 90 and the message reports the
					// overrun.
					osmmProgress = 90;
				}
				ReportDataServices.LOGGER_SAVE_GENERATION_MESSAGE.trace(
						"Refresh status for job {} reportDataId {} message {} progression {}", this.jobId,
						this.reportDataId, currentUserMessage, osmmProgress);

				JobUtil.updateJobActivity(this.requestInfo, this.reportDataId, this.job, currentUserMessage,
						osmmProgress);
			}
		} catch (Exception e) {
			Logger.error("Failed to update status for job {} so monitoring is stopped", this.jobId, e);
			this.monitoring.stopReportJobMonitoring(this.context, this.jobId, e.getMessage());
		}
	}

	/**
	 * Under a minute gives "05s"; under an hour gives "03m:07s" up to 20 minutes and minutes only
	 * beyond that, so 25 minutes gives "25m". An hour or more gives "1h:05m" for 3,900,000 ms.
	 */
	private String formatTime(long timeMillisec) {
		long timeSeconds = (timeMillisec / 1000);
		long hours = timeSeconds / 3600;
		long minutes = (timeSeconds % 3600) / 60;
		long seconds = timeSeconds % 60;
		boolean isCompact = timeMillisec <= 20 * 60 * 1000;

		return hours == 0 ? minutes == 0 ? String.format("%02ds", seconds)
				: String.format(isCompact ? "%02dm:%02ds" : "%02dm", minutes, seconds)
				: String.format("%dh:%02dm", hours, minutes);
	}
}
