// Stand-in for the platform knowledge services. The platform's units and magnitudes catalogue is
// not served: the dictionary holds the units defined in the kernel stand-in's store (admin
// "unit <name>" with "symbol", "magnitude", "factor" to the MKS unit and "nls") and the
// magnitudes they name (admin "magnitude <name>" with "mks" = its MKS unit); types are the
// kernel's type names. A report value is the stored attribute value as text.
package com.lanvebex.knowledge_itfs;

import java.util.Map;

import matrix.db.Context;

public class KweInterfacesServices {

	private static Map<String, Map<String, String>> admin() {
		return matrix.db.KernelStore.STORE.adminProperties;
	}

	private record Unit(String name, Map<String, String> def) implements IKweUnit {
		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getSymbol() {
			return def.getOrDefault("symbol", name);
		}

		@Override
		public String getNLSName(Context context) {
			return def.getOrDefault("nls", getSymbol());
		}

		@Override
		public double value(double mksValue) {
			return mksValue / Double.parseDouble(def.getOrDefault("factor", "1"));
		}
	}

	private static IKweUnit unit(String name) {
		Map<String, String> def = name == null ? null : admin().get("unit " + name);
		return def == null ? null : new Unit(name, def);
	}

	private static final IKweDictionary DICTIONARY = new IKweDictionary() {
		@Override
		public IKweType findType(Context context, String name) {
			return name == null ? null : new IKweType() {
				@Override
				public String getName() {
					return name;
				}

				@Override
				public String getNLSName(Context c) {
					Map<String, String> def = admin().get("type " + name);
					return def == null ? name : def.getOrDefault("nls", name);
				}
			};
		}

		@Override
		public IKweUnit findUnit(Context context, String name) {
			return unit(name);
		}

		@Override
		public IKweUnit findUnitBySymbol(Context context, String symbol) {
			synchronized (matrix.db.KernelStore.STORE) {
				for (Map.Entry<String, Map<String, String>> e : admin().entrySet()) {
					if (e.getKey().startsWith("unit ") && symbol != null && symbol.equals(e.getValue().get("symbol"))) {
						return unit(e.getKey().substring(5));
					}
				}
			}
			return null;
		}

		@Override
		public IKweMagnitude findMagnitude(Context context, String name) {
			Map<String, String> def = name == null ? null : admin().get("magnitude " + name);
			return def == null ? null : () -> unit(def.get("mks"));
		}
	};

	public static IKweDictionary getKweDictionary() {
		return DICTIONARY;
	}

	public static IKweValue getAttributeValueForReport(Context context, String physicalId, String attribute) {
		matrix.db.KernelStore.Obj o = matrix.db.KernelStore.STORE.objects.get(physicalId);
		String value = o == null ? null : o.attrs.get(attribute);
		return value == null ? null : () -> value;
	}
}
