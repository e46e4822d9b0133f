// Stand-in for the PLM server's servlet framework: com.matrixone.servlet.Framework. The user is taken from the
// request (its remote user, else the setting matrix.user); there is no password check. The Context is kept in
// the HTTP session.
package com.matrixone.servlet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import matrix.db.Context;

public final class Framework {
	private static final String CONTEXT = "matrix.db.Context";

	private Framework() {
	}

	private static String user(HttpServletRequest request) {
		String user = request.getRemoteUser();
		return user != null && !user.isEmpty() ? user : System.getProperty("matrix.user");
	}

	public static boolean isLoggedIn(HttpServletRequest request) {
		String user = user(request);
		return user != null && !user.isEmpty();
	}

	/** The request user's Context (null when the request names no user). */
	public static Context getContext(HttpServletRequest request) {
		String user = user(request);
		if (user == null || user.isEmpty()) {
			return null;
		}
		HttpSession session = request.getSession(true);
		Object c = session.getAttribute(CONTEXT);
		if (c instanceof Context && user.equals(((Context) c).getUser())) {
			return (Context) c;
		}
		Context context = new Context(user);
		session.setAttribute(CONTEXT, context);
		return context;
	}

	/** The URL of this application as the client sees it, followed by path (IOException when there is no request). */
	public static String getFullClientSideURL(HttpServletRequest request, HttpServletResponse response, String path)
			throws java.io.IOException {
		if (request == null) {
			throw new java.io.IOException("No HTTP request to build the client-side URL from");
		}
		StringBuilder sb = new StringBuilder();
		sb.append(request.getScheme()).append("://").append(request.getServerName());
		int port = request.getServerPort();
		if (port > 0 && !(port == 80 && "http".equals(request.getScheme())) && !(port == 443 && "https".equals(request.getScheme()))) {
			sb.append(':').append(port);
		}
		sb.append(request.getContextPath());
		if (path != null && !path.isEmpty()) {
			sb.append(path.startsWith("/") ? "" : "/").append(path);
		}
		return sb.toString();
	}
}
