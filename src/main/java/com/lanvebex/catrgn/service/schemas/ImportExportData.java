/*
 * Models the template import/export JSON document: a version, templates, optional import settings,
 * and export, import and CSRF blocks. The JSON constructor parses an incoming document, checks
 * each template object's required keys and reads the per-template import actions; a missing key
 * throws a RuntimeException with a localized message. During an import, addImportFailed records an
 * error, adds a failure entry and marks the template as not imported. fillResponse then picks
 * success, partial success or failure from those records, and addToJson writes back either the
 * failed templates or, when none failed, all of them.
 */
package com.lanvebex.catrgn.service.schemas;

import com.lanvebex.catrgn.api.exception.ApiException;
import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.json.JsonProvider;
import com.lanvebex.catrgn.service.responses.ServiceResponse;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ImportExportData extends Result {

	/**
	 * Default version for new documents; ImportStatus also writes it.
	 */
	public static String VERSION_1_0 = "1.0";
	private final static I18nString IMPORT_SETTING_WITHOUT_ID = new I18nString("emxRGN.TemplateImport.ImportSettingWithoutId");
	private final static I18nString TEMPLATE_MISSING_PROPERTY = new I18nString("emxRGN.TemplateImport.TemplateMissingProperty");

	/**
	 * Set of top-level keys a document may carry, including ServiceResponse's own keys;
	 * getAcceptedKeys fills it on first use.
	 */
	private static Set<String> ACCEPTED_KEYS = Collections.emptySet();

	public static final Set<String> getAcceptedKeys() {
		// The empty check makes the fill run only while the set is empty. The stored HashSet
		// itself is returned, not a copy.
		if (ACCEPTED_KEYS.isEmpty()) {
			ACCEPTED_KEYS = new HashSet<String>();
			ACCEPTED_KEYS.add("version");
			ACCEPTED_KEYS.add("templates");
			ACCEPTED_KEYS.add("importSettings");
			ACCEPTED_KEYS.add("exportStatus");
			ACCEPTED_KEYS.add("importStatus");
			ACCEPTED_KEYS.add("csrf");
			ACCEPTED_KEYS.addAll(ServiceResponse.ACCEPTED_KEYS);
		}
		return ACCEPTED_KEYS;
	}

	public String version = ImportExportData.VERSION_1_0;

	public List<Template> templates = Collections.emptyList();
	/**
	 * Set only by addImportFailed. While it is null, addToJson writes all templates; otherwise it
	 * writes only these.
	 */
	private List<Template> notImported;

	public ImportSetting importSettings;
	public Status exportStatus;
	public ImportStatus importStatus;
	public Csrf csrf;

	public ImportExportData() {
		super();
	}

	public ImportExportData(String version) {
		super();
		this.version = version;
	}

	public ImportExportData(JsonObject json, I18nContext i18nContext) {
		super();
		// The version key is required, since JsonObject.getString throws when the key is absent or
		// its value is not a string.
		this.version = json.getString("version");

		// Entries of the required "templates" array that are not objects are dropped. Each object
		// must hold every key checked by checkTemplateObject, or the whole constructor throws.
		templates = json.getJsonArray("templates").stream()
			.filter(value->value.getValueType() == JsonValue.ValueType.OBJECT)
			.map(jv->(JsonObject) jv)
			.map(jo->{
				checkTemplateObject(jo, i18nContext);
				JsonObject modelObject = jo.getJsonObject("model");
				String model = modelObject.getString("data");
				String compression = modelObject.getString("compression");
				// inputTypes is optional and defaults to an empty string; data and compression
				// were already checked to be present.
				String inputTypes = modelObject.getString("inputTypes", "");
				// Argument order matters: the model data comes before inputTypes, and compression
				// is last.
				return new Template(jo.getString("id"), jo.getString("type"), jo.getString("name"), jo.getString("revision"), jo.getString("title"), jo.getString("owner"), jo.getString("current"), jo.getString("description"), jo.getString("policy"), model, inputTypes, compression);
			})
			.collect(Collectors.toList());

		// importSettings stays null unless the document has an importSettings object with an
		// actions array. In that case each action object becomes a TemplateSpecificSetting indexed
		// by its id.
		if (json.containsKey("importSettings")) {
			JsonObject importSettingJson = json.getJsonObject("importSettings");
			if (importSettingJson.containsKey("actions")) {
				this.importSettings = new ImportSetting();

				importSettingJson.getJsonArray("actions").stream().filter(jv->jv.getValueType() == JsonValue.ValueType.OBJECT)
					.map(jv->(JsonObject) jv)
					.collect(Collectors.toList())
						.forEach(jo->{
							// One action without an id aborts the whole parse, and the action's
							// JSON is put into the localized message.
							if (!jo.containsKey("id")) {
								throw new RuntimeException(I18nUtil.format(IMPORT_SETTING_WITHOUT_ID.get(i18nContext), new String[] {jo.toString()}));
							}
							String id = jo.getString("id");
							// onConflict is optional and stays null when absent.
							String onConflict = jo.getString("onConflict", null);
							// Only string entries are kept. A missing "keep" gives null, not an
							// empty set.
							Set<String> keep = jo.containsKey("keep")?jo.getJsonArray("keep").stream()
									.filter(jv->jv.getValueType()==JsonValue.ValueType.STRING)
									.map(jv->((JsonString) jv).getString()).collect(Collectors.toSet()):null;

							TemplateSpecificSetting tss = new TemplateSpecificSetting();
							tss.id = id;
							tss.keep = keep;
							tss.onConflict = onConflict;
							if (jo.containsKey("reference")) {
								JsonObject reference = jo.getJsonObject("reference");
								// Within a reference only type has a default, "Report Model"; name
								// and revision become null when absent.
								String type = reference.getString("type", "Report Model");
								String name = reference.getString("name", null);
								String revision = reference.getString("revision", null);
								tss.reference = new TNR(type, name, revision);
							}
							// Two actions with the same id both remain in actions, but the index
							// keeps only the later one.
							importSettings.putSetting(id, tss);
					});
			}
		}
	}

	/**
	 * Records a failed import in three places. It adds an error tied to the template's id, which
	 * later makes fillResponse report failure or partial success. It adds a failure entry with the
	 * exception's code number to the import status. It also adds the template to notImported,
	 * which narrows what addToJson writes.
	 */
	public void addImportFailed(ApiException e,	Template template) {
		ObjectIdResultError error = new ObjectIdResultError(e, new Id(template.id));
		addError(error);
		this.getImportStatus().addFailure(error, e.getCodeNumber(), template.id);
		if (notImported == null) {
			notImported = new ArrayList<Template>();
		}
		notImported.add(template);
	}

	/**
	 * Per-template import actions, kept both as a list for JSON output and as a map keyed by
	 * template id for lookup.
	 */
	public static class ImportSetting implements JsonProvider{
		public List<TemplateSpecificSetting> actions = Collections.emptyList();
		private Map<String, TemplateSpecificSetting> indexedActions = Collections.emptyMap();

		public TemplateSpecificSetting getTemplateSettings(String idOrigin) {
			// The index is rebuilt from actions only while it is empty, e.g. when actions was
			// assigned directly. With actions = [A with id "t1"], get("t1") returns A and
			// get("t2") returns null.
			if (indexedActions.isEmpty() && !actions.isEmpty()) {
				this.indexedActions = new HashMap<String, TemplateSpecificSetting>();
				for (TemplateSpecificSetting setting : actions) {
					indexedActions.put(setting.id, setting);
				}
			}
			return indexedActions.get(idOrigin);
		}

		public void putSetting(String idOrigin, TemplateSpecificSetting setting) {
			// The first put replaces both immutable empty defaults at once, so the list and the
			// index stay in step.
			if (actions.isEmpty()) {
				actions = new ArrayList<ImportExportData.TemplateSpecificSetting>();
				indexedActions = new HashMap<String, TemplateSpecificSetting>();
			}
			actions.add(setting);
			indexedActions.put(idOrigin, setting);
		}

		@Override
		public void addToJson(JsonObjectBuilder builder) {
			addProperty(builder, "actions", actions);
		}
	}

	/**
	 * One import action: the source template id, the conflict handling text, the set of kept names
	 * and an optional target reference.
	 */
	public static class TemplateSpecificSetting implements JsonProvider {
		public String id;
		public String onConflict;
		public Set<String> keep;
		public TNR reference;

		@Override
		public void addToJson(JsonObjectBuilder builder) {
			addProperty(builder, "id", id);
			addProperty(builder, "onConflict", onConflict);
			addProperty(builder, "keep", keep);
			addProperty(builder, "reference", reference);
		}
	}
	/**
	 * Failure entries for an import or export; the list stays null until addFailure is first
	 * called.
	 */
	public static class Status implements JsonProvider {
		public List<Failure> failed = null;

		public void addFailure(ResultError error, int codeNumber, String id) {
			Failure failure = new Failure();
			failure.id = id;
			failure.message = error.getMessage();
			// The numeric code is stored as its decimal string, so 1002 becomes "1002".
			failure.code = String.valueOf(codeNumber);
			if (failed == null) {
				this.failed = new ArrayList<ImportExportData.Failure>();
			}
			failed.add(failure);
		}

		@Override
		public void addToJson(JsonObjectBuilder builder) {
			addProperty(builder, "failed", failed);
		}
	}
	public static class ImportStatus extends Status {
	  public List<Imported> imported;

		/**
		 * importedId and the imported TNR come from the template; the original reference and id
		 * come from the caller.
		 */
		public void addImported(Template template, TNR originalReference, String id) {
			if (imported == null) {
				imported = new ArrayList<ImportExportData.Imported>();
			}
			imported.add(new Imported(template.id, new TNR(template.type, template.name, template.revision), originalReference, id));
		}
		@Override
		public void addToJson(JsonObjectBuilder builder) {
			// imported is written before the inherited failed list.
			addProperty(builder, "imported", imported);
			super.addToJson(builder);
		}
	}

	/**
	 * code and message are added with builder.add, so both must be non-null; id and reference go
	 * through addProperty.
	 */
	public static class Failure implements JsonProvider {
		public String id;
		public TNR reference;
		public String message;
		public String code;

		@Override
		public void addToJson(JsonObjectBuilder builder) {
			builder.add("code", code);
			builder.add("message", message);
			addProperty(builder, "id", id);
			addProperty(builder, "reference", reference);
		}
	}

	/**
	 * Pairs the template as imported (importedId, imported) with its source (id, reference).
	 */
	public static class Imported implements JsonProvider {
		public String id;
		public TNR reference;
		public String importedId;
		public TNR imported;
		public Imported() {}
		/**
		 * The parameters come in the order importedId, imported, reference, id, which differs from
		 * the field order.
		 */
		public Imported(String importedId, TNR imported, TNR reference, String id) {
			super();
			this.importedId = importedId;
			this.imported = imported;
			this.id = id;
			this.reference = reference;
		}
		@Override
		public void addToJson(JsonObjectBuilder builder) {
			// id and importedId are added with builder.add, so both must be non-null.
			builder.add("id", id);
			addProperty(builder, "reference", reference);
			builder.add("importedId", importedId);
			addProperty(builder, "imported", imported);
		}
	}

	/**
	 * Shape of a key check, so that containsKey can be held as a lambda in a field.
	 */
	@FunctionalInterface
	interface KeyValidator {
		void check(I18nContext i18nContext, JsonObject jsonObject, String key);
	}

	/**
	 * Checks ten top-level template keys, then data and compression inside model; the first
	 * missing key throws. model must be a JSON object for the second part to work.
	 */
	static void checkTemplateObject(JsonObject jsonObject, I18nContext i18nContext) {
		containsKey.check(i18nContext, jsonObject, "id");
		containsKey.check(i18nContext, jsonObject, "type");
		containsKey.check(i18nContext, jsonObject, "name");
		containsKey.check(i18nContext, jsonObject, "revision");
		containsKey.check(i18nContext, jsonObject, "title");
		containsKey.check(i18nContext, jsonObject, "model");
		containsKey.check(i18nContext, jsonObject, "current");
		containsKey.check(i18nContext, jsonObject, "description");
		containsKey.check(i18nContext, jsonObject, "owner");
		containsKey.check(i18nContext, jsonObject, "policy");

		JsonObject modelObject = jsonObject.getJsonObject("model");
		containsKey.check(i18nContext, modelObject, "data");
		containsKey.check(i18nContext, modelObject, "compression");
	}

	/**
	 * Throws a RuntimeException whose localized message is formatted with the missing key and the
	 * object's JSON.
	 */
	public static KeyValidator containsKey = (i18nContext, jsonObject, key) -> {
		if (!jsonObject.containsKey(key)) {
			throw new RuntimeException(I18nUtil.format(TEMPLATE_MISSING_PROPERTY.get(i18nContext), new String[] {key, jsonObject.toString()}));
		}
	};

	/**
	 * Creates the import status on first use, so addImportFailed always has one to add to.
	 */
	public ImportStatus getImportStatus() {
		if (this.importStatus == null) {
			this.importStatus = new ImportStatus();
		}
		return importStatus;
	}

	@Override
	public Response.ResponseBuilder fillResponse(ServiceResponse serviceResponse, String csrfTokenName, String csrfTokenValue, String success) {
		// errors is the inherited list filled by addError. When it is empty, the response is a
		// plain 200 carrying the CSRF token.
		if (errors.isEmpty()) {
			serviceResponse.setStatus(new SuccessStatus(csrfTokenName, csrfTokenValue));
			return Response.ok(serviceResponse.toJsonString());
		}
		else {
			// With errors, at least one recorded import gives partial success; otherwise the
			// result is failure (500). For example, one failed and two imported templates give
			// partial success. Each error is then attached to the chosen status as information.
			ResponseStatus status = (this.importStatus != null && this.importStatus.imported != null)?new PartialSuccessStatus(csrfTokenName, csrfTokenValue, success):new FailedStatus(success);
			serviceResponse.setStatus(status);
			errors.forEach(error->status.addInformation(error));
			return Response.status(status.code).entity(serviceResponse.toJsonString());
		}
	}

	@Override
	public void addToJson(JsonObjectBuilder builder) {
		JsonArrayBuilder templateBuilder = Json.createArrayBuilder();
		(this.notImported == null?templates:notImported).forEach(template->templateBuilder.add(template.jsonForImportExport()));
		builder.add("version", version);	
		builder.add("templates", templateBuilder.build());
		// Each optional block is written only when it is set.
		if (exportStatus != null) {
			addProperty(builder, "exportStatus", exportStatus);
		}
		if (importStatus != null) {
			addProperty(builder, "importStatus", importStatus);
		}
		if (csrf != null) {
			addProperty(builder, "csrf", csrf);
		}
		if (importSettings != null) {
			addProperty(builder, "importSettings", importSettings);
		}
	}

	/**
	 * CSRF token name and value, both required non-null by builder.add.
	 */
	public static class Csrf implements JsonProvider {

		public String name;
		public String value;

		@Override
		public void addToJson(JsonObjectBuilder builder) {
			builder.add("name", name);
			builder.add("value", value);
		}
		
	}
}
