/*
 * Reads and writes generation state on report data business objects and turns job states into
 * report statuses. The generation message and the duration are written one attribute at a time.
 * Editable texts and the generation timestamp go into their own gzip-and-Base64 JSON attribute, or
 * into a key of the RGNGenerationData JSON when that attribute is not available on the object.
 * getJobCurrentStatus derives a status text from the pending job or from the saved message and
 * duration, and getGenerationStatus maps that text onto the report status enum. Some of these
 * results are also pushed into GENERATION_STATUS_CACHE, an in-memory map of status and progress
 * for each report data id under each cache key.
 */
package com.lanvebex.catrgn.services.util.misc;

import com.lanvebex.catrgn.api.ReportManagementItf;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.ReportNavFactoryServices;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.log.LoggerFacade;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;
import com.matrixone.apps.domain.Job;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

public class ReportDataServices {

    public static final LoggerFacade LOGGER_SAVE_GENERATION_MESSAGE = new LoggerFacade("RGN_SAVE_GENERATION_MESSAGE");

    // Standard status used by RGN

    /**
     *
     * indicates there is a need for manual user edition.
     */
    @Deprecated
    public static final String NEEDPOSTEDITION_STATUS = "NeedPostEdition";
    /**
     * indicates there is a need for manual user edition.
     */
    @Deprecated
    public static final String NEEDPOSTEDITION_WITHCHANGES_STATUS = "NeedPostEditionAndWithChanges";
    /**
     * text is the same as Standard User Interface job Status
     */
    @Deprecated
    public static final String SUCCEEDED_STATUS = "Succeeded";

    /**
     * These texts are the cases matched by getGenerationStatus(String) and processJobStatus, so
     * changing a value changes which job or message text maps to which status.
     */
    @Deprecated
    public static final String RUNNING_STATUS = "Running";

    @Deprecated
    public static final String FAILED_STATUS = "Failed";

    @Deprecated
    public static final String ABORTED_STATUS = "Aborted";

    @Deprecated
    public static final String CREATED_STATUS = "Created";

    @Deprecated
    public static final String SUBMITTED_STATUS = "Submitted";

    @Deprecated
    public static final String COMPLETED_STATUS = "Completed";

    // per cache key, the status and progress of each report data
    public static Cache<Map<String, Map<String, String>>> GENERATION_STATUS_CACHE = new Cache<Map<String, Map<String, String>>>() {

        // Starts as the shared immutable empty map and is swapped for a HashMap on the first miss;
        // the swap and the put both run inside the synchronized compute, so compute calls on this
        // instance do not interleave them.
        Map<String, Map<String, Map<String, String>>> tenantGenStatus = Collections.emptyMap();

        @Override
        protected synchronized Map<String, Map<String, String>> compute( String key, RequestNfo request ) throws Cache.CacheException
        {
            if( tenantGenStatus.get(key) == null )
            {
                if( tenantGenStatus.isEmpty() )
                {
                    tenantGenStatus = new HashMap<>();
                }
                // Each key gets its own ConcurrentHashMap from report data id to status map,
                // created once and returned again on later calls for the same key.
                tenantGenStatus.put(key, new ConcurrentHashMap<>());
            }
            return tenantGenStatus.get(key);
        }

    };

    /**
     * Records the latest status and progress for a report data id, replacing earlier values;
     * holding the lock on the per-key map keeps the lookup, the creation and the put for one id
     * together, so two first pushes for the same id do not each create a separate status map.
     */
    public static void pushStatus( RequestNfo request, String dataId, String status, String progress ) throws Cache.CacheException
    {
        Map<String, Map<String, String>> tenantStatus = GENERATION_STATUS_CACHE.get(request);
        synchronized( tenantStatus )
        {
            Map<String, String> reportStatus = tenantStatus.get(dataId);

            if ( reportStatus == null )
            {
                // Wrapped so that single get and put calls on this map are synchronized even when
                // made outside the outer lock.
                reportStatus = Collections.synchronizedMap(new HashMap<>());
            }
            reportStatus.put("status", status);
            reportStatus.put("progress", progress);
            tenantStatus.put(dataId, reportStatus);
        }
    }

    ///////// implementation
    private static void saveReportDataAttribute( Context context, String dataId, String name, String value )
    {
        // Failures are logged and swallowed, so saveGenerationMessage and saveGenerationDuration
        // never report a write error to their callers.
        try
        {
            new BusinessObject(dataId).setAttributeValue(context, name, value);
        }
        catch( MatrixException e )
        {
            Logger.error("Failed to save attribute {} on RGNReportData {}", name, dataId, e);
        }
    }

    public static ReportDataObject getReportDataObject( Context context, String dataId )
    {
        return new ReportDataObject(context, dataId);
    }

    /**
     * Resolves the report through a ReportAPI built for the request and wraps the data object the
     * report points to; the request must carry the Context as a property, as the RequestInfo
     * constructor sets it.
     */
    public static ReportDataObject getReportDataObjectFromReference( RequestNfo request, String referenceReportObjectID ) throws ReportAPI.ReportAPIException
    {
        Context context = request.getProperty(Context.class);

        ReportAPI reportAPI = ReportNavFactoryServices.newInstance().newReportAPIFactory().createReportAPI(request);
        CATRgnIReport crsReport = reportAPI.getReport(referenceReportObjectID);
        
        String reportDataObjectId = crsReport.getReportDataId();
        
        return new ReportDataObject(context,reportDataObjectId);
    }

    /**
     * Save the generation message on the report data object for someone to retrieve later.
     */
    public static void saveGenerationMessage( Context context, String dataId, String message )
    {
        LOGGER_SAVE_GENERATION_MESSAGE.trace(message, "Save generation message {} for {}", message, dataId);

        saveReportDataAttribute(context, dataId, "RGNGenerationMessage", message);
    }

    /**
     * get the generation message previously saved on the report data object.
     */
    public static String getGenerationMessage( Context context, String dataId ) throws MatrixException
    {
        // Returns whatever saveGenerationMessage last stored, which includes job error texts saved
        // by getJobCurrentStatus.
        return new BusinessObject(dataId).getAttributeValues(context, "RGNGenerationMessage", true).getValue();
    }

    /**
     * Stored as the given text; getJobCurrentStatus treats the value "0" as meaning nothing has
     * been generated.
     */
    public static void saveGenerationDuration( Context context, String dataId, String duration )
    {
        saveReportDataAttribute(context, dataId, "RGNGenerationDuration", duration);
    }

    public static String getLastGenerationDuration( Context context, String dataId ) throws MatrixException
    {
        return new BusinessObject(dataId).getAttributeValues(context, "RGNGenerationDuration", true).getValue();
    }

    /**
     * Saves editable texts for a Report of job of generation into its report data. Post edition can then be launched from the editable
     * texts
     *
     * @param crsReport
     *            the Report or generation job
     * @param texts
     *            the editable texts to save
     * @throws ReportServiceException
     */
    public static void saveReportEditableTexts( Context context, CATRgnIReport crsReport, Map<String, String> texts ) throws ReportServiceException
    {
        // The texts are written to the data object the report references, not to the report
        // itself.
        String dataId = crsReport.getReportDataId();
        JsonObjectBuilder builder = Json.createObjectBuilder();
        // Each entry becomes a string member; a null key or value makes the JSON builder throw
        // NullPointerException, which is not wrapped.
        for( Map.Entry<String, String> entry : texts.entrySet() )
        {
            builder.add(entry.getKey(), entry.getValue());
        }
        basicSaveEditableTexts(context, dataId, builder.build());
    }

    public static void saveReportEditableTexts( Context context, String reportDataObjectId, JsonObject editableTexts ) throws ReportServiceException
    {
        basicSaveEditableTexts(context, reportDataObjectId, editableTexts);
    }

    /**
     * Order matters: the upgrade helper migrates first, and only afterwards is its set of
     * available attributes checked to choose where the texts are stored.
     */
    private static void basicSaveEditableTexts( Context context, String dataId, JsonObject editableTexts ) throws ReportServiceException
    {
        try
        {
            Map<String, Object> attributes = new HashMap<>();

            final String key = "RGNPostEditionTexts"; //$NON-NLS-1$

            // The attributes map is handed to the helper by reference, so any entry it adds is
            // written in the same setAttributeValues call as the texts.
            final ReportDataObjectUpgrade24xFD01 upgradeCtx = new ReportDataObjectUpgrade24xFD01(context, dataId, attributes);
            upgradeCtx.migrateToAllNewAttributesAvailable();
            upgradeCtx.addGenerationDataIfImpacted();

            if( upgradeCtx.getNewAttributesAvailable().contains(key) )
            {
                // Stored as gzip-compressed, Base64-encoded JSON text, which
                // getNewOrOldReportObjectJsonAttribute reads back through fromGzipBase64.
                attributes.put(key, toGzipBase64(editableTexts));
            }
            else
            {
                // fall back to storing the texts inside the generation data JSON
                JsonObject newGenerationData = JsonUtil.copyWith(upgradeCtx.getDataObject(), Collections.singletonMap("editableTexts.xml", editableTexts)); //$NON-NLS-1$
                // The whole generation data JSON is rewritten with the texts under the
                // editableTexts.xml key, the same key getEditableTexts falls back to.
                attributes.put("RGNGenerationData", newGenerationData.toString());   
            }

            // All collected attributes go out in one call; a MatrixException, or an IOException
            // from compression, is rethrown as ReportServiceException.
            new BusinessObject(dataId).setAttributeValues(context, AttributeList.create(attributes));
        }
        catch( MatrixException | IOException e )
        {
            throw new ReportServiceException("Failed to save report data", e);
        }
    }

    /**
     * Same storage choice as for editable texts: the RGNGenerationTimestamp attribute when
     * available, otherwise the reportTimestamp key of the generation data JSON, read back by
     * getGenerationTimestampSaved.
     */
    public static void saveTimestampData( Context context, String dataId, JsonObject timestampData ) throws ReportServiceException
    {
        try
        {
            Map<String, Object> attributes = new HashMap<>();

            final String key = "RGNGenerationTimestamp"; //$NON-NLS-1$

            final ReportDataObjectUpgrade24xFD01 upgradeCtx = new ReportDataObjectUpgrade24xFD01(context, dataId, attributes);
            upgradeCtx.migrateToAllNewAttributesAvailable();
            upgradeCtx.addGenerationDataIfImpacted();

            if( upgradeCtx.getNewAttributesAvailable().contains(key) )
            {
                attributes.put(key, toGzipBase64(timestampData));
            }
            else
            {
                JsonObject newGenerationData = JsonUtil.copyWith(upgradeCtx.getDataObject(), Collections.singletonMap("reportTimestamp", timestampData)); //$NON-NLS-1$
                attributes.put("RGNGenerationData", newGenerationData.toString());
            }

            new BusinessObject(dataId).setAttributeValues(context, AttributeList.create(attributes));
        }
        catch( MatrixException | IOException e )
        {
            throw new ReportServiceException("Failed to save report data", e);
        }
    }

    /**
     * Reads editable texts from the report data object.
     */
    public static JsonObject getEditableTexts( Context context, String dataId ) throws ReportServiceException
    {
        try
        {
            JsonObject preload;
            // When neither storage place holds a value, the shared empty JSON object is returned
            // rather than null.
            preload = getNewOrOldReportObjectJsonAttribute(context, dataId, "attribute[RGNPostEditionTexts]", "editableTexts.xml"); //$NON-NLS-1$ //$NON-NLS-2$

            return preload;
        }
        catch( MatrixException | IOException e )
        {
            throw new ReportServiceException("Failed to load editable texts from report data", e);
        }
    }

    public static JsonObject getGenerationTimestampSaved( Context context, String dataId ) throws ReportServiceException
    {
        try
        {
            return getNewOrOldReportObjectJsonAttribute(context, dataId, "attribute[RGNGenerationTimestamp]", "reportTimestamp"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch( MatrixException | IOException e )
        {
            throw new ReportServiceException("Failed to load generation timestamp from report data", e);
        }
    }

    // Reads the new gzip-base64 attribute if set, otherwise the given key inside the generation data JSON
    private static JsonObject getNewOrOldReportObjectJsonAttribute( Context context, String dataId, String newQueryAttribute, String oldKey )
            throws MatrixException, IOException
    {
        // Both attributes are selected in a single query, so the fallback needs no second database
        // read.
        BusinessObjectWithSelect o = MatrixUtils.boSelect(context, dataId, newQueryAttribute, "attribute[RGNGenerationData]");

        String newAttributeValue = o.getSelectData(newQueryAttribute);
        // A non-empty new attribute wins even when the generation data JSON still holds the old
        // key.
        if( newAttributeValue != null && !newAttributeValue.isEmpty() )
        {
            return fromGzipBase64(newAttributeValue);
        }
        else
        {
            String jsonText = o.getSelectData("attribute[RGNGenerationData]");
            if( jsonText == null || jsonText.isEmpty() )
            {
                return JsonUtil.EMPTY_JSON;
            }
            else
            {
                // The old key is looked up at the top level only, and a missing key also yields
                // the empty JSON, so callers cannot tell a missing value from an empty object.
                JsonObject preload = JsonUtil.getObject(jsonText).getJsonObject(oldKey);
                return preload == null ? JsonUtil.EMPTY_JSON : preload;
            }
        }
    }

    private static JsonObject fromGzipBase64( String b64Data ) throws IOException
    {
        // Reverses toGzipBase64 by decoding with the same filter list, then parses the result as
        // JSON; the input must be ASCII Base64 text.
        return JsonUtil.getObject(StreamUtil.decode(new ByteArrayInputStream(b64Data.getBytes(StandardCharsets.US_ASCII)), StreamUtil.FILTER_BASE64, StreamUtil.FILTER_GZIP));
    }

    static String toGzipBase64( JsonObject jsonInput ) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the writer before the bytes are read, which per the JSON API
        // also closes the encoding stream, so its final bytes reach the buffer.
        try( JsonWriter w = Json.createWriter(StreamUtil.encode(bytes, StreamUtil.FILTER_BASE64, StreamUtil.FILTER_GZIP)) )
        {
            w.writeObject(jsonInput);
        }
        // Base64 output is pure ASCII, so decoding the buffer this way loses nothing.
        return bytes.toString(StandardCharsets.US_ASCII);
    }

    /////////////////
    /**
     * Check if the input xml contains string indicating if post edition is needed
     */
    public static boolean needPostEdition( String xmlInput )
    {
        // to handle empty report
        return xmlInput != null && StringUtil.strmatch(xmlInput, "*editable=\"true\"*");
    }

    /**
     * Builds a snapshot: the field initializers run once at construction, generationMessage first
     * and then status from it, so the two fields must keep this order and later calls do not query
     * again. Computing the message may also push the status into GENERATION_STATUS_CACHE.
     */
    public static CATRgnIReport.GenerationStatus getGenerationStatus( Context context, String dataId )
    {
        return new CATRgnIReport.GenerationStatus() {

            String generationMessage = ReportDataServices.getJobCurrentStatus(context, dataId);
            CATRgnIReport.GenerationStatus.Status status = getStatus();

            @Override
            public String generationMessage()
            {
                return generationMessage;
            }

            @Override
            public CATRgnIReport.GenerationStatus.Status status()
            {
                return status;
            }

            private CATRgnIReport.GenerationStatus.Status getStatus()
            {
                return ReportDataServices.getGenerationStatus(generationMessage);
            }

        };
    }

    /**
     * Null or empty text gives None, and any text not listed, such as "Failed" or a saved error
     * message, gives Failed; for example both "Completed" and "Succeeded" give Succeeded.
     */
    public static CATRgnIReport.GenerationStatus.Status getGenerationStatus( String statusText )
    {
        if( statusText == null || statusText.isEmpty() )
        {
            return CATRgnIReport.GenerationStatus.Status.None;
        }
        else
        {
            switch( statusText )
            {
                case CREATED_STATUS:
                    return CATRgnIReport.GenerationStatus.Status.Created;
                case SUBMITTED_STATUS:
                    return CATRgnIReport.GenerationStatus.Status.Submitted;
                case RUNNING_STATUS:
                    return CATRgnIReport.GenerationStatus.Status.Running;
                case ABORTED_STATUS:
                    return CATRgnIReport.GenerationStatus.Status.Aborted;
                case SUCCEEDED_STATUS:
                case COMPLETED_STATUS:
                    return CATRgnIReport.GenerationStatus.Status.Succeeded;
                case NEEDPOSTEDITION_STATUS:
                    return CATRgnIReport.GenerationStatus.Status.NeedPostEdition;
                case NEEDPOSTEDITION_WITHCHANGES_STATUS:
                    return CATRgnIReport.GenerationStatus.Status.NeedPostEditionAndWithChanges;
                default:
                    return CATRgnIReport.GenerationStatus.Status.Failed;
            }
        }
    }

    /**
     * Returns a status text, not an enum: a saved message, a NeedPostEdition value, a ReportStatus
     * name, "Failed" after a database error, or null when nothing was generated. Only the
     * job-based result and the error path reach pushStatus; the early returns skip it.
     */
    @Deprecated
    public static String getJobCurrentStatus( Context context, String dataId )
    {
        String status;
        // Pushed as progress when no job activity was read, for example when the database error
        // comes before the job query.
        String progress = "100";
        try
        {
            // Null means either no Pending Job connection or a failed lookup; both are handled as
            // having no job.
            String lastGenJobId = getJobId(context, dataId);
            if( lastGenJobId == null )
            {
                if( dataId == null )
                {
                    return null;
                }
                // no pending job: rely on the message and duration saved on the report data
                BusinessObjectWithSelect bos = MatrixUtils.boSelect(context, dataId,
                        "attribute[RGNGenerationMessage]", "attribute[RGNGenerationDuration]");
                String message = bos.getSelectData("attribute[RGNGenerationMessage]");
                String duration = bos.getSelectData("attribute[RGNGenerationDuration]");
                // A saved message takes priority and is returned as is, so a stored error text
                // later maps to Failed.
                if( message != null && !message.isEmpty() )
                {
                    return message;
                }
                // Duration "0" means no generation has run, so null is returned; any other
                // duration with no message counts as Succeeded.
                if( duration.equals("0") )
                {
                    return null;
                }
                return SUCCEEDED_STATUS;
            }
            else
            {
                String message = getGenerationMessage(context, dataId);
                // A post-edition message overrides whatever the job reports.
                switch( message )
                {
                    case NEEDPOSTEDITION_WITHCHANGES_STATUS:
                    case NEEDPOSTEDITION_STATUS:
                        return message; // if generation needPostEdition, we bypass all job status interpretation and return needPostEdition
                    default:
                        BusinessObjectWithSelect bos = MatrixUtils.boSelect(context, lastGenJobId,
                                "attribute[Completion Status]", //$NON-NLS-1$
                                "attribute[Error Message]", //$NON-NLS-1$
                                "attribute[Progress Percent]", //$NON-NLS-1$
                                "attribute[Current Activity]", //$NON-NLS-1$
                                "current");
    
                        String finalStatus = bos.getSelectData("attribute[Completion Status]");
                        String errorMessage = bos.getSelectData("attribute[Error Message]");
                        String percent = bos.getSelectData("attribute[Progress Percent]");
                        // The Current Activity text, not the percent value, is what gets pushed as
                        // progress.
                        progress = bos.getSelectData("attribute[Current Activity]");
                        // if ErrorMessage no empty take it as final status
    
                        String jobCurrentStatus = bos.getSelectData("current");
                        
                        // Once the job is in its completed state, the outcome comes from
                        // Completion Status; otherwise it comes from the lifecycle state. For
                        // example, state Running gives Running, and a completed job whose
                        // Completion Status is Failed gives Failed.
                        ReportManagementItf.ReportStatus rs = Job.STATE_JOB_COMPLETED.equals(jobCurrentStatus) ? processJobStatus(finalStatus) : processJobStatus(jobCurrentStatus);
                        if (rs == ReportManagementItf.ReportStatus.Failed) {
                            // On failure the job's error message, or the Progress Percent value
                            // when the error is empty, is saved as the generation message, so
                            // later reads without a job still report it.
                            saveGenerationMessage(context, dataId, errorMessage.isEmpty() ? percent : errorMessage);
                        }
                        // The enum name is returned, which getGenerationStatus(String) maps back
                        // to the matching status.
                        status = rs.toString();
                }
            }
        }
        catch( MatrixException e )
        {
            // Progress keeps whatever value it held when the error occurred.
            status = "Failed";
            Logger.error(e.toString(), e);
        }
        try
        {
            // A fresh request built from the context selects the status map; failures here are
            // only logged, so the status is still returned.
            pushStatus(RequestNfoFactory.newInstance().createRequest(context, null), dataId, status, progress);
        }
        catch( Exception e )
        {
            Logger.error(e.getMessage(), e);
        }
        return status;
    }

    /**
     * Null gives None, and any text other than Created, Submitted, Running, Succeeded or
     * Completed, including Aborted, gives Failed.
     */
    public static ReportManagementItf.ReportStatus processJobStatus( String status )
    {
        if( status == null )
        {
            return ReportManagementItf.ReportStatus.None;
        }
        switch( status )
        {
            case CREATED_STATUS:
                return ReportManagementItf.ReportStatus.Created;
            case SUBMITTED_STATUS:
                return ReportManagementItf.ReportStatus.Submitted;
            case RUNNING_STATUS:
                return ReportManagementItf.ReportStatus.Running;
            case SUCCEEDED_STATUS:
            case COMPLETED_STATUS:
                return ReportManagementItf.ReportStatus.Succeeded;
            default:
                return ReportManagementItf.ReportStatus.Failed;
        }

    }

    private static String getJobId( Context context, String dataId )
    {
        try
        {
            // Follows the Pending Job relationship from the report data object to the job's
            // physical id.
            return new BusinessObject(dataId).select(context, "from[Pending Job].to.physicalid");
        }
        catch( MatrixException e )
        {
            // Logged only at debug level; the caller gets null, the same result as when there is
            // no job.
            Logger.debug("Failed to get Job ID for {}", dataId, e);
        }
        return null;
    }
    
}
