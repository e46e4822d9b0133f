/*
 * Holds one error message that addToJson writes under "message". The message is either given
 * directly or derived from an ApiException's code, and the two protected constructors also log it,
 * along with the exception or throwable when there is one.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.api.exception.ApiException;
import com.lanvebex.catrgn.pervasive.json.JsonProvider;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.StringUtil;

import jakarta.json.JsonObjectBuilder;

public class ResultError implements JsonProvider {
	public final static String TNR_NOT_UNIQUE = "Business object 'type name revision' not unique";
	public final static String NO_REVISE_ACCESS = "No revise access, verify its lifecycle state is neither private nor obsolete";
	public final static String NO_MODIFICATION_ACCESS = "No modification access, verify its lifecycle state is compatible with template modifications";
	String message = "";

	public ResultError(String msg) {
		message = msg;
	}

	protected ResultError(ApiException ae) {
		switch (ae.getCode()) {
		case TNRConflict:
			message = TNR_NOT_UNIQUE;
			break;
		case ReviseFailure:
			message = NO_REVISE_ACCESS;
			break;
		case ModificationFailure:
			message = NO_MODIFICATION_ACCESS;
			break;
		case TypeNotFound:
		case DataNotFound:
		case PolicyNotFound:
		case MaturityNotFound:
		case OwnerNotFound:
			final String msg = ae.getMessage();
			final String[] msgTabs = msg.split("\\n");
			// keep the last line carrying the error code, otherwise the whole message
			int i = msgTabs.length - 1;
			// Scans the lines from last to first and stops at the one nearest the end that
			// contains the code marker; for "a\nb #1500178: x\nc" it keeps "b #1500178: x", and
			// when no line matches, the full message is kept below.
			while (StringUtil.nullOrEmpty(message) && i >= 0) {
				final String m = msgTabs[i--];
				if (m.contains("#1500178:"))
					message = m;
			}
			if (StringUtil.nullOrEmpty(message))
				message = msg;
			break;
		default:
			// Any code not listed above keeps the exception's own message unchanged.
			message = ae.getMessage();
		}
		Logger.error(message, ae);
	}

	protected ResultError(String msg, Throwable t) {
		message = msg;
		if (t == null)
			Logger.error(msg);
		else
			Logger.error(msg, t);
	}

	public String getMessage() {
		return message;
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		addProperty(builder, "message", getMessage());
	}

}
