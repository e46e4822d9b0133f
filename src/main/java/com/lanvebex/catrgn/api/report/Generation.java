/*
 * Holds the state of a report generation run: a normalised status, a message, the remaining time
 * and file information, with JSON output. The five-argument constructor derives status and
 * remaining time from raw entries. getStatus folds any raw status into the class constants, and
 * setFileInformation merges file fields from another instance. reportDataId goes into the JSON
 * only after beOnTheFly has been called.
 */
package com.lanvebex.catrgn.api.report;

import com.lanvebex.catrgn.pervasive.json.JsonProvider;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.StringUtil;

import jakarta.json.JsonObjectBuilder;

public class Generation implements JsonProvider {

	@SuppressWarnings("nls")
	public static final String NEEDPOSTEDITION_STATUS = "NeedPostEdition";

	@SuppressWarnings("nls")
	public static final String NEEDPOSTEDITION_WITHCHANGES_STATUS = "NeedPostEditionAndWithChanges";

	@SuppressWarnings("nls")
	public static final String SUCCEEDED_STATUS = "Succeeded";

	@SuppressWarnings("nls")
	public static final String RUNNING_STATUS = "Running";

	@SuppressWarnings("nls")
	public static final String FAILED_STATUS = "Failed";

	@SuppressWarnings("nls")
	public static final String ABORTED_STATUS = "Aborted";

	@SuppressWarnings("nls")
	public static final String CREATED_STATUS = "Created";

	@SuppressWarnings("nls")
	public static final String SUBMITTED_STATUS = "Submitted";

	@SuppressWarnings("nls")
	public static final String COMPLETED_STATUS = "Completed";

	@SuppressWarnings("nls")
	public static final String NONE_STATUS = "None";

	public String fileBaseName;

	public String fileExtension;

	public String fileVersionId;

	public String fileFormat;

	public String fileVersion;

	public String message;

	public String reportDataId;

	public String status;

	/**
	 * Stays zero unless the five-argument constructor computes it.
	 */
	public long remainingTime = 0;

	/**
	 * False by default, which keeps reportDataId out of addToJson; beOnTheFly turns it on, and
	 * nothing turns it off again.
	 */
	private boolean onTheFly = false;

	public Generation() {
		super();
	}

	public Generation(String reportDataId, String status, String message, String generationEntry, String completionEntry) {
		super();
		this.reportDataId = reportDataId;
		this.message = message;
		// With no status, a generationEntry other than null or "0" means a run exists. An empty
		// message then gives Succeeded; otherwise the message itself is normalised, which yields
		// Failed unless it equals a status name. With no run, the status is None.
		if ((status == null) || status.isEmpty()) {
			if (!(generationEntry == null || "0".equals(generationEntry))) { //$NON-NLS-1$
				if (message == null || message.isEmpty()) {
					this.status = Generation.SUCCEEDED_STATUS;
				} else {
					this.status = getStatus(message);
				}
			} else {
				this.status = Generation.NONE_STATUS;
			}
		} else {
			this.status = getStatus(status);
		}
		this.remainingTime = getRemainingTime(completionEntry, generationEntry);
	}

	@SuppressWarnings("nls")
	@Override
	public void addToJson(JsonObjectBuilder builder) {
		addProperty(builder, "status", status);
		addProperty(builder, "message", message);
		addProperty(builder, "remainingTime", remainingTime);
		if (onTheFly) {
			addProperty(builder, "reportDataId", reportDataId);
		}
	}

	public void beOnTheFly() {
		this.onTheFly = true;
	}

	/**
	 * Copies only non-empty file fields, so existing values survive blanks in the update; a null
	 * argument changes nothing.
	 */
	public void setFileInformation(Generation third) {
		if (third != null) {
			if (!StringUtil.nullOrEmpty(third.fileVersion)) {
				this.fileVersion = third.fileVersion;
			}
			if (!StringUtil.nullOrEmpty(third.fileVersionId)) {
				this.fileVersionId = third.fileVersionId;
			}
			if (!StringUtil.nullOrEmpty(third.fileFormat)) {
				this.fileFormat = third.fileFormat;
			}
			if (!StringUtil.nullOrEmpty(third.fileBaseName)) {
				this.fileBaseName = third.fileBaseName;
			}
			if (!StringUtil.nullOrEmpty(third.fileExtension)) {
				this.fileExtension = third.fileExtension;
			}
		}
	}

	@SuppressWarnings("nls")
	private String getStatus(String sStatus) {
		if (sStatus == null || sStatus.isEmpty()) {
			return Generation.NONE_STATUS;
		}
		// Completed is reported as Succeeded, and any string not listed here, including one that
		// differs only in case, becomes Failed.
		switch (sStatus) {
		case Generation.SUCCEEDED_STATUS:
			return Generation.SUCCEEDED_STATUS;
		case Generation.ABORTED_STATUS:
			return Generation.ABORTED_STATUS;
		case Generation.COMPLETED_STATUS:
			return Generation.SUCCEEDED_STATUS;
		case Generation.CREATED_STATUS:
			return Generation.CREATED_STATUS;
		case Generation.SUBMITTED_STATUS:
			return Generation.SUBMITTED_STATUS;
		case Generation.RUNNING_STATUS:
			return Generation.RUNNING_STATUS;
		case Generation.NEEDPOSTEDITION_STATUS:
			return Generation.NEEDPOSTEDITION_STATUS;
		case Generation.NEEDPOSTEDITION_WITHCHANGES_STATUS:
			return Generation.NEEDPOSTEDITION_WITHCHANGES_STATUS;
		default:
			return Generation.FAILED_STATUS;
		}
	}

	/**
	 * generationEntry is used as the total and completionEntry as the percent done, in integer
	 * arithmetic: a total of 120 with 25 done gives (75 * 120) / 100 = 90. An empty completion
	 * returns 0; an unparsable number is logged and 0 is returned.
	 */
	private long getRemainingTime(String completionEntry, String generationEntry) {
		if ((completionEntry == null || completionEntry.isEmpty())) {
			return 0;
		}
		long ret = 0;
		try {
			int total = Integer.parseInt(generationEntry);
			int completion = Integer.parseInt(completionEntry);
			ret = ((100 - completion) * total) / 100;
		} catch (NumberFormatException e) {
			Logger.error("progress: {}; total: {}; Cannot get int from values", completionEntry, generationEntry, e);
		}
		return ret;
	}

}
