// Stand-in for the PLM platform's PLMDictionaryServices, read from the kernel stand-in's type
// definitions (admin "type T" properties): "coretype" (1 reference, 2 instance, 5 connection...;
// a relationship type without one is 2, any other type 1), "package" (the customization) and
// "plmtype" (PLM type of an M1 type). A PLM type of a package and core type is the stored type
// whose "package" and "coretype" match, else null.
package com.lanvebex.vplm.dictionary;

import java.util.Map;

import com.lanvebex.platform.model.services.KernelStore;

import matrix.db.Context;

public class PLMDictionaryServices {

	private static Map<String, String> def(String type) {
		if (type == null) {
			return Map.of();
		}
		Map<String, String> d = matrix.db.KernelStore.STORE.adminProperties.get("type " + type);
		if (d == null) {
			d = matrix.db.KernelStore.STORE.adminProperties.get("type " + KernelStore.simpleType(type));
		}
		return d == null ? Map.of() : d;
	}

	public static int getCoreType(String type) {
		String core = def(type).get("coretype");
		if (core != null) {
			return Integer.parseInt(core.trim());
		}
		return matrix.db.KernelStore.STORE.adminProperties.containsKey("relationship " + KernelStore.simpleType(type)) ? 2 : 1;
	}

	public static int getCoreType(Context context, String type) {
		return getCoreType(type);
	}

	public static String getCustoFromType(String type) {
		String pkg = def(type).get("package");
		if (pkg != null) {
			return pkg;
		}
		return type == null ? null : type.contains("/") ? type.substring(0, type.indexOf('/')) : type;
	}

	public static String getCustoFromType(Context context, String type) {
		return getCustoFromType(type);
	}

	public static String getPLMType(String custo, int coreType) {
		synchronized (matrix.db.KernelStore.STORE) {
			for (Map.Entry<String, Map<String, String>> e : matrix.db.KernelStore.STORE.adminProperties.entrySet()) {
				Map<String, String> d = e.getValue();
				if (e.getKey().startsWith("type ") && custo != null && custo.equals(d.get("package"))
						&& String.valueOf(coreType).equals(d.get("coretype"))) {
					return e.getKey().substring(5);
				}
			}
		}
		return null;
	}

	public static String getPLMType(Context context, String custo, int coreType) {
		return getPLMType(custo, coreType);
	}

	public static String getPLMTypeFromM1Type(Context context, String m1Type) {
		return def(m1Type).get("plmtype");
	}

	public static String getUnicornPrefixForType(Context context, String m1Type) {
		String pkg = def(m1Type).get("package");
		return pkg == null ? "" : pkg + "/";
	}

	public static boolean inheritFromType(String type, String parent) {
		return KernelStore.isKindOf(null, KernelStore.simpleType(type), KernelStore.simpleType(parent))
				|| KernelStore.isKindOf(null, type, parent);
	}
}
