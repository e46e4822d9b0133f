// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.PersonUtil, the person
// records of the store (security context, projects, organizations, preferences).
package com.matrixone.apps.domain.util;

import java.util.Map;

import matrix.db.Context;
import matrix.db.KernelStore;
import matrix.util.StringList;

public final class PersonUtil {
	private PersonUtil() {
	}

	private static String prop(Context context, String user, String key) {
		synchronized (KernelStore.STORE) {
			Map<String, String> p = KernelStore.STORE.registerPerson(user);
			String v = p == null ? null : p.get(key);
			return v == null ? "" : v;
		}
	}

	/** The person's default security context ("Role.Organization.Project", the property the platform's login reads),
	 * else the context's role. */
	public static String getDefaultSecurityContext(Context context) throws FrameworkException {
		String v = prop(context, context.getUser(), com.lanvebex.platform.model.services.KernelStore.SECURITY_CONTEXT);
		return v.isEmpty() ? context.getRole() : v;
	}

	public static String getActiveSecurityContext(Context context) throws FrameworkException {
		String role = context.getRole();
		return role == null || role.isEmpty() ? getDefaultSecurityContext(context) : role;
	}

	/** The project of the active security context (its last dot-separated part). */
	public static String getActiveProject(Context context) throws FrameworkException {
		String sc = getActiveSecurityContext(context);
		int i = sc.lastIndexOf('.');
		return i < 0 ? prop(context, context.getUser(), "project") : sc.substring(i + 1);
	}

	public static StringList getProjects(Context context, String user, String filter) throws FrameworkException {
		return list(prop(context, user, "project"));
	}

	public static StringList getOrganizations(Context context, String user, String filter) throws FrameworkException {
		return list(prop(context, user, "organization"));
	}

	private static StringList list(String v) {
		StringList l = new StringList();
		for (String s : v.split(",")) {
			if (!s.trim().isEmpty()) {
				l.add(s.trim());
			}
		}
		return l;
	}

	public static String getFullName(Context context, String user) throws FrameworkException {
		String v = prop(context, user, "fullname");
		return v.isEmpty() ? user : v;
	}

	/** The person's date format preference (a java.text.DateFormat style; DEFAULT when none is stored). */
	public static int getPreferenceDateFormatValue(Context context) throws FrameworkException {
		String v = prop(context, context.getUser(), "preference_DateFormat");
		return v.isEmpty() ? java.text.DateFormat.DEFAULT : Integer.parseInt(v.trim());
	}

	/** The person's export/import date pattern ("" when none is stored). */
	public static String getExportImportDateFormat(Context context, String user) {
		return prop(context, user, "preference_ExportImportDateFormat");
	}

	public static String getActualTimeZonePreference(Context context) throws FrameworkException {
		String v = prop(context, context.getUser(), "preference_TimeZone");
		return v.isEmpty() ? context.getSession().getTimezone() : v;
	}
}
