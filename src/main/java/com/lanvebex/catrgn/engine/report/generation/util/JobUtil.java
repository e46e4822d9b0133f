/*
 * Creates, starts and tracks background report-generation jobs that are linked to a report data
 * object through a "Pending Job" relationship. GenerationJob.run first expands those links,
 * disconnects jobs in state Completed, and refuses to go on if any other job remains; otherwise it
 * creates the Job, optionally writing an output-format file for it, and, unless the mode is
 * DELAYED, caches request info, clears the generation message, starts the job and briefly waits
 * for the link to appear. The static request-info cache lets the job side restore that info
 * through initializeBackgroundRequestInfoFor with the same report data id. While it runs, progress
 * reaches the job and the report data through updateJobActivity and terminateJobActivity.
 */
package com.lanvebex.catrgn.engine.report.generation.util;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.constants.RgnConstants;
import com.lanvebex.catrgn.exceptions.ReportGenerationException;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.HttpRequestInfo;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;

import matrix.db.Context;
import matrix.db.ExpandParams;
import matrix.db.ExpansionIterator;
import matrix.db.FcsSupport;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Job util
 */
public class JobUtil {

	@Deprecated
	public static final String INPUT = "Input";
	/**
	 * DELAYED creates the job without starting it, DIRECT starts it at once; see runDirectly.
	 */
	private static final String DELAYED = "DELAYED";
	private static final String DIRECT = "DIRECT";
	public static final String JOB_ACTION_ON_COMPLETION = "preference_RGN_JobActionOnCompletion";
	private static final String BACKGROUND_GENERATION_MODE = "RGNPreferences.backgroundGenerationMode";
	/**
	 * isBackgroundGenerationEnabled accepts either mode, but only DELAYED stops the immediate
	 * start.
	 */
	private static final List<String> BACKGROUND_MODES = Arrays.asList(DIRECT, DELAYED);
	private static final String BACKGROUND_GENERATION_MAXTIME = "RGNPreferences.backgroundGenerationMaxTimeHours";

	/**
	 * compute builds a fresh, empty per-key map from report data id to request info the first time
	 * a key is asked for.
	 */
	public static final Cache<HttpRequestInfoCache> HTTP_REQUEST_INFO_CACHE = new Cache<HttpRequestInfoCache>() {

		@Override
		protected HttpRequestInfoCache compute(String key, RequestNfo nfo) throws CacheException {
			return new HttpRequestInfoCache();
		}
	};

	static {
		// Adding the cache to the connector's registered caches list happens once, when the class
		// is loaded.
		ConnectorConfigurationItf.REGISTERED_CACHES.add(HTTP_REQUEST_INFO_CACHE);
	}

	/**
	 * Stores the request under reportDataId so that a later initializeBackgroundRequestInfoFor,
	 * resolving the same cache entry from its RequestNfo, can find it.
	 */
	public static void putHttpRequestInfoToCache(RequestNfo requestNfo, String reportDataId) throws Cache.CacheException {
		HTTP_REQUEST_INFO_CACHE.get(requestNfo).put(reportDataId,
				requestNfo.getProperty(HttpServletRequest.class));
	}

	/**
	 * Must run after putHttpRequestInfoToCache for the same id; whatever the inner map returns for
	 * an unknown id is set as the property.
	 */
	public static void initializeBackgroundRequestInfoFor(RequestNfo requestNfo, String reportDataId)
			throws Cache.CacheException {
		HttpRequestInfoCache httpRequestInfoCache = HTTP_REQUEST_INFO_CACHE.get(requestNfo);
		HttpRequestInfo requestInfo = httpRequestInfoCache.get(reportDataId);
		requestNfo.setProperty(HttpRequestInfo.class, requestInfo);
	}

	/**
	 * True only when the bundle has the mode key and its value is exactly DIRECT or DELAYED; the
	 * match is case-sensitive, so "delayed" gives false, and any exception, such as a missing
	 * bundle, also gives false.
	 */
	public static boolean isBackgroundGenerationEnabled() {
		boolean isBackground = true;
		try {
			if (RgnConstants.RGN_BUNDLE.containsKey(BACKGROUND_GENERATION_MODE)
					&& BACKGROUND_MODES.contains(RgnConstants.RGN_BUNDLE.getString(BACKGROUND_GENERATION_MODE))) {
				isBackground = true;
			} else {
				isBackground = false;
			}
		} catch (Exception e) {
			if (RgnConstants.IS_DEBUG) {
				e.printStackTrace();
			}
			isBackground = false;
		}
		return isBackground;
	}

	/**
	 * Provide the maximum execution duration of the job in ms
	 */
	public static long getGenerationMaximumTime() {
		// The default is 6 hours, 6 × 3,600,000 = 21,600,000 ms.
		long duration = 6 * 3600000L;
		try {
			String durationStr = RgnConstants.RGN_BUNDLE.getString(BACKGROUND_GENERATION_MAXTIME);
			// The bundle value is in whole hours, e.g. "2" gives 7,200,000 ms; only a missing key
			// keeps the default.
			duration = 3600000L * Long.parseLong(durationStr);
		} catch (MissingResourceException e) {
			// Do nothing
		}
		return duration;
	}

	// ===================================================================================
	// Generation exceptions
	// ===================================================================================
	public static class UnstartedJobException extends Exception {

		private static final long serialVersionUID = 8063207113809352983L;

		public UnstartedJobException(String msg) {
			super(msg);
		}
	}

	public static class UncreatedJobException extends Exception {
		private static final long serialVersionUID = 1L;

		public UncreatedJobException(Throwable e) {
			super(e);
		}

	}

	/**
	 * Holds the options for one generation; callers set the public fields before run or getJob,
	 * because getJob reads them once and then reuses the created job.
	 */
	public static class GenerationJob {
		private String reportDataId;

		public boolean runPostEdition = false;
		public boolean withChanges = false;
		public String language;
		public Boolean notify;
		public String outputFormatName;
		public byte[] outputFormatData;
		public String onCompletion;

		private RequestNfo requestInfo;
		/**
		 * Created lazily by getJob and reused afterwards, so option changes made after the first
		 * getJob have no effect.
		 */
		private Job genJob;
		private Context context;

		public GenerationJob(RequestNfo requestInfo, String reportDataId) {
			this.requestInfo = requestInfo;
			this.language = requestInfo.getLanguage();
			this.context = requestInfo.getProperty(Context.class);
			this.reportDataId = reportDataId;
		}

		/**
		 * Failures to create or start the job are saved as the report data's generation message
		 * instead of being thrown; only an already running job ends in an exception.
		 */
		public void run() throws ReportGenerationException {
			List<JobDetails> runningJobs = disconnectOldPendingJobs();

			// Empty means every linked job was Completed and has just been disconnected, or none
			// was linked.
			if (runningJobs.isEmpty()) {
				try {
					this.startJobIfNecessary();
				} catch (UnstartedJobException | Cache.CacheException e) {
					Logger.error("Cannot Start Job", e);
					ReportDataServices.saveGenerationMessage(context, reportDataId,
							"Failed to start Generation Job: " + e.getMessage());
				} catch (UncreatedJobException e) {
					Logger.error("Cannot Create Job", e);
					ReportDataServices.saveGenerationMessage(context, reportDataId,
							"Failed to create Generation Job: " + e.getMessage());
				}

			} else {
				// A job is already running, don't start a new one
				Logger.error("Found pending jobs {}", runningJobs);
				throw new ReportGenerationException("Report generation already running");
			}
		}

		/**
		 * Disconnect complete jobs that were not disconnected previously
		 * 
		 * @return List of pending jobs
		 */
		private List<JobDetails> disconnectOldPendingJobs() throws ReportGenerationException {
			try {
				List<JobDetails> runningJobs = new ArrayList<>();
				// Expands outward from the report data over "Pending Job", selecting job details
				// on the target and the relationship physicalid that is needed to disconnect it;
				// try-with-resources closes the iterator.
				try (ExpansionIterator pendingJobs = ExpandParams.getParams().setId(reportDataId).setGetFrom()
						.setRelPattern("Pending Job")
						.setBusSelects(StringList.create(JobDetails.SELECTORS))
						.setRelSelects(new String[] { "physicalid" }).exec(context);) {
					for (RelationshipWithSelect pendingJob : pendingJobs) {
						String relId = pendingJob.getSelectData("physicalid");
						JobDetails jd = new JobDetails(pendingJob.getTarget());
						// Any state other than exactly "Completed" counts as still running and
						// blocks a new start.
						switch (jd.state) {
						case "Completed":
							// Disconnect pending job
							Logger.info("JobUtil - Disconnect pending {} for {}", jd, reportDataId);
							disconnectPendingJobRelation(context, relId);
							break;
						default:
							// Log and add remaining pending jobs
							Logger.warn("JobUtil - Found pending {} for {}", jd, reportDataId);
							runningJobs.add(jd);
						}
					}
				}
				return runningJobs;
			} catch (MatrixException e) {
				throw new ReportGenerationException("Failed to process failed pending jobs", e);
			}
		}

		/**
		 * Builds name/value pairs, e.g. ["reportDataId", id, "withPostEdit", "false",
		 * "withChanges", "false", "language", "en-US", "notify", "default"], with an
		 * "outputFormatName" pair added only for a non-empty name.
		 */
		public String[] getGenerateReportJpoArgs() {
			List<String> argsList = new ArrayList<String>();
			// Create Job Input
			argsList.add("reportDataId");
			argsList.add(reportDataId);
			argsList.add("withPostEdit");
			argsList.add(String.valueOf(runPostEdition));
			argsList.add("withChanges");
			argsList.add(String.valueOf(withChanges));
			argsList.add("language");
			// An unset or empty language falls back to the context locale's language tag.
			argsList.add((language == null || language.isEmpty()) ? context.getLocale().toLanguageTag() : language);
			argsList.add("notify");
			argsList.add(null == notify ? "default" : String.valueOf(notify));
			if (null != outputFormatName && !outputFormatName.isEmpty()) {
				argsList.add("outputFormatName");
				argsList.add(outputFormatName);
			}

			return argsList.toArray(new String[argsList.size()]);
		}

		public Job getJob() throws UncreatedJobException {
			if (this.genJob == null) {
				final String[] argsArray = getGenerateReportJpoArgs();
				genJob = basicNewGenerationJob(onCompletion, argsArray);
				// The format file is written only when both the name and the bytes are set.
				if (null != outputFormatName && null != outputFormatData) {
					try {

						String workDir = genJob.getWorkDir(context);
						// When the job work directory is not present on this machine, the file
						// goes to the system temporary directory and is checked into the job
						// afterwards.
						boolean createTempFile = !new File(workDir).exists();

						if (createTempFile) {
							try {
								workDir = File.createTempFile("dummy", "suffix").getParentFile().getAbsolutePath();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						File inputFile = new File(workDir, outputFormatName);
						// Rejects names that resolve outside the directory or to the directory
						// itself, such as "../x" or ".".
						if (!isInsideFolder(workDir, inputFile)) {
							throw new UncreatedJobException(
									new IOException("Invalid output format name: " + outputFormatName));
						}

						try (InputStream is = new ByteArrayInputStream(outputFormatData);
								OutputStream os = new FileOutputStream(inputFile);) {
							StreamUtil.writeAllFromStream(is, os);
						} catch (IOException e) {
							throw new UncreatedJobException(e);
						}

						// Only in the temporary-directory case is the file checked into the job
						// object under the "Input" format; the finally block then deletes the
						// local copy even when the check-in fails.
						if (createTempFile) {
							try {
								FcsSupport.fcsCheckin(genJob.getObjectId(context), context, true, true, "Input", "", inputFile.getName(),
										inputFile.getParent());
							} catch (MatrixException e) {
								throw new UncreatedJobException(e);
							} finally {
								inputFile.delete();
							}
						}
					} catch (FrameworkException e) {
						throw new UncreatedJobException(e);
					}
				}
			}
			return genJob;
		}

		/**
		 * Canonical paths resolve ".." segments and symbolic links before the prefix test; the "."
		 * child makes the base the canonical directory itself, and an IOException counts as
		 * outside.
		 */
		private static boolean isInsideFolder(String folder, File file) {
			try {
				Path base = new File(folder, ".").getCanonicalFile().toPath();
				Path target = file.getCanonicalFile().toPath();
				return target.startsWith(base) && !target.equals(base);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * In DELAYED mode the job is only created, and nothing is cached or started here.
		 */
		private void startJobIfNecessary()
				throws UnstartedJobException, UncreatedJobException, Cache.CacheException {
			Job job = getJob();
			if (runDirectly()) {
				// Caching happens before start so that the request info is already there when the
				// started job looks it up.
				JobUtil.putHttpRequestInfoToCache(requestInfo, reportDataId);
				// Passing null clears any earlier message, such as a previous failure text.
				ReportDataServices.saveGenerationMessage(context, reportDataId, null);
				try {
					job.start(context);
				} catch (FrameworkException e) {
					String err = e.toString();
					Logger.error(err, e);
					throw new UnstartedJobException(err);
				} catch (Exception e) {
					String err = e.getMessage();
					Logger.error(err, e);
					throw new UnstartedJobException(err);
				}

				// Wait a little for the job to be connected to the report data
				int watchDog = 0;
				// Polls at most five times with 500 ms sleeps, about 2.5 s in total, stopping as
				// soon as the Pending Job link returns an id; an interrupt sets the counter to its
				// limit and ends the wait.
				while ((null == JobUtil.getJobDataId(context, reportDataId)) && (watchDog++ < 5)) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						watchDog = 5;
					}
				}
			}
		}

		private Job basicNewGenerationJob(String onCompletion, String... argsArray) throws UncreatedJobException {
			// The job runs the "generateReport" method of "CATRgnGenerationJob" with the
			// name/value argument array.
			Job genJob = new Job("CATRgnGenerationJob", "generateReport", argsArray, false);
			genJob.setContextObject(reportDataId);
			// Action on completion will define if the job should be deleted, archived or
			// nothing done if not specified we take the current user preference.
			String actionOnCompletionStr = onCompletion;
			// Without an explicit choice the user preference decides, compared case-insensitively;
			// "archive" gives Archive, "none" gives None, and any other value gives Delete.
			if (actionOnCompletionStr == null) {
				PreferenceUtil prefUtil = new PreferenceUtil(requestInfo);
				String actionOnCompletionPrefStr = prefUtil.getUserPreferenceProperty(JOB_ACTION_ON_COMPLETION);
				switch (actionOnCompletionPrefStr.toLowerCase()) {
				case "none":
					actionOnCompletionStr = "None";
					break;
				case "archive":
					actionOnCompletionStr = "Archive";
					break;
				case "delete":
				default:
					actionOnCompletionStr = "Delete";
				}
			}
			genJob.setActionOnCompletion(actionOnCompletionStr);
			try {
				genJob.create(context);
				// Auto start on startup is turned off right after creation, so the job only runs
				// when it is started explicitly.
				genJob.setAttributeValue(context, "Auto Start On Startup", "False");
			} catch (FrameworkException e) {
				String err = e.toString();
				try {
					// If create threw but the object exists anyway, the job is kept with a
					// warning; because FrameworkException is a MatrixException, the rethrow lands
					// in the catch below, so the caller gets UncreatedJobException either way.
					if (genJob.exists(context)) {
						Logger.warn("An exception raised in Job.create but the Job has been created: " + err, e);
					} else {
						throw e;
					}
				} catch (MatrixException e1) {
					throw new UncreatedJobException(e1);
				}
			}
			return genJob;
		}
	}

	/**
	 * True when the mode key is absent or holds any value other than DELAYED, including DIRECT or
	 * an unknown value.
	 */
	private static boolean runDirectly() {
		return !RgnConstants.RGN_BUNDLE.containsKey(BACKGROUND_GENERATION_MODE)
				|| !DELAYED.equals(RgnConstants.RGN_BUNDLE.getString(BACKGROUND_GENERATION_MODE));
	}

	public static void runBackgroundGeneration(RequestNfo requestInfo, String reportDataId)
			throws ReportServiceException {
		runBackgroundGeneration(requestInfo, reportDataId, false, false);
	}

	public static void runBackgroundGeneration(RequestNfo requestInfo, String reportDataId, boolean runPostEdition,
			boolean withChanges) throws ReportServiceException {
		// The license check runs before any job lookup or creation.
		LicenseServices.rgeCheck(requestInfo);
		GenerationJob job = new GenerationJob(requestInfo, reportDataId);
		job.runPostEdition = runPostEdition;
		job.withChanges = withChanges;
		job.run();
	}

	/**
	 * Only creates the job: no license check, no pending-job cleanup, no start; creation failures
	 * come back as FrameworkException.
	 */
	public static Job newGenerationJob(RequestNfo requestInfo, String reportDataId, boolean runPostEdition,
			boolean withChanges) throws FrameworkException {
		GenerationJob job = new GenerationJob(requestInfo, reportDataId);
		job.runPostEdition = runPostEdition;
		job.withChanges = withChanges;
		try {
			return job.getJob();
		} catch (UncreatedJobException e) {
			throw new FrameworkException(e);
		}
	}

	/**
	 * Returns the physicalid at the to-end of the report data's Pending Job connection, or null
	 * when the query fails.
	 */
	public static String getJobDataId(Context context, String reportDataId) {
		String jobId = null;
		try {
			jobId = MQLServices.mqlQueryConnectionSelect(context, "Pending Job", reportDataId, "to.physicalid");
		} catch (FrameworkException e) {
			if (RgnConstants.IS_DEBUG) {
				e.printStackTrace();
			}
			// do nothing
		}
		return jobId;
	}

	// Used to retrieve job by reportId
	@Deprecated
	public static String getJobId(Context context, String reportId) {
		String jobId = null;
		try {
			// Builds a request from the context alone to look up the report and reach its report
			// data id.
			RequestNfo requestNfo = RequestNfoFactory.newInstance().createRequest(context, null);
			ReportAPI reportAPI = ReportAPIFactory.newInstance().createReportAPI(requestNfo);
			String reportDataId = reportAPI.getReport(reportId).getReportDataId();

			jobId = getJobDataId(context, reportDataId);
		} catch (ReportAPI.ReportAPIException e) {
			if (RgnConstants.IS_DEBUG) {
				e.printStackTrace();
			}
			// do nothing
		}
		return jobId;
	}

	public static void updateJobActivity(RequestNfo requestInfo, String reportDataId, Job job, String message,
			int progress) throws FrameworkException {
		// to store the messages
		Context context = requestInfo.getProperty(Context.class);
		// Locking on the job object serializes progress updates made through this method for the
		// same Job instance.
		synchronized (job) {
			String jobState = job.getInfo(context, "current");

			// Once the job is Completed, later progress calls are ignored and leave both the job
			// and the report data unchanged.
			if (!jobState.equals("Completed")) {
				job.updateProgress(progress, message);
				synchronizeToDb(job, context);
				// With a null reportDataId, only the job's own progress is updated.
				if (reportDataId != null) {
					try {
						ReportDataServices.saveGenerationMessage(context, reportDataId, message);
						ReportDataServices.pushStatus(requestInfo, reportDataId, message, String.valueOf(progress));
					} catch (Cache.CacheException e) {
						Logger.error(e.getMessage(), e);
					}
				}
			}
		}
	}

	public static void terminateJobActivity(RequestNfo requestInfo, String reportDataId, String message) {
		// to store the messages
		Context context = requestInfo.getProperty(Context.class);
		if (reportDataId != null) {
			try {
				ReportDataServices.saveGenerationMessage(context, reportDataId, message);
				// Progress is always reported as "100" here, whatever the message.
				ReportDataServices.pushStatus(requestInfo, reportDataId, message, "100");
			} catch (Cache.CacheException e) {
				Logger.error(e.getMessage(), e);
			}
		}
	}

	public static void checkForAbort(Context context, Job job) throws FrameworkException {
		// Refreshing from the database first lets checkForAbort see an abort requested from
		// another session.
		job.synchronizeFromDB(context);
		job.checkForAbort(context);
	}

	public static void synchronizeToDb(Job job, Context context) {
		try {
			// A NullPointerException from synchronize is swallowed, so a progress update never
			// fails because of it.
			job.synchronize(context);
		} catch (NullPointerException e) {
			// do nothing
		}
	}

	/**
	 * Get the job current status
	 */
	public static String getJobCurrentStatus(Context context, String reportDataId) {

		return ReportDataServices.getJobCurrentStatus(context, reportDataId);
	}

	/**
	 * Disconnect the previous Pending Job relationship of a re-executed Job and
	 * connect the report document to the Job
	 * 
	 * @param context          user context
	 * @param jobId            corresponding job id
	 * @param reportDataDocId  the report document id
	 */
	public static void reconnectJobIfReexecuted(Context context, String jobId, String reportDataDocId) {
		try {

			// Reads the relationship id of the Pending Job link on the previous revision of the
			// job, if there is one.
			String prevRelId = MQLServices.mqlPrintBusSelect(context, jobId, "previous.to[Pending Job].physicalid");

			if (null != prevRelId) {
				disconnectPendingJobRelation(context, prevRelId);
			}

			// connect the new job relationship
			if (reportDataDocId != null) {
				// Links the report document to the new job, so getJobDataId and the pending-job
				// checks find it.
				DomainRelationship.connect(context, reportDataDocId, Job.RELATIONSHIP_PENDING_JOB, jobId, true);
			}
		} catch (Exception e) {
			// Any failure is only logged; the caller is not told that the reconnection failed.
			Logger.error("Unexpected error in Job reconnection process", e);
		}
	}

	/**
	 * Disconnect pending job relation
	 */
	private static void disconnectPendingJobRelation(Context context, String relationshipId) {
		try {
			Logger.trace("JobUtil - Disconnect pending job {}", relationshipId);
			// Failures are logged as warnings and not thrown, so the pending-job scan goes on with
			// the remaining links.
			DomainRelationship.disconnect(context, relationshipId, true);
		} catch (FrameworkException e) {
			Logger.warn("Failed to disconnect {}", relationshipId, e);
		}
	}

}
