// Stand-in for the platform parameter services: a parameter is a stored object whose attributes
// hold "value", "minValue"/"maxValue" (a bound is UNDEFINED when absent, INCLUDED otherwise),
// "dimension" (a knowledge type name) and "displayUnit" (a unit of the knowledge stand-in).
// Values are stored in MKS units; display values are converted to the display unit. The units
// related to a dimension are the stored units whose "magnitude" is the dimension's name without
// the "Parameter" suffix.
package com.lanvebex.parameter_interfaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

import matrix.db.Context;

public class ParameterInterfacesServices {

	private static final class Parameter implements IPlmParameter, IPlmParameterDisplay {
		private final Map<String, String> attrs;

		Parameter(Map<String, String> attrs) {
			this.attrs = attrs;
		}

		private double num(String name) {
			return Double.parseDouble(attrs.get(name));
		}

		private double display(Context c, double mks) {
			IKweUnit u = getDisplayUnit(c);
			return u == null ? mks : u.value(mks);
		}

		@Override
		public boolean isValueSet(Context c) {
			return attrs.get("value") != null && !attrs.get("value").isEmpty();
		}

		@Override
		public Object getValue(Context c) {
			return attrs.get("value");
		}

		@Override
		public PLMParm_RangeStatus getMinStatus(Context c) {
			return attrs.containsKey("minValue") ? PLMParm_RangeStatus.INCLUDED : PLMParm_RangeStatus.UNDEFINED;
		}

		@Override
		public PLMParm_RangeStatus getMaxStatus(Context c) {
			return attrs.containsKey("maxValue") ? PLMParm_RangeStatus.INCLUDED : PLMParm_RangeStatus.UNDEFINED;
		}

		@Override
		public double getMinValue(Context c) {
			return num("minValue");
		}

		@Override
		public double getMaxValue(Context c) {
			return num("maxValue");
		}

		@Override
		public IKweType getDimension(Context c) {
			return KweInterfacesServices.getKweDictionary().findType(c, attrs.get("dimension"));
		}

		@Override
		public IKweUnit getDisplayUnit(Context c) {
			return KweInterfacesServices.getKweDictionary().findUnit(c, attrs.get("displayUnit"));
		}

		@Override
		public Object getValueForDisplay(Context c) {
			try {
				return display(c, num("value"));
			} catch (NumberFormatException e) {
				return attrs.get("value");
			}
		}

		@Override
		public double getMinValueForDisplay(Context c) {
			return display(c, num("minValue"));
		}

		@Override
		public double getMaxValueForDisplay(Context c) {
			return display(c, num("maxValue"));
		}
	}

	public static IPlmParameter getParameterById(Context context, String id) {
		matrix.db.KernelStore.Obj o = matrix.db.KernelStore.STORE.objects.get(id);
		if (o == null) {
			throw new IllegalArgumentException("No parameter " + id);
		}
		return new Parameter(o.attrs);
	}

	public static List<IKweUnit> getRelatedUnits(Context context, IKweType dimension) {
		List<IKweUnit> units = new ArrayList<>();
		String magnitude = dimension == null ? null : dimension.getName().replace("Parameter", "");
		synchronized (matrix.db.KernelStore.STORE) {
			for (Map.Entry<String, Map<String, String>> e : matrix.db.KernelStore.STORE.adminProperties.entrySet()) {
				if (e.getKey().startsWith("unit ") && magnitude != null && magnitude.equals(e.getValue().get("magnitude"))) {
					units.add(KweInterfacesServices.getKweDictionary().findUnit(context, e.getKey().substring(5)));
				}
			}
		}
		return units;
	}
}
