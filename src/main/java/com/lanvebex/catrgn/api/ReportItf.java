package com.lanvebex.catrgn.api;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;

import java.io.InputStream;
import java.util.List;

/**
 * 
 * This class is used to define what is a Report. It is used to make the basic
 * parameters of a report like its type, its template, its format. It is used to
 * generate its report too.
 */
@Deprecated
public interface ReportItf {

	/**
	 * Exception class used to manage exception while execute generate report rule
	 */

	public static class ReportException extends Exception {
		/**
		 * Changing this value makes serialized forms written before the change fail to deserialize
		 * with an InvalidClassException.
		 */
		private static final long serialVersionUID = -435141988771160573L;

		/**
		 * The wrapped cause's message becomes this exception's message, so callers that print only
		 * getMessage still see the original reason.
		 */
		public ReportException(Throwable e) {
			super(e);
		}

		public ReportException(String message) {
			super(message);
		}

		public ReportException(String m, Throwable cause) {
			super(m, cause);
		}
	}

	/**
	 * Base type of the input errors, so one catch of InputException covers both
	 * NoTemplateException and IncompatibleParametersException.
	 */
	public static class InputException extends Exception {
		/**
		 * Same serialVersionUID as ReportException and NoTemplateException; each value is checked
		 * per class, so sharing it causes no clash.
		 */
		private static final long serialVersionUID = -435141988771160573L;

	}

	/**
	 * Thrown by the template queries and setInput when they need a template that is not set.
	 */
	public static class NoTemplateException extends InputException {
		private static final long serialVersionUID = -435141988771160573L;

	}

	/**
	 * None of these input exceptions has a constructor taking a message, so they always carry a
	 * null message and no cause.
	 */
	public static class IncompatibleParametersException extends InputException {
		private static final long serialVersionUID = 4355201360339985855L;

	}

	/**
	 * What to do with the report data once generation ends; the shorter generate overloads pass
	 * Delete when none is given.
	 */
	public enum ActionOnCompletion {
		None, Delete, Archive
	}

	/**
	 * Returns the Report Data Id of the current report.
	 * 
	 * @return The id of the report data, if no report data has been created, a new report data is
	 *         created and its id is returned. Null if error.
	 * @throws ReportException
	 */
	String getReportDataId() throws ReportException;

	/**
	 * Returns the Target Document Id of the current report.
	 * 
	 * @return The id of the target Document if existing.
	 */
	String getTargetDocumentId();

	/**
	 * Returns the Status of the current report.
	 * 
	 * @return The enum constant holding the status and null if error occurres.
	 * @throws ReportException
	 */
	ReportManagementItf.ReportStatus getStatus() throws ReportException;

	/**
	 * Returns the Time left before the end of the current report generation.
	 * 
	 * @return -1 if no status, 100% if needed or the calculated value if an estimation of
	 *         elapsedtime has already been done.
	 * @throws ReportException
	 */
	long getRemainingTime() throws ReportException;

	/**
	 * Returns the Error Message of the current report.
	 * 
	 * @return The error message or null if none.
	 */
	String getErrorMessage();

	/**
	 * Sets the given Template to the ReportData with the given ID.
	 * 
	 * @param templateId
	 *            The ID of the Template to set to the ReportData.
	 * @return the current ReportItf
	 * @throws ReportException
	 */
	ReportItf setTemplateFromObject(String templateId) throws ReportException;

	/**
	 * Sets the given Format to the ReportData with the given name. If the name can't be find, the default
	 * will be the pdf one.
	 *
	 * @param formatName (format short name between 4 and 3 chars)
	 * @return the current ReportItf
	 * @throws ReportException
	 */
	ReportItf setOutputFormatFromName(String formatName) throws ReportException;

	/**
	 * Sets the given Format to the ReportData with the given ID. If the ID can't be find, the default
	 * will be the pdf one.
	 *
	 * @param formatId
	 * @return the current ReportItf
	 * @throws ReportException
	 */
	ReportItf setOutputFormatFromObject(String formatId) throws ReportException;

	/**
	 * Sets the given Format to the ReportData with the given Stream.
	 * 
	 * @param formatStream
	 * @return the current ReportItf
	 * @throws ReportException
	 */
	@Deprecated
	ReportItf setOutputFormatFromData(InputStream formatStream, String formatFileName) throws ReportException;

	/**
	 * Sets the given Format to the ReportData with the given byte[].
	 * 
	 * @param formatByteArray
	 * @return the current ReportItf
	 * @throws ReportException
	 */
	@Deprecated
	ReportItf setOutputFormatFromData(byte[] formatByteArray, String formatFileName) throws ReportException;

	/**
	 * Sets the given Target Document to the ReportData. If no target document, the report data need to be set on a
	 * business object
	 * 
	 * @param targetDocumentId
	 * @return the current ReportItf
	 */
	ReportItf setTargetDocument(String targetDocumentId);

	/**
	 * Sets the given Configuration filter Expression to the ReportData. If none, there is no configuration filtering.
	 * 
	 * @param configurationExpressionId
	 * @return the current ReportItf
	 */
	ReportItf setConfigurationFilter(String configurationExpressionId);

	/**
	 * Sets the given Filter View to the ReportData.
	 * 
	 * @param filterView
	 * @return the current ReportItf
	 */
	ReportItf setFilterView(ConfigurationContext.FilterView filterView);

	/**
	 * Sets the given Generated File name to the ReportData.
	 * 
	 * @param fileName
	 * @return the current ReportItf
	 */
	ReportItf setGeneratedFileName(String fileName);

	/**
	 * Returns the Generated File name of the current ReportData.
	 * 
	 * @return name to be used for the generated file
	 */
	String getGeneratedFileName();

	/**
	 * Returns the Generated File extension of the current ReportData.
	 * 
	 * @return extension to be used for the generated file
	 */
	String getGeneratedFileExtension();

	/**
	 * Return a template with the following parameter:
	 * <ul>
	 * <li>Name of template
	 * <li>Title of template
	 * <li>Revision of template
	 * </ul>
	 * 
	 * @return a template
	 * @throws NoTemplateException
	 */
	TemplateItf getTemplateInformation() throws NoTemplateException;

	/**
	 * Help to know the type of data that should be passed to the template
	 * 
	 * @return a list of parameter typed.
	 * @throws NoTemplateException
	 */
	List<TemplateParameterItf> getTemplateInputParameters() throws NoTemplateException;

	/**
	 * Clears all current inputs of the ReportData.
	 * 
	 * @return an ReportItf object
	 */
	ReportItf clearInputs();

	/**
	 * Sets the Fundamental info for Data of the current report.
	 * 
	 * @param index
	 *            the index of the current input
	 * @param dataRoles
	 *            The list of attributes to be passed to the template's index-th parameter as values (Strings only), can be a role or an attribute or a result
	 * @return the current ReportItf so that one can set its inputs in a fluent API
	 */
	ReportItf setInput(int index, List<String> dataRoles) throws NoTemplateException;

	/**
	 * Creates an enovia reference with the given data roles :
	 * 
	 * @param referenceType
	 *            the type of relationship of the reference
	 * @param selectRef
	 *            the role of the Select object
	 * @param selectTarget
	 *            the role of the Select object
	 * @return
	 *          the id of the created reference
	 * @throws ReportException
	 */
	String createReference(String referenceType, String selectRef, String selectTarget) throws InputException, ReportException;

	/**
	 * Update the given relation ship id  with the given data roles :
	 * 
	 * @param referenceId
	 *            the id of the reference to update
	 * @param attributeName
	 *            the name of the attribute of the reference
	 * @param attributeValue
	 *            the value to set to the attribute
	 * @param attributePath
	 *            the path of the attribute
	 * @throws ReportException
	 */
	void updateReference(String referenceId, String attributeName, String attributeValue, String attributePath) throws ReportException;

	/**
	 * Checks the report's Report Data.
	 * 
	 * @throws ReportException
	 */
	ReportItf check() throws ReportException;

	/**
	 * Generates the report's Report Data.
	 * 
	 * @throws ReportException
	 */
	default void generate(String fileId) throws ReportException {
		// Defaults: isPDFReport null, and the report data is deleted on completion.
		this.generate(fileId, null, ActionOnCompletion.Delete);
	}

	/**
	 * Generates the report's Report Data.
	 * 
	 * @throws ReportException
	 */
	default void generate(String fileId, ActionOnCompletion action) throws ReportException {
		// isPDFReport is left null, which is different from passing false.
		this.generate(fileId, null, action);
	}

	/**
	 * Generates the report's Report Data.
	 * 
	 * @throws ReportException
	 */
	default void generate(String fileId, Boolean isPDFReport) throws ReportException {
		// The completion action defaults to Delete, as in the single-argument overload.
		this.generate(fileId, isPDFReport, ActionOnCompletion.Delete);
	}

	/**
	 * Generates the report's Report Data.
	 * 
	 * @param isPDFReport
	 *            is it only a PDF report?
	 * @throws ReportException
	 */
	default void generate(String fileId, Boolean isPDFReport, ActionOnCompletion action) throws ReportException {
		// Every default overload ends here with useCache and force false, so only the
		// five-argument method needs an implementation.
		this.generate(fileId, isPDFReport, action, false, false);
	}

	/**
	 * Generates the report's Report Data.
	 * 
	 * @param isPDFReport
	 *            is it only a PDF report?
	 * @param action
	 * @param useCache
	 *            freeze the server queue to avoid conincidents
	 * @param force
	 *            force the indesign lock
	 * @throws ReportException
	 */
	void generate(String fileId, Boolean isPDFReport, ActionOnCompletion action, Boolean useCache, Boolean force) throws ReportException;

	/**
	 * Preview the report's Report Data.By deafault delete the non modified report, that means create a report with
	 * infos, delete it after preview
	 * 
	 * @return The ID of the generated file.
	 * @throws ReportException
	 */
	String preview(String folderPathId) throws ReportException;

	/**
	 * Deletes the current Report Data.
	 * 
	 * @throws ReportException
	 */
	void deleteReportDataObject() throws ReportException;

	/**
	 * Aborts the generation of the current Report Data, if currently running.
	 * 
	 * @throws ReportException
	 */
	void abortGeneration() throws ReportException;

	/**
	 * Checks if the Report Data of the given ID matches the current report.
	 * 
	 * @return The Report status (and errors)
	 */
	ReportUpToDateStatus getUpToDateStatus();

}
