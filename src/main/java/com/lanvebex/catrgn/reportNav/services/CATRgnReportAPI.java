/*
 * Implements the ReportAPI entry points over the Matrix Context taken from the RequestNfo given to
 * the constructor. It finds report models that fit a set of inputs, lists output formats, and
 * creates, reads, updates, deletes and generates reports, templates and output formats. Most calls
 * delegate to one CATRgnReportServices instance, which getServices builds on first use and keeps
 * for the life of the object; a few calls query the database directly through QueryParams or call
 * static helpers. Report creation and update both build their input description in
 * basicNewReportInputInformation, which pairs each input value list with the template parameter at
 * the same position. Checked failures from the database or the service layer reach callers as
 * ReportAPIException.
 */
package com.lanvebex.catrgn.reportNav.services;

import com.lanvebex.catrgn.api.exception.IncompatibleDataException;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.api.services.ReportServices;
import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.engine.report.generation.util.JobUtil;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringInputStream;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.misc.TypeInheritance;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Main API implementation class.
 * <p>
 * Allows to interact with the report generation system. This includes accessing
 * report information and managing the basic entities required for report generation.
 *
 */
@Deprecated
public class CATRgnReportAPI implements ReportAPI {
    
    @Deprecated
    private final static Pattern LINE_SPLITTER = Pattern.compile("\n");
    @Deprecated
    private final static Pattern PIPE_SPLITTER = Pattern.compile("\\|");
    @Deprecated
    private final static String PIPE_CHAR = "|";
    
    /**
     * Database session read from requestInfo at construction; the direct queries and the static
     * helpers use it.
     */
    private Context context;
    /**
     * Null until getServices first runs; after that the same instance serves every later call.
     */
    private CATRgnReportServices reportApiServices;
    private RequestNfo requestInfo;

    /**
     * Create the API using a dedicated request related information.
     *
     * @param requestInfo Information about the current request. Cannot be null.
     */
    public CATRgnReportAPI(RequestNfo requestInfo) {
        this.requestInfo = requestInfo;
        // The Context is read only once, so the Context held by requestInfo at this moment is the
        // one every later call uses.
        this.context = requestInfo.getProperty(Context.class);
    }

    @Override
    public List<String> getTemplatesForInputs(String[] inputIds) throws ReportAPIException {
        // One set of acceptable type names per object the type query returns, added in the order
        // the iterator yields them.
        List<Set<String>> inputTypes = new ArrayList<>(inputIds.length);

        // Build the list of selectable types for each input
        {
            // One query selects the type of every input object. Each set then holds what
            // TypeInheritance.getAllDerived returns for that type, and LinkedHashSet keeps that
            // order while dropping duplicates.
            QueryParams query = QueryParams.getParams().setIds(new StringList(inputIds))
                    .setSelectStatements(new String[]{"type"});
            try (QueryIterator iterator = query.exec(context);) {
                for (BusinessObjectWithSelect obj : iterator) {
                    inputTypes.add(new LinkedHashSet<>(
                            TypeInheritance.getAllDerived(requestInfo, obj.getSelectData("type"))));
                }
            } catch (MatrixException e) {
                throw new ReportAPIException(e.toString(), e);
            } catch (TypeInheritance.TypeInheritanceException e) {
                throw new ReportAPIException(e.getMessage(), e);
            }
        }
        
        // Builds one matchlist clause per input set and joins the clauses with " && ". For
        // example, sets {A,B} and {C} give "...matchlist 'A,B' ','" and "...matchlist 'C' ','"
        // joined into one expression. An empty inputIds array gives an empty expression.
        String where = inputTypes.stream().map(types -> (
                "attribute[Report Model Input Type] matchlist '" + String.join(",", types) + "' ','"
            )).collect(Collectors.joining(" && "));

        try {
            List<String> models = new ArrayList<>();
            QueryParams query = QueryParams.getParams()
                    .setTypePattern("Report Model")
                    .setWhereExpression(where)
                    .setSelectStatements(new String[]{
                    		"physicalid",
                            "attribute[Report Model Input Type]"});
            try (QueryIterator iterator=query.exec(context)) {
		            for (BusinessObjectWithSelect modelObj : iterator) {
		                String id = modelObj.getSelectData("physicalid");
		                // The same physicalid is added at most once, even if the iterator yields
		                // that model again.
		                if (models.contains(id)) {
		                    continue;
		                }
		                
		                List<String> modelTypes = modelObj.getSelectDataList(
		                            "attribute[Report Model Input Type]");
		                
		                // Same number of inputs. We assume the query is correct to only get compatible inputs
		                if (modelTypes.size() != inputTypes.size()) {
		                    continue;
		                }
		                
		                // The query filter does not tie an attribute value to a position, so this
		                // loop checks that the i-th model input type belongs to the i-th input's
		                // set. For example, sets [{A,B},{C}] accept model types [B,C] but reject
		                // [C,B].
		                boolean isOk = true;
		                for (int i = 0; i < inputTypes.size(); i++) {
		                    if (!inputTypes.get(i).contains(modelTypes.get(i))) {
		                        isOk = false;
		                        break;
		                    }
		                }
		                if (isOk) {
		                    models.add(id);
		                }
		            }
            }
            // Physical ids of the matching Report Model objects; the list is empty when none fit.
            return models;
        } catch (MatrixException e) {
            throw new ReportAPIException(e);
        }
    }

    @Deprecated
    @Override
    public List<String> getAvailableOutputFormats() throws ReportAPIException {
        try {
            // The query matches any minor version of the last revision
            QueryParams query = QueryParams.getParams().setTypePattern("Report Template")
                    .setWhereExpression("revision == last && policy != Version")
                    .setSelectStatements(new String[]{"physicalid"});
            try (QueryIterator iterator=query.exec(context)) {
	            // try-with-resources closes the iterator only after the stream has been fully
	            // collected into the returned list.
	            return iterator.stream()
	                    .map(obj -> obj.getSelectData("physicalid"))
	                    .collect(Collectors.toList());
            }
        } catch (MatrixException e) {
            throw new ReportAPIException(e);
        }
    }

    @Override
    public CATRgnIReport getReport(String id) throws ReportAPIException {
        try {
            // A MatrixException is wrapped with its toString text, while a ReportServiceException
            // is wrapped with only its message.
            return getServices().getReportWithInputs(id);
        } catch (MatrixException e) {
            throw new ReportAPIException(e.toString(), e);
        } catch (ReportServiceException e) {
            throw new ReportAPIException(e.getMessage(), e);
        }
    }

    @Override
    public CATRgnIReport createNewReport(String name, String title, String description, String formatId,
            String inputModelId, String[] inputIds, String configId) throws ReportAPIException {
        // Wraps each input id in a singleton list, so each template parameter gets exactly one
        // value. It then takes the shared creation path with no target document and no filter
        // view.
        return basicCreateReport(name, title, description, formatId, inputModelId,
                Arrays.asList(inputIds).stream().map(i -> Collections.singletonList(i)).collect(Collectors.toList()),
                configId, null, null);
    }
    
    private CATRgnReportServices getServices() throws ReportServiceException {
        // Prefers the RequestNfo constructor and falls back to the Context-only one only when
        // requestInfo is null.
        if (this.reportApiServices == null) {
            this.reportApiServices = requestInfo == null ? new CATRgnReportServices(context)
                    : new CATRgnReportServices(requestInfo);
        }
        return reportApiServices;
    }

    @Override
    public CATRgnIReport createNewReport(String name, String title, String description, String formatId,
            String inputModelId, List<InputData> inputData, String configurationId,
            String targetDocument, ConfigurationContext.FilterView filterView) throws ReportAPIException {
        // Each InputData passes its whole value list, so one parameter can receive several values
        // here, unlike the String[] overload.
        return basicCreateReport(name, title, description, formatId, inputModelId,
                inputData.stream().map(data -> data.getValues()).collect(Collectors.toList()),
                configurationId,
                targetDocument,
                filterView);
    }
    
    private CATRgnIReport basicCreateReport(
    		String     name,
            String     title,
            String     description,
            String 	   formatId,
            String 	   inputModelId,
            List<List<String>> allInputs,
            String     configurationId,
            String targetDocument, ConfigurationContext.FilterView filterView) throws ReportAPIException {
        // First builds and checks the input information, then creates the report object, then
        // reloads it with its inputs so the caller gets the stored state. A ReportAPIException
        // from the parameter count check is caught by the generic handler and wrapped again.
        try {
            // Create the report
            ReportInputInformation reportInformation = basicNewReportInputInformation(formatId,
                    inputModelId, 
                    allInputs,
                    configurationId,
                    targetDocument,
                    filterView);
            
            CATRgnReportServices services = getServices();
            String reportId = services.createReport(name, title, description, reportInformation);
            return services.getReportWithInputs(reportId);
        } catch (MatrixException e) {
            throw new ReportAPIException(e.toString(), e);
        } catch (Exception t) {
            throw new ReportAPIException(t);
        }
    }

    @Override
    public void updateReport(String reportId,
            String name, String title, String description,
            String formatId, String inputModelId, List<InputData> inputData, String configurationId,
            String targetDocument, ConfigurationContext.FilterView filterView) throws ReportAPIException {
        try {
	        // Runs the same input building and parameter count check as creation before the stored
	        // report is changed.
	        getServices().updateReport(
	                reportId, name, title, description,
	                basicNewReportInputInformation(formatId, inputModelId,
	                        inputData.stream().map(data -> data.getValues()).collect(Collectors.toList()),
	                        configurationId, targetDocument, filterView));
        } catch (RuntimeException | ReportServiceException e) {
            throw new ReportAPIException(e);
        }
    }

    private ReportInputInformation basicNewReportInputInformation(
            String formatId, String modelId, List<List<String>> inputs, String configurationId,
            String targetDocument, ConfigurationContext.FilterView filterView)
                    throws UnreachableObjectException, ReportAPIException {
        // formatId serves twice: it is stored on the info, and it selects the template whose
        // parameters the inputs are matched against.
        ReportInputInformation info = new ReportInputInformation(context, formatId, modelId);
        info.setConfigId(configurationId);
        info.setFilterView(filterView);
        info.setTargetDocumentId(targetDocument);
        
        // The order of the template's parameters decides which input list feeds which parameter:
        // inputs.get(0) goes to parameters[0], and so on.
        CATRgnIReportTemplate.TemplateParameter[] parameters = CATRgnReportServices.getTemplateRepresentation(requestInfo, formatId).getParameters();
        // For example, three input lists against a two-parameter template fail here before any
        // parameter is added.
        if (inputs.size() != parameters.length)
            throw new ReportAPIException("The number of input ids does not match the number of template parameters");
        for (int i = 0 ; i < inputs.size() ; i++) {
            info.addParameter(parameters[i], inputs.get(i));
        }

        return info;
    }

    @Override
    public void updateReportEditableTexts(String reportId, JsonObject editableTextsJson) throws ReportAPIException {
        try {
            ReportDataServices.saveReportEditableTexts(context, reportId, editableTextsJson);
        } catch (ReportServiceException e) {
            throw new ReportAPIException(e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public CATRgnIReport getReportForIds(String formatId, String modelId, String[] inputs, String configurationId
            ) throws ReportAPIException {
        // Scans the reports visible for formatId and returns the first one whose template id,
        // configuration and inputs match. It returns null when none match, and it skips entries
        // that are not Maps. modelId is compared with each report's template id. A report with
        // zero parameters matches any inputs array, because sameInputs returns true at once for
        // zero. Any failure inside the loop ends the scan with a ReportAPIException.
        try {
            CATRgnReportServices services = getServices();
            List<Object> matchingReports = services.getVisibleReportsUsing(formatId);
            for (Object rid : matchingReports) {
                if (rid instanceof Map) {
                    CATRgnIReport currReport = services.getReportWithInputs(
                            ((Map<String, String>)rid).get("objectId"));
                    // Check if it matches using ids instead of physical ids to avoid converting
                    if (compareIds(modelId, currReport.getTemplateId())
                            && compareIds(configurationId, currReport.getConfigurationId())
                            && (currReport.getNumberOfParameters() == 0
                                    || currReport.getNumberOfParameters() == inputs.length) // Same number of inputs
                            && sameInputs(currReport.getNumberOfParameters(), currReport, inputs)) { // Recursively compare the inputs
                        return currReport;
                    }
                }
            }
        } catch (Exception e) {
            throw new ReportAPIException(e);
        }
        return null;
    }
    
    private boolean sameInputs(int nb, CATRgnIReport report, String[] inputs) {
        // Compares positions nb-1 down to 0, checking only the first value of each report
        // parameter against inputs at the same index. For example, nb=2 checks index 1, then index
        // 0, and returns true when nb reaches 0. inputs must hold at least nb entries, which the
        // length check in getReportForIds ensures before this is called.
        if (nb == 0)
            // Everything up to now is matching
            return true;
        nb = nb - 1; // switch to table index
        if (report.getParameterValues(nb).get(0).equals(inputs[nb])) { // Same inputs (only single inputs supported)
            return sameInputs(nb, report, inputs);
        }
        return false;
    }

    @Override
    public void runReportGeneration(String reportId, boolean runInBackground, boolean runInHeadless,
                                    boolean reGenerate, HttpServletRequest httpRequest) throws ReportAPIException {
        try {
            // Builds a fresh RequestNfo from the stored Context and the given HTTP request, so
            // generation runs with this request rather than the one given at construction.
            CATRgnReportServices.generateReport(RequestNfoFactory.newInstance().createRequest(context, httpRequest), reportId, runInBackground, runInHeadless, reGenerate);
        } catch (Exception e) {
            throw new ReportAPIException(e);
        }
    }

    @Override
    public CATRgnIReport.GenerationStatus getGenerationStatus(CATRgnIReport report) {
        return report.getGenerationStatus();
    }

    public String getBackgroundGenerationStatus(CATRgnIReport report) {
        // The job is looked up by the report's data object id, not by the report id.
        return JobUtil.getJobCurrentStatus(this.context, report.getReportDataId());
    }
    
    public String getBackgroundGenerationStatus(String reportId) throws ReportAPIException {
        try {
            // Follows RGNReportDataRelation from the report and selects the physical id at its far
            // end; that id names the job whose status is returned.
            BusinessObject bord = new BusinessObject(reportId);
            String id = bord.select(context, "from[RGNReportDataRelation].to.physicalid");
            return JobUtil.getJobCurrentStatus(context, id);
        } catch (MatrixException e) {
            throw new ReportAPIException(e);
        }
    }

    /**
     * Check that two ids are equal. We avoid converting unless needed.
     */
    @Deprecated
    private boolean compareIds(String id1, String id2) {
        try {
            // Compares the raw strings first and converts both to physical ids only when they
            // differ. For example, two equal strings, or two nulls, return true without a database
            // call. A conversion failure is logged and counts as no match.
            return Objects.equals(id1, id2)
                    || Objects.equals(MatrixUtils.getPhysicalId(context, id1), MatrixUtils.getPhysicalId(context, id2));
        } catch (MatrixException e) {
            Logger.error("Failed to compare ID {} and {}", id1, id2, e);
            return false;
        }
    }
    
    @Override
    public List<String> getConfigurationsOfInputs(String[] inputIds) throws ReportAPIException {
        try {
            return CATRgnReportServices.getConfigurationsOfInput(context, inputIds);
        } catch (Exception e) {
            throw new ReportAPIException(e);
        }
    }

    @Override
    public List<String> getLibraryOutputFormats() throws ReportAPIException {
        try {
            // Arrays.asList gives a fixed-size list view of the array the service returns.
            return Arrays.asList(getServices().getLibraryOutputFormats());
        } catch (ReportServiceException e) {
            throw new ReportAPIException(e);
        }
    }

    @Override
    public CATRgnIReportTemplate getTemplateRepresentation(String templateId) throws ReportAPIException {
        try {
            return ReportServices.getTemplateRepresentation(requestInfo, templateId);
        } catch (ReportServiceException e) {
            // Every analysis failure gets the same fixed message; the cause keeps the detail.
            throw new ReportAPIException("The selected template cannot be analyzed to extract input parameters", e);
        }
    }
    

    @Override
    public String createOutputFormat(String name, String title,
            String description, String format, String document) throws ReportAPIException {
        try {
            // The service takes document before format, the reverse of this method's parameter
            // order.
            return getServices().createOutputFormat(name, title, description, document, format);
        } catch (MatrixException e) {
            throw new ReportAPIException(e.toString(), e);
        } catch (Exception t) {
            throw new ReportAPIException(t.getMessage(), t);
        }
    }

    @Override
    public void updateOutputFormat(String formatId,
              String name, String title, String description, String format,
              String libraryId) throws ReportAPIException {
        // Both null and "none", in any letter case, reach the service as null.
        try {
            // Use None for no library
            getServices().updateOutputFormat(formatId, name, title, description, format,
                libraryId != null && !libraryId.equalsIgnoreCase("none") ? libraryId : null);
        } catch (MatrixException e) {
            throw new ReportAPIException(e.toString(), e);
        } catch (Exception t) {
            throw new ReportAPIException(t.getMessage(), t);
        }
    }
    
    @Override
    public void updateOutputFormatFile(String formatId,
              String name, String title, String content) throws ReportAPIException {
        try {
            // The content string is encoded as UTF-8 into the stream that replaces the stored
            // file.
            getServices().updateOutputFormatFile(formatId, name, title, new StringInputStream(content, Charset.forName("UTF-8")));
        } catch (ReportServiceException e) {
            throw new ReportAPIException(e.getMessage(), e);
        }
    }

    @Override
    public void deleteOutputFormat(String... ids) throws ReportAPIException {
        try {
            getServices().deleteOutputFormats(context, ids);
        } catch (ReportServiceException | IncompatibleDataException e) {
            throw new ReportAPIException(e);
        }
    }

    @Override
    public String createNewTemplate(String titleKey, String name, String desc, 
            String type, String modelId, String title
    		) throws ReportAPIException {
        try {
            return getServices().createNewTemplate(titleKey, name, desc, type, modelId, title);
        } catch (ReportServiceException e) {
            throw new ReportAPIException(e);
        }
    }
    
    public void updateTemplate(String formatId, String name, String title, String desc, String content
    		) throws ReportAPIException {
        // Same as the full overload, with a null output format id.
        this.updateTemplate(formatId, name, title, desc, content, null);
    }
    
    public void updateTemplate(String formatId, String name, String title, String desc, String content,
    		String outputFormatId) throws ReportAPIException {
        try {
            getServices().updateTemplate(formatId,name,title,desc,content,outputFormatId);
        } catch (ReportServiceException e) {
            throw new ReportAPIException(e);
        }
    }
    
    @Override
    public void updateTemplateFile(String templateId, String pathTemplateFile, String fileName, String fileExt,
            String fileContent) throws ReportAPIException {
        try {
            // Templates reuse the service's output format file update. The file name is built as
            // fileName + '.' + fileExt, so "main" and "xml" give "main.xml".
            getServices().updateOutputFormatFile(templateId, pathTemplateFile, fileName + '.' + fileExt, new StringInputStream(fileContent, Charset.forName("UTF-8")));
        } catch (ReportServiceException e) {
            throw new ReportAPIException(e.getMessage(), e);
        }
    }

    @Override
    public void deleteTemplate(String... ids) throws ReportAPIException {
        try {
            getServices().deleteTemplates(context, ids);
        } catch (ReportServiceException | IncompatibleDataException e) {
            throw new ReportAPIException(e);
        }
    }
    
    @Override
    public void deleteReport(String... ids) throws ReportAPIException {
        try {
            getServices().deleteReports(ids);
        } catch (ReportServiceException e) {
            throw new ReportAPIException(e);
        }
    }
}
