// Stand-in for the platform resource parameter utility, read from the resource parameter's
// stored attributes: "minValue" and "maxValue" (missing: "Not defined"), "minIncluded"/"maxIncluded",
// "unit", "dimension", "inOut" and "values". Texts are not translated (the stored value is the
// NLS value).
package com.lanvebex.delmia.DELWebInfrastructureLite.util;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ResourceParameterUtil {
	private static final String NOT_DEFINED = "Not defined";

	public ResourceParameterUtil(Context context, Object options, Object language) {
	}

	private static String attr(String id, String name) throws MatrixException {
		return matrix.db.KernelStore.STORE.obj(id).attrs.get(name);
	}

	private static String orNotDefined(String v) {
		return v == null || v.isEmpty() ? NOT_DEFINED : v;
	}

	private static Map<String, String> range(String id, String bound) throws MatrixException {
		Map<String, String> range = new HashMap<>();
		String v = orNotDefined(attr(id, bound));
		range.put("value", v);
		range.put("nlsValue", v);
		return range;
	}

	public Map<String, String> getMinRangeFromPhysicalid(String id, String language) throws MatrixException {
		return range(id, "minValue");
	}

	public Map<String, String> getMaxRangeFromPhysicalid(String id, String language) throws MatrixException {
		return range(id, "maxValue");
	}

	public String getUnitsFromPhysicalid(String id, String language) throws MatrixException {
		String v = attr(id, "unit");
		return v == null ? "" : v;
	}

	public String isMinLimitIncludedNLS(String id, String language) throws MatrixException {
		return String.valueOf(Boolean.parseBoolean(attr(id, "minIncluded")));
	}

	public String isMaxLimitIncludedNLS(String id, String language) throws MatrixException {
		return String.valueOf(Boolean.parseBoolean(attr(id, "maxIncluded")));
	}

	public String getInputOrOutputNLS(String id, String language) throws MatrixException {
		String v = attr(id, "inOut");
		return v == null ? "" : v;
	}

	public String getDimensionNLS(String id) throws MatrixException {
		String v = attr(id, "dimension");
		return v == null ? "" : v;
	}

	public String getVValues(String id, String language) throws MatrixException {
		String v = attr(id, "values");
		return v == null ? "" : v;
	}
}
