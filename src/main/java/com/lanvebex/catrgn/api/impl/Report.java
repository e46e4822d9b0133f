/*
 * Wraps a report data record, optionally backed by a report reference business object, behind the
 * ReportItf design and management API. An instance is built either empty, with Unknown nature, or
 * from a loaded ReportDataObject whose template and input values then fill templateParameters and
 * inputMap. Setters change only the in-memory dataObject. The stored record is created lazily by
 * ensureReportDataObjectExists, and ensureReportDataObjectSaved compares dataObject, the snapshot
 * dataObjectBeforeChange and a fresh DB copy to decide whether to save, reload or only log. Status
 * queries read generation and job state through the DAOs, and generate hands the saved data id to
 * a generation job.
 */
package com.lanvebex.catrgn.api.impl;

import com.lanvebex.catrgn.api.ReportItf;
import com.lanvebex.catrgn.api.ReportManagementItf;
import com.lanvebex.catrgn.api.ReportUpToDateStatus;
import com.lanvebex.catrgn.api.TemplateItf;
import com.lanvebex.catrgn.api.TemplateParameterItf;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.api.services.GenerationDataInformationImpl;
import com.lanvebex.catrgn.api.services.ReportServices;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.engine.report.generation.ReportGenerationEnovia;
import com.lanvebex.catrgn.engine.report.generation.util.JobUtil;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.exceptions.ReportGenerationException;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.plm.report.modelers.dao.DocumentDetails;
import com.lanvebex.catrgn.plm.report.modelers.dao.FileActiveVersion;
import com.lanvebex.catrgn.plm.report.modelers.dao.GenerationStatus;
import com.lanvebex.catrgn.plm.report.modelers.dao.ReportDAO;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.DocumentDAOImpl;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.ReportDAOImpl;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.lanvebex.catrgn.reportNav.services.interfaces.GenerationDataInformation;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.misc.MatrixHistoryUtil;
import com.lanvebex.catrgn.services.util.misc.ReportDataObject;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.ContextUtil;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * This is the actual implementation of ReportItf Some methods are supposed to perform DB queries,
 * others are supposed to save to DB. If you call a method that performs DB queries or updates, a
 * corresponding Report Data Object is created. If you have performed such operations anyway, you
 * should call #ensureReportDataObjectSaved() before leaving the design mode.
 */
@Deprecated
public final class Report implements ReportItf {

    /** Cache to recompute the up to date status from server */
    private static RecomputeTimeStampCache RECOMPUTE_TS = new RecomputeTimeStampCache();

    /******************************************************************
     * Private fields
     ******************************************************************/
    Map<Integer, List<String>> inputMap = Collections.emptyMap();

    /** Matrix context */
    private Context context;
    /** Request info to get Matrix context */
    private RequestNfo reqInfo;
    /** API to access report services */
    private ReportAPI reportApiServices;
    /** The current data object reference */
    private ReportDataObject dataObject;
    /** A copy of the data object to check local changes from the last save/load */
    private ReportDataObject dataObjectBeforeChange;
    /** Potential error message from last operation */
    private String errorMessage = "";
    /** This Report allows template parameters declaration after input values */
    CATRgnIReportTemplate.TemplateParameter[] templateParameters;
    /**
     * Unknown until a data record is created or loaded, ReportDataObject for a stand-alone data
     * record, and ReportReference when a reference business object backs the record.
     * checkReportExists, getStatus, ensureReportDataObjectExists and the save logic all branch on
     * it.
     */
    private Nature nature;
    /** The template data representation */
    private CATRgnIReportTemplate templateRepresentation;
    /** Output format content set from raw data */
    private byte[] outputFormatData;
    /** The generation data info, created on first use */
    private GenerationDataInformation generationDataInfo;

    /******************************************************************
     * Construction and factory methods
     ******************************************************************/

    /** What is the nature of this report */
    private enum Nature {
        Unknown, ReportDataObject, ReportReference
    }

    /**
     * Basic constructor
     *
     * @param reqInfo
     */
    private Report(RequestNfo reqInfo) throws ReportException {
        reportApiServices = ReportAPIFactory.newInstance().createReportAPI(reqInfo);
        this.context = (Context)reqInfo.getProperty(Context.class);
        this.reqInfo = reqInfo;
        // A fresh empty object with Unknown nature and a null snapshot means no record exists in
        // the DB yet; the first ensureReportDataObjectExists call creates one and the first save
        // writes it unconditionally.
        dataObject = new ReportDataObject();
        dataObjectBeforeChange = null;
        nature = Nature.Unknown;
    }

    /**
     * Constructor from a known data object
     *
     * @param reqInfo
     * @param dataObject
     * @param refId
     *            MAY be null if designing a stand alone report data object
     */
    private Report(RequestNfo reqInfo, ReportDataObject dataObject, String refId)
            throws ReportException {

        reportApiServices = ReportAPIFactory.newInstance().createReportAPI(reqInfo);
        this.context = (Context)reqInfo.getProperty(Context.class);
        this.reqInfo = reqInfo;
        this.dataObject = dataObject;
        // The copy is the baseline for getDifferencesFrom, letting ensureReportDataObjectSaved
        // tell local edits apart from changes made in the DB since loading.
        dataObjectBeforeChange = dataObject.copy();
        // A null refId marks the data object as stand-alone; any other value, whatever its
        // content, marks it as backed by a reference.
        nature = (refId == null) ? Nature.ReportDataObject : Nature.ReportReference;

        // The template is loaded before the inputs so templateParameters is filled;
        // setTemplateFromObject also writes the same id back into dataObject, which therefore
        // already differs in no field from the snapshot.
        setTemplateFromObject(dataObject.getTemplateId());
        setInputValues(dataObject.getInputValues());
    }

    /** @brief Factory for stand alone ReportData object */
    @Deprecated
    public static ReportItf newInstance(RequestNfo reqInfo) throws ReportException {
        return new Report(reqInfo);
    }

    /** @brief Factory for report data object or report reference biz object */
    public static ReportItf fromId(RequestNfo reqInfo, String id)
            throws ReportException {

        try {
            Context context = reqInfo.getProperty(Context.class);

            // Only the business object type decides the branch: an RGNReportData id is loaded
            // directly, while any other id is treated as a reference and resolved to the data
            // object it points to.
            boolean isDataObject = new BusinessObject(id).select(context, DomainObject.SELECT_TYPE)
                    .equals("RGNReportData");

            ReportDataObject reportDataObject = isDataObject ? ReportDataServices.getReportDataObject(context, id) :
                ReportDataServices.getReportDataObjectFromReference(reqInfo, id);

            // Passing null as refId for a data object makes the constructor choose the
            // ReportDataObject nature; a reference id gives ReportReference.
            return new Report(reqInfo, reportDataObject, isDataObject ? null : id);
        } catch (MatrixException me) {
            throw new ReportException(me.toString(), me);
        } catch (ReportAPI.ReportAPIException te) {
            throw new ReportException(te.getMessage(), te);
        }
    }

    /**
     * Even this getter can write to the DB: on a report with Unknown nature it creates a
     * stand-alone record, logging a warning, and switches nature before returning the id. A
     * creation failure is rethrown as an unchecked exception carrying only a fixed message.
     */
    public String getReportDataId() {
        try {
            ensureReportDataObjectExists(false);
            return this.dataObject.getId();
        } catch (ReportServiceException e) {
            throw new RuntimeException("Failed to create report data object");
        }
    }

    /**
     * Returns the modification time in milliseconds of the generated file on the target document,
     * looked up by name plus "." plus extension; for name "summary" and extension "pdf" the file
     * searched is "summary.pdf". Long.MAX_VALUE is returned for no target document, no matching
     * file, or any exception.
     */
    long getLastGenerationTime() {

        final String targetDocumentId = getTargetDocumentId();
        if (StringUtil.nullOrEmpty(targetDocumentId)) {
            return Long.MAX_VALUE;
        }

        try {
            DocumentDAOImpl documentDAO = new DocumentDAOImpl(this.context);
            // Only one id is requested, so the first value of the result map is that document's
            // details; an empty result throws inside the try and ends as Long.MAX_VALUE.
            DocumentDetails documentDetails = documentDAO.getDocumentDetails(Collections.singleton(targetDocumentId)).values()
                    .iterator().next();
            FileActiveVersion fileActiveVersion = documentDetails.findFile(getGeneratedFileName() + "." + getGeneratedFileExtension());

            if (fileActiveVersion == null) {
                return Long.MAX_VALUE;
            }

            Date fileModifiedDate = MatrixHistoryUtil.parseGenericM1Date(fileActiveVersion.fileModified);
            return fileModifiedDate.getTime();
        } catch(Exception e) {
            Logger.error("Failed to get the last generation time", e);
            return Long.MAX_VALUE;
        }
    }

    /******************************************************************
     * ReportManagementItf implementation
     ******************************************************************/

    public void abortGeneration() throws ReportException {
        // Throws IllegalStateException before any lookup when no data record exists; when no job
        // is attached to the record the call returns without doing anything.
        checkReportExists();

        String jobId = JobUtil.getJobDataId(this.context, getReportDataId());

        if (jobId == null) {
            return;
        }

        try {
            Job.abort(this.context, new String[] {jobId});
        } catch (Exception me) {
            throw new ReportException(me.toString(), me);
        }
    }

    @Override
    public ReportManagementItf.ReportStatus getStatus() throws ReportException {
        try {
            // A report without a data record has never been generated, so it reports None without
            // any DB access.
            if (this.nature == Nature.Unknown) {
                return ReportManagementItf.ReportStatus.None;
            }

            // Reloads the record from the DB, logging and then discarding any local changes, so
            // the status always reflects the stored state.
            ensureReportDataObjectLoaded();
            String dataId = getReportDataId();

            ReportDAO reportDAO = new ReportDAOImpl(reqInfo);
            GenerationStatus generationStatus = reportDAO.getGenerationStatus(Collections.singleton(dataId))
                    .statuses
                    .get(dataId);

            // An empty job state means no job is attached, so the status comes from the generation
            // message stored on the record, which is also kept as errorMessage for getErrorMessage
            // and getUpToDateStatus.
            if (generationStatus.jobState.isEmpty()) {
                this.errorMessage = generationStatus.generationMessage;
                final String generationDuration = generationStatus.generationDuration;
                switch (this.errorMessage) {
                    case "":
                    case "Completed":
                        // An empty or Completed message with a duration of "0" means generation
                        // never ran, so the result is None rather than Succeeded.
                        if (generationDuration.equals("0")) {
                            return ReportManagementItf.ReportStatus.None;
                        }
                        return ReportManagementItf.ReportStatus.Succeeded;
                    case "NeedPostEdition":
                        return ReportManagementItf.ReportStatus.NeedPostEdition;
                    case "NeedPostEditionAndWithChanges":
                        return ReportManagementItf.ReportStatus.NeedPostEditionAndWithChanges;
                    case "Running":
                        return ReportManagementItf.ReportStatus.Running;
                    // Any other message text counts as a failure, and that text stays available as
                    // the error message.
                    default:
                        return ReportManagementItf.ReportStatus.Failed;
                }
            }

            // With a job attached, its state is used; once the state is Completed, the completion
            // status replaces it, and the job error message, or the current activity when the
            // error message is empty, becomes the detail text.
            String errorMessage = generationStatus.jobState;
            String jobError = null;
            if ("Completed".equals(errorMessage)) {
                errorMessage = generationStatus.jobCompletionStatus;
                jobError = generationStatus.jobErrorMessage.isEmpty() ? generationStatus.jobCurrentActivity : generationStatus.jobErrorMessage;
            }
            return this.processJobStatus(errorMessage, jobError);

        } catch (ReportServiceException ex) {
            throw new ReportException(ex.toString(), ex);
        }
    }

    /**
     * Compute the ReportStatus returned to the consumer for a report in regards to job data
     * @param status, the job current status (e.g. Pending, Running, Completed...)
     * @param errorMessage, detailed message in case of errors
     * @return the processed ReportStatus from job status
     */
    private ReportManagementItf.ReportStatus processJobStatus(final String status, final String errorMessage) {
        // The mapping from status text to ReportStatus is delegated; this method only decides what
        // errorMessage keeps afterwards, and other statuses leave it unchanged.
        ReportManagementItf.ReportStatus reportStatus = ReportDataServices.processJobStatus(status);

        switch(reportStatus) {
            case Succeeded:
                this.errorMessage = "";
                break;
            case Failed:
                // We keep error message resulting from a job completion with failure or an exception in job processing
                this.errorMessage = (errorMessage != null && !errorMessage.isEmpty()) ? errorMessage : status;
                break;
            default:
                // nothing to do
        }
        return reportStatus;
    }

    public long getRemainingTime() throws ReportException {

        // Throws IllegalStateException for a report with no data record; with no job attached the
        // remaining time is 0.
        checkReportExists();

        try {
            final String dataId = getReportDataId();
            String jobDataId = JobUtil.getJobDataId(this.context, dataId);

            if (jobDataId == null) {
                return 0;
            }

            // Both attributes are parsed as integers; a non-numeric value raises
            // NumberFormatException, which the catch below wraps as ReportException.
            long totalDuration = Integer.valueOf(MQLServices.mqlPrintBusSelect(this.context, dataId,
                    "attribute[RGNGenerationDuration]"));
            int currentProgress = Integer.parseInt(MQLServices.mqlPrintBusSelect(this.context, jobDataId,
                    "attribute[Progress Percent]"));

            // Scales the stored duration by the unfinished share of the job progress, multiplying
            // before dividing in long arithmetic; duration 200 and progress 30 give (100 - 30) *
            // 200 / 100 = 140, in the unit of RGNGenerationDuration.
            return (100 - currentProgress) * totalDuration / 100;
        } catch (Exception ex) {
            throw new ReportException(ex.toString(), ex);
        }
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /******************************************************************
     * ReportInputItf implementation
     ******************************************************************/

    public ReportItf setTemplateFromObject(String id) throws ReportException {
        try {
            // The id is stored before the lookup, so when the lookup fails dataObject already
            // holds the new id while templateRepresentation and templateParameters keep their
            // previous values.
            dataObject.setTemplateId(id);

            this.templateRepresentation = ReportServices.getTemplateRepresentation(reqInfo, id);
            // templateParameters is the array against which check and treatInputs measure the
            // inputs.
            this.templateParameters = this.templateRepresentation.getParameters();
            return this;
        } catch (ReportServiceException e) {
            throw new ReportException("Cannot get Template data: " + e.getMessage(), e);
        }
    }

    /**
     * Get template id of a report, can return null
     */
    String getTemplateId() {
        return dataObject.getTemplateId();
    }

    public ReportItf setOutputFormatFromName(String path) throws ReportException {
        // The output format is either a path or an object id: setting one clears the other, and
        // here the extension is derived from the path.
        dataObject.setGeneratedFileExtension(ReportServices.getGeneratedFileExtension(path));
        dataObject.setOutputFormatId(null);
        dataObject.setOutputFormatPath(path);
        return this;
    }

    public ReportItf setOutputFormatFromObject(String id) throws ReportException {
        try {
            DocumentDAOImpl documentDAO = new DocumentDAOImpl(context);
            DocumentDetails documentDetails = documentDAO.getDocumentDetails(id);
            // Only the first file of the document is used; a document with no files yields an
            // empty name, from which the extension is then derived.
            String filename = documentDetails.files.isEmpty() ? "" : documentDetails.files.get(0).filename;
            dataObject.setGeneratedFileExtension(ReportServices.getGeneratedFileExtension(filename));
        } catch (ReportServiceException e) {
            throw new ReportException(String.format("Cannot get Output Format file name: %s", e.toString()), e);
        }
        dataObject.setOutputFormatId(id);
        dataObject.setOutputFormatPath(null);
        return this;
    }

    /**
     * Get output format of a report, can return null
     */
    String getOutputFormatId() {
        return dataObject.getOutputFormatId();
    }

    @Deprecated
    public ReportItf setOutputFormatFromData(InputStream stream, String extension) throws ReportException {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            StreamUtil.writeAllFromStream(stream, os);
            os.close();
            // The extension argument is passed as the output format path, so the stored path holds
            // only the extension, while the buffered bytes are kept in outputFormatData for
            // generate.
            setOutputFormatFromName(extension);
            this.outputFormatData = os.toByteArray();
            return this;
        } catch (IOException e) {
            throw new ReportException(e.getMessage(), e);
        }
    }

    @Deprecated
    public ReportItf setOutputFormatFromData(byte[] data, String extension) throws ReportException {
        return setOutputFormatFromData(new ByteArrayInputStream(data), extension);
    }

    public ReportItf setTargetDocument(String id) {
        dataObject.setTargetDocumentId(id);
        return this;
    }

    public String getTargetDocumentId() {
        return dataObject.getTargetDocumentId();
    }

    public ReportItf setConfigurationFilter(String configFilterInterfaceId) {
        dataObject.setConfigurationFilterId(configFilterInterfaceId);
        return this;
    }

    private String getConfigurationFilterId() {
        return dataObject.getConfigurationFilterId();
    }

    public ReportItf setFilterView(ConfigurationContext.FilterView filterView) {
        dataObject.setfilterView(filterView);
        return this;
    }

    private ConfigurationContext.FilterView getFilterView() {
        return dataObject.getFilterView();
    }

    public ReportItf setGeneratedFileName(String name) {
        dataObject.setGeneratedFileName(name);
        return this;
    }

    public String getGeneratedFileName() {
        return dataObject.getGeneratedFileName();
    }

    public String getGeneratedFileExtension() {
        return dataObject.getGeneratedFileExtension();
    }

    public ReportItf clearInputs() {
        // The immutable empty map is restored; setInput and setInputValues swap it for a HashMap
        // before their first put, since the empty map rejects put.
        this.inputMap = Collections.emptyMap();
        dataObject.setInputValues(this.inputMap);
        return this;
    }

    public ReportItf setInput(int inputIndex, List<String> values) throws NoTemplateException {
        // The index is not checked against the template here; treatInputs and check later compare
        // the map with templateParameters. The whole map is passed to dataObject after every
        // change.
        if (this.inputMap.isEmpty()) {
            this.inputMap = new HashMap<>();
        }
        this.inputMap.put(inputIndex, values);
        dataObject.setInputValues(this.inputMap);
        return this;
    }

    public String createReference(String name, String type, String policy) throws InputException, ReportException {
        try {
            // treatInputs runs the license check and validates the inputs before anything is
            // created, so a failure leaves no reference behind.
            List<InputData> inputs = treatInputs();
            CATRgnIReport report = reportApiServices.createNewReport(name, type, policy, getTemplateId(),
                    getOutputFormatId(), inputs, getConfigurationFilterId(), getTargetDocumentId(),
                    getFilterView());

            // On success the instance switches to the data object the new reference points to,
            // replacing the in-memory dataObject.
            this.nature = Nature.ReportReference;
            this.dataObject = ReportDataServices.getReportDataObjectFromReference(reqInfo, report.getId());

            return report.getId();
        } catch (Exception e) {
            throw new ReportException(e.getMessage(), e);
        }
    }

    public void updateReference(final String refId, String name, String type, String policy)
            throws ReportException {
        try {
            List<InputData> inputs = treatInputs();

            // The reference is updated from the current settings first, and the data record is
            // then linked to refId and saved.
            reportApiServices.updateReport(refId, name, type, policy, getTemplateId(), getOutputFormatId(), inputs,
                    getConfigurationFilterId(), getTargetDocumentId(),
                    getFilterView());

            this.dataObject.setReferenceId(refId);
            // The save runs while nature still has its old value: for an instance already of
            // ReportReference nature, ensureReportDataObjectSaved does not write local changes;
            // for Unknown it creates the record first, with a warning.
            this.ensureReportDataObjectSaved();
            this.nature = Nature.ReportReference;
        } catch (Exception e) {
            throw new ReportException(e.getMessage(), e);
        }
    }

    @Deprecated
    public ReportItf check() throws ReportException {
        try {
            // Saving first also creates the record when none exists, so check has side effects in
            // the DB even when validation then fails.
            ensureReportDataObjectSaved();
            if (!isValid(getTemplateId())) {
                throw new ReportException("Template information is not set or invalid");
            }
            // Either an extension with an output format path, or an output format id is required
            if ((!isValid(getGeneratedFileExtension()) || !isValid(this.dataObject.getOutputFormatPath()))
                    && !isValid(getOutputFormatId())) {
                throw new ReportException("Output Format information is not set or invalid");
            }
            // Counts entries rather than the highest index: inputs at indexes 0 and 2 for a
            // three-parameter template fail here with 2 against 3.
            if (this.templateParameters.length != this.inputMap.size()) {
                throw new ReportException("The number of inputs does not match the template expectations");
            }
        } catch (ReportServiceException ex) {
            throw new ReportException(ex);
        }
        return this;
    }

    public void generate(String language, Boolean notify, ActionOnCompletion close, Boolean withChanges,
            Boolean runPostEdition) throws ReportException {
        // check saves the record and validates it; the job is then given the data id plus only the
        // fields set below.
        check();

        try {
            JobUtil.GenerationJob generationJob = new JobUtil.GenerationJob(reqInfo, getReportDataId());
            generationJob.language = language;
            generationJob.notify = notify;
            // close must not be null since its name is read; a null withChanges or runPostEdition
            // becomes false.
            generationJob.onCompletion = close.name();
            generationJob.outputFormatName = dataObject.getOutputFormatPath();
            generationJob.outputFormatData = outputFormatData;
            generationJob.withChanges = withChanges == null ? false : withChanges;
            generationJob.runPostEdition = runPostEdition == null ? false : runPostEdition;
            generationJob.run();
        } catch (ReportGenerationException e) {
            throw new ReportException(e.toString(), e);
        }
    }

    @Deprecated
    public String preview(String language) throws ReportException {
        try {
            // Runs a preview generation directly, using the connector's preview output format and
            // generation data bound to the data id; getGenerationDataInformation may create the
            // data record first.
            ConnectorConfigurationItf connectorConfiguration = ConnectorConfigurationFactory.newInstance(reqInfo);
            ReportGenerationEnovia enovia = new ReportGenerationEnovia(reqInfo, connectorConfiguration);
            enovia.setLanguage(language);
            return enovia.executeForPreview(getGenerationDataInformation(),
                    ReportServices.getPreviewOutputFormat(connectorConfiguration).getAbsolutePath());
        } catch (Exception e) {
            throw new ReportException(e.getMessage(), e);
        }
    }

    /**
     * Return the generation data information, created on first use
     * @return Generation data when non null
     */
    GenerationDataInformation getGenerationDataInformation() {
        // Built once per instance from the data id current at the first call; a later change of
        // data id, for example after deleteReportDataObject, is not reflected.
        if (this.generationDataInfo == null) {
            this.generationDataInfo = new GenerationDataInformationImpl(reqInfo, getReportDataId());
        }
        return this.generationDataInfo;
    }

    public TemplateItf getTemplateInformation()
            throws NoTemplateException {
        // No template means setTemplateFromObject has never succeeded; the returned object is a
        // live view, reading templateRepresentation on each call, and getParameters builds new
        // wrappers each time.
        if (this.templateRepresentation == null) {
            throw new NoTemplateException();
        }

        return new TemplateItf() {
            @Override
            public String getName() {
                return templateRepresentation.getName();
            }
            @Override
            public String getTitle() {
                return templateRepresentation.getTitle();
            }
            @Override
            public String getRevision() {
                return templateRepresentation.getRevision();
            }
            @Override
            public List<TemplateParameterItf> getParameters() {
                return Arrays.asList(templateRepresentation.getParameters())
                        .stream()
                        .map(p -> new TemplateParameterItf() {
                            @Override
                            public String getTypeName() {return p.getTypeName();}
                            @Override
                            public String getTitle() {return p.getTitle();}
                            @Override
                            public String getName() {return p.getName();}
                            @Override
                            public String getDisplay() {return p.getDisplay();}
                            @Override
                            public boolean isRelationship() {return p.isRelationship();}
                            @Override
                            public boolean isPLMObject() {return p.isPLMObject();}
                            @Override
                            public int getCardinality() {return p.getCardinality();}
                        }).collect(Collectors.toList());
            }};
    }

    public List<TemplateParameterItf> getTemplateInputParameters()
            throws NoTemplateException {
        return getTemplateInformation().getParameters();
    }

    public void deleteReportDataObject() throws ReportException {
        // Throws IllegalStateException when no record exists; otherwise getReportDataId only
        // returns the existing id.
        checkReportExists();

        try {
            // Deletion runs in an explicit transaction that is aborted on any exception; only
            // after the commit is the instance reset to a new empty data object with Unknown
            // nature, ready to be designed again.
            ContextUtil.startTransaction(context, true);
            DomainObject dataObj = DomainObject.newInstance(context, getReportDataId());
            dataObj.deleteObject(context, true);
            ContextUtil.commitTransaction(context);

            this.dataObject = new ReportDataObject();
            this.nature = Nature.Unknown;
        } catch (MatrixException e) {
            ContextUtil.abortTransaction(context);
            throw new ReportException("Cannot delete report data object: " + e.toString(), e);
        } catch (Exception e) {
            ContextUtil.abortTransaction(context);
            throw new ReportException("Cannot delete report data object: " + e.getMessage(), e);
        }
    }

    public ReportUpToDateStatus getUpToDateStatus() {
        try {
            // Errors are considered as not up to date
            switch (getStatus()) {
                case Failed: {
                    ReportUpToDateStatus status = new ReportUpToDateStatus(false);
                    status.addError(ReportUpToDateStatus.ErrorType.Server, this.errorMessage);
                    return status;
                }

                // Created, Running and Submitted are never answered from the cache, and their
                // cached entry is removed.
                case Created:
                case Running:
                case Submitted:
                    // Keep it out of cache system
                    RECOMPUTE_TS.removeStatus(this);
                    return ReportUpToDateStatus.FALSE;
                case NeedPostEdition: // Consider report to be never up-to-date with postEdition feature
                case NeedPostEditionAndWithChanges:
                    return ReportUpToDateStatus.FALSE;
                default:
                    // Otherwise rely on the cached recompute status
                    return RECOMPUTE_TS.getStatus(this, reqInfo);
            }
        } catch (ReportException | Cache.CacheException e) {
            String msg = e.getMessage();
            Logger.error(msg, e);
            // On error the status is built with the default constructor and carries the exception
            // message as a server error.
            ReportUpToDateStatus status = new ReportUpToDateStatus();
            status.addError(ReportUpToDateStatus.ErrorType.Server, msg);
            return status;
        }
    }

    /******************************************************************
     * Private methods
     ******************************************************************/

    private void setInputValues(JsonObject inputValues) {
        // Keys are read as the decimal indexes "0" up to size - 1. An array value becomes the list
        // of its strings, a single string becomes a one-element list, and any other value type
        // leaves no entry.
        for (int i = 0; i < inputValues.size(); i++) {
            // The swap to a HashMap happens only inside the loop, so an empty JsonObject leaves
            // the immutable empty map in place.
            if (this.inputMap.isEmpty()) {
                this.inputMap = new HashMap<>();
            }

            final String key = String.valueOf(i);
            JsonValue input = inputValues.get(key);
            switch (input.getValueType()) {
                case ARRAY:
                    final List<String> ids = inputValues.getJsonArray(key)
                            .getValuesAs(JsonString.class)
                            .stream()
                            .map(js -> js.getString())
                            .collect(Collectors.toList());
                    this.inputMap.put(i, ids);
                    break;

                case STRING:
                    List<String> idInList = new ArrayList<>();
                    idInList.add(inputValues.getJsonString(key).getString());
                    this.inputMap.put(i, idInList);
                    break;

                default:
                    break;
            }
        }
    }

    private List<InputData> treatInputs() throws ReportException {
        try {
            // Validation order is license, then output format object id, then input count and
            // cardinalities; each failure surfaces as ReportException.
            LicenseServices.rgeCheck(this.context);
        } catch (LicenseException exLicense) {
            throw new ReportException(exLicense);
        }

        // A format set only by name or data has a null id, so such a report cannot produce inputs
        // for a reference.
        if (getOutputFormatId() == null) {
            throw new ReportException(
                    "Cannot create a report reference when the output format has not been set from an object id");
        }

        try {
            // The size is the highest index plus one, so gaps count: entries at 0 and 2 give size
            // 3, and index 1 is sent with a null value unless its parameter requires one.
            final int size = this.inputMap.isEmpty() ? 0 : Collections.max(this.inputMap.keySet()) + 1;
            if (size > this.templateParameters.length) {
                throw new ReportException("Too many inputs in report regarding the template definition");
            }

            List<InputData> inputs = new ArrayList<>(size);

            for (int i = 0; i < size; i++) {
                List<String> value = this.inputMap.get(i);
                CATRgnIReportTemplate.TemplateParameter parameter = this.templateParameters[i];
                // Cardinality 0 is the value that marks a required parameter here; a null or empty
                // list fails for it.
                if (parameter.getCardinality() == 0 && (value == null || value.isEmpty())) {
                    throw new ReportException(
                            String.format("Parameter number %d has no value while its cardinality requires one value", i));
                }
                inputs.add(InputData.newData(value, parameter.getTypeName(), parameter.isPLMObject()));
            }

            // Check all the other parameters to verify these whose cardinality requires
            // values...
            for (int i = size; i < this.templateParameters.length; i++) {
                if (this.templateParameters[i].getCardinality() == 0) {
                    throw new ReportException(
                            String.format("Parameter number %d has no value while its cardinality requires one value", i));
                }
            }

            return inputs;
        } catch (Exception e) {
            // The catch also rewraps the ReportExceptions thrown above, nesting each one as the
            // cause of a new ReportException.
            throw new ReportException(e.getMessage(), e);
        }
    }

    private boolean isValid(String string) {
        return string != null && !string.isEmpty();
    }

    /**
     * Signals misuse with an unchecked IllegalStateException rather than ReportException, so
     * callers that only catch ReportException do not see it.
     */
    private void checkReportExists() {
        if (this.nature == Nature.Unknown) {
            throw new IllegalStateException("Operation not supported for non-existing report");
        }
    }

    private void ensureReportDataObjectLoaded() throws ReportException {
        checkReportExists();

        // Local edits are only logged, not kept: the object is replaced by the DB copy and the
        // snapshot is reset to match it.
        Map<String, ?> diffFrom = Collections.emptyMap();
        if (dataObjectBeforeChange != null) {
            diffFrom = dataObject.getDifferencesFrom(dataObjectBeforeChange);
        }
        if (!diffFrom.isEmpty()) {
            Logger.warn("Report data object has local changes {}", diffFrom.keySet(), Logger.stackTrace());
        }

        dataObject = ReportDataServices.getReportDataObject(context, dataObject.getId());
        dataObjectBeforeChange = dataObject.copy();
    }

    /**
     * quiet only suppresses the warning; creation happens either way and moves nature to
     * ReportDataObject, so later calls skip this block.
     */
    private void ensureReportDataObjectExists(boolean quiet) throws ReportServiceException {
        if (this.nature == Nature.Unknown) {
            if (!quiet) {
                Logger.warn(
                        "/!\\ Usage of stand-alone report data object is strongly discouraged. It may not be supported for medium/long term.",
                        Logger.stackTrace());
            }
            this.dataObject.createInDb(context, null);
            this.nature = Nature.ReportDataObject;
        }
    }

    private void ensureReportDataObjectSaved() throws ReportServiceException {
        ensureReportDataObjectSaved(false);
    }

    /**
     * Compares three versions: current, the snapshot from the last load or save, and a fresh DB
     * read. No local change reloads from the DB; local changes with the DB unchanged since the
     * snapshot are saved, except for references; a DB that already equals current only moves the
     * snapshot; changes on both sides are only logged.
     */
    private void ensureReportDataObjectSaved(boolean doNotWarn) throws ReportServiceException {
        ensureReportDataObjectExists(doNotWarn);

        // A null snapshot means the object was neither saved nor loaded through this instance, so
        // it is written without any comparison.
        if (dataObjectBeforeChange == null) {
            Logger.trace("Save new report data object {}", dataObject.getId());

            dataObject.saveToDb(context);
            dataObjectBeforeChange = dataObject.copy();
            return;
        }

        ReportDataObject dataObjectFromDb = ReportDataServices.getReportDataObject(context, dataObject.getId());
        Map<String, ?> diffFrom = dataObject.getDifferencesFrom(dataObjectBeforeChange);

        if (diffFrom.isEmpty()) {
            /* No changes, load */
            dataObject = dataObjectFromDb;
            dataObjectBeforeChange = dataObjectFromDb.copy();
            return;
        }

        Map<String, ?> diffFromBefore = dataObjectBeforeChange.getDifferencesFrom(dataObjectFromDb);
        if (diffFromBefore.isEmpty()) {
            // For a reference-backed report the local changes stay in memory only and the snapshot
            // is not moved, so later calls see them as unsaved again.
            if (this.nature == Nature.ReportReference) {
                /* report linked to a reference do not save changes to DB */
                Logger.debug("Report data object linked to reference has local changes {}", diffFromBefore.keySet(),
                        Logger.stackTrace());
                return;
            }
            Logger.trace("Save existing report data object {}", dataObject.getId());
            dataObject.saveToDb(context);
            dataObjectBeforeChange = dataObject.copy();
            return;
        }

        // Both sides changed since the snapshot; when they ended up equal, nothing needs writing
        // and only the snapshot catches up.
        Map<String, ?> diffFromBeforeToLoad = dataObject.getDifferencesFrom(dataObjectFromDb);
        if (diffFromBeforeToLoad.isEmpty()) {
            Logger.debug(
                    "Report data object linked to reference has local changes {} but no changes compared to DB so no need to save",
                    diffFromBefore.keySet(), Logger.stackTrace());
            dataObjectBeforeChange = dataObject.copy();
            return;
        }

        // Conflicting changes are neither saved nor reloaded; dataObject and the snapshot stay as
        // they are, so the next call meets the same conflict unless one side changes.
        Logger.warn(
                "Report data object has changed from both sides - current vs before {} - before vs DB {} - current VS DB {}",
                diffFrom.keySet(), diffFromBefore.keySet(), diffFromBeforeToLoad.keySet(), Logger.stackTrace());
    }

}
