package com.lanvebex.catrgn.reportNav.services.interfaces;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.connector.interfaces.InputData;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

/**
 * <p>
 * Main service used to expose 5DRgnReportNav interaction with 6DCATReports.
 * Main entry point for modifying Report characteristics (template, generation data) but not its inputs.
 * </p>
 */
@Deprecated
public interface ReportAPI {

   /**
    * Exception linked to Report API main interaction with Backend
    */
   class ReportAPIException extends Exception {
      /**
       * Checked exception for backend interaction failures of the report API.
       */
      private static final long serialVersionUID = -3302083060233507413L;

      public ReportAPIException(Throwable cause) {
         // The message is taken from the cause so a cause without a message still yields readable
         // text.
         this(getCauseMessage(cause), cause);
      }

      public ReportAPIException(String message, Throwable cause) {
         super(message, cause);
      }

      public ReportAPIException(String message) {
         super(message);
      }

      private static String getCauseMessage(Throwable cause) {
         final String message = cause.getMessage();
         // Falls back to toString, which includes the exception class name, when the cause message
         // is null or empty.
         return message == null || message.isEmpty() ? cause.toString() : message;
      }
   }

   /* ========== Reports ========== */

   /**
    * Creates new non revisionable Report in 6DCAT Reports and in 3DEXP using specified parameters
    * inputIds Should be in the following format "type/instance(;revision),type1/instance1,type1/instance2,..."
    * For one type specify only one revision
    * For other types it is not mandatory
    * If revision is not defined then it is first one
    *
    * @deprecated Use
    *             {@link #createNewReport(String, String, String, String, String,
    *             String[], String)} with null
    *             parentId, empty type and empty revision instead
    */
   @Deprecated
   default CATRgnIReport createNewReport(final String name, final String title, final String[] inputIds, final String templateId) throws ReportAPIException {
      // Null parent with empty type and revision selects the non-revisionable path.
      return createNewReport(null, "", "", name, title, inputIds, templateId);
   }

   /**
    * Returns the Report matching the specified parameters, or creates a new non revisionable one
    * in 6DCAT Reports and in 3DEXP if none is found
    *
    * @deprecated Use
    *             {@link #createNewReport(String, String, String, String, String,
    *             String[], String)} with null
    *             parentId, empty type and empty revision instead
    */
   @Deprecated
   default CATRgnIReport getOrCreateNewReport(final String name, final String title, final String[] inputIds, final String templateId) throws ReportAPIException {
      // The lookup runs first; a report is created only when none matches, and the check and the
      // creation are two separate calls.
      CATRgnIReport report = getReportForIds(name, title, inputIds, templateId);
      if (report == null) {
         // Creates with the same arguments used for the lookup, so a later call with them finds
         // this report.
         report = createNewReport(null, "", "", name, title, inputIds, templateId);
      }
      return report;
   }

   /**
    * Creates new Report in 6DCAT CATReports and in 3DEXP using specified parameters
    *
    * @param parentObjectId
    *           The Parent object of the new report (3DX ID)
    * @param type
    *           The Type of the new report (6DRLT)
    * @param revision
    *           The Revision of the new report (6DRLT)
    * @param name
    *           The Name (ID) of the new report (6DRLT)
    * @param title
    *           The Title of the new report (6DRLT)
    * @param inputIds
    *           The inputs linked to the report (3DX IDs)
    *           Should be in the following format "type/instance(;revision),type1/instance1,type1/instance2,..."
    * @param templateId
    *           The Template to be linked to the report (6DRLT)
    * @return the newly created report
    */
   CATRgnIReport createNewReport(String parentObjectId,
                                 String type,
                                 String revision,
                                 String name,
                                 String title,
                                 String[] inputIds,
                                 String templateId) throws ReportAPIException;

   /**
    * Uses a null configuration id, which carries on to the official filter view.
    */
   default CATRgnIReport createNewReport(String parentObjectId,
                                         String type,
                                         String revision,
                                         String name,
                                         String title,
                                         List<InputData> inputs,
                                         String modelId) throws ReportAPIException {
      // Passing null means no configuration spec is requested.
      return createNewReport(parentObjectId, type, revision, name, title, inputs, modelId, null);
   }

   /**
    * Creates new Report in 6DCAT CATReports and in 3DEXP using specified parameters
    *
    * @param parentObjectId
    *           The Parent object of the new report (3DX ID)
    * @param type
    *           The Type of the new report (6DRLT)
    * @param revision
    *           The Revision of the new report (6DRLT)
    * @param name
    *           The Name (ID) of the new report (6DRLT)
    * @param title
    *           The Title of the new report (6DRLT)
    * @param inputs
    *           The inputs linked to the report
    * @param configurationId
    *           The Config Spec to be used for the report (IF available)
    * @param modelId
    *           The Template to be linked to the report (IF available)
    * @return the newly created report
    */
   default CATRgnIReport createNewReport(String parentObjectId,
                                         String type,
                                         String revision,
                                         String name,
                                         String title,
                                         List<InputData> inputs,
                                         String modelId,
                                         String configurationId) throws ReportAPIException {
      // Defaults to the official view; call the full overload to pick another view.
      return createNewReport(parentObjectId, type, revision, name, title, inputs, modelId, configurationId, ConfigurationContext.FilterView.official);
   }

   /**
    * Creates new Report in 6DCAT CATReports and in 3DEXP using specified parameters
    *
    * @param parentObjectId
    *           The Parent object of the new report (3DX ID)
    * @param type
    *           The Type of the new report (6DRLT)
    * @param revision
    *           The Revision of the new report (6DRLT)
    * @param name
    *           The Name (ID) of the new report (6DRLT)
    * @param title
    *           The Title of the new report (6DRLT)
    * @param inputs
    *           The inputs linked to the report
    * @param configurationId
    *           The Config Spec to be used for the report (IF available)
    * @param modelId
    *           The Template to be linked to the report (IF available)
    * @param reportView
    *           The view that will be used to create the config spec
    * @return the newly created report
    */
   CATRgnIReport createNewReport(String parentObjectId,
                                 String type,
                                 String revision,
                                 String name,
                                 String title,
                                 List<InputData> inputs,
                                 String modelId,
                                 String configurationId,
                                 ConfigurationContext.FilterView reportView) throws ReportAPIException;

   /* ========== Output Formats ========== */

   /**
    * Create new 3DEXP only Output Format file
    */
   String createOutputFormat(String name, String title, String description, String pathToFile, String copyTemplateName) throws ReportAPIException;

   /**
    * Create new 3DEXP only Template file
    */
   String createNewTemplate(String name, String title, String description, String parentObjectId, String templateFileName, String templateFileContent) throws ReportAPIException;

   /* ========== 6DRLT Report ========== */

   /**
    * Returns CATRgnIReport built from report whose RefDoc or AuthoringDoc id is
    * provided
    *
    * @return CATRgnIReport built from report whose RefDoc or AuthoringDoc id is
    *         provided
    */
   CATRgnIReport getReport(String reportId) throws ReportAPIException;

   /**
    * Returns a report corresponding to the provided Inputs and Template
    */
   CATRgnIReport getReportForIds(String name, String title, String[] inputIds, String templateId) throws ReportAPIException;

   /**
    * Returns a list of Template Ids (6DRLT) corresponding to
    * the provided Inputs (3DX IDs)
    */
   List<String> getTemplatesForInputs(String[] inputIds) throws ReportAPIException;

   /**
    * Kept for compatibility; getLibraryOutputFormats is the non-deprecated listing.
    */
   @Deprecated
   List<String> getAvailableOutputFormats() throws ReportAPIException;
   
   /**
    * Returns a list of Config Spec Ids (IF) corresponding to
    * the provided Inputs (3DX IDs)
    */
   List<String> getConfigurationsOfInputs(String[] inputIds) throws ReportAPIException;

   /**
    * Lists the output formats held in the library.
    */
   List<String> getLibraryOutputFormats() throws ReportAPIException;

   /**
    * Returns the GenerationStatus of the provided report
    */
   CATRgnIReport.GenerationStatus getGenerationStatus(CATRgnIReport report);

   /**
    * Returns a structured representation of a 6DCATReports template corresponding to the specified ID
    */
   CATRgnIReportTemplate getTemplateRepresentation(final String templateId) throws ReportAPIException;

   /**
    * Updates the Report (RefDoc) using the official filter view
    */
   default void updateReport(String reportId,
                             String type,
                             String revision,
                             String name,
                             String title,
                             String description,
                             List<InputData> inputs,
                             String modelId,
                             String configurationId) throws ReportAPIException {
      // Same as the full overload with the official filter view.
      updateReport(reportId, type, revision, name, title, description, inputs, modelId, configurationId, ConfigurationContext.FilterView.official);
   }

   /**
    * Updates the Report (RefDoc)
    */
   void updateReport(String reportId,
                     String type,
                     String revision,
                     String name,
                     String title,
                     String description,
                     List<InputData> inputs,
                     String modelId,
                     String configurationId,
                     ConfigurationContext.FilterView reportView) throws ReportAPIException;

   /**
    * Updates the texts parameters of the Report whose RefDoc id is provided
    */
   void updateReportEditableTexts(String reportId, JsonObject editableTexts) throws ReportAPIException;

   /* ========== Output Formats ========== */

   /**
    * Update name, title, description of the OutputFormat CATRgnMF (3DEXP)
    */
   void updateOutputFormat(String outaputFormatId, String name, String title, String description, String filePath, String fileName) throws ReportAPIException;

   /**
    * update the file contained by the OutputFormat CATRgnMF (3DEXP)
    */
   void updateOutputFormatFile(String outaputFormatId, String filePath, String fileName, String fileExt) throws ReportAPIException;

   /**
    * Update name, title, description of the Template CATDocument (3DEXP)
    */
   void updateTemplate(String templateId, String name, String title, String description, String revision) throws ReportAPIException;

   /**
    * Update name, title, description, policy and report model data of the Template
    */
   void updateTemplate(String templateId, String name, String title, String description, String policyName, String reportModelData) throws ReportAPIException;

   /**
    * update the file contained by the Template CATRgnMF (3DEXP)
    */
   void updateTemplateFile(String templateId, String pathTemplateFile, String fileName, String fileExt, String fileContent) throws ReportAPIException;

   /* ========== Delete operations ========== */

   /**
    * Delete concrete objects : reports on 6DCATReports and linked data
    */
   void deleteReport(String... reportIds) throws ReportAPIException;

   /**
    * Delete OutputFormat CATRgnMF from 3DEXP & Library OutputFormat from 6DCAT Reports
    */
   void deleteOutputFormat(String... outputFormatIds) throws ReportAPIException;

   /**
    * Delete Template FC Documents from 6DCAT Reports
    */
   void deleteTemplate(String... templateIds) throws ReportAPIException;

   /* ========== Generation ========== */

   /**
    * Invoke the Report generation
    */
   default void runReportGeneration(String reportId, boolean isSimulation, HttpServletRequest request) throws ReportAPIException {
      // Runs without a forced update and without the dual backend.
      runReportGeneration(reportId, isSimulation, false, false, request);
   }

   /**
    * Invoke the Report generation
    */
   void runReportGeneration(String reportId, boolean isSimulation, boolean shouldForceUpdate, boolean useDualBackend, HttpServletRequest request) throws ReportAPIException;

}
