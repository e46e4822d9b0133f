package com.lanvebex.catrgn.services.util.misc;

import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;

import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Upgrade ReportDataObject by moving JSON child objects of the generation data
 * into dedicated attributes of the business object, when the type provides them
 */
public class ReportDataObjectUpgrade24xFD01 {

	/** Attribute name mapped to the generation data key it stores */
	public static final Map<String, String> DATA_OBJECT_KEY_MAP = createDataObjectKeyMap();
	/**
	 * Read by no shown code; activation comes from the isActivated flag.
	 */
	private static String ACTIVATION_EXPRESSION = "RGNReportDataMigration24xFD01"; //$NON-NLS-1$
	private final String reportDataId;
	private final Map<String, Object> attributes;
	private final JsonObject originalDataObject;
	private JsonObject dataObject;
	private Set<String> newAttributeAvailable = Collections.emptySet();

	public ReportDataObjectUpgrade24xFD01(Context context, String reportDataId, Map<String, Object> attributes) throws ReportServiceException {
		super();
		try {
			this.reportDataId = reportDataId;
			this.attributes = attributes;

			StringList values = new StringList();
			values.add("attribute[RGNGenerationData]"); //$NON-NLS-1$
			for (Iterator<String> iterator = DATA_OBJECT_KEY_MAP.keySet().iterator(); iterator.hasNext();) {
				String attribute = iterator.next();
				values.add("type.attribute[" + attribute + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			BusinessObjectWithSelect select = new BusinessObject(reportDataId).select(context, values);
			// Both fields point to the same instance so addGenerationDataIfImpacted can detect a
			// change by reference.
			this.dataObject = this.originalDataObject = JsonUtil.getObject(select.getSelectData("attribute[RGNGenerationData]"));

			// Keeps only mapped attributes that the object's type declares, so migration never
			// writes attributes the type lacks.
			this.newAttributeAvailable = DATA_OBJECT_KEY_MAP.keySet().stream()
					.filter(x -> select.getSelectDataVariant("type.attribute[" + x + "]").getBoolean()).collect(Collectors.toSet());

			// When deactivated, no attribute is migrated and the generation data keeps its child
			// objects.
			if (!isActivated(context) && !this.newAttributeAvailable.isEmpty()) {
				Logger.warn("Disable ReportDataObject upgrade with new attributes {}", this.newAttributeAvailable);
				this.newAttributeAvailable = Collections.emptySet();
			}

		} catch (MatrixException e) {
			throw new ReportServiceException("Failed to start report data upgrade " + reportDataId, e);
		}

	}

	/** Deactivated when the environment variable RGN_24xFD01_Old_RGNReportData is "1" */
	/* package */ static boolean isActivated = !"1".equals(System.getenv("RGN_24xFD01_Old_RGNReportData"));


	/**
	 * Activate/Deactivate upgrade of migration of connected data to JSON object
	 * 
	 * @param context
	 * @return whether the upgrade is activated
	 * @throws MatrixException
	 */
	public static boolean isActivated(Context context) throws MatrixException {
		// The context is unused; the result is fixed at class load from the environment variable.
		return isActivated;
	}

	/**
	 * @return the JSON object containing the report data
	 */
	public JsonObject getDataObject() {
		return dataObject;
	}

	/**
	 * @return the new attributes available
	 */
	public Set<String> getNewAttributesAvailable() {
		return Collections.unmodifiableSet(this.newAttributeAvailable);
	}

	/**
	 * migrate all new attributes available
	 * 
	 * @return this
	 * @throws ReportServiceException
	 */
	public ReportDataObjectUpgrade24xFD01 migrateToAllNewAttributesAvailable() throws ReportServiceException {
		for (Iterator<String> iterator = newAttributeAvailable.iterator(); iterator.hasNext();) {
			String attributeName = iterator.next();
			migrateJsonObjectAttribute(DATA_OBJECT_KEY_MAP.get(attributeName), attributeName);
		}
		return this;
	}

	public ReportDataObjectUpgrade24xFD01 addGenerationDataIfImpacted() {
		// Reference comparison is intended: migrateJsonObjectAttribute replaces dataObject with a
		// new instance only when it removes a key.
		if (this.dataObject != this.originalDataObject) { // NOSONAR
			this.attributes.put("RGNGenerationData", this.dataObject.toString());
		}
		return this;
	}

	/**
	 * Save new data if needed
	 * 
	 * @param context
	 * @throws ReportServiceException
	 */
	public void saveIfNeeded(Context context) throws ReportServiceException {
		try {
			// An empty map means nothing changed, so no database write happens.
			if (!attributes.isEmpty()) {
				new BusinessObject(this.reportDataId).setAttributeValues(context, AttributeList.create(this.attributes));
			}
		} catch (MatrixException e) {
			throw new ReportServiceException("Failed to migrate report data", e);
		}
	}

	/**
	 * oldKey is a generation data key and newKey the attribute name. Only a JSON object value
	 * moves; a missing key or another value type is left in place and nothing is written.
	 */
	public ReportDataObjectUpgrade24xFD01 migrateJsonObjectAttribute(String oldKey, String newKey) throws ReportServiceException {
		try {
			JsonValue object = dataObject.get(oldKey);
			if (object instanceof JsonObject) {
				this.dataObject = JsonUtil.copyWithout(this.dataObject, Collections.singleton(oldKey));
				// The attribute stores the child object gzip-compressed and Base64-encoded rather
				// than as plain JSON.
				attributes.put(newKey, ReportDataServices.toGzipBase64((JsonObject) object));
			}
		} catch (IOException e) {
			throw new ReportServiceException("Failed to process the report data " + this.reportDataId, e);
		}
		return this;
	}

	/* package */ static Map<String, String> createDataObjectKeyMap() {
		// Keys are attribute names and values the generation data keys; both are used by the
		// select and migration loops.
		Map<String, String> map = new HashMap<>();
		map.put("RGNPostEditionTexts", "editableTexts.xml");
		map.put("RGNGenerationTimestamp", "reportTimestamp");
		return map;
	}

}
