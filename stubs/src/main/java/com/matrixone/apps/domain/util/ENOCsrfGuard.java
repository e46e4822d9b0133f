// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.ENOCsrfGuard, CSRF tokens
// kept in the HTTP session.
package com.matrixone.apps.domain.util;

import java.util.HashMap;
import java.util.Map;

import jakarta.servlet.http.HttpSession;
import matrix.db.Context;

public final class ENOCsrfGuard {
	private static final String NAME = "ENO_CSRF_TOKEN";

	private ENOCsrfGuard() {
	}

	/** The token name and value of this session (a new token on first use). */
	public static Map<String, String> getCSRFTokenMap(Context context, HttpSession session) {
		String token = (String) session.getAttribute(NAME);
		if (token == null) {
			token = java.util.UUID.randomUUID().toString();
			session.setAttribute(NAME, token);
		}
		Map<String, String> m = new HashMap<>();
		m.put("csrfTokenName", NAME);
		m.put(NAME, token);
		return m;
	}

	/** True when the token sent is the session's; a missing or foreign token rejects the request (exception). */
	public static boolean validateRequest(Context context, HttpSession session, String tokenName, String tokenValue)
			throws FrameworkException {
		if (NAME.equals(tokenName) && tokenValue != null && tokenValue.equals(session.getAttribute(NAME))) {
			return true;
		}
		throw new FrameworkException("CSRF token " + tokenName + " missing or not valid for this session");
	}
}
