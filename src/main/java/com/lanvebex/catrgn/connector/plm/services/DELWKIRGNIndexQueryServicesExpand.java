/*
 * Runs one-level expand queries through CVExpandV2 and single-object fetch queries through
 * CVFetch, then turns their JSON answers into PID lists, from/to maps, attribute value lists or
 * EnoviaObjects. Each expand method follows the same path: build a JSON payload with a
 * DELWKIRGNJSONServices builder, feed its bytes to CVExpandV2.runString, and hand the response
 * string to a DELWKIRGNJSONServices parser. Relations read through pathsr entries are turned into
 * key-to-targets maps by BuildMapFromListSR, using a pair of codes chosen per relation type. The
 * only state shared between calls is the additional-data cache on an EnoviaObject supplied by the
 * caller, used by the IfNotCached methods and GetKind; an empty cached value counts as a miss
 * there. Methods without a try block let query failures reach the caller, while the rest catch
 * them, log at debug level and return a default.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.cv.query.expandV2.CVExpandV2;
import com.lanvebex.cv.query.fetch.CVFetch;
import com.lanvebex.federated_search.fetch_utils.FetchQueryParam;
import com.lanvebex.federated_search.search_utils.answer.JSONAnswer;
import com.lanvebex.federated_search.search_utils.answer.JSONHit;
import com.lanvebex.federated_search.search_utils.answer.JSONHit.HitAttribute;
import com.lanvebex.plm.config.entity.itf.ConfiguredEntitiesFactory;
import com.lanvebex.plm.config.entity.itf.IProductConfiguration;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Service layer for queries executed with the index engine.
 */
public class DELWKIRGNIndexQueryServicesExpand
{

    /**
     * Every message in this class goes out at debug level, including caught query failures, so
     * those failures only show in the log when debug logging is on; where Throwable is caught, the
     * stack trace is also printed to standard error.
     */
    private static final XLogger _log = XLoggerFactory.getXLogger(DELWKIRGNIndexQueryServicesExpand.class);

    /**
     * Bundles a PID, a tree-order number and a target PID exactly as passed to the constructor;
     * the fields are not final, so code in this package can still change them after construction.
     */
    static class ChildObjAttr
    {
        String pid = null;
        /**
         * Boxed, so it can hold null; unboxing the result of getTreeOrderValue() would then throw
         * NullPointerException.
         */
        Double treeOrder = null;
        String to = null;

        ChildObjAttr(String pid, Double treeOrder, String to)
        {
            this.pid = pid;
            this.treeOrder = treeOrder;
            this.to = to;
        }

        public Double getTreeOrderValue()
        {
            return treeOrder;
        }
        public String getPID()
        {
            return pid;
        }
        public String getTargetPID()
        {
            return to;
        }
    }

    /**
     * Expands one level from iPhysicalID along the given scope IDs, selecting physicalid, type,
     * label and pathsr, and returns the PIDs that GetScopedPIDsFromJSONResponse extracts from the
     * answer. No try block is used, so query and parse failures reach the caller.
     */
    public static List<String> LaunchScopeExpand(String iPhysicalID, List<String> iScopeIDs, Context iContext) throws Exception
    {
        _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchScopeExpand] -->");

        // Depth 1 limits the expand to direct neighbours of iPhysicalID; the final argument is
        // left empty here, whereas LaunchRelExpand passes a configuration's compiled form in the
        // matching position of BuildJsonRelExpand.
        String lQuery = DELWKIRGNJSONServices.BuildJsonObjExpandV2(
                java.util.Arrays.asList(iPhysicalID), 1,
                java.util.Arrays.asList("physicalid", "type", "label", "pathsr"),
                iScopeIDs, "<LaunchExpand>", "");
        _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchScopeExpand] Query to expand: " + lQuery);

        CVExpandV2 cvExpand = new CVExpandV2(iContext);
        // getBytes() encodes the payload with the platform default charset, so any non-ASCII
        // content in IDs or selectables is sent in that encoding.
        String sResponse = cvExpand.runString(new ByteArrayInputStream(lQuery.getBytes()));
        _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchScopeExpand] : sResponse: " + sResponse);
        // Only the first scope ID is handed to the parser, and an empty scope list yields an empty
        // string instead; iScopeIDs itself must not be null, or isEmpty() throws.
        String lScopePID = "";
        if (!iScopeIDs.isEmpty()) {
            lScopePID = iScopeIDs.get(0);
        }
        List<String> lResultsList = DELWKIRGNJSONServices.GetScopedPIDsFromJSONResponse(iPhysicalID, lScopePID, sResponse);
        _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchScopeExpand] <--");
        return lResultsList;
    }

    /**
     * Same one-level expand as LaunchScopeExpand, but the selectables are the caller's
     * iAttributeIDs and the answer is parsed by GetListOfAttributeValuesMapFromJSONResponseV2 with
     * those same IDs into a list of maps from String to value lists. The query is sent on every
     * call; LaunchAttributesExpandIfNotCached is the variant that reuses an earlier response.
     */
    public static List<Map<String, List<String>>> LaunchAttributesExpand(String iPhysicalID, List<String> iScopeIDs, List<String> iAttributeIDs, Context iContext) throws Exception
    {
        // Starts empty, so a null or empty response gives the caller an empty list rather than
        // null.
        List<Map<String, List<String>>> lResultsList = new ArrayList<Map<String, List<String>>>();

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchAttributesExpand] -->");

        String lQuery = DELWKIRGNJSONServices.BuildJsonObjExpandV2(java.util.Arrays.asList(iPhysicalID), 1, iAttributeIDs, iScopeIDs,
                "<LaunchAttributesExpand>", "");

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchAttributesExpand] Query to expand: " + lQuery);

        CVExpandV2 lCVExpand = new CVExpandV2(iContext);
        if (null != lCVExpand)
        {
            String sResponse = lCVExpand.runString(new ByteArrayInputStream(lQuery.getBytes()));
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchAttributesExpand] : sResponse: " + sResponse);
            // Parsing is skipped for a null or empty response, leaving the empty list from above
            // as the result.
            if (sResponse != null && !sResponse.isEmpty())
                lResultsList = DELWKIRGNJSONServices.GetListOfAttributeValuesMapFromJSONResponseV2(sResponse,iAttributeIDs);
        }
        else
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchAttributesExpand] - cvExpand is null ");

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchAttributesExpand] <--");

        return lResultsList;
    }

    /**
     * Like LaunchAttributesExpand, but the raw response string is stored on iEnoviaObject and
     * reused on later calls, so only the parsing is repeated. Failures from the query or the
     * parser are not caught and reach the caller.
     */
    public static List<Map<String, List<String>>> LaunchAttributesExpandIfNotCached(EnoviaObject iEnoviaObject, String iPhysicalID,
            List<String> iScopeIDs, List<String> iAttributeIDs, Context iContext) throws Exception
    {
        _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchAttributesExpandIfNotCached] -->");

        List<Map<String, List<String>>> lResultsList = new ArrayList<Map<String, List<String>>>();
        String lAttributesQueryResultString = null;
        // The key depends only on the physical ID, so calls for the same ID with different scope
        // or attribute lists share one cached response, which is then parsed with the current
        // iAttributeIDs. Example: ID "P1" gives the key "P1AttributesExpandResult".
        String lAttributesQueryCacheKey = iPhysicalID + "AttributesExpandResult";
        lAttributesQueryResultString = (String) iEnoviaObject.getAdditionalData(lAttributesQueryCacheKey);

        // An empty cached string counts as a miss, so an object whose expand answered with an
        // empty string is queried again on every call.
        if (lAttributesQueryResultString == null
                || (lAttributesQueryResultString != null && lAttributesQueryResultString.isEmpty()))
        {

            String lQuery = DELWKIRGNJSONServices.BuildJsonObjExpandV2(java.util.Arrays.asList(iPhysicalID), 1, iAttributeIDs, iScopeIDs,
                    "<LaunchAttributesExpand>", "");
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchAttributesExpandIfNotCached] Query to expand: " + lQuery);
            CVExpandV2 lCVExpand = new CVExpandV2(iContext);
            if (null != lCVExpand)
            {
                lAttributesQueryResultString = lCVExpand.runString(new ByteArrayInputStream(lQuery.getBytes()));
                // Only non-empty responses are stored; an empty one would be treated as a miss by
                // the check above anyway.
                if (lAttributesQueryResultString != null && !lAttributesQueryResultString.isEmpty())
                    iEnoviaObject.addAdditionalData(lAttributesQueryCacheKey, lAttributesQueryResultString);
                _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchAttributesExpandIfNotCached] : sResponse: "
                        + lAttributesQueryResultString);
            }
            else
                _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchAttributesExpandIfNotCached] - cvExpand is null ");
        }

        // Runs for both the cached and the freshly queried response, so the result always reflects
        // the current iAttributeIDs.
        if (lAttributesQueryResultString != null && !lAttributesQueryResultString.isEmpty())
            lResultsList = DELWKIRGNJSONServices.GetListOfAttributeValuesMapFromJSONResponseV2(lAttributesQueryResultString,iAttributeIDs);

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchAttributesExpandIfNotCached] <--");

        return lResultsList;
    }

    /**
     * Expands one level from every PID in iPhysicalIDsList with BuildJsonRelExpand, selecting the
     * relation ends and the instance tree order alongside iAttributeIDs, and builds EnoviaObjects
     * from the answer with BuildEnoviaObjectsFromJSONResponseV2. When iInstanceOfProductCfgPID is
     * given, the matching configuration's compiled form is sent with the payload. The result is
     * null when the query or the object building throws, because the catch below only logs.
     */
    public static List<EnoviaObject> LaunchRelExpand(List<String> iPhysicalIDsList,List<String> iAttributeIDs, Context iContext, IRGNConnector iIRGNConnector, ConnectorConfigurationItf iConfig, String iInstanceOfProductCfgPID) throws Exception
    {

        // Stays null unless BuildEnoviaObjectsFromJSONResponseV2 completes, so callers must handle
        // a null result.
        List<EnoviaObject> lENoviaObject_OutputList = null;
        int pQueryDepth = 1;
        List<String> pQuerySelectableList = Arrays.asList("physicalid","type","label","from.physicalid","to.physicalid","ro.plminstance.v_treeorder");
        String iResultTag = "<RGNLaunchRelExpand>";
        String sFilterCompiledBinary = "";

        // The configuration lookup runs outside the try block, so its failures propagate to the
        // caller; iPhysicalIDsList must then be non-empty, because only its first entry is used to
        // list the configurations.
        if (null != iInstanceOfProductCfgPID && iInstanceOfProductCfgPID.length() > 0){

            // Get the list of configurations to find the instance passed as argument and get its compiled form
            ConfiguredEntitiesFactory cefInstance = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(iContext);
            // Getting the list of all configurations of the first object
            List<IProductConfiguration> ConfigurationsList = (List<IProductConfiguration>) (List) cefInstance.CreateConfiguredEntity(iContext, iPhysicalIDsList.get(0)).getListOfAllConfigurations(iContext);

            // Each configuration is compared by physical ID, ignoring case. If none matches,
            // sFilterCompiledBinary stays an empty string; if several match, the compiled form of
            // the last one wins.
            for( IProductConfiguration configInstance : ConfigurationsList)
            {
                String sConfigName = configInstance.getName(iContext);
                String sConfigPID = configInstance.getPhysicalId(iContext);
                _log.debug("[LaunchRelExpand] Configuration - sConfigName: " + sConfigName);
                _log.debug("[LaunchRelExpand] Configuration - sConfigPID: " + sConfigPID);

                if (sConfigPID.equalsIgnoreCase(iInstanceOfProductCfgPID)){
                    sFilterCompiledBinary = configInstance.getCompiledForm(iContext);
                    _log.debug("[LaunchRelExpand] Configuration  - sFilterCompiledBinary: " +sFilterCompiledBinary);
                }
            }
        }

        // We can prepare the payload to submit (Search for objects in Index Store)
        String lQuery = DELWKIRGNJSONServices.BuildJsonRelExpand(iPhysicalIDsList, pQueryDepth, pQuerySelectableList, iAttributeIDs, iResultTag,sFilterCompiledBinary);

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchRelExpand] execute query on: "+ lQuery);

        try
        {
            CVExpandV2 cvExpand = new CVExpandV2(iContext);
            if ( null != cvExpand)
            {
                _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchRelExpand] cvExpand != null ");

                // No null or empty check is made on the response before it is parsed; any
                // exception from the run or from the builder lands in the catch below and leaves
                // the result null.
                String lResponse = cvExpand.runString(new ByteArrayInputStream(lQuery.getBytes()));
                _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchRelExpand] response: " + lResponse);

                // We analyze the query response and generate the list of attached objects
                lENoviaObject_OutputList = DELWKIRGNJSONServices.BuildEnoviaObjectsFromJSONResponseV2(iPhysicalIDsList,lResponse, iContext, iIRGNConnector, iConfig, iInstanceOfProductCfgPID);

            }
            else
                _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchRelExpand] cvExpand is null ");

        }
        catch(Exception e)
        {
            // Only the exception message is logged, and the method then falls through to return
            // null.
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::LaunchRelExpand] cvExpand Failed: " + e.getMessage());
        }

        return lENoviaObject_OutputList;

    }
    /**
     * This method retrieves the PIDs of the capable resource connections
     * of the given system or operation.
     *
     * @param iSysOPPID
     * @param iContext
     * @return
     * @throws Exception
     */
    public static List<String> GetCapableRescCnxPIDs(String iSysOPPID, Context iContext) throws Exception
    {
        // Collects the resourceid of each answer entry whose type is DELAsmProcessCanUseCnx or
        // SecondaryCandidateResourceLink, compared ignoring case. Duplicates are kept in answer
        // order, and an empty list is returned when the answer has no results array.
        List<String> lResultsList = new ArrayList<String>();

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetCapableRescCnxPIDs] --> iSysOPPID " + iSysOPPID);

        List<String> lSelectParams = Arrays.asList("physicalid","type","from.physicalid","to.physicalid");
        String iResultTag = "<LaunchExpand>";
        // The expand itself is restricted to DELAsmProcessCanUseCnx, while the type test below
        // also accepts SecondaryCandidateResourceLink entries if the answer contains them.
        String lQuery = DELWKIRGNJSONServices.BuildJsonObjExpandV2(
                java.util.Arrays.asList(iSysOPPID), 1,
                lSelectParams,
                java.util.Arrays.asList("DELAsmProcessCanUseCnx"),iResultTag,"");

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetCapableRescCnxPIDs] Query to expand: " + lQuery);

        CVExpandV2 cvExpand = new CVExpandV2(iContext);
        String sResponse = cvExpand.runString(new ByteArrayInputStream(lQuery.getBytes()));
        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetCapableRescCnxPIDs] : sResponse: " +
        sResponse);

        // When GetJSONResultsArray yields null, the loop is skipped and the method returns an
        // empty list.
        JsonArray lJsonArray = DELWKIRGNJSONServices.GetJSONResultsArray(sResponse);
        if (null != lJsonArray)
        {
            int size = lJsonArray.size();
            for (int i = 0; i < size; i++)
            {
                JsonObject obj = lJsonArray.getJsonObject(i);
                if (null != obj)
                {
                    // Reads resourceid rather than physicalid; getString with a default returns ""
                    // when the key is missing or not a JSON string, and the empty-PID test below
                    // then skips the entry.
                    String sPIDVal  = obj.getString("resourceid", "");
                    String sTypeVal = obj.getString("type", "");
                    _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetCapableRescCnxPIDs] Current sPIDVal: " + sPIDVal + ", sTypeVal " + sTypeVal);
                    if(null != sPIDVal && !sPIDVal.isEmpty() && null != sTypeVal && (sTypeVal.equalsIgnoreCase("DELAsmProcessCanUseCnx") || sTypeVal.equalsIgnoreCase("SecondaryCandidateResourceLink"))){
                        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetCapableRescCnxPIDs] Connection PID: " + sPIDVal);
                        lResultsList.add(sPIDVal);
                    }
                }
            }
        }

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetCapableRescCnxPIDs] <--");

        return lResultsList;
    }
    /**
     * This method returns the list of Primary Capable Resource PIDs
     *
     * @param iSysOPPID
     * @param iContext
     * @return
     * @throws Exception
     */
    public static List<String> GetPrimaryCapableResourcePIDs(String iSysOPPID, Context iContext) throws Exception
    {
        // Turns the pathsr entries of the DELAsmProcessCanUseCnx results into a map with
        // BuildMapFromListSR, using the codes R_204 and R_203, and returns only that map's keys;
        // the mapped target lists are discarded. As map keys, the PIDs are distinct and come in
        // the order the map iterates them.
        List<String> lResultsList = new ArrayList<String>();

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetPrimaryCapableResourcePIDs] -->");

        String lQuery = DELWKIRGNJSONServices.BuildJsonObjExpandV2(
                java.util.Arrays.asList(iSysOPPID), 1,
                java.util.Arrays.asList("physicalid","type","pathsr"),
                java.util.Arrays.asList("DELAsmProcessCanUseCnx"),"<LaunchAttributeExpand>","");

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetPrimaryCapableResourcePIDs] Query to expand: " + lQuery);

        CVExpandV2 cvExpand = new CVExpandV2(iContext);
        String sResponse = cvExpand.runString(new ByteArrayInputStream(lQuery.getBytes()));
        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetPrimaryCapableResourcePIDs] response : " + sResponse);

        if (sResponse != null && !sResponse.isEmpty())
        {
            List <String> pathSR = DELWKIRGNJSONServices.GetListPathSRsFromJSONReplyV2(sResponse, "DELAsmProcessCanUseCnx");
            // The two codes are passed as they stand; every pathsr-based method in this class
            // follows this pattern with its own pair of codes.
            Map<String,List<String>> instanceContextRelationMap = DELWKIRGNJSONServices.BuildMapFromListSR(pathSR, "R_204", "R_203");
            Set<String> instanceContextKeySet = instanceContextRelationMap.keySet();
            for(String iInstanceContextKey : instanceContextKeySet )
            {
                _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetPrimaryCapableResourcePIDs] Primary Resc PID: "+  iInstanceContextKey);
                lResultsList.add(iInstanceContextKey);
            }
        }

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetPrimaryCapableResourcePIDs] <--");
        return lResultsList;
    }

    /**
     * This method returns the list of Secondary Capable Resource PIDs
     */
    public static List<String> GetSecondaryCapableResourcePIDs(String iSysOPPID, Context iContext) throws Exception
    {
        // Same path as GetPrimaryCapableResourcePIDs, but for SecondaryCandidateResourceLink
        // results with the code pair R_247 and R_461; a null or empty response yields an empty
        // list.
        List<String> lResultsList = new ArrayList<String>();

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetSecondaryCapableResourcePIDs] -->");

        String lQuery = DELWKIRGNJSONServices.BuildJsonObjExpandV2(
                java.util.Arrays.asList(iSysOPPID), 1,
                java.util.Arrays.asList("physicalid","type","pathsr"),
                java.util.Arrays.asList("SecondaryCandidateResourceLink"),"<LaunchAttributeExpand>","");

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetSecondaryCapableResourcePIDs] Query to expand: " + lQuery);

        CVExpandV2 cvExpand = new CVExpandV2(iContext);
        String sResponse = cvExpand.runString(new ByteArrayInputStream(lQuery.getBytes()));
        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetSecondaryCapableResourcePIDs] response : " + sResponse);

        if (sResponse != null && !sResponse.isEmpty())
        {
            List <String> sSecondaryList = DELWKIRGNJSONServices.GetListPathSRsFromJSONReplyV2(sResponse, "SecondaryCandidateResourceLink");
            Map<String,List<String>> lSecondaryMap = DELWKIRGNJSONServices.BuildMapFromListSR(sSecondaryList, "R_247", "R_461");
            Set<String> sRootKeys = lSecondaryMap.keySet();
            for(String sKey : sRootKeys)
            {
                _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetSecondaryCapableResourcePIDs] Seconday Resc PID: "+  sKey);
                lResultsList.add(sKey);
            }
        }

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetSecondaryCapableResourcePIDs] <--");
        return lResultsList;
    }

    /**
     * Returns the whole map that BuildMapFromListSR builds from the DELLmiTimeConstraintCnx pathsr
     * entries with codes R_248 and R_249; the debug loop below logs each key as a From ID and each
     * listed value as a To ID. Any Throwable is caught, so the caller gets an empty map when the
     * query or the parsing fails.
     */
    public static Map<String,List<String>> GetChildTimeConstraintMap(String iConnectPID, Context iContext)
    {
        Map<String,List<String>> lResultsMap = new HashMap<String,List<String>>();

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetChildTimeConstraintMap] -->");

        try
        {
            // The final argument is null here, where most other expand calls in this class pass an
            // empty string.
            String lQuery = DELWKIRGNJSONServices.BuildJsonObjExpandV2(
                    java.util.Arrays.asList(iConnectPID), 1,
                    java.util.Arrays.asList("physicalid","type","pathsr"),
                    java.util.Arrays.asList("DELLmiTimeConstraintCnx"),"<LaunchAttributeExpand>",null);

            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetChildTimeConstraintMap] Query to expand: " + lQuery);

            CVExpandV2 cvExpand = new CVExpandV2(iContext);
            String sResponse = cvExpand.runString(new ByteArrayInputStream(lQuery.getBytes()));
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetChildTimeConstraintMap] response : " + sResponse);

            if (sResponse != null && !sResponse.isEmpty())
            {
                List <String> sTCPathSRList = DELWKIRGNJSONServices.GetListPathSRsFromJSONReplyV2(sResponse, "DELLmiTimeConstraintCnx");
                lResultsMap = DELWKIRGNJSONServices.BuildMapFromListSR(sTCPathSRList, "R_248", "R_249");

                _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetChildTimeConstraintMap] Time constraint Map: ");

                // This loop only logs the key-target pairs; lResultsMap is already assigned, so a
                // failure raised here still returns the built map.
                for (String sKey : lResultsMap.keySet() )
                {
                    List<String> sTargetList = lResultsMap.get(sKey);
                    for (String sVal: sTargetList)
                    {
                        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetChildTimeConstraintMap] Time constraint Map: From ID: " +sKey + " , To ID: "+sVal);
                    }
                }
            }
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetChildTimeConstraintMap] INDEX QUERY FAILED");
        }

        return lResultsMap;
    }

    /**
     * Same path as GetChildTimeConstraintMap, but for DELLmiMaterialPathCnxCust entries with the
     * code pair R_295 and R_294; an empty map comes back on an empty response or any caught
     * Throwable.
     */
    public static Map<String,List<String>> GetSubSysTimeConstraintMap(String iConnectPID, Context iContext)
    {
        Map<String,List<String>> lResultsMap = new HashMap<String,List<String>>();

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetSubSysTimeConstraintMap] -->");

        try
        {
            String lQuery = DELWKIRGNJSONServices.BuildJsonObjExpandV2(
                    java.util.Arrays.asList(iConnectPID), 1,
                    java.util.Arrays.asList("physicalid","type","pathsr"),
                    java.util.Arrays.asList("DELLmiMaterialPathCnxCust"),"<LaunchAttributeExpand>",null);

            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetSubSysTimeConstraintMap] Query to expand: " + lQuery);

            CVExpandV2 cvExpand = new CVExpandV2(iContext);
            String sResponse = cvExpand.runString(new ByteArrayInputStream(lQuery.getBytes()));
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetSubSysTimeConstraintMap] response : " + sResponse);

            if (sResponse != null && !sResponse.isEmpty())
            {
                List <String> sTCPathSRList = DELWKIRGNJSONServices.GetListPathSRsFromJSONReplyV2(sResponse, "DELLmiMaterialPathCnxCust");
                lResultsMap = DELWKIRGNJSONServices.BuildMapFromListSR(sTCPathSRList, "R_295", "R_294");

                _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetSubSysTimeConstraintMap] Time constraint Map: ");

                for (String sKey : lResultsMap.keySet() )
                {
                    List<String> sTargetList = lResultsMap.get(sKey);
                    for (String sVal: sTargetList)
                    {
                        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetSubSysTimeConstraintMap] Time constraint Map: From ID: " +sKey + " , To ID: "+sVal);
                    }
                }
            }
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetSubSysTimeConstraintMap] INDEX QUERY FAILED");
        }

        return lResultsMap;
    }


    /**
     * Expands along DELLmiProductionSystemOutputCnxToProduct and returns the first target mapped
     * to iConnectPID itself in the map built with R_296 and R_362; entries under other keys are
     * ignored. Returns null when that key is absent, its list is empty, or the query fails.
     */
    public static String GetOperationOutputPID(String iConnectPID, Context iContext)
    {
        String sResultPhysicalID = null;
        try
        {
            String lQuery = DELWKIRGNJSONServices.BuildJsonObjExpandV2(
                    java.util.Arrays.asList(iConnectPID), 1,
                    java.util.Arrays.asList("physicalid","type","pathsr"),
                    java.util.Arrays.asList("DELLmiProductionSystemOutputCnxToProduct"),"<LaunchAttributeExpand>","");

            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetOperationOutputPID] Query to expand: " + lQuery);

            CVExpandV2 cvExpand = new CVExpandV2(iContext);
            String sResponse = cvExpand.runString(new ByteArrayInputStream(lQuery.getBytes()));
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetOperationOutputPID] response : " + sResponse);

            if (sResponse != null && !sResponse.isEmpty())
            {
                List <String> sOutputList = DELWKIRGNJSONServices.GetListPathSRsFromJSONReplyV2(sResponse, "DELLmiProductionSystemOutputCnxToProduct");

                Map<String,List<String>> lResultsMap = DELWKIRGNJSONServices.BuildMapFromListSR(sOutputList, "R_296", "R_362");
                if (null != lResultsMap && lResultsMap.containsKey(iConnectPID))
                {
                    List<String> iTargetList= lResultsMap.get(iConnectPID);
                    if (null != iTargetList && !iTargetList.isEmpty())
                        sResultPhysicalID = iTargetList.get(0);
                }
            }
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetOperationOutputPID] INDEX QUERY FAILED");
        }

        return sResultPhysicalID;
    }

    /**
     * Returns one PID from the DELFmiProcessOutputPrereqMaterializationCnx relations of
     * iConnectPID, mapped with R_150 and R_149, or null when none is found or the query fails.
     * Unlike GetOperationOutputPID, the map key is not compared with iConnectPID.
     */
    public static String GetResultingPrdPID(String iConnectPID, Context iContext)
    {
        String sResultPhysicalID = null;
        try
        {
            // The type is passed to BuildJsonRelExpand as
            // types/DELFmiProcessOutputPrereqMaterializationCnx, while the pathsr parser below
            // takes the bare type name.
            String lQuery = DELWKIRGNJSONServices.BuildJsonRelExpand(
                    java.util.Arrays.asList(iConnectPID), 1,
                    java.util.Arrays.asList("physicalid","type","pathsr"),
                    java.util.Arrays.asList("types/DELFmiProcessOutputPrereqMaterializationCnx"),"<LaunchAttributeExpand>","");

            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetResultingPrdPID] Query to expand: " + lQuery);

            CVExpandV2 cvExpand = new CVExpandV2(iContext);
            String sResponse = cvExpand.runString(new ByteArrayInputStream(lQuery.getBytes()));
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetResultingPrdPID] response : " + sResponse);

            if (sResponse != null && !sResponse.isEmpty())
            {
                List <String> sOutputList = DELWKIRGNJSONServices.GetListPathSRsFromJSONReplyV2(sResponse, "DELFmiProcessOutputPrereqMaterializationCnx");
                Map<String,List<String>> lResultsMap = DELWKIRGNJSONServices.BuildMapFromListSR(sOutputList, "R_150", "R_149");

                // Every key is visited and each one overwrites the result, so with several keys
                // the first target of whichever key the map iterates last is returned; with one
                // key this is simply its first target.
                for (String sKey : lResultsMap.keySet())
                {
                    List<String> iTargetList= lResultsMap.get(sKey);
                    if (null != iTargetList && !iTargetList.isEmpty())
                        sResultPhysicalID = iTargetList.get(0);

                }
            }
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetResultingPrdPID] INDEX QUERY FAILED");
        }

        return sResultPhysicalID;
    }

    /**
     * Expands one level along MfgProcessAlternate with BuildJsonExpand, leaving its two null slots
     * unset, and returns every to.physicalid value that GetListOfAttributeValsFromJSONResponse
     * extracts from the answer. An empty list comes back when the response is empty or any
     * Throwable is caught.
     */
    public static List<String> GetAlternateTargets(String iConnectPID, Context iContext)
    {
        List<String> lResultsList = new ArrayList<String>();

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAlternateTargets] -->");

        try
        {
            String lQuery = DELWKIRGNJSONServices.BuildJsonExpand(
                    java.util.Arrays.asList(iConnectPID), 1,
                    null,
                    java.util.Arrays.asList("physicalid","type","from.physicalid","to.physicalid"),
                    null,
                    java.util.Arrays.asList("MfgProcessAlternate"),"<LaunchGetAlternateTargets>");

            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAlternateTargets] Query to expand: " + lQuery);

            CVExpandV2 cvExpand = new CVExpandV2(iContext);
            String sResponse = cvExpand.runString(new ByteArrayInputStream(lQuery.getBytes()));
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAlternateTargets] response : " + sResponse);

            if (sResponse != null && !sResponse.isEmpty())
            {
                lResultsList = DELWKIRGNJSONServices.GetListOfAttributeValsFromJSONResponse(sResponse, "to.physicalid");
            }
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAlternateTargets] INDEX QUERY FAILED");
        }
        return lResultsList;
    }

    /**
     * Returns the first value GetAttributeValues finds, or "" when there is none; no null check is
     * needed, because GetAttributeValues always returns a list.
     */
    public static String GetAttributeValue(String iPhyscalID,String iAttributeName, Context iContext)
    {
        String sAttributeValue = "";
        List<String> greatVal=GetAttributeValues(iPhyscalID, iAttributeName, iContext);
        if(!greatVal.isEmpty())
            sAttributeValue=greatVal.get(0);
        return sAttributeValue;
    }

    /**
     * Fetches the values of the attributes whose name matches or contains the given name.
     */
    public static List<String> GetAttributeValues(String iPhyscalID,String iAttributeName, Context iContext)
    {
        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValue] --> iPhyscalID: " + iPhyscalID + ", iAttributeName: " + iAttributeName);

        List<String> greatVal = new ArrayList<String>();

        try
        {
            // Fetches one object by physical ID, selecting physicalid, ds6w:label, ds6w:type and
            // the requested attribute, with setWithSynthesisAttribute(true), the same parameters
            // GetAttributeValuesIfNotCached uses.
            CVFetch lCVFetch = new CVFetch(iContext);
            FetchQueryParam param = new FetchQueryParam();
            param.setLabel("RGNAttributeQuery");
            param.setResourceID(Arrays.asList(iPhyscalID));
            param.setSelectPredicate(Arrays.asList("physicalid","ds6w:label","ds6w:type", iAttributeName));
            param.setWithSynthesisAttribute(true);

            JSONAnswer answer = null;
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValue] run cvFetch");
            answer = lCVFetch.run(param);
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValue] cvFetch finished");

            if(null == answer)
            {
                _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValue] fetchAnswer is NULL");
            }
            else
            {
                _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValue] fetchAnswer is not NULL");
                List<JSONHit> lResults = answer.results;

                if(null == lResults || (null != lResults && lResults.isEmpty()))
                {
                    _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValue] fetchAnswer.results is NULL");
                }
                else
                {
                    _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValue] fetchAnswer.results is not NULL");
                    // Only the first hit is read, because the fetch asks for a single resource ID.
                    JSONHit lMainResultObject = lResults.get(0);

                    List<HitAttribute> lAttributes = lMainResultObject.attributes;
                    // A null attributes list would throw here; the catch below then returns the
                    // still-empty list.
                    for (HitAttribute lAttrib : lAttributes)
                    {
                        String lAttribName = lAttrib.getName();
                        String lAttribValue = lAttrib.getValue();

                        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValue] attribName:" + lAttribName);
                        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValue] attribValue: " + lAttribValue);

                        // Matching is two-step: case-insensitive equality, then a case-sensitive
                        // substring test. Example with iAttributeName "Weight": names "weight" and
                        // "MyWeight" match, "myweight" does not. Requesting "label" also picks up
                        // the value of ds6w:label, because the fetch always selects it.
                        if (lAttribName.equalsIgnoreCase(iAttributeName))
                            greatVal.add(lAttribValue);
                        else{
                            int lIndex = lAttribName.indexOf(iAttributeName);
                            if(-1 != lIndex)
                                greatVal.add(lAttribValue);
                        }
                    }
                }
            }
        }
        catch (Throwable thr)
        {
            thr.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValue] FAILED TO run cvFetch query");
        }

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValue] <--");
        return greatVal;
    }


    /**
     * Returns the first ds6w:kind value containing the filter string, caching it on the object.
     */
   public static String GetKind(EnoviaObject iEnoviaObject, String iPhysicalID, String iKindFilterString, Context iContext)
    {
        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetKind] --> sPhysicalID: " + iPhysicalID + ", sFilterString: " + iKindFilterString);

        // Look in the cache if the attribute value was already requested before
        String lAttributeCacheKey = iPhysicalID + "_" + iKindFilterString + "KindValue";
        // The key combines ID and filter, so each filter has its own slot; example: ID "P1" with
        // filter "Abc" gives "P1_AbcKindValue". The cast assumes this slot only ever holds a
        // String.
        String sKindValue = (String) iEnoviaObject.getAdditionalData(lAttributeCacheKey);

        // If not cached or null cached value, query the index to get the attribute values
        if (sKindValue == null || (sKindValue != null && sKindValue.isEmpty()))
        {
            // Tracks whether a match was found; without one, the method returns "" and caches
            // nothing, so the next call with this filter scans again.
            Boolean lIsValueAdded = false;
            // The kind values come through the attribute cache, so only the first call for a
            // physical ID queries the index, provided a non-empty list was stored then; each later
            // filter is just a scan of that cached list.
            List<String> greatVal = GetAttributeValuesIfNotCached(iEnoviaObject,iPhysicalID, "ds6w:kind", iContext);
            if(greatVal != null && !greatVal.isEmpty())
            {
                for(String iParsedKindVal : greatVal)
                {
                    // Case-insensitive containment, where the first matching value wins. Example:
                    // values ["Alpha", "AlphaBeta"] with filter "beta" return "AlphaBeta", while
                    // filter "ALPHA" returns "Alpha". A null filter would throw here, and GetKind
                    // has no try block.
                    if(iParsedKindVal.toLowerCase().contains(iKindFilterString.toLowerCase()))
                    {
                        sKindValue = iParsedKindVal;
                        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetKind] Found sKind " + sKindValue + " for filter string " + iKindFilterString);
                        iEnoviaObject.addAdditionalData(lAttributeCacheKey,sKindValue);
                        lIsValueAdded = true;
                        break;
                    }
                }
            }

            // Turns a null or empty outcome into "", so callers never receive null from GetKind.
            if(!lIsValueAdded) {
                sKindValue="";
            }
        }

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetKind] <-- sKind: " + sKindValue);
        return sKindValue;
    }


    /**
     * This method returns the value of the attribute specified by the name, retrieved from the EnoviaObject
     * passed as input. If the current EnoviaObject does not have a property with the given name, the index
     * query will be launched and the value will be stored as property of the EnoviaObject.
     *
     * @param iEnoviaObject - cannot be null or empty
     * @param iPhysicalID - cannot be null or empty
     * @param iAttributeName
     * @param iContext
     * @return
     */
    public static String GetAttributeValueIfNotCached(EnoviaObject iEnoviaObject, String iPhysicalID, String iAttributeName, Context iContext)
    {
        // Returns the first cached or fetched value, or "" when nothing matched; the null check is
        // needed because GetAttributeValuesIfNotCached can return null.
        String sAttributeValue = "";
        List<String> greatVal=GetAttributeValuesIfNotCached(iEnoviaObject,iPhysicalID, iAttributeName, iContext);
        if(greatVal != null && !greatVal.isEmpty())
            sAttributeValue=greatVal.get(0);
        return sAttributeValue;
    }

    /**
     * This method returns the list of values of the attribute specified by the name, retrieved from the EnoviaObject
     * passed as input. If the current EnoviaObject does not have a property with the given name, the index
     * query will be launched and the values will be stored as property of the EnoviaObject.
     *
     * @param iEnoviaObject - cannot be null or empty
     * @param iPhysicalID - cannot be null or empty
     * @param iAttributeName
     * @param iContext
     * @return
     */
    public static List<String> GetAttributeValuesIfNotCached(EnoviaObject iEnoviaObject, String iPhysicalID, String iAttributeName, Context iContext)
    {
        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] --> iPhyscalID: " + iPhysicalID
                + ", iAttributeName: " + iAttributeName);

        // This empty list is overwritten by the cache lookup below, so when nothing is cached and
        // the fetch yields no answer or no hits, the method returns null rather than an empty
        // list.
        List<String> lAttributeValuesList = new ArrayList<String>();

        // Look in the cache if the attribute value was already requested before
        String lAttributeCacheKey = iPhysicalID + "_" + iAttributeName + "Value";
        // The key is ID + "_" + name + "Value", e.g. "P1_ds6w:kindValue", distinct from GetKind's
        // "KindValue" keys, so both can sit on the same object. The unchecked cast assumes this
        // slot holds a List<String>.
        lAttributeValuesList = (List<String>) iEnoviaObject.getAdditionalData(lAttributeCacheKey);

        // If not cached or null cached value, query the index to get the attribute values
        if (lAttributeValuesList == null || (lAttributeValuesList != null && lAttributeValuesList.isEmpty()))
        {
            // Empty cached lists count as misses, so an attribute with no matching values is
            // fetched again on every call.
            try
            {
                CVFetch lCVFetch = new CVFetch(iContext);
                FetchQueryParam param = new FetchQueryParam();
                param.setLabel("RGNAttributeQuery");
                param.setResourceID(Arrays.asList(iPhysicalID));
                param.setSelectPredicate(Arrays.asList("physicalid","ds6w:label","ds6w:type", iAttributeName));
                param.setWithSynthesisAttribute(true);

                JSONAnswer answer = null;
                Boolean lIsValueAdded = false;
                _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] run cvFetch");
                answer = lCVFetch.run(param);
                _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] cvFetch finished");

                if(null == answer)
                {
                    _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] fetchAnswer is NULL");
                }
                else
                {
                    _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] fetchAnswer is not NULL");
                    List<JSONHit> lResults = answer.results;

                    if(null == lResults || (null != lResults && lResults.isEmpty()))
                    {
                        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] fetchAnswer.results is NULL");
                    }
                    else
                    {
                        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] fetchAnswer.results is not NULL");

                        JSONHit lMainResultObject = lResults.get(0);
                        // A fresh list replaces any cached empty one, so the list stored below is
                        // the one built from this answer.
                        lAttributeValuesList = new ArrayList<String>();

                        List<HitAttribute> lAttributes = lMainResultObject.attributes;
                        for (HitAttribute lAttrib : lAttributes)
                        {
                            String lAttribName = lAttrib.getName();
                            String lAttribValue = lAttrib.getValue();
                            _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] attribName: " + lAttribName + ", attribValue: " + lAttribValue);

                            // Same two-step match as GetAttributeValues: case-insensitive equality
                            // first, then a case-sensitive substring of the attribute name.
                            if (lAttribName.equalsIgnoreCase(iAttributeName))
                            {
                                lAttributeValuesList.add(lAttribValue);
                                lIsValueAdded = true;
                                _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] added to the return values - exact match");
                            }
                            else{
                                int lIndex = lAttribName.indexOf(iAttributeName);
                                if(-1 != lIndex)
                                {
                                    lAttributeValuesList.add(lAttribValue);
                                    lIsValueAdded = true;
                                    _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] added to the return values - indexOf");
                                }
                            }
                        }

                        // The list is cached even when lIsValueAdded is false, so an empty list
                        // can be stored, which the cache check above still treats as a miss.
                        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] bIsValueAdded: " + lIsValueAdded);
                        // Store the requested attribute value as additional data entry on the current object.
                        iEnoviaObject.addAdditionalData(lAttributeCacheKey,lAttributeValuesList);
                    }
                }
            }
            catch (Throwable thr)
            {
                // On failure the method returns whatever lAttributeValuesList held: the cached
                // value, a partly filled new list that was never stored, or null.
                thr.printStackTrace();
                _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] FAILED TO run cvFetch query");
            }
        }

        _log.debug("[DELWKIRGNIndexQueryServicesExpand::GetAttributeValuesIfNotCached] <--");
        return lAttributeValuesList;
    }

}
