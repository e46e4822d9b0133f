package com.lanvebex.catrgn.services.util.misc;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext.FilterView;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.ConnectParameters;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.util.MatrixException;
import matrix.util.UUID;

/**
 * JSON object containing data related to report
 */
public class ReportDataObject {
	public static final String REPORT_REFERENCE_ID = "reportId"; //$NON-NLS-1$
	public static final String TEMPLATE_ID = "templateId"; //$NON-NLS-1$
	public static final String OUTPUT_FORMAT_ID = "outputFormatId"; //$NON-NLS-1$
	public static final String GENERATED_FILE_NAME = "generatedFileName"; //$NON-NLS-1$
	public static final String GENERATED_FILE_EXTENSION = "generatedFileExtension"; //$NON-NLS-1$
	public static final String OUTPUT_FORMAT_PATH = "outputFormatPath"; //$NON-NLS-1$
	public static final String INPUT_VALUES = "inputValues"; //$NON-NLS-1$
	public static final String TARGET_DOCUMENT_ID = "targetDocumentId"; //$NON-NLS-1$
	public static final String CONFIGURATION_FILTER_ID = "configurationFilterId"; //$NON-NLS-1$
	public static final String FILTER_VIEW = "filterView"; //$NON-NLS-1$

	private JsonObject dataObjectInDb = null;
	private String reportDataId;

	private boolean generationWithChanges = false;
	private String referenceId = null;
	private String templateId = null;
	private String outputFormatId = null;
	private String generatedFileName = null;
	private String generatedFileExtension = null;
	private JsonObject inputValues = JsonUtil.EMPTY_JSON;

	/** Optional smart configuration filter which was used to compute the data */
	private String configurationFilterId = null;

	/** field to know in which view we applied the configurationFilter */
	private FilterView filterView = null;

	private String targetDocumentId = null;

	/**
	 * If {@code null} the rendering engine will use the path declared
	 * from the template
	 */

	private String outputFormatPath = null;

	ReportDataObject(Context context, String reportDataObjectId) {
		if (reportDataObjectId == null)
			throw new IllegalArgumentException("Report data object ID not specified");

		this.reportDataId = reportDataObjectId;

		try {
			// The upgrade helper only reads here; it gets a throwaway attribute map and nothing is
			// saved. Its data object has already had migrated keys removed when their dedicated
			// attributes exist.
			this.dataObjectInDb = new ReportDataObjectUpgrade24xFD01(context, reportDataObjectId, new HashMap<>()).getDataObject();
		} catch (ReportServiceException e) {
			Logger.warn("Failed to load report data object {}", reportDataObjectId, e);
		}
		// A load failure leaves dataObjectInDb null, so every field keeps its default and only a
		// warning is logged; the object is still usable but unsaved keys such as editableTexts.xml
		// are lost on serialization.
		if (dataObjectInDb != null && !dataObjectInDb.isEmpty()) {
			traceMissingKeys(reportDataObjectId, dataObjectInDb, Arrays.asList(TEMPLATE_ID, OUTPUT_FORMAT_ID)); // We expect these 2 keys to be available always

			// Read values from database and re-check value types
			referenceId = dataObjectInDb.getString(REPORT_REFERENCE_ID, null);
			templateId = dataObjectInDb.getString(TEMPLATE_ID, null);
			outputFormatId = dataObjectInDb.getString(OUTPUT_FORMAT_ID, null);
			generatedFileName = dataObjectInDb.getString(GENERATED_FILE_NAME, null);
			generatedFileExtension = dataObjectInDb.getString(GENERATED_FILE_EXTENSION, null);
			inputValues = Optional.ofNullable(dataObjectInDb.getJsonObject(INPUT_VALUES)).orElse(JsonUtil.EMPTY_JSON);
			configurationFilterId = dataObjectInDb.getString(CONFIGURATION_FILTER_ID, null);
			// The stored name goes through ConfigurationContext.getFilterView; absence of the key
			// gives a null view.
			filterView = Optional.ofNullable(dataObjectInDb.getString(FILTER_VIEW, null)).map(ConfigurationContext::getFilterView).orElse(null);
			targetDocumentId = dataObjectInDb.getString(TARGET_DOCUMENT_ID, null);
			outputFormatPath = dataObjectInDb.getString(OUTPUT_FORMAT_PATH, null);

			// Key name is not one of the public constants; toJsonObject writes it only when true,
			// so absence means false.
			generationWithChanges = dataObjectInDb.getBoolean("RGNGenerationWithChanges", false);
		} else {
			// Only a warning is issued; this should not happen
			Logger.warn("ReportDataObject {} is empty at creation", reportDataObjectId, Logger.stackTrace());
		}

	}

	/**
	 * Trace key that are expected but not found
	 * 
	 * @param reportDataObjectId
	 * @param dataObjectLoaded
	 * 
	 * @param expectedKeys       expected keys
	 */
	public static void traceMissingKeys(String reportDataObjectId, JsonObject dataObjectLoaded, Collection<String> expectedKeys) {
		// Copies the input so the caller's collection is never modified by removeAll.
		Collection<String> actualExpectedKeys = new LinkedHashSet<>(expectedKeys);
		Collection<String> missingKeys = actualExpectedKeys;
		missingKeys.removeAll(dataObjectLoaded.keySet());
		missingKeys.removeAll(dataObjectLoaded.keySet());
		if (!missingKeys.isEmpty()) {
			Logger.warn("Report data object {} contains {} but it misses important keys such as {}", reportDataObjectId, dataObjectLoaded.keySet(),
					missingKeys, Logger.stackTrace());
		}
	}

	/**
	 * Create report data object from scratch
	 */
	public ReportDataObject() {
		// All fields keep their defaults; reportDataId stays null until createInDb.
		super();
	}

	/** Create a copy */
	private ReportDataObject(String reportDataId, String referenceId, String templateId, String outputFormatId, String generatedFileName,
			String generatedFileExtension, JsonObject inputValues, String configurationFilterId, FilterView filterView, String targetDocumentId,
			String outputFormatPath, boolean generationWithChanges, JsonObject dataObjectInDb) {
		super();
		this.reportDataId = reportDataId;
		this.referenceId = referenceId;
		this.templateId = templateId;
		this.outputFormatId = outputFormatId;
		this.generatedFileName = generatedFileName;
		this.generatedFileExtension = generatedFileExtension;
		this.inputValues = inputValues;
		this.configurationFilterId = configurationFilterId;
		this.filterView = filterView;
		this.targetDocumentId = targetDocumentId;
		this.outputFormatPath = outputFormatPath;
		this.generationWithChanges = generationWithChanges;
		this.dataObjectInDb = dataObjectInDb;

	}

	/** @return a copy */
	public ReportDataObject copy() {
		// Shallow copy: JSON values and the cached database object are shared, which is fine
		// because JsonObject is immutable.
		return new ReportDataObject(reportDataId, referenceId, templateId, outputFormatId, generatedFileName, generatedFileExtension, inputValues,
				configurationFilterId, filterView, targetDocumentId, outputFormatPath, generationWithChanges, dataObjectInDb);
	}

	/**
	 * Returns keys whose values differ between the two objects, both serialized with allowMissing
	 * so nulls never throw. A key only in this object keeps this object's value, a key only in
	 * other maps to null, and a key whose values are equal is removed. Example: this {a:1,b:2},
	 * other {b:2,c:3} gives {a:1, c:null}.
	 */
	public Map<String, JsonValue> getDifferencesFrom(ReportDataObject other) {
		JsonObject thisJson = toJsonObject(true);
		// Starts from this object's entries so that insertion order follows this object's JSON
		// first, then keys found only in other.
		Map<String, JsonValue> differences = new LinkedHashMap<>(thisJson);
		for (Map.Entry<String, JsonValue> entry : other.toJsonObject(true).entrySet()) {
			if (!differences.containsKey(entry.getKey())) {
				differences.put(entry.getKey(), null);
			} else {
				// The two-argument remove deletes the key only when the value is equal, so keys
				// present in both with different values keep this object's value.
				differences.remove(entry.getKey(), entry.getValue());
			}
		}
		return differences;
	}

	/**
	 * Save data object into database
	 * 
	 * @param context
	 * @throws ReportServiceException
	 */
	public void saveToDb(Context context) throws ReportServiceException {
		try {
			Map<String, Object> attributes = new HashMap<>();
			// Passes the same map that is later written, so attributes filled by the migration
			// (compressed child objects) are saved together with RGNGenerationData in one
			// setAttributeValues call.
			ReportDataObjectUpgrade24xFD01 upgrade = new ReportDataObjectUpgrade24xFD01(context, reportDataId, attributes);
			upgrade.migrateToAllNewAttributesAvailable();
			// Refreshing dataObjectInDb before toJson matters: toJsonObject copies
			// editableTexts.xml and reportTimestamp from it, and after migration those keys are
			// absent, so they are not written back into the generation data.
			dataObjectInDb = upgrade.getDataObject();
			// Save Report Data
			String generationData = toJson();
			attributes.put("RGNGenerationData", generationData);

			Logger.trace("Save ReportDataObject {} attributes modified {} generation data {}", reportDataId, attributes.keySet(), generationData,
					Logger.stackTrace());
			new BusinessObject(reportDataId).setAttributeValues(context, AttributeList.create(attributes));
		} catch (MatrixException | ReportServiceException e) {
			Logger.error("Failed to save report data {}", reportDataId, e);
			throw new ReportServiceException("Failed to save report data " + reportDataId, e);
		}
	}

	/**
	 * Create report data object into database
	 * 
	 * @param context
	 * @param reportId
	 * @return the id of the newly created object
	 * @throws ReportServiceException
	 */
	public String createInDb(Context context, String reportId) throws ReportServiceException {
		// A non-null id means this instance was loaded or already created; creating twice is
		// refused.
		if (reportDataId != null)
			throw new ReportServiceException("Report Data Object seems to be already created " + reportDataId + " - report " + reportId);

		try {
			// Verify that reportId is not connected to another ReportDataObject
			if (reportId != null) {
				// The select returns the generation data of a connected report data object; any
				// non-empty value means the report already has one.
				String otherReportDataId = new BusinessObject(reportId).select(context,
						"from[RGNReportDataRelation].to.attribute[RGNGenerationData]"); //$NON-NLS-1$
				if (otherReportDataId != null && !otherReportDataId.isEmpty())
					throw new ReportServiceException(
							"Report Data Object " + otherReportDataId + " seems to be already connected to report " + reportId);
			}

			// Create ReportDataObject
			boolean transactionActive = context.isTransactionActive();
			if (!transactionActive) {
				context.start(true); // Open transaction just for creation
			}
			try {
				JsonObject generationDataJson = this.toJsonObject();
				Map<String, String> createAttributesReportData = new HashMap<>();
				createAttributesReportData.put("RGNGenerationData", generationDataJson.toString());
				BusinessObject reportData = BusinessObject
						.make(context,
								CreateParameters.getParams().setType("RGNReportData")
										.setName(reportId == null ? UUID.getNewUUIDHEXString() : reportId).setPolicy("Report Document")
										.setAttributeList(AttributeList.create(createAttributesReportData)));
				reportData.promote(context); // Put in a stable state ready to be connected to something else if needed

				// Connect container to report
				if (reportId != null) {
					ConnectParameters.getParams().setRelType("RGNReportDataRelation").setSource(reportId).setTarget(reportData).exec(context);
				}
				if (!transactionActive) {
					context.commit();
				}
				// State is updated only after success, so a failed creation leaves reportDataId
				// null and allows a retry.
				this.dataObjectInDb = generationDataJson;
				reportDataId = reportData.getPhysicalId(context);
				return reportDataId;

			} catch (MatrixException e) {
				Logger.error("Report Data Object creation failed: " + e.toString(), e);
				throw new ReportServiceException(e);
			} finally {
				// Any exit before commit, including a thrown ReportServiceException, aborts the
				// transaction this method opened.
				if (!transactionActive) {
					// Roll back the transaction opened just for creation if it was not committed
					if (context.isTransactionActive()) {
						context.abort();
					}
				}
			}
		} catch (MatrixException e) {
			throw new ReportServiceException(e);
		}

	}

	public String getId() {
		return reportDataId;
	}

	public void setGenerationWithChanges(boolean generationWithChanges) {
		this.generationWithChanges = generationWithChanges;
	}

	public Boolean getGenerationWithChanges() {
		return generationWithChanges;
	}

	public void setReferenceId(String reportId) {
		this.referenceId = reportId;
	}

	/**
	 * @return the ID of the reference of the report
	 */
	public String getReferenceId() {
		return referenceId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	/** @return the ID of the template */
	public String getTemplateId() {
		return templateId;
	}

	public void setOutputFormatId(String outputFormatId) {
		this.outputFormatId = outputFormatId;
	}

	/** @return the ID of the output format, if any */
	public String getOutputFormatId() {
		return outputFormatId;
	}

	/**
	 * If {@code null} the rendering engine will use the path declared
	 * from the template
	 */
	public void setOutputFormatPath(String outputFormatPath) {
		this.outputFormatPath = outputFormatPath;
	}

	/**
	 * If {@code null} the rendering engine will use the path declared
	 * from the template
	 */
	public String getOutputFormatPath() {
		return outputFormatPath;
	}

	public void setGeneratedFileName(String generatedFileName) {
		this.generatedFileName = generatedFileName;
	}

	public String getGeneratedFileName() {
		return generatedFileName;
	}

	public void setGeneratedFileExtension(String generatedFileExtension) {
		this.generatedFileExtension = generatedFileExtension;
	}

	public String getGeneratedFileExtension() {
		return generatedFileExtension;
	}

	/**
	 * @param inputValues map of entry index to the corresponding list of values
	 */
	public void setInputValues(Map<Integer, List<String>> inputValues) {
		this.inputValues = JsonUtil.getObject(inputValues);
	}

	/** @return JSON object containing input values */
	public JsonObject getInputValues() {
		return inputValues;
	}

	public void setConfigurationFilterId(String configurationFilterId) {
		this.configurationFilterId = configurationFilterId;
	}

	/** @return the optional smart configuration filter ID which was used to compute the data */
	public String getConfigurationFilterId() {
		return configurationFilterId;
	}

	public FilterView getFilterView() {
		return filterView;
	}

	public void setfilterView(FilterView filterView) {
		this.filterView = filterView;
	}

	public void setTargetDocumentId(String targetDocumentId) {
		this.targetDocumentId = targetDocumentId;
	}

	public String getTargetDocumentId() {
		return targetDocumentId;
	}

	/** @param allowMissing if {@code true}, do not check for missing data */
	public JsonObject toJsonObject(boolean allowMissing) {
		JsonObjectBuilder builder = Json.createObjectBuilder();
		// Written only when true so objects without changes keep the key absent, matching the
		// false default on load.
		if (generationWithChanges == true) {
			builder.add("RGNGenerationWithChanges", generationWithChanges);
		}
		addString(builder, REPORT_REFERENCE_ID, false, referenceId);
		// Only templateId can throw; the other keys are merely traced as missing when allowMissing
		// is false.
		addString(builder, TEMPLATE_ID, !allowMissing, templateId);
		addString(builder, OUTPUT_FORMAT_ID, false, outputFormatId);
		addString(builder, OUTPUT_FORMAT_PATH, false, outputFormatPath);
		addString(builder, GENERATED_FILE_NAME, false, generatedFileName);
		addString(builder, GENERATED_FILE_EXTENSION, false, generatedFileExtension);
		if (!inputValues.isEmpty())
			builder.add(INPUT_VALUES, inputValues);
		// filterView is written only alongside a configuration filter id; a view without a filter
		// is dropped.
		if (configurationFilterId != null) {
			builder.add(CONFIGURATION_FILTER_ID, configurationFilterId);
			if (filterView != null) {
				builder.add(FILTER_VIEW, filterView.name());
			}
		}
		addString(builder, TARGET_DOCUMENT_ID, false, targetDocumentId);
		// These two child objects are not held in fields; they are carried over unchanged from the
		// last loaded or saved JSON.
		JsonObject textsXML = dataObjectInDb == null ? null : dataObjectInDb.getJsonObject("editableTexts.xml");
		if (textsXML != null) {
			builder.add("editableTexts.xml", textsXML);
		}
		JsonObject timeStamp = dataObjectInDb == null ? null : dataObjectInDb.getJsonObject("reportTimestamp");
		if (timeStamp != null) {
			builder.add("reportTimestamp", timeStamp);
		}

		JsonObject resultJson = builder.build();
		if (!allowMissing) {
			// We expect these 4 keys to be available always otherwise the JSON is broken
			traceMissingKeys(reportDataId, resultJson, Arrays.asList(TEMPLATE_ID, OUTPUT_FORMAT_ID, GENERATED_FILE_NAME, GENERATED_FILE_EXTENSION));
		}
		return resultJson;
	}

	/**
	 * Convert to JSON object
	 * 
	 * @throws JsonException in case of missing required values
	 */
	public JsonObject toJsonObject() {
		return toJsonObject(false);
	}

	private void addString(JsonObjectBuilder builder, String key, boolean required, String value) {
		if (value != null) {
			builder.add(key, value);
		} else if (required) {
			throw new JsonException("Report data object " + reportDataId + " has no " + key);
		}
	}

	/** @return a JSON string representation of this report data */
	public String toJson() {
		return toJsonObject().toString();
	}

	@Override
	public String toString() {
		return toJson();
	}
}
