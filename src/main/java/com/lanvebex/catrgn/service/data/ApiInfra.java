package com.lanvebex.catrgn.service.data;

import com.lanvebex.catrgn.api.ReportItf;
import com.lanvebex.catrgn.api.ReportManagementItf;
import com.lanvebex.catrgn.api.exception.ApiException;
import com.lanvebex.catrgn.api.exception.IncompatibleDataException;
import com.lanvebex.catrgn.api.output_format.OutputFormat;
import com.lanvebex.catrgn.api.report.Report;
import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportAPI;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;
import com.lanvebex.catrgn.reportNav.services.jpo.ObjectDataContainer;
import com.lanvebex.catrgn.reportNav.services.jpo.ObjectNotFoundException;
import com.lanvebex.catrgn.restservice.v1.OutputFormatWebService;
import com.lanvebex.catrgn.restservice.v1.TemplateWebService;
import com.lanvebex.catrgn.service.reports.ReportManagement3DSpace;
import com.lanvebex.catrgn.service.schemas.Id;
import com.lanvebex.catrgn.service.schemas.ObjectId;
import com.lanvebex.catrgn.service.schemas.ObjectIdResultError;
import com.lanvebex.catrgn.service.schemas.OutputFormatData;
import com.lanvebex.catrgn.service.schemas.OutputFormatLibrary;
import com.lanvebex.catrgn.service.schemas.ReferenceIndexResultError;
import com.lanvebex.catrgn.service.schemas.ReportData;
import com.lanvebex.catrgn.service.schemas.Result;
import com.lanvebex.catrgn.service.schemas.ResultError;
import com.lanvebex.catrgn.service.schemas.TNR;
import com.lanvebex.catrgn.service.schemas.TemplateData;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Service logic for the infrastructure data (Output Format, Template, Report) CRUD operations
 *
 */
public class ApiInfra {


    /**
     * Get all available library output formats.
     *
     * @param context - 3DSpace service context
     */
    public static OutputFormatLibrary getLibraryOutputFormats(final RequestNfo context) {

        return OutputFormatLibrary.getInstance(context);
    }

    /**
     * Create a list of output format objects.
     *
     * @param context - 3DSpace service context
     * @param newFormats - new represntations of the output formats to be created
     */
    public static OutputFormatData createOutputFormats(final RequestNfo context, final List<OutputFormat> newFormats) {

        final CATRgnReportAPI api = new CATRgnReportAPI(context);
        final List<String> outList = new ArrayList<>(newFormats.size());
        List<ResultError> resultErrors = Collections.emptyList();
        for (int idx = 0; idx < newFormats.size(); idx++) {
            final OutputFormat newFormat = newFormats.get(idx);
            try {
                // An output format without a title is refused before any create call and is
                // reported like a creation failure at its index.
                if (StringUtil.nullOrEmpty(newFormat.title)) {
                    throw new ReportAPI.ReportAPIException(OutputFormatWebService.OF_NO_TITLE_EXCEPTION_NLS.get(I18nServerContext.getInstance(context)));
                }
                final String dsId = api.createOutputFormat(newFormat.name, newFormat.title, newFormat.description, newFormat.policy, newFormat.libraryFilename);
                outList.add(dsId);
            } catch (final ReportAPI.ReportAPIException e) {
                // The error list starts as the shared immutable empty list and is replaced by a
                // real list only on the first failure, so creating with no errors allocates
                // nothing.
                if (resultErrors.isEmpty()) {
                    resultErrors = new ArrayList<>();
                }
                // The error records the position in the request list, since a failed item has no
                // database id to refer to.
                resultErrors.add(new ReferenceIndexResultError(e, idx));
            }
        }
        // Do not keep the incoming data as master, use the newly created objects.
        final OutputFormatData outData = getOutputFormats(context, outList);
        // Apply collected errors during creation
        for (final ResultError resultError : resultErrors) {
            outData.addError(resultError);
        }

        return outData;
    }

    /**
     * Get an output format object
     *
     * @param context - 3DSpace service context
     * @param id - Id (Database ID) of the object to retrieve.
     */
    public static OutputFormatData getOutputFormat(final RequestNfo context, final String id) {

        return getOutputFormats(context, Collections.singletonList(id));
    }

    /**
     * Get a list of output format objects
     *
     * @param context - 3DSpace service context
     * @param ids - list of Id (Database ID) of the objects to retrieve.
     */
    public static OutputFormatData getOutputFormats(final RequestNfo context, final List<String> ids) {
        final OutputFormatData data = new OutputFormatData();
        final Context mxContext = context.getProperty(Context.class);
        // Duplicate ids are loaded once, but the loop below walks the original list, so a repeated
        // id yields repeated entries in the result.
        final ObjectDataContainer container = new ObjectDataContainer(context, new HashSet<String>(ids));
        for (final String id : ids) {
            try {
                data.addData(container.getVersion(id).asOutputFormat());
            } catch (final ObjectNotFoundException e) {
                // A missing object becomes an error for its id and does not stop the other ids
                // from being read.
                data.addError(e, new Id(id));
            }
        }
        return data;
    }

    /**
     * Update an output format object
     *
     * @param context - 3DSpace service context
     * @param id - Id (Database ID) of the object to modify.
     * @param dataToUpdate - values to update the object.
     */
    public static OutputFormatData patchOutputFormat(final RequestNfo context, final String id, final OutputFormat dataToUpdate) {
        final OutputFormatData out = new OutputFormatData();
        final Context mxContext = context.getProperty(Context.class);
        try {
            final CATRgnReportAPI api = new CATRgnReportAPI(context);
            api.updateOutputFormat(id, dataToUpdate.name, dataToUpdate.title, dataToUpdate.description, dataToUpdate.policy, dataToUpdate.libraryFilename);
            out.addData(new ObjectDataContainer(context, Collections.singleton(id)).getVersion(id).asOutputFormat());
        } catch (final Throwable t) {
            // Any failure, in the update or in reading the object back, becomes an error for this
            // id; the result then holds no data.
            out.addError(new ObjectIdResultError(new ApiException(t.getMessage(), t), new Id(id)));
        }
        return out;
    }

    /**
     * Delete an output format object
     *
     * @param context - 3DSpace service context
     * @param id - Id (Database ID) of the object to delete.
     */
    public static OutputFormatData deleteOutputFormat(final RequestNfo context, final String id) {

        return deleteOutputFormats(context, Collections.singleton(id));
    }

    /**
     * Delete several output format objects
     *
     * @param context - 3DSpace service context
     * @param ids - Id (Database ID) of the objects to delete.
     */
    public static OutputFormatData deleteOutputFormats(final RequestNfo context, final Set<String> ids) {
        final OutputFormatData out = new OutputFormatData();

        final CATRgnReportAPI api = new CATRgnReportAPI(context);

        for (final String id : ids) {
            try {
                // Each id is deleted by its own call so one failing id does not keep the others
                // from being deleted; successful deletions add nothing to the result.
                api.deleteOutputFormat(new String[] { id });
            } catch (final Throwable t) {
                out.addError(new ObjectIdResultError(new ApiException(t.getMessage(), t), new Id(id)));
            }
        }
        return out;
    }

    /**
     * Create new templates
     *
     * @param context - 3DSpace service context
     * @param items - templates to create
     */
    public static TemplateData createTemplates(final RequestNfo context, final List<Template> items) {
        final CATRgnReportAPI api = new CATRgnReportAPI(context);
        final List<ObjectId> outList = new ArrayList<>(items.size());
        List<ResultError> resultErrors = Collections.emptyList();
        for (int idx = 0; idx < items.size(); idx++) {
            try {
                final Template newTemplate = items.get(idx);

                // A template without a title is refused before any create call and is reported
                // like a creation failure at its index.
                if (StringUtil.nullOrEmpty(newTemplate.title)) {
                    throw new ReportAPI.ReportAPIException(TemplateWebService.TPL_NO_TITLE_EXCEPTION_NLS.get(I18nServerContext.getInstance(context)));
                }
                // The model data is decoded with the compression the request declares; a decoding
                // failure is an IOException and is reported for this index only.
                outList.add(new Id(api.createNewTemplate(newTemplate.name, newTemplate.title, newTemplate.description, newTemplate.type, newTemplate.policy, newTemplate.decodeReportModelData(newTemplate.getCompression()))));
            } catch (final ReportAPI.ReportAPIException | IOException e) {
                if (resultErrors.isEmpty()) {
                    resultErrors = new ArrayList<>();
                }
                resultErrors.add(new ReferenceIndexResultError(e, idx));
            }
        }

        // Do not keep the incoming data
        // as master, use the newly created objects.
        final TemplateData outData = getTemplates(context, outList, "gzip+b64");

        // apply collected errors during creation
        for (final ResultError resultError : resultErrors) {
            outData.addError(resultError);
        }

        return outData;
    }

    /**
     * Get a template
     *
     * @param context - 3DSpace service context
     * @param id - Id (Database ID) of the object to retrieve
     * @param formatParam - format parameter for the result
     */
    public static TemplateData getTemplate(final RequestNfo context, final String id, final String formatParam) {

        return getTemplates(context, Collections.singletonList(new Id(id)), formatParam);
    }

    /**
     * Get a list of templates
     *
     * @param context - 3DSpace service context
     * @param itemIds - collection of Id or TNR to retrieve
     * @param formatParam - format parameter for the result
     */
    public static TemplateData getTemplates(final RequestNfo context, final List<ObjectId> itemIds, final String formatParam) {

        final TemplateData out = new TemplateData();
        final Context mxContext = context.getProperty(Context.class);

        // Insertion order keeps results in the order of the request while dropping duplicate ids.
        final Set<Id> ids = new LinkedHashSet<>(); // must be ordered

        for (final ObjectId itemId : itemIds) {
            if (itemId instanceof Id) {
                ids.add((Id) itemId);
            } else if (itemId instanceof TNR) {
                String type;
                try {
                    final TNR tnr = (TNR) itemId;
                    // A TNR without a type is looked up as a Report Model.
                    type = tnr.getType().orElse("Report Model");
                    // The name and revision lookup resolves to the physical id, which is then
                    // handled like any Id.
                    ids.add(new Id(MQLServices.mqlPrintBusSelect(mxContext, type, tnr.name, tnr.revision, "physicalid")));
                } catch (final MatrixException e) {
                    // An unresolved TNR becomes an error for that item, and the rest of the list
                    // goes on.
                    Logger.error(e.toString(), new Object[] {e});
                    out.addError("Object Not Found", itemId);
                }
            } else {
                // Any object id that is neither an Id nor a TNR cannot be looked up and is
                // reported as not found.
                out.addError("Object Not Found", itemId);
            }
        }

        // All resolved ids are loaded together before the per-id conversion below.
        final ObjectDataContainer container = new ObjectDataContainer(context, ids.stream().map(id -> id.id).collect(Collectors.toSet()));
        for (final Id id : ids) {
            try {
                out.addData(container.getTemplate(id.id).asTemplate(formatParam, context).withInputDetails());
            } catch (final ObjectNotFoundException e) {
                out.addError(e, id);
            } catch (final IOException e) {
                out.addError(e, id);
            }
        }

        return out;
    }

    /**
     * Update a template
     *
     * @param context - 3DSpace service context
     * @param id - Id (Database ID) of the object to modify.
     * @param dataToUpdate - Values of Template to replace
     */
    public static TemplateData patchTemplate(final RequestNfo context, final String id, final Template dataToUpdate) {
        final TemplateData out = new TemplateData();
        final Context mxContext = context.getProperty(Context.class);
        final CATRgnReportAPI api = new CATRgnReportAPI(context);
        try {
            api.updateTemplate(id, dataToUpdate.name,
                    dataToUpdate.title,
                    dataToUpdate.description,
                    dataToUpdate.policy,
                    dataToUpdate.decodeReportModelData(dataToUpdate.getCompression()));
            // The updated template is read back and returned compressed and base64 encoded.
            out.addData(new ObjectDataContainer(context, id)
                    .getTemplate(id)
                    .asTemplate("gzip+b64", context)
                    .withInputDetails());
        } catch (final Throwable t) {
            out.addError(new ObjectIdResultError(new ApiException(t.getMessage(), t), new Id(id)));
        }
        return out;
    }

    /**
     * Delete a template
     *
     * @param context - 3DSpace service context
     * @param id - Id (Database ID) of the object to delete.
     */
    public static TemplateData deleteTemplate(final RequestNfo context, final String id) {

        return deleteTemplates(context, Collections.singleton(id));
    }

    /**
     * Delete (multiple) templates
     *
     * @param context - 3DSpace service context
     * @param ids - Ids of the object to delete.
     */
    public static TemplateData deleteTemplates(final RequestNfo context, final Set<String> ids) {
        final TemplateData out = new TemplateData();

        final CATRgnReportAPI api = new CATRgnReportAPI(context);
        for (final String id : ids) {
            try {
                api.deleteTemplate(new String[] { id });
            } catch (final Throwable t) {
                out.addError(new ObjectIdResultError(new ApiException(t.getMessage(), t), new Id(id)));
            }
        }
        return out;
    }

    /**
     * Create n reports
     *
     * @param context - 3DSpace service context
     * @param items - Report objects to create.
     * @param withDetails - Include details for configuration filter and input values in the result representation(s)
     */
    public static ReportData createReports(final RequestNfo context, final List<Report> items, final boolean withDetails) {
        final List<String> outList = new ArrayList<>(items.size());
        List<ResultError> resultErrors = Collections.emptyList();
        final ReportManagement3DSpace restReportManager = new ReportManagement3DSpace(context);
        for (int idx = 0; idx < items.size(); idx++) {
            try {
                final Report newReport = items.get(idx);
                // The report interface is picked from the incoming report description; a failure
                // here is reported for this index like a failed creation.
                final ReportItf report = restReportManager.getReportItf(newReport);
                // A report created without a title takes its name as title.
                final String title = (newReport.title == null) ? newReport.name : newReport.title;

                // The id of the created reference is kept so the report can be read back below.
                outList.add(report.createReference(newReport.name, title, newReport.description));
            } catch (final ReportItf.ReportException | ReportItf.InputException | IncompatibleDataException e) {
                if (resultErrors.isEmpty()) {
                    resultErrors = new ArrayList<>();
                }
                resultErrors.add(new ReferenceIndexResultError(e, idx));
            }

        }
        // Do not keep the incoming data as master, use the newly created objects.
        final ReportData outData = getReports(context, outList, withDetails);

        // Apply collected errors during creation
        for (final ResultError resultError : resultErrors) {
            outData.addError(resultError);
        }

        return outData;
    }

    /**
     * Get a report
     *
     * @param context - 3DSpace service context
     * @param id - Id of the object to retrieve.
     * @param withDetails - Include details for configuration filter and input values in the result representation(s)
     */
    public static ReportData getReport(final RequestNfo context, final String id, final boolean withDetails) {

        return getReports(context, Collections.singletonList(id), withDetails);
    }

    /**
     * Get (multiple) reports
     *
     * @param context - 3DSpace service context
     * @param ids - List of Ids of the objects to retrieve.
     * @param withDetails - Include details for configuration filter and input values in the result representation(s)
     */
    public static ReportData getReports(final RequestNfo context, final List<String> ids, final boolean withDetails) {

        final ReportManagement3DSpace restReportManager = new ReportManagement3DSpace(context);
        // All ids are read in one call; the order and errors of the result depend on the report
        // manager.
        return restReportManager.getFromIds(withDetails, ids.toArray(new String[] {}));
    }

    /**
     * Delete a report
     *
     * @param context - 3DSpace service context
     * @param id - Id of the object to delete.
     */
    public static ReportData deleteReport(final RequestNfo context, final String id) {

        return deleteReports(context, Collections.singleton(id));
    }

    /**
     * Delete (multiple) reports
     *
     * @param context - 3DSpace service context
     * @param ids - Ids of the objects to delete.
     */
    public static ReportData deleteReports(final RequestNfo context, final Set<String> ids) {
        final ReportData out = new ReportData();
        final ReportManagement3DSpace restReportManager = new ReportManagement3DSpace(context);
        for (final String id : ids) {
            // Only the errors of each deletion are kept, so a call where everything succeeds
            // returns an empty result.
            final ReportData deleted = restReportManager.deleteId(id);
            for (final ResultError error : deleted.errors) {
                out.addError(error);
            }
        }
        return out;
    }

    /**
     * Update a Report with the given data
     *
     * @param context - 3DSpace service context
     * @param id - Id of the object to modify
     * @param dataToUpdate - new description of the report. Values in the object will be saved on the Report Specification.
     * @param withDetails - Include details for configuration filter and input values in the result representation(s)
     */
    public static Result patchReport(final RequestNfo context, final String id, final Report dataToUpdate, final boolean withDetails) {

        try {
            final CATRgnReportAPI reportServices = new CATRgnReportAPI(context);
            final CATRgnIReport currentReport = reportServices.getReport(id);
            final ReportItf report = ReportManagementItf.getInstance(context).getReport(currentReport.getReportDataId());

            if (!StringUtil.nullOrEmpty(dataToUpdate.getTemplateId())) {
                report.setTemplateFromObject(dataToUpdate.getTemplateId());
                // A new template brings its own inputs, so the inputs of the old one are dropped;
                // inputs sent in this same patch are applied afterwards, so they survive.
                report.clearInputs();
            }
            if (!StringUtil.nullOrEmpty(dataToUpdate.getOutputFormatId())) {
                report.setOutputFormatFromObject(dataToUpdate.getOutputFormatId());
            }
            // Null leaves the target document unchanged, an empty string removes it, any other
            // value replaces it.
            if (dataToUpdate.getTargetDocumentId() != null) {
                if (dataToUpdate.getTargetDocumentId().isEmpty()) {
                    report.setTargetDocument(null);
                } else {
                    report.setTargetDocument(dataToUpdate.getTargetDocumentId());
                }
            }

            // Same rule as the target document: null keeps the configuration, empty removes the
            // filter, a value sets it; the filter view is set only together with a new
            // configuration id.
            if (dataToUpdate.getConfigurationId() != null) {
                if (dataToUpdate.getConfigurationId().isEmpty()) {
                    report.setConfigurationFilter(null);
                } else {
                    report.setConfigurationFilter(dataToUpdate.getConfigurationId());
                    if (!StringUtil.nullOrEmpty(dataToUpdate.configuration.filterView.name())) {
                        report.setFilterView(dataToUpdate.configuration.filterView);
                    }
                }
            }

            if (dataToUpdate.inputs != null) {
                // Inputs are set by position, so the first sent input replaces input 0 and so on;
                // inputs past the end of the sent list keep their old values unless a template
                // change cleared them above.
                for (int index = 0; index < dataToUpdate.inputs.size(); index++) {
                    report.setInput(index, dataToUpdate.inputs.get(index).values);
                }
            }
            // A null name, title or description keeps the value the report already has, while an
            // empty string is saved as empty.
            report.updateReference(id,
                    (dataToUpdate.name == null) ? currentReport.getName() : dataToUpdate.name,
                    (dataToUpdate.title == null) ? currentReport.getTitle() : dataToUpdate.title,
                    (dataToUpdate.description == null) ? currentReport.getDescription() : dataToUpdate.description);

            // The report is read back after the update, so the caller gets what was stored rather
            // than the patch it sent.
            return getReports(context, Collections.singletonList(id), withDetails);
        } catch (final Throwable e) {
            // Any failure, including one after some setters already ran, is returned as an error
            // for this id instead of being thrown; earlier setter calls are not undone here.
            final ReportData out = new ReportData();
            out.addError(new ObjectIdResultError(new ApiException(e.getMessage(), e), new Id(id)));
            return out;
        }
    }
}
