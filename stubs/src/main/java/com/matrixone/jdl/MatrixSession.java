// Stand-in for the PLM server kernel API: com.matrixone.jdl.MatrixSession, the server session of a Context.
package com.matrixone.jdl;

import java.util.TimeZone;

import matrix.db.Context;

public class MatrixSession {
	private final Context context;
	private final String sessionId = java.util.UUID.randomUUID().toString();
	private String timezone = TimeZone.getDefault().getID();

	public MatrixSession(Context context) {
		this.context = context;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setRole(String role) {
		context.setRole(role);
	}

	public String getRole() {
		return context.getRole();
	}
}
