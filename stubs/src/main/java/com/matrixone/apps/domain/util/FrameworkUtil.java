// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.FrameworkUtil, symbolic
// names of admin objects and objects created with an automatic name.
package com.matrixone.apps.domain.util;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.KernelStore;
import matrix.db.Policy;
import matrix.util.MatrixException;

public final class FrameworkUtil {
	private static final String ALIASES = "alias *";

	private FrameworkUtil() {
	}

	/** The symbolic name of an admin object: kind_NameWithoutSpaces; it is remembered for lookups. */
	public static String getAliasForAdmin(Context context, String adminType, String adminName, boolean cached)
			throws FrameworkException {
		if (adminName == null) {
			return null;
		}
		// Any admin name gets a symbolic name built here, so type "Part Family" gives
		// "type_PartFamily", where the framework returns the symbolic name registered for it in
		// the schema.
		String alias = adminType + "_" + adminName.replace(" ", "");
		synchronized (KernelStore.STORE) {
			KernelStore.STORE.adminProperties.computeIfAbsent(ALIASES, k -> new LinkedHashMap<>()).put(alias, adminName);
		}
		return alias;
	}

	/** The admin name of a symbolic name (setting matrix.alias.&lt;symbolic&gt;, or one given by getAliasForAdmin). */
	public static String getAdminName(String symbolic) {
		if (symbolic == null) {
			return null;
		}
		String v = System.getProperty("matrix.alias." + symbolic);
		if (v != null) {
			return v;
		}
		synchronized (KernelStore.STORE) {
			Map<String, String> m = KernelStore.STORE.adminProperties.get(ALIASES);
			if (m != null && m.containsKey(symbolic)) {
				return m.get(symbolic);
			}
		}
		int i = symbolic.indexOf('_');
		return i < 0 ? symbolic : symbolic.substring(i + 1);
	}

	/** Creates an object with a new unique name; returns its id. */
	public static String autoName(Context context, String symbolicType, String series, String symbolicPolicy,
			String vault, String revision) throws FrameworkException {
		try {
			String policy = getAdminName(symbolicPolicy);
			// The series is ignored: the name comes from nextName, not from the type's object
			// generator as in the framework.
			CreateParameters p = CreateParameters.getParams().setType(getAdminName(symbolicType))
					.setName(nextName(getAdminName(symbolicType))).setPolicy(policy);
			p.setRevision(revision == null || revision.isEmpty() ? new Policy(policy).getFirstInMinorSequence() : revision);
			if (vault != null) {
				p.setVault(vault);
			}
			BusinessObject bo = p.create(context);
			return bo.getObjectId();
		} catch (FrameworkException e) {
			throw e;
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
	}

	/**
	 * The uniqueName and useSuperUser flags are ignored here.
	 */
	public static String autoName(Context context, String symbolicType, String series, String symbolicPolicy,
			String vault, String revision, boolean uniqueName, boolean useSuperUser) throws FrameworkException {
		return autoName(context, symbolicType, series, symbolicPolicy, vault, revision);
	}

	public static String autoName(Context context, String symbolicType, String symbolicPolicy) throws FrameworkException {
		return autoName(context, symbolicType, null, symbolicPolicy, null, null);
	}

	private static String nextName(String type) {
		String prefix = type == null ? "" : type.replaceAll("[^A-Za-z]", "");
		prefix = prefix.length() > 3 ? prefix.substring(0, 3).toUpperCase() : prefix.toUpperCase();
		return prefix + "-" + KernelStore.STORE.newId().substring(16);
	}
}
