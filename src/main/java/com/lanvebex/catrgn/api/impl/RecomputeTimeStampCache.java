/*
 * Keeps a cached up-to-date status for each report, keyed by its report data id, and drops entries
 * older than a lifetime set by an environment variable. getStatus locks the map only to find or
 * create the entry, then locks that entry. It first checks whether the template, the output
 * format, the generated file or the PLM inputs changed after the last generation. If not, it
 * recomputes only when the report was regenerated after the entry's timestamp or no status exists
 * yet. A failure is stored on the entry and rethrown, and the next lookup replaces that entry.
 */
package com.lanvebex.catrgn.api.impl;

import com.lanvebex.catrgn.api.ReportItf;
import com.lanvebex.catrgn.api.ReportUpToDateStatus;
import com.lanvebex.catrgn.api.TemplateParameterItf;
import com.lanvebex.catrgn.engine.report.generation.util.CATRgnReportTimestamp;
import com.lanvebex.catrgn.engine.report.generation.util.RGNUtil;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.DocumentDAOImpl;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.lanvebex.catrgn.services.util.misc.TypeListCache;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipQueryParams;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Caches the up-to-date status of reports.
 */
final class RecomputeTimeStampCache {

    /**
     * Message keys are resolved through the request's I18nServerContext when compute records an
     * error.
     */
    private static final NlsString MISSING_PARAMETER_VALUE = new I18nString("emxRGN.Report.MissingInputValue");
    private static final NlsString INCOMPATIBLE_PARAMETER_TYPE = new I18nString("emxRGN.Report.IncompatibleInputType");
    private static final NlsString INCOMPATIBLE_PARAMETER_TYPES = new I18nString("emxRGN.Report.IncompatibleInputTypes");
    private static final NlsString TOO_MANY_INPUTS = new I18nString("emxRGN.Report.TooManyInputs");

    /**
     * The variable is read as minutes, so the default gives 15 * 60 * 1000 = 900000 ms before an
     * entry expires.
     */
    private static final long timeToLiveMillis = getEnvInt("RGN_TIMESTAMP_CACHE_LIFETIME", 15) * 60 * 1000l;

    /**
     * Guarded by the monitor of this cache, while each entry's fields are guarded by the entry's
     * own monitor.
     */
    private Map<String, ReportUpToDateStatusCached> map = new HashMap<>();

    /**
     * Falls back to the default when the variable is unset, and also when it is not an integer,
     * logging that case at debug level.
     */
    private static int getEnvInt(String name, int defaultVale) {
        String value = System.getenv(name);
        int result;
        try {
            result = value == null ? defaultVale : Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            Logger.debug("RecomputeTimeStampCache: Failed to convert {} {}", name, value);
            result = defaultVale;
        }
        return result;
    }

    /**
     * A null object means no status has been computed yet. A non-null exception marks a failed
     * evaluation. timeStamp is both the expiry clock and the value compared with the report's last
     * generation time.
     */
    private static class ReportUpToDateStatusCached {

        ReportUpToDateStatus object = null;
        long timeStamp;
        Cache.CacheException exception = null;
    }

    /**
     * Forces the recomputation of the status for this report.
     */
    public void removeStatus(Report report) {

        // Removing the entry makes the next getStatus create a fresh one with no status, so
        // compute runs again.
        String key = getKey(report);
        synchronized (this) {
            map.remove(key);
        }
    }

    /**
     * Gets the status for the report.
     */
    public ReportUpToDateStatus getStatus(Report report, RequestNfo reqInfo) throws Cache.CacheException {

        ReportUpToDateStatus st = basicGet(report, reqInfo);
        return st;
    }

    private String getKey(Report report) {
        return report.getReportDataId();
    }

    /**
     * If the file of the report exists and, for data used as input in the geneartion, their timestamp is earlier than
     * the one in the generated file then the report is up to date. The Data used are the templates, the translations of
     * docuemnt, plm bojects in parameters.
     */
    private ReportUpToDateStatus basicGet(Report report, RequestNfo reqInfo) throws Cache.CacheException {

        // Only the map lookup and insertion run under the cache-wide lock, so the slow database
        // checks below block only callers of the same report.
        String key = getKey(report);
        ReportUpToDateStatusCached cached;
        synchronized (this) {
            // Expired entries are purged during lookups rather than by a separate task.
            garbageCollect(false);
            cached = map.get(key);
            // A failed entry is replaced rather than reused, so one error is reported once and not
            // until expiry.
            if (cached == null || cached.exception != null) {
                cached = new ReportUpToDateStatusCached();
                cached.timeStamp = System.currentTimeMillis();
                map.put(key, cached);
            }
        }
        // Concurrent callers for the same report are serialized here, and a caller that waited
        // sees what the first one stored.
        synchronized (cached) {
            try {
                long generationTime = report.getLastGenerationTime();
                // This check runs on every call, even when a status is cached, so an edited input
                // turns the status to FALSE without a full recompute.
                if (reportConfigurationOrInputsHaveChanged(report, generationTime, reqInfo)) {

                    cached.object = ReportUpToDateStatus.FALSE;
                    cached.timeStamp = System.currentTimeMillis();

                } else if (generationTime > cached.timeStamp || cached.object == null) {

                    // Recompute only when the report was regenerated after this entry was last
                    // stamped, or when nothing is cached. For example, an entry stamped at 1000
                    // and a generation time of 1500 trigger a recompute.
                    cached.object = compute(report, reqInfo);
                    cached.timeStamp = System.currentTimeMillis();
                }
            } catch (Cache.CacheException | RuntimeException | Error e) {

                // Runtime exceptions and Errors are wrapped too, so the caller always receives a
                // CacheException.
                cached.exception = new Cache.CacheException(e.getMessage(), e);
            }
        }
        // Read outside the lock, so a caller that waited on a failing evaluation throws the same
        // exception instance.
        if (cached.exception != null) {
            throw cached.exception;
        }
        return cached.object;

    }

    /**
     * With all set to true the map is emptied. Otherwise, entries stamped before now minus the
     * lifetime are removed. Callers must hold this cache's monitor, as basicGet does.
     */
    void garbageCollect(boolean all) {

        long limitStamp = System.currentTimeMillis() - timeToLiveMillis;
        for (Iterator<Map.Entry<String, ReportUpToDateStatusCached>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, ReportUpToDateStatusCached> entry = it.next();
            if (all || entry.getValue().timeStamp < limitStamp) {
                Logger.debug("key_{}: limitStamp_{}: obj_timestamp_{}", entry.getKey(), limitStamp,
                        entry.getValue().timeStamp);
                it.remove();
            }
        }

    }

    /**
     * Returns false at the first id whose type is not the parameter's base type or a subtype, or
     * when the type test throws. Ids whose type was not loaded are only logged and accepted, so an
     * empty id list yields true.
     */
    private static boolean areObjectsSuitableForPlmInputType(Context ctx, Map<String, String> typesPerId,
            CATRgnIReportTemplate.TemplateParameter inputDef, List<String> ids) {
        String baseType = inputDef.getTypeSimpleName();
        for (String id : ids) {
            String realType = typesPerId.get(id);
            try {
                if (realType == null) {
                    Logger.warn("Failed to get type for input object {}", id);
                } else if (inputDef.isRelationship()) {
                    if (!TypeListCache.relTypeIsKindOf(ctx, baseType, realType)) {
                        return false;
                    }
                } else if (!TypeListCache.busTypeIsKindOf(ctx, baseType, realType)) {
                    return false;
                }
            } catch (MatrixException e) {
                Logger.warn("Failed to test parent type for {} - ", realType, id);
                return false;
            }
        }
        return true;

    }

    /**
     * The status starts as not up to date and is turned up to date only when no error was recorded
     * and the timestamp check passes.
     */
    private ReportUpToDateStatus compute(Report report, RequestNfo reqInfo) throws Cache.CacheException {
        ReportUpToDateStatus result = new ReportUpToDateStatus();
        // A missing target document or an empty key returns the default status with no errors.
        if (report.getTargetDocumentId() == null || StringUtil.nullOrEmpty(getKey(report))) {
            return result; // Not up to date but configuration is incongruent
        }
        Context ctx = reqInfo.getProperty(Context.class);
        I18nServerContext i18ctx = I18nServerContext.getInstance(reqInfo);

        CATRgnIReportTemplate.TemplateParameter[] templateParams = report.templateParameters;
        Map<Integer, List<String>> inputs = report.inputMap;

        // correct number of inputs
        int nbReportParam = templateParams.length;
        int nbActualInput = inputs.size();
        // For example, 3 input entries for a 2-parameter template record a TooManyInputs error and
        // stop before any query.
        if (nbActualInput > nbReportParam) {
            result.addError(ReportUpToDateStatus.ErrorType.IncompatibleParameter,
                    I18nUtil.format(TOO_MANY_INPUTS.get(i18ctx), String.valueOf(nbActualInput), String.valueOf(nbReportParam) ));
            return result;
        }

        // tests if even the right type of inputs are used

        // sorts out input ids to properly query the DB
        StringList reminderPlmObjects = new StringList();
        StringList reminderRelationships = new StringList();
        // Ids are grouped by kind so that types can be fetched in two bulk queries, and non-PLM
        // parameters need no type.
        for ( Map.Entry<Integer, List<String>> input : inputs.entrySet()) {
            int inputCnt = input.getKey();
            // The input key is used as an index into the template parameters, so it must lie
            // within that array.
            CATRgnIReportTemplate.TemplateParameter inputDef = templateParams[inputCnt];
            List<String> ids = inputs.get(inputCnt);
            if (inputDef.isPLMObject()) {
                if (inputDef.isRelationship()) {
                    reminderRelationships.addAll(ids);
                } else {
                    reminderPlmObjects.addAll(ids);
                }
            }
        }

        // makes the query
        Map<String, String> typePerIds = new HashMap<>();
        // A failed query records a Server error but checking continues, and ids without a loaded
        // type are later accepted.
        try (QueryIterator qObjIt = QueryParams.getParams().setSelectStatements("physicalid", "type")
                .setIds(reminderPlmObjects).exec(ctx)) {
            for (BusinessObjectWithSelect busWithSel : qObjIt) {
                typePerIds.put(busWithSel.getSelectData("physicalid"), busWithSel.getSelectData("type"));
            }
        } catch (MatrixException e) {
            Logger.error("Failed to load type for business objects {}", reminderPlmObjects, e);
            result.addError(ReportUpToDateStatus.ErrorType.Server, e.toString());
        }
        try (RelationshipQueryIterator qRelIt = RelationshipQueryParams.getParams().setSelectStatements("physicalid",
                "type").setIds(reminderRelationships).exec(ctx)) {
            for (RelationshipWithSelect relWithSel : qRelIt) {
                typePerIds.put(relWithSel.getSelectData("physicalid"), relWithSel.getSelectData("type"));
            }
        } catch (MatrixException e) {
            Logger.error("Failed to load type for connections {}", reminderRelationships, e);
            result.addError(ReportUpToDateStatus.ErrorType.Server, e.toString());
        }

        Set<String> incompatibleParameterValues = new HashSet<>();
        // checks every parameter input pair
        for (int paramCnt =0; paramCnt < nbReportParam; ++paramCnt) {
            CATRgnIReportTemplate.TemplateParameter paramDef = templateParams[paramCnt];

           // A parameter is missing when its index is at or beyond the number of input entries, or
           // when it has cardinality 0 and an empty id list. For example, 3 parameters with 2
           // entries make parameter 2 missing.
           if (paramCnt >= nbActualInput || paramDef.getCardinality() == 0 && inputs.get(paramCnt).isEmpty() ) {
                result.addError(ReportUpToDateStatus.ErrorType.MissingParameterValue,
                        I18nUtil.format(MISSING_PARAMETER_VALUE.get(i18ctx), paramDef.getDisplay()));

            } else if (paramDef.isPLMObject()) {
                // tests if it is compatible
                if (!areObjectsSuitableForPlmInputType(ctx, typePerIds, paramDef, inputs.get(paramCnt))) {
                    // A set is used so each display name appears once in the joined message.
                    incompatibleParameterValues.add(paramDef.getDisplay());
                }
            }

        }

        if (!incompatibleParameterValues.isEmpty()) {
            // One incompatible parameter uses the singular message, and two or more use the plural
            // one.
            NlsString error = incompatibleParameterValues.size() == 1 ? INCOMPATIBLE_PARAMETER_TYPE
                    : INCOMPATIBLE_PARAMETER_TYPES;
            result.addError(ReportUpToDateStatus.ErrorType.IncompatibleParameter,
                    I18nUtil.format(error.get(i18ctx), incompatibleParameterValues.stream().collect(Collectors.joining(", "))));
        }
        
        // Timestamps are only consulted when every earlier check passed. Otherwise the status
        // stays not up to date and carries its errors.
        if (result.errors.isEmpty()) {
            try {
                if (CATRgnReportTimestamp.isUpToDate(reqInfo, ctx, report.getGenerationDataInformation())) {
                    result.beUpToDate();
                }
            } catch (ReportServiceException e) {
                Logger.warn("Failed to verify up to date status with timestamps", e);
                result.addError(ReportUpToDateStatus.ErrorType.Server, e.toString());
            }
        }
        return result;
    }

    /**
     * Return true if the generation time stamp is older than the file or plm objects
     */
    private boolean reportConfigurationOrInputsHaveChanged(Report report, long generatedDate, RequestNfo reqInfo) {
        // Any failure reading the configuration, the document or the modification dates counts as
        // changed, so the caller stores FALSE instead of throwing.
        try {
            Context ctx = reqInfo.getProperty(Context.class);
            Set<String> businesses = new HashSet<>();
            Set<String> connections = new HashSet<>();

            // Sets of files, either included or generated
            businesses.add(report.getTemplateId());
            // The template and output format are checked for modification together with the
            // business object inputs.
            businesses.add(report.getOutputFormatId());

            // gets the general information
            if (report.getTargetDocumentId() == null) {
                // No target document => not up to date
                return true;
            }

            // The file is looked up in the target document by name, a dot and the extension; for
            // example, "summary" and "pdf" give "summary.pdf".
            if (new DocumentDAOImpl(ctx).getDocumentDetails(report.getTargetDocumentId())
                    .findFile(report.getGeneratedFileName() + "." + report.getGeneratedFileExtension()) == null) {
                // File not found => not up to date
                return true;
            }

            List<TemplateParameterItf> params = report.getTemplateInputParameters();

            // Ids are split into connections and business objects using the same parameter flags
            // as compute, but through the template input parameter list.
            report.inputMap.forEach((Integer paramCnt, List<String> ids) -> {
                TemplateParameterItf tp = params.get(paramCnt);
                if (tp.isPLMObject()) {
                    if (tp.isRelationship()) {
                        connections.addAll(ids);
                    } else {
                        businesses.addAll(ids);
                    }
                }
            });

            // check if any object was modified after generating the report

            Map<String, Long> timestampSet;
            timestampSet = RGNUtil.getBusLastModification(ctx, businesses);
            for (long modificationDate : timestampSet.values()) {
                // Only a modification strictly later than the generation time counts, so an equal
                // timestamp leaves the report unchanged.
                if (modificationDate > generatedDate) {
                    return true;
                }
            }

            timestampSet = RGNUtil.getConnLastModification(ctx, connections);
            for (long modificationDate : timestampSet.values()) {
                if (modificationDate > generatedDate) {
                    return true;
                }
            }
        } catch (MatrixException | ReportItf.NoTemplateException | ReportServiceException e) {
            Logger.error("Failed to get configuration of report (id:{}, filename: {})", report.getReportDataId(),
                    report.getGeneratedFileName(), e);
            return true;
        }
        return false;

    }

}
