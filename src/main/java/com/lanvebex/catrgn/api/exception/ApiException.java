/*
 * Checked exception that carries an ErrorCode, either given directly or derived from text by
 * extractCode, and maps it to a number through getCodeNumber. The Throwable constructor parses
 * cause.toString(), the message-plus-cause constructor parses the message, and the plain message
 * constructor uses Server without parsing.
 */
package com.lanvebex.catrgn.api.exception;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Customized exception for enum list.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The greedy group 1 makes the match use the last marker that is followed by digits.
	 */
	private static Pattern ERROR = Pattern.compile("^(.+)(?:ErrorCode:|#)(\\d+)(.*)$");

	private final ErrorCode code;

	public enum ErrorCode {
		Server,
		ModificationFailure,
		ReviseFailure,
		TNRConflict,
		TypeNotFound,
		PolicyNotFound,
		OwnerNotFound,
		MaturityNotFound,
		DataNotFound
	}

	public ApiException(ErrorCode code) {
		this.code = code;
	}

	public ApiException(Throwable cause) {
		super(cause);
		this.code = extractCode(cause.toString());
	}

	public ApiException(String message) {
		this(message, ErrorCode.Server);
	}

	public ApiException(String message, Throwable cause) {
		this(message, cause, extractCode(message));
	}

	public ApiException(String message, Throwable cause, ErrorCode code) {
		super(message, cause);
		this.code = code;
	}

	public ApiException(String message, ErrorCode code) {
		super(message);
		this.code = code;
	}

	public ErrorCode getCode() {
		return code;
	}

	@SuppressWarnings("nls")
	public int getCodeNumber() {
		// ModificationFailure, ReviseFailure and DataNotFound have no case here and fall to the
		// default, returning 1 like Server.
		switch (code) {
		case TNRConflict:
			return 10;
		case TypeNotFound:
			return 11;
		case PolicyNotFound:
			return 12;
		case OwnerNotFound:
			return 13;
		case MaturityNotFound:
			return 14;
		case Server:
		default:
			return 1;
		}
	}

	private static ErrorCode extractCode(String message) {
		ErrorCode ret = ErrorCode.Server;
		if (null != message) {
			String[] lines = message.split("\\n");
			int idx = lines.length;
			// Lines are scanned from last to first, and the loop stops at the first line that
			// yields a code other than Server; a matched line with an unlisted number leaves
			// Server, so scanning goes on.
			while ((ErrorCode.Server == ret) && idx-- > 0) {
				String line = lines[idx];
				Matcher match = ERROR.matcher(line);
				if (match.find()) {
					String head = match.group(1);
					String code = match.group(2);
					String tail = match.group(3);
					// Keywords are searched in the text after the number, or in the text before it
					// when nothing follows; e.g. "Error #1500178: policy P not found" gives the
					// tail ": policy P not found" and so PolicyNotFound.
					String text = tail.isEmpty() ? head : tail;
					switch (code) {
					case "1500789":
						ret = ErrorCode.TNRConflict;
						break;
					case "1900068":
						ret = (text.contains("revise")) ? ErrorCode.ReviseFailure : ErrorCode.ModificationFailure;
						break;
					case "1500178":
						if (text.contains("policy")) {
							ret = ErrorCode.PolicyNotFound;
						} else if (text.contains("business type")) {
							ret = ErrorCode.TypeNotFound;
						} else if (text.contains("user")) {
							ret = ErrorCode.OwnerNotFound;
						} else if (text.contains("state")) {
							ret = ErrorCode.MaturityNotFound;
						} else {
							ret = ErrorCode.DataNotFound;
						}
						break;
					default:
					}
				} else {
					if (line.contains("not unique")) {
						ret = ErrorCode.TNRConflict;
					} else if (line.contains("policy")) {
						ret = ErrorCode.PolicyNotFound;
					} else if (line.contains("business type")) {
						ret = ErrorCode.TypeNotFound;
					} else if (line.contains("user")) {
						ret = ErrorCode.OwnerNotFound;
					} else if (line.contains("state")) {
						ret = ErrorCode.MaturityNotFound;
					} else if (line.contains("revise")) {
						ret = ErrorCode.ReviseFailure;
					}
				}
			}
		}
		return ret;
	}
}
