package com.lanvebex.catrgn.reportNav.services.interfaces;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.exceptions.ReportServiceException;

import jakarta.json.JsonObject;

import java.util.List;

@Deprecated
public interface GenerationDataInformation {

	/**Characters excluded from file names
	 * */
	String FILE_NAME_EXCLUDED_CHARS = "[\\\\\\s\\/\\\"\\#\\$\\@\\%\\*\\,\\?\\<\\>\\[\\]\\|\\:\\'\\&\\;\\(\\)\\=\\+\\u00B0\\^\\`\\{\\~\\}\\u00A4\\u00B5\\!\\u00A7]";

	/**
	 * Returns the CATReport object ID (RefDoc or AuthoringDoc)
	 * @return CATReport object ID (RefDoc or AuthoringDoc)
	 */
	String getReportDataId();

	/**
	 * Distinct from getReportDataId, which names the RefDoc or AuthoringDoc object.
	 */
	String getId();

	/**
	 * Returns the CATReport name (generation "part number")
	 * @return CATReport name (generation "part number")
	 */
	String getName();

	String getTitle();

	String getDescription();

	/**
	 * Returns the CATReport object type (RefDoc or AuthoringDoc)
	 * @return CATReport object type (RefDoc or AuthoringDoc)
	 */
	String getType();

	String getRevision();

	String getOwner();

	String getGeneratedDocumentId();

	/**
	 * May fail when the backend cannot store the new id.
	 */
	void setGeneratedDocumentId(String generationId) throws ReportServiceException;

	String getFileName();

	String getFileExtension();

	String getCreated();

	String getModelId();

	String getModelName();

	String getModelTitle();

	String getModelRevision();

	boolean needPostEdition();

	CATRgnIReportTemplate getTemplate();

	/**
	 * Valid parameter indexes run from 0 up to this count minus one.
	 */
	int getNumberOfParameters();

	String getTemplateId();

	String getConfigurationId();

	/**
	 * View used when building the configuration spec for this report.
	 */
	ConfigurationContext.FilterView getFilterView();

	/**
	 * Returns the value of the Report parameter with index parameterIndex
	 */
	List<String> getParameterValues(int parameterIndex);

	/**
	 * Returns the fully qualified type of the Report parameter with index parameterIndex
	 */
	String getParameterType(int parameterIndex);

	/**
	 * Returns true if the Report parameter with index parameterIndex represents a PLM object, false if it represents scalar data
	 */
	boolean isPLMObject(int parameterIndex);

	/**
	 * Returns ConfigurationFilterInformation object if the filter is set, null otherwise
	 */
	ConfigurationFilterInformation getFilterInformation();

	/**
	 * Returns a JsonObject containing deserialized ReportGenerationData attribute value as it was parsed by the generation engine
	 * @return a JsonObject containing deserialized ReportGenerationData attribute value
	 * if ReportGenerationData is empty, null or not in a JSON format, empty JsonObject is returned
	 */
	@Deprecated
	JsonObject getReportGenerationDataObject();
}
