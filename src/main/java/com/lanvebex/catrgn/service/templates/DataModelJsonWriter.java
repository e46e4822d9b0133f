/*
 * Serializes report data models and lists of methods as JSON to an output stream. Repeated types,
 * methods, translated labels, resource names and connector names are written as integer indexes
 * into shared tables. Each find method looks its value up in an index map; when the value is new,
 * it appends a JSON entry to the matching list and records that position, so indexes count from 0
 * in order of first sight. Both write methods emit their main content first and the tables under
 * "metaData" last. The tables live in instance fields that are never cleared, so an instance keeps
 * and reuses entries across calls.
 */
package com.lanvebex.catrgn.service.templates;

import com.lanvebex.catrgn.i18n.HardcodedFormattedString;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.stream.JsonGenerator;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataModelJsonWriter {
	/**
	 * A null configuration gives builders with default settings.
	 */
	private final JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);
	private List<JsonObject> typesList = new ArrayList<JsonObject>();
	private Map<Type, Integer> typesIndexMap = new HashMap<Type, Integer>();
	/**
	 * Each entry is a two-element array holding the label key and its index in resourcesList.
	 */
	private List<JsonArray> nlsList = new ArrayList<JsonArray>();
	/**
	 * Keyed by the label key alone, so a later I18nString with the same key but another resource
	 * name reuses the first entry.
	 */
	private Map<String, Integer> nlsIndexMap = new HashMap<String, Integer>();
	private List<String> resourcesList = new ArrayList<String>();
	private Map<String, Integer> resourcesIndexMap = new HashMap<String, Integer>();
	private List<String> connectorsList = new ArrayList<String>();
	private Map<String, Integer> connectorsIndexMap = new HashMap<String, Integer>();
	private List<JsonObject> methodsList = new ArrayList<JsonObject>();
	/**
	 * Keyed by object identity, so two distinct Method objects get separate entries even if equals
	 * would match them; the other maps compare by equals.
	 */
	private Map<Method, Integer> methodsIndexMap = new IdentityHashMap<Method, Integer>();

	protected void writeDataModel(ReportDataModel datamodel, OutputStream os, boolean useTab) {
		JsonGenerator generator = Json.createGenerator(os);
		// The report object is fully built as the argument to write before "metaData" starts, so
		// every index it holds is already in the tables that metaData lists.
		generator.writeStartObject().write("reportData", writeReportDataModelToJson(datamodel))
				.writeStartObject("metaData");
		// False leaves out the methods table, since nothing on this path adds methods.
		addMetaDatatoJson(generator, false);
		generator.writeEnd().writeEnd();
		generator.close();
		return;
	}

	/**
	 * Writes {"methods": {key: [method indexes]}, "metaData": {...}} with the methods table
	 * included; each map key becomes an array of indexes into "methodsArray".
	 */
	protected void writeMethodOftypesToJson(Map<String, List<Method>> methodsMap, OutputStream os, boolean useTab) {
		JsonGenerator generator = Json.createGenerator(os);
		generator.writeStartObject().writeStartObject("methods");
		methodsMap.entrySet().stream().forEach(e -> {
			generator.writeStartArray(e.getKey());
			writeMethodListToJson(generator, methodsMap.get(e.getKey()));
			generator.writeEnd();
		});
		generator.writeEnd().writeStartObject("metaData");
		addMetaDatatoJson(generator, true);
		generator.writeEnd().writeEnd();
		generator.close();
		return;
	}

	/**
	 * Returns -1 for null without storing it; otherwise it returns the first-seen position, so the
	 * names "a", "b", "a" yield 0, 1, 0.
	 */
	private int findConnectorName(String name) {
		int res;
		if (name == null) {
			res = -1;
		} else {
			Integer mapRes = connectorsIndexMap.get(name);
			if (mapRes != null) {
				res = mapRes;
			} else {
				connectorsList.add(name);
				connectorsIndexMap.put(name, connectorsList.size() - 1);
				res = connectorsList.size() - 1;
			}
		}
		return res;
	}

	/**
	 * Returns the method's table index and builds its entry on first sight; the nested connector,
	 * label, type and parameter lookups run first, so they fill their own tables before this entry
	 * is stored.
	 */
	private int findMethod(Method method) {
		int res;
		Integer mapRes = methodsIndexMap.get(method);
		if (mapRes != null) {
			res = mapRes;
		} else {
			JsonObjectBuilder methodBuilder = jsonFactory.createObjectBuilder();
			methodBuilder.add("n", method.getName());
			methodBuilder.add("cardinality", method.getCardinality());
			methodBuilder.add("kind", method.getKind());
			methodBuilder.add("connectorsName", findConnectorName(method.getConnectorQualifiedName()));
			methodBuilder.add("canBeInherited", method.canBeInherited());

			if (method.labelI18n != null)
				methodBuilder.add("label", writeNlsStringToJson(method.labelI18n));
			if (method.categoryI18n != null)
				methodBuilder.add("category", writeNlsStringToJson(method.categoryI18n));
			if (method.helpTextI18n != null)
				methodBuilder.add("helpText", writeNlsStringToJson(method.helpTextI18n));

			// Stores a type index, or -1 when the method has no type.
			methodBuilder.add("ty", writeTypeToJson(method.getType()));
			// If the parameters fail, the trace is printed and the entry is still stored, without
			// "methodParameters".
			try {
				methodBuilder.add("methodParameters", writeMethodParameterstoJson(method.getParameters()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			methodsList.add(methodBuilder.build());
			// No call made while building the entry adds to methodsList, so size - 1 is the
			// position just appended.
			methodsIndexMap.put(method, methodsList.size() - 1);
			res = methodsList.size() - 1;
		}
		return res;
	}

	private void writeMethodListToJson(JsonGenerator generator, List<Method> methodsList) {
		// Writes each method's index, not the method object, into the array the caller opened.
		methodsList.stream().forEach(m -> generator.write(findMethod(m)));
	}

	private JsonArray writeMethodParameterstoJson(List<MethodParameter> methodParameters) throws Exception {
		JsonArrayBuilder paras = jsonFactory.createArrayBuilder();
		methodParameters.stream().forEach(mp -> {
			JsonObjectBuilder para = jsonFactory.createObjectBuilder();
			para.add("n", mp.getName());
			if (mp.labelI18n != null)
				para.add("label", writeNlsStringToJson(mp.labelI18n));
			para.add("cardinality", mp.getCardinality());
			// A failing type lookup leaves that parameter without "tn", but the parameter stays in
			// the array.
			try {
				para.add("tn", writeTypeToJson(mp.getType()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			paras.add(para);
		});
		return paras.build();
	}

	/**
	 * Returns the type's table index and builds its entry on first sight; supertypes are indexed
	 * first, so for a new type B with a new supertype A, A gets index n and B gets n + 1.
	 */
	private int findType(Type ty) {
		int res;
		Integer mapRes = typesIndexMap.get(ty);
		if (mapRes != null) {
			res = mapRes;
		} else {
			JsonObjectBuilder object = jsonFactory.createObjectBuilder();
			object.add("n", ty.getName());
			object.add("isAbstract", ty.isAbstract());
			object.add("isInput", ty.isInput());
			object.add("isTerminal", ty.isTerminal());
			object.add("label", writeNlsStringToJson(ty.labelI18n));

			object.add("supertypes", writeListTypeToJson(ty.getSupertypes()));
			if (ty.getImage() != null)
				object.add("image", ty.getImage());
			typesList.add(object.build());
			typesIndexMap.put(ty, typesList.size() - 1);
			res = typesList.size() - 1;
		}
		return res;
	}

	/**
	 * A null type is encoded as -1 instead of a table index.
	 */
	private int writeTypeToJson(Type ty) {
		if (ty != null)
			return findType(ty);
		return -1;
	}

	private JsonObject writeDataModelStringMapToJson(Map<String, Type> stringMap) throws Exception {
		JsonObjectBuilder builder = jsonFactory.createObjectBuilder();
		stringMap.entrySet().stream().forEach(e -> {
			builder.add(e.getKey(), writeTypeToJson(e.getValue()));
		});
		return builder.build();
	}

	/**
	 * Fills and builds the given builder; if the type map fails, the dependencies are skipped and
	 * whatever was added so far is returned.
	 */
	private JsonObject writeDataModeltoJson(JsonObjectBuilder datamodelObject, DataModel datamodel) {
		Map<String, Type> stringMap = datamodel.getTypeMap();
		List<DataModel> dependencies = datamodel.getDependencies();
		try {
			datamodelObject.add("typesIndexes", writeDataModelStringMapToJson(stringMap));
			datamodelObject.add("dependencies", writeDataModelListToJson(dependencies));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datamodelObject.build();
	}

	/**
	 * Report models among the dependencies get the full report form, while the others get only
	 * typesIndexes and dependencies, recursing through writeDataModeltoJson.
	 */
	private JsonArray writeDataModelListToJson(List<DataModel> datamodels) throws Exception {
		JsonArrayBuilder datamodelsArray = jsonFactory.createArrayBuilder();
		datamodels.stream().forEach(d -> {
			if (d instanceof ReportDataModel reportDM) {
				datamodelsArray.add(writeReportDataModelToJson(reportDM));
			} else {
				JsonObjectBuilder datamodelObject = jsonFactory.createObjectBuilder();
				datamodelsArray.add(writeDataModeltoJson(datamodelObject, d));
			}
		});
		return datamodelsArray.build();
	}

	private JsonArray writeUsedTypesToJson(Set<String> usedTypes) {
		JsonArrayBuilder usedTypesArray = jsonFactory.createArrayBuilder();
		usedTypes.stream().forEach(t -> usedTypesArray.add(t));
		return usedTypesArray.build();
	}

	/**
	 * Combines the base data model keys with the report-specific lists; a failure stops at the
	 * failing step and keeps the keys added before it.
	 */
	private JsonObject writeReportDataModelToJson(ReportDataModel reportdatamodel) {
		JsonObjectBuilder reportdatamodelObject = jsonFactory.createObjectBuilder();
		try {
			// Building resets the builder, so continue from a new builder seeded with the result.
			reportdatamodelObject = jsonFactory.createObjectBuilder(writeDataModeltoJson(reportdatamodelObject, reportdatamodel));
			reportdatamodelObject.add("docParamType", writeListTypeToJson(reportdatamodel.documentParameterTypes));
			reportdatamodelObject.add("rootVarTypes", writeListTypeToJson(reportdatamodel.rootVariableTypes));
			reportdatamodelObject.add("rootvarNames", writeStringListToJson(reportdatamodel.rootVariableNames));
			reportdatamodelObject.add("usedTypes", writeUsedTypesToJson(reportdatamodel.usedTypes));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reportdatamodelObject.build();
	}

	private JsonArray writeListTypeToJson(List<Type> listType) {
		JsonArrayBuilder typesArray = jsonFactory.createArrayBuilder();
		listType.stream().forEach(s -> {
			typesArray.add(writeTypeToJson(s));
		});
		return typesArray.build();
	}

	/**
	 * Copies the shared tables into the generator in a fixed order; they are read only here, so
	 * anything indexed after this call does not appear in this output.
	 */
	private void addMetaDatatoJson(JsonGenerator generator, boolean methods) {
		JsonArrayBuilder types = jsonFactory.createArrayBuilder();
		typesList.stream().forEach(t -> types.add(t));
		generator.write("types", types.build());
		JsonArrayBuilder nlsKeys = jsonFactory.createArrayBuilder();
		nlsList.stream().forEach(n -> nlsKeys.add(n));
		generator.write("labels", nlsKeys.build());
		JsonArrayBuilder resourcesArray = jsonFactory.createArrayBuilder();
		resourcesList.stream().forEach(r -> resourcesArray.add(r));
		generator.write("resourceName", resourcesArray.build());
		JsonArrayBuilder connectorsNameArray = jsonFactory.createArrayBuilder();
		connectorsList.stream().forEach(c -> connectorsNameArray.add(c));
		generator.write("connectorsName", connectorsNameArray.build());
		if (methods) {
			JsonArrayBuilder methodsArray = jsonFactory.createArrayBuilder();
			methodsList.stream().forEach(m -> methodsArray.add(m));
			generator.write("methodsArray", methodsArray.build());
		}
	}

	/**
	 * Encodes a translated string as its labels index under "key", plus "args" built recursively
	 * for formatted strings; a new key with one hardcoded argument gives {"key": n, "args":
	 * [{"value": ...}]}.
	 */
	private JsonObject writeI18nStringToJson(I18nString i18nstring) {
		int nlsIndex = findNlsString(i18nstring);
		JsonObjectBuilder json = jsonFactory.createObjectBuilder();
		json.add("key", nlsIndex);
		if (i18nstring instanceof I18nFormattedString i18nstringFormatted) {
			JsonArrayBuilder args = jsonFactory.createArrayBuilder();
			for (NlsString arg : i18nstringFormatted.arguments) {
				args.add(writeNlsStringToJson(arg));
			}
			json.add("args", args);
		}
		return json.build();
	}

	/**
	 * Returns null for null input and for NlsString kinds that are neither hardcoded nor
	 * translated.
	 */
	private JsonObject writeNlsStringToJson(NlsString nlsstring) {
		if (nlsstring != null) {
			if (nlsstring instanceof HardcodedString hardcodedstring)
				return writeNlsHardcodedStringToJson(hardcodedstring);
			if (nlsstring instanceof I18nString i18nstring)
				return writeI18nStringToJson(i18nstring);
		}
		return null;
	}

	private int findResourceName(String resource) {
		if (resourcesIndexMap.get(resource) != null)
			return resourcesIndexMap.get(resource);
		resourcesList.add(resource);
		resourcesIndexMap.put(resource, resourcesList.size() - 1);
		return resourcesList.size() - 1;
	}

	/**
	 * Adds a [key, resource index] entry only for a new key, so the resource name of a repeated
	 * key is never indexed.
	 */
	private int findNlsString(I18nString i18nstring) {
		Integer mapRes = nlsIndexMap.get(i18nstring.key);
		if (mapRes != null)
			return mapRes;
		else {
			JsonArrayBuilder array = jsonFactory.createArrayBuilder();
			array.add(i18nstring.key);
			array.add(findResourceName(i18nstring.resourceName));
			nlsList.add(array.build());
			nlsIndexMap.put(i18nstring.key, nlsList.size() - 1);
			return nlsList.size() - 1;
		}
	}

	/**
	 * Hardcoded strings are written inline under "value" instead of going into a table, with
	 * formatted arguments recursed under "args".
	 */
	protected JsonObject writeNlsHardcodedStringToJson(HardcodedString nlshardcodedstring) {
		JsonObjectBuilder json = jsonFactory.createObjectBuilder();
		json.add("value", nlshardcodedstring.toString());
		if ((Object) nlshardcodedstring instanceof HardcodedFormattedString hardcodedstringFormatted) {
			JsonArrayBuilder args = jsonFactory.createArrayBuilder();
			for (NlsString arg : hardcodedstringFormatted.arguments) {
				args.add(writeNlsStringToJson(arg));
			}
			json.add("args", args);
		}
		return json.build();
	}

	protected JsonArray writeStringListToJson(List<String> stringlist) throws Exception {
		JsonArrayBuilder array = jsonFactory.createArrayBuilder();
		stringlist.stream().forEach(s -> array.add(s));
		return array.build();
	}
}
