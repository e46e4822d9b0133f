/*
 * Tracks running report-generation jobs and keeps their progress status refreshed from one
 * background thread. monitorReportJob registers a ReportJob in two maps and starts the thread:
 * monitoredJobs holds jobs still refreshed periodically, and jobs holds jobs not yet finished.
 * Before registering, it drops entries whose job is archived or completed, or whose state cannot
 * be read. The thread loops over monitoredJobs, calls refreshStatus on each, and sleeps for the
 * smallest sleepDuration reported. disablePeriodicRefresh only takes a job out of the refresh
 * loop, while stopReportJobMonitoring also finishes the job, notifies the user if requested, and
 * closes it.
 */
package com.lanvebex.catrgn.reportNav.services;

import com.lanvebex.catrgn.engine.report.generation.util.JobUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.AbortedException;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ReportGenerationMonitoring {

	private MonitoringRunnable monitor = new MonitoringRunnable();
	private ConcurrentMap<String, ReportJob> jobs = new ConcurrentHashMap<>();

	private ConcurrentMap<String, ReportJob> monitoredJobs = new ConcurrentHashMap<>();

	private Thread monitoringThread;

	public ReportGenerationMonitoring() {
		super();
	}

	public void monitorReportJob(RequestNfo requestInfo, Locale locale, Job job, String reportDataId, int lastDuration,
			boolean notify, Thread generationThread) throws MatrixException {

		Context context = requestInfo.getProperty(Context.class);
		String jobId = job.getId(context);
		// A job that is already monitored is ignored, so repeated calls for the same id do not
		// create a second ReportJob.
		if (monitoredJobs.get(jobId) == null) {
			// clean up of jobs
			cleanup(context);
			ReportJob reportJob = new ReportJob(this, requestInfo, locale, job, reportDataId, lastDuration, notify,
					generationThread);
			monitoredJobs.put(jobId, reportJob);
			jobs.put(jobId, reportJob);
			initMonitoringThread();
		}
	}

	/**
	 * Synchronized so that concurrent registrations share one thread; after disablePeriodicRefresh
	 * nulls the field, the next registration creates a new thread.
	 */
	private synchronized void initMonitoringThread() {
		if (monitoringThread == null) {
			monitoringThread = new Thread(monitor, "Report-Job-Monitoring");
		}
		if (!monitoringThread.isAlive()) {
			monitoringThread.start();
		}
	}

	private void cleanup(Context context) {
		// search for finished jobs
		monitoredJobs.values().stream().filter(reportJob -> {
			try {
				String jobState = reportJob.job.getInfo(context, "current");
				return (jobState.equals(Job.STATE_JOB_ARCHIVED) || jobState.equals(Job.STATE_JOB_COMPLETED));
			} catch (FrameworkException e) {
				Logger.warn("Failed to get state for {} => stop monitoring", reportJob, e);
				// A job whose state cannot be read is treated as finished and is dropped from both
				// maps as well.
				return true;
			}
		}).forEach(reportJob -> {
			monitoredJobs.remove(reportJob.jobId);
			jobs.remove(reportJob.jobId);
		});
	}

	/**
	 * Disables the periodic refresh of status
	 * 
	 * @param jobId Id of the job
	 */
	public synchronized void disablePeriodicRefresh(Context context, String jobId) {

		ReportJob reportJob = monitoredJobs.remove(jobId);
		Logger.trace("Disable periodic refresh for job {} {}", jobId, reportJob);
		// Once no job needs refreshing, the thread is interrupted so its loop ends at the next
		// sleep. The field is nulled so that a later registration starts a fresh thread.
		if (monitoredJobs.isEmpty() && monitoringThread != null) {
			Logger.trace("Stop monitoring thread");
			monitoringThread.interrupt();
			monitoringThread = null;
		}
	}

	public synchronized void stopReportJobMonitoring(Context context, String jobId, String message) {
		disablePeriodicRefresh(context, jobId);
		// After periodic refresh is disabled the job stays in jobs, so it is finished here only if
		// cleanup has not already removed it.
		ReportJob reportJob = jobs.remove(jobId);
		if (reportJob != null) {
			finishJob(context, reportJob, message);
		}
	}

	/**
	 * Checks for abort first: an aborted job silently skips the finish and the database sync. The
	 * finally block still notifies the user if requested and closes the job object in every case.
	 */
	public void finishJob(Context context, ReportJob job, String message) {
		Logger.trace("Finish {} with status message {}", job, message);
		Job rJob = job.job;
		try {
			JobUtil.checkForAbort(context, rJob);
			rJob.setCurrentActivity("");
			rJob.finish(context, message);
			JobUtil.synchronizeToDb(rJob, context);
		} catch (AbortedException e) {
		} catch (FrameworkException e) {
			Logger.error("Failed to set job {} as finished", job.jobId, e);
		} finally {
			if (job.notify) {
				try {
					rJob.notifyUser(context);
				} catch (Exception e) {
					Logger.error("Cannot notify completion status {}", e.getMessage(), e);
				}
			}
			rJob.closeObject(context, true);
		}
	}

	private final class MonitoringRunnable implements Runnable {

		@Override
		public void run() {
			try {
				while (true) {
					Thread.sleep(2000l);
					long minSlp = 0;
					for (ReportJob j : monitoredJobs.values()) {
						j.refreshStatus();
						// minSlp keeps the smallest sleepDuration over all jobs, where 0 means
						// none seen yet. For example, jobs wanting 1500 and 4000 ms give 1500, so
						// each pass sleeps 2000 + 1500 ms.
						minSlp = (minSlp == 0) ? j.sleepDuration : Math.min(minSlp, j.sleepDuration);
					}
					if (minSlp > 0) {
						Thread.sleep(minSlp);
					}
				}
			} catch (InterruptedException e) {
				Logger.info("Monitoring thread was interrupted", e);
				return;
			}
		}

	}
}
