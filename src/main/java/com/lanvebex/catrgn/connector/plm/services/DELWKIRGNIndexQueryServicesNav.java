/*
 * Answers graph questions about PLM objects by sending JSON navigation requests to CVNavigate and
 * turning each reply into a list of physical IDs through DELWKIRGNJSONServices. Every request
 * holds one primitive, navigate_to_sr or navigate_from_sr, filtered by a role number, plus a named
 * pattern whose results are later read back under the same name. Multi-hop methods such as
 * ScopingConnectionNav, GetImplOPOfResc and GetImplRescOfOP chain NavigatePID calls, feeding the
 * IDs from one hop into the next; the last two walk the same roles in opposite order. Every public
 * method catches any Throwable, prints and logs it, and returns the list built so far, so callers
 * get an empty or partial list instead of an exception. Apart from the logger and the two key
 * constants nothing is shared between calls; each query uses a CVNavigate built from the caller's
 * Context.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.cv.query.navigation.CVNavigate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/// <summary>
/// Implements all CATRobusINDEX Query Handling  
/// </summary>
public class DELWKIRGNIndexQueryServicesNav {

    /**
     * Logs each request, each raw reply and a fixed failure line at debug level; the stack trace
     * itself goes to standard error through printStackTrace, not to this logger.
     */
    private static final XLogger _log = XLoggerFactory.getXLogger(DELWKIRGNIndexQueryServicesNav.class);

    /**
     * Primitive key that NavigatePID puts into the request to follow a role in the to direction;
     * the older methods spell the same key inline in their JSON.
     */
    private static final String NAVIGATE_TO_SR = "navigate_to_sr";

    /**
     * Primitive key for the from direction; ScopingConnectionNav, ScopedConnectionNav,
     * GetImplOPOfResc and GetImplRescOfOP all use it for their first hop.
     */
    private static final String NAVIGATE_FROM_SR = "navigate_from_sr";

    /**
     * Query Implrefs of ManufacturingItems
     * @param strPLMPhysicalId
     * @param applyReversePattern
     *            :applyReversePattern==True -> reverse pattern
     * @param context
     * @return
     */
    public static List<String> GetMfgItemToPrdImplementLinkPIDs(String strPLMPhysicalId, boolean applyReversePattern, Context context) {
        // Replaced by the parsed reply only as the last step of the try, so if anything throws
        // before that the caller gets this empty list.
        List<String> listePLMPhysicalID = new ArrayList<String>();
        _log.debug("[DELWKIRGNIndexQueryServicesNav::GetMfgItemToPrdImplementLinkPIDs] -->");

        try {

            // Create the CVNavigate
            CVNavigate cvNav = new CVNavigate(context);
            String response = null;

            // Constant
            String connectionType = "Connection";
            String inputJSONForConnectionNav = "";

            // Build the navigation query
            if (false == applyReversePattern) {
                // Default direction follows role 51 with navigate_to_sr; the reverse branch sends
                // the identical request with navigate_from_sr, so the flag changes only the
                // direction. The input ID is inserted verbatim between quotes.
                inputJSONForConnectionNav = "{\"input_physical_ids\":[\"" + strPLMPhysicalId + "\"],"
                        + "\"primitives\":[{\"navigate_to_sr\":{\"id\":1,"
                        + "\"filter\":{\"role\":[\"51\"]}}}], "
                        + " \"patterns\":{\"" + connectionType + "\":[{\"id\":1}]},"
                        + "\"label\":\"NavigateImpl\",\"version\":3}";
            } else {
                inputJSONForConnectionNav = "{\"input_physical_ids\":[\"" + strPLMPhysicalId + "\"],"
                        + "\"primitives\":[{\"navigate_from_sr\":{\"id\":1,"
                        + "\"filter\":{\"role\":[\"51\"]}}}], "
                        + " \"patterns\":{\"" + connectionType + "\":[{\"id\":1}]},"
                        + "\"label\":\"NavigateImpl\",\"version\":3}";
            }

            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetMfgItemToPrdImplementLinkPIDs] inputJSONForConnectionNav: " + inputJSONForConnectionNav);

            //Execute the navigate query
            final InputStream inputStreamForConnectionNav = new ByteArrayInputStream(inputJSONForConnectionNav.getBytes());
            // run takes the request as a byte stream and returns the reply as a String; the
            // request bytes come from getBytes(), which uses the platform default charset.
            response = cvNav.run(inputStreamForConnectionNav);
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetMfgItemToPrdImplementLinkPIDs] response: " + response);

            //Get Physical IDs
            if (null != response && !response.isEmpty()) {
                // Only a non-null, non-empty reply is parsed; the IDs are read under the
                // Connection pattern name used in the request.
                listePLMPhysicalID = DELWKIRGNJSONServices.GetConnectionID(response, connectionType);
            }
        } catch (Throwable t) {
            // Catches any Throwable, Errors included, so a failed query returns the empty list
            // from the start of the method instead of propagating.
            t.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetMfgItemToPrdImplementLinkPIDs] INDEX QUERY FAILED");
        }

        return listePLMPhysicalID;
    }

    /**
     * Get connected Manufacturing Items for specified Operation
     * @param strPLMPhysicalId
     * @param applyReversePattern
     * @param optionalConnectionType 
     *            : Optional connection type filter
     * @param context
     * @return
     */
    public static List<String> GetOPToMfgItemImplementLinkPIDs(String strPLMPhysicalId, boolean applyReversePattern,
            String optionalConnectionType, Context context) {
        // One entry per decoded path whose last ID is non-empty; entries added before a failure
        // are kept and returned.
        List<String> listePLMPhysicalID = new ArrayList<String>();
        _log.debug("[DELWKIRGNIndexQueryServicesNav::GetOPToMfgItemImplementLinkPIDs] -->");

        try {

            // Create the CVNavigate
            CVNavigate cvNav = new CVNavigate(context);
            String response = null;

            // Constant
            String connectionType = "Connection";
            String inputJSONForConnectionNav = "";

            // Build the navigation query
            if (false == applyReversePattern) {
                // Default direction asks for the ends of role 52 links and requests the pathsr and
                // type attributes, because the reply is read below as path strings rather than
                // plain IDs.
                inputJSONForConnectionNav = "{\"input_physical_ids\":[\"" + strPLMPhysicalId + "\"],"
                        + "\"primitives\":[{\"navigate_from_sr\":{\"id\":1,"
                        + "\"mode\":\"ends\","
                        + "\"filter\":{\"role\":[\"52\"]}}}], "
                        + " \"patterns\":{\"" + connectionType + "\":[{\"id\":1}]},"
                        + "\"attributes\":[\"pathsr\", \"type\"],"
                        + "\"label\":\"NavigateImpl\",\"version\":3}";
            } else {
                // The reverse request drops mode and attributes and follows role 51 instead; its
                // reply still goes through GetConnectionPathSRs below.
                inputJSONForConnectionNav = "{\"input_physical_ids\":[\"" + strPLMPhysicalId + "\"],"
                        + "\"primitives\":[{\"navigate_from_sr\":{\"id\":1,"
                        + "\"filter\":{\"role\":[\"51\"]}}}], "
                        + " \"patterns\":{\"" + connectionType + "\":[{\"id\":1}]},"
                        + "\"label\":\"NavigateImpl\",\"version\":3}";
            }

            _log.debug("[DELWKIRGNIndexQueryServices::GetOPToMfgItemImplementLinkPIDs] inputJSONForConnectionNav: " + inputJSONForConnectionNav);

            //Execute the navigate query
            final InputStream inputStreamForConnectionNav = new ByteArrayInputStream(inputJSONForConnectionNav.getBytes());
            response = cvNav.run(inputStreamForConnectionNav);

            _log.debug("[DELWKIRGNIndexQueryServices::GetOPToMfgItemImplementLinkPIDs] response: " + response);

            //Get Path SRs
            if (null != response && !response.isEmpty()) {
                List<String> listePLMPhysicalIDTemp = DELWKIRGNJSONServices.GetConnectionPathSRs(response,
                        connectionType);
                if (listePLMPhysicalIDTemp != null && !listePLMPhysicalIDTemp.isEmpty()) {
                    // Maps the optional type to a filter name for GetPIDPathFromPathSR, ignoring
                    // case: PLMCoreReference gives LT_BO, PLMCoreInstance gives LT_REL, anything
                    // else leaves the empty string. A null optionalConnectionType throws here, and
                    // because nothing has been added yet, the catch then returns an empty list.
                    String optionalProductLinkObjectFilterName = "";
                    if (optionalConnectionType.equalsIgnoreCase("PLMCoreReference")) {
                        optionalProductLinkObjectFilterName = "LT_BO";
                    }
                    else if (optionalConnectionType.equalsIgnoreCase("PLMCoreInstance")) {
                        optionalProductLinkObjectFilterName = "LT_REL";
                    }
                    for (String sPath : listePLMPhysicalIDTemp) {
                        // Every path is decoded for role 51, whichever role the query itself used.
                        String sRole = "51";
                        List<String> listePIDPathOsb = DELWKIRGNJSONServices.GetPIDPathFromPathSR(sPath, sRole,
                                optionalProductLinkObjectFilterName);
                        if (listePIDPathOsb != null && !listePIDPathOsb.isEmpty()) {
                            // Get Manufacturing Item from which Operation is pointed
                            String sLinkedItemInstPID = listePIDPathOsb.get(listePIDPathOsb.size() - 1);
                            _log.debug("[getWILinkedMfgItem] sLinkedItemInstPID: " + sLinkedItemInstPID);
                            // Uses the last ID of the decoded path, so a path of [A, B, C]
                            // contributes only C; an empty last ID is skipped, and the same ID
                            // reached through two paths is added twice.
                            if (!sLinkedItemInstPID.isEmpty()) {
                                listePLMPhysicalID.add(sLinkedItemInstPID);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure ends the loop and returns the IDs from the paths already handled.
            t.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetOPToMfgItemImplementLinkPIDs] INDEX QUERY FAILED");
        }

        return listePLMPhysicalID;
    }

    /**
     * Get the Previous OperationOccurrence to a given OperationOccurrence
     * GetPreviousOpeOcc
     * @param strPhysicalID
     * @param isNext
     *            : isSuccessor Operation : if false --> it will find The predecessors of the
     *            specified operation occurrence ID
     * @param str_TypeFilter
     *            : Optional filter used for NavToImplRef
     * @param context
     * @return
     */
    public static List<String> GetPreviousOrNextOpeOcc(String strPhysicalID, boolean isNext, String str_TypeFilter,
            Context context) {
        // Two hops: the first query finds the connections attached to the input operation
        // occurrence, then each connection is followed to the operation at its other end.
        List<String> listePLMPhysicalID = new ArrayList<String>();
        _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextOpeOcc] -->");

        try {

            // Create the CVNavigate
            CVNavigate cvNav = new CVNavigate(context);
            String response = null;

            // Constant
            String connectionType = "Connection";
            String inputJSONForConnectionNav = "";

            // Load previous (248) or Next Operation (249)
            if (true == isNext) {
                // With isNext the first hop takes the ends of role 249 connections; otherwise it
                // follows role 248 without the ends mode. The second hop uses the opposite role,
                // so isNext walks 249 out and 248 in, and the other case walks 248 out and 249 in.
                inputJSONForConnectionNav = "{\"input_physical_ids\":[\"" + strPhysicalID + "\"], "
                        + "\"primitives\":[{\"navigate_from_sr\":{\"id\":1,"
                        + "\"mode\":\"ends\","
                        + "\"filter\":{\"role\":[\"249\"]}}}], "
                        + " \"patterns\":{\"" + connectionType + "\":[{\"id\":1}]}, "
                        + "\"label\":\"NavigateImpl\", \"version\":3}";
            } else {
                inputJSONForConnectionNav = "{\"input_physical_ids\":[\"" + strPhysicalID + "\"],"
                        + "\"primitives\":[{\"navigate_from_sr\":{\"id\":1,"
                        + "\"filter\":{\"role\":[\"248\"]}}}], "
                        + " \"patterns\":{\"" + connectionType + "\":[{\"id\":1}]},"
                        + "\"label\":\"NavigateImpl\",\"version\":3}";
            }

            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextOpeOcc] inputJSONForConnectionNav: " + inputJSONForConnectionNav);

            //Execute the navigate query
            final InputStream inputStreamForConnectionNav = new ByteArrayInputStream(inputJSONForConnectionNav.getBytes());
            response = cvNav.run(inputStreamForConnectionNav);

            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextOpeOcc] response: " + response);

            //Get ImplRef
            if (null != response && !response.isEmpty()) {
                // These are connection IDs, not operations; each one becomes the input of its own
                // second query below.
                List<String> listePLMPhysicalIDTemp = DELWKIRGNJSONServices.GetConnectionID(response, connectionType);

                //For each ImplRef, we must go in other direction to get the Operation ID
                if (listePLMPhysicalIDTemp != null && !listePLMPhysicalIDTemp.isEmpty()) {
                    // Built once outside the loop and spliced between patterns and label, so it
                    // carries its own trailing comma. When str_TypeFilter is null or empty it
                    // stays empty and the request is unchanged; for a filter X it sets
                    // typesToReturn under Connection to [X].
                    String sPortFilterOption = "";
                    if (str_TypeFilter != null && !str_TypeFilter.isEmpty()) {
                        //Filter OP or TC
                        sPortFilterOption = "\"patternTypeFilters\":{\"Connection\":{\"typesToReturn\":[\"" + str_TypeFilter + "\"]}},";
                    }

                    for (String sConnectionID : listePLMPhysicalIDTemp) {
                        // Request and reply are reset on each pass, while the same CVNavigate
                        // instance serves every query of this call.
                        inputJSONForConnectionNav = "";
                        response = null;

                        // According to isSuccessor load previous (248) or Next Operation (249)
                        if (true == isNext) {
                            inputJSONForConnectionNav = "{\"input_physical_ids\":[\"" + sConnectionID + "\"],"
                                    + "\"primitives\":[{\"navigate_to_sr\":{\"id\":1,"
                                    + "\"filter\":{\"role\":[\"248\"]}}}], "
                                    + " \"patterns\":{\"" + connectionType + "\":[{\"id\":1}]},"
                                    + sPortFilterOption
                                    + "\"label\":\"NavigateImpl\",\"version\":3}";
                        } else {
                            inputJSONForConnectionNav = "{\"input_physical_ids\":[\"" + sConnectionID + "\"],"
                                    + "\"primitives\":[{\"navigate_to_sr\":{\"id\":1,"
                                    + "\"filter\":{\"role\":[\"249\"]}}}], "
                                    + " \"patterns\":{\"" + connectionType + "\":[{\"id\":1}]},"
                                    + sPortFilterOption
                                    + "\"label\":\"NavigateImpl\",\"version\":3}";
                        }

                        _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextOpeOcc] inputJSONImpl: " + inputJSONForConnectionNav);

                        //Execute the navigate query
                        final InputStream inputStreamForImplNav = new ByteArrayInputStream(inputJSONForConnectionNav.getBytes());
                        // Results for every connection are appended in the order the connections
                        // came back, and an operation reached through two connections appears
                        // twice.
                        response = cvNav.run(inputStreamForImplNav);

                        _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextOpeOcc] response : " + response);

                        //Get pointed Objects
                        listePLMPhysicalID.addAll(DELWKIRGNJSONServices.GetConnectionID(response, connectionType));
                    }
                }
            }
        } catch (Throwable t) {
            // A failure on any connection stops the loop, but operations found through earlier
            // connections are still returned.
            t.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextOpeOcc] INDEX QUERY FAILED");
        }

        return listePLMPhysicalID;
    }

    /**
     * Find all Previous Time Connection of a given Target
     * @param strPhysicalID
     *            : Current Target PhysicalID
     * @param isNext
     *            : isSuccessor Operation : if false --> it will find The predecessors of the
     *            specified operation occurrence ID
     * @param context
     * @return
     */
    public static List<String> GetPreviousOrNextTCConnection(String strPhysicalID, boolean isNext, Context context) {
        // Runs only the first hop of GetPreviousOrNextOpeOcc and returns the connection IDs
        // themselves rather than the operations behind them.
        List<String> listePLMPhysicalID = new ArrayList<String>();

        _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextTCConnection] -->");

        try {

            // Create the CVNavigate
            CVNavigate cvNav = new CVNavigate(context);
            String response = null;

            // Constant
            String connectionType = "Connection";
            String inputJSONForConnectionNav = "";

            // Load previous (248) or Next Operation (249)
            if (true == isNext) {
                // Same request as the first hop of GetPreviousOrNextOpeOcc: isNext takes the ends
                // of role 249, otherwise role 248 is followed.
                inputJSONForConnectionNav = "{\"input_physical_ids\":[\"" + strPhysicalID + "\"], "
                        + "\"primitives\":[{\"navigate_from_sr\":{\"id\":1,"
                        + "\"mode\":\"ends\","
                        + "\"filter\":{\"role\":[\"249\"]}}}], "
                        + " \"patterns\":{\"" + connectionType + "\":[{\"id\":1}]}, "
                        + "\"label\":\"NavigateImpl\", \"version\":3}";
            } else {
                inputJSONForConnectionNav = "{\"input_physical_ids\":[\"" + strPhysicalID + "\"],"
                        + "\"primitives\":[{\"navigate_from_sr\":{\"id\":1,"
                        + "\"filter\":{\"role\":[\"248\"]}}}], "
                        + " \"patterns\":{\"" + connectionType + "\":[{\"id\":1}]},"
                        + "\"label\":\"NavigateImpl\",\"version\":3}";
            }

            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextTCConnection] inputJSONForConnectionNav: " + inputJSONForConnectionNav);

            //Execute the navigate query
            final InputStream inputStreamForConnectionNav = new ByteArrayInputStream(inputJSONForConnectionNav.getBytes());
            response = cvNav.run(inputStreamForConnectionNav);

            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextTCConnection] response: " + response);

            //Get DELLmiOperationReference
            if (null != response && !response.isEmpty()) {
                // Parsed IDs are appended to the fresh list, so an empty or null reply leaves it
                // empty.
                listePLMPhysicalID.addAll(DELWKIRGNJSONServices.GetConnectionID(response, connectionType));

            }
        } catch (Throwable t) {
            t.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextOpeOcc] INDEX QUERY FAILED");
        }
        return listePLMPhysicalID;
    }

    /**
     * Find all Previous Connected Operation of a given Target
     * @param strPhysicalID
     *            : Current Target PhysicalID
     * @param isNext
     *            : isSuccessor Operation : if false --> it will find The predecessors of the
     *            specified operation occurrence ID
     * @param optionalValue
     *            : Optional filter used for NavToImplRef
     * @param context
     * @return
     */
    public static List<String> GetPreviousOrNextTarget(String strPhysicalID, boolean isNext, String optionalValue, Context context) {
        // A single hop with navigate_to_sr, the same request that GetPreviousOrNextOpeOcc sends as
        // its second hop for each connection ID.
        List<String> listePLMPhysicalID = new ArrayList<String>();

        _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextTarget] -->");

        try {

            // Create the CVNavigate
            CVNavigate cvNav = new CVNavigate(context);
            String response = null;

            // Constant
            String connectionType = "Connection";
            String typeOption = "";
            String opRole = "";
            String inputJSONForOpNav = "";

            //Add a type filter if provision
            if (optionalValue != null && !optionalValue.isEmpty()) {
                // Optional typesToReturn filter under the Connection pattern; it ends with a comma
                // because it is spliced in just before label.
                typeOption = "\"patternTypeFilters\":{\"Connection\":{\"typesToReturn\":[\"" + optionalValue + "\"]}},";
            }

            // Load previous (248) Operation or Next Operation (249) 
            if (true == isNext) {
                // isNext follows role 248 and the other case role 249; the two branches differ
                // only in opRole.
                opRole = "248";
                inputJSONForOpNav = "{\"input_physical_ids\":[\"" + strPhysicalID + "\"],"
                        + "\"primitives\":[{\"navigate_to_sr\":{\"id\":1,"
                        + "\"filter\":{\"role\":[\"" + opRole + "\"]}}}], "
                        + " \"patterns\":{\"" + connectionType + "\":[{\"id\":1}]},"
                        + typeOption
                        + "\"label\":\"NavigateImpl\",\"version\":3}";

            } else {
                opRole = "249";
                inputJSONForOpNav = "{\"input_physical_ids\":[\"" + strPhysicalID + "\"],"
                        + "\"primitives\":[{\"navigate_to_sr\":{\"id\":1,"
                        + "\"filter\":{\"role\":[\"" + opRole + "\"]}}}], "
                        + " \"patterns\":{\"" + connectionType + "\":[{\"id\":1}]},"
                        + typeOption
                        + "\"label\":\"NavigateImpl\",\"version\":3}";
            }

            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextTarget] inputJSONImpl: " + inputJSONForOpNav);

            //Execute the navigate query
            final InputStream inputStreamtoImplRef = new ByteArrayInputStream(inputJSONForOpNav.getBytes());
            response = cvNav.run(inputStreamtoImplRef);

            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextTarget] response : " + response);
            //Get Pointed Object
            listePLMPhysicalID.addAll(DELWKIRGNJSONServices.GetConnectionID(response, connectionType));
        } catch (Throwable t) {
            // Any failure returns the empty list, because the only addAll is the last step of the
            // try.
            t.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetPreviousOrNextTarget] INDEX QUERY FAILED");
        }

        return listePLMPhysicalID;
    }

    /**
     * Get all Workcenter or Organization of a Workcenter
     * @param strPhysicalID
     *            : Current Target PhysicalID
     * @param context
     * @return
     */
    public static List<String> ScopingConnectionNav(String strPhysicalID, Context context) {
        List<String> listePLMPhysicalID = new ArrayList<String>();

        _log.debug("[DELWKIRGNIndexQueryServicesNav::ScopingConnectionNav] -->");

        try {

            // ConnectionScope is both the pattern name in each request and the name the reply is
            // read under.
            String confirmationPattern = "ConnectionScope";

            // First hop leaves the input along role 51; each reference found is then followed into
            // role 52 with navigate_to_sr.
            List<String> listePLMPhysicalIDScopingRefs = NavigatePID(strPhysicalID, "51",
                    NAVIGATE_FROM_SR, confirmationPattern, context);

            // Nothing found on the first hop gives an empty list with no further queries.
            if (listePLMPhysicalIDScopingRefs == null || listePLMPhysicalIDScopingRefs.isEmpty()) {
                //no references found
                return listePLMPhysicalID;
            }

            for (String strScopingRef : listePLMPhysicalIDScopingRefs) {
                // Results from every reference are concatenated without de-duplication, so a
                // target reached through two references appears twice.
                listePLMPhysicalID.addAll(NavigatePID(strScopingRef, "52", NAVIGATE_TO_SR,
                        confirmationPattern, context));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesNav::ScopingConnectionNav] INDEX QUERY FAILED");
        }
        return listePLMPhysicalID;
    }

    /**
     * Get all Workcenter or Organization which contains others Workcenter objects
     * @param strPhysicalID
     *            : Current Target PhysicalID
     * @param context
     * @return
     */
    public static List<String> ScopedConnectionNav(String strPhysicalID, Context context) {
        List<String> listePLMPhysicalID = new ArrayList<String>();

        _log.debug("[DELWKIRGNIndexQueryServicesNav::ScopedConnectionNav] -->");

        try {

            // Mirror of ScopingConnectionNav with the roles swapped: it leaves by role 52 and
            // arrives by role 51, using the same ConnectionScope pattern.
            String connectionType = "ConnectionScope";

            List<String> listePLMPhysicalIDScopingRefs = NavigatePID(strPhysicalID, "52",
                    NAVIGATE_FROM_SR, connectionType, context);

            if (listePLMPhysicalIDScopingRefs == null || listePLMPhysicalIDScopingRefs.isEmpty()) {
                //no references found
                return listePLMPhysicalID;
            }

            for (String strScopingRef : listePLMPhysicalIDScopingRefs) {
                // NavigatePID catches its own failures, so a failing reference adds nothing while
                // the others still contribute.
                listePLMPhysicalID.addAll(NavigatePID(strScopingRef, "51", NAVIGATE_TO_SR, connectionType,
                        context));
            }
        } catch (

        Throwable t) {
            t.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesNav::ScopedConnectionNav] INDEX QUERY FAILED");
        }

        return listePLMPhysicalID;
    }

    /**
     * Get the Operations implemented by a Resource
     * @param strPLMPhysicalId
     * @param context
     * @return
     */
    public static List<String> GetImplOPOfResc(String strPLMPhysicalId, Context context) {
        List<String> listePLMPhysicalID = new ArrayList<String>();
        // Collects link IDs from both routes below before any of them is resolved to an operation.
        List<String> listImplLink = new ArrayList<String>();
        _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplOPOfResc] -->");

        try {

            // Constant
            String ConfirmationPattern = "Connection";
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplOPOfResc] navigate to Behavior");
            // Route one walks three hops from the resource with navigate_from_sr: role 50, then
            // role 4 on each result, then role 52 on each of those.
            String role = "50";

            // Because NavigatePID handles its own failures, a failing hop only drops its branch
            // and the walk goes on. With 2 behaviours of 3 ports each, route one makes 1 + 2 + 6 =
            // 9 queries.
            List<String> listePLMPhysicalIDBehavior = NavigatePID(strPLMPhysicalId, role, NAVIGATE_FROM_SR,
                    ConfirmationPattern, context);

            for (String strBehaviorPID : listePLMPhysicalIDBehavior) {
                _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplOPOfResc] navigate to Port");
                role = "4";
                List<String> listePortPID = NavigatePID(strBehaviorPID, role, NAVIGATE_FROM_SR,
                        ConfirmationPattern, context);
                for (String strPortPID : listePortPID) {
                    _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplOPOfResc] navigate to ImplLink");
                    role = "52";
                    listImplLink.addAll(NavigatePID(strPortPID, role, NAVIGATE_FROM_SR, ConfirmationPattern,
                            context));
                }
            }

            //Get DELSysImplementLinks with DELLmiLocationReference for (33 (non-working))
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplOPOfResc] navigate to DELSysImplementLinks"
                    + "Discipline for non-working resc");
            // Route two reads links straight off the resource with roles 250 and 251, skipping the
            // behaviour and port hops.
            role = "250";
            listImplLink.addAll(NavigatePID(strPLMPhysicalId, role, NAVIGATE_FROM_SR, ConfirmationPattern,
                    context));

            //Get DELSysImplementLinks with DELLmiOrganizationReference for (34 (non-working))
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplOPOfResc] navigate to DELSysImplementLinks"
                    + "Discipline for Org resc");
            role = "251";
            listImplLink.addAll(NavigatePID(strPLMPhysicalId, role, NAVIGATE_FROM_SR, ConfirmationPattern,
                    context));

            // Each link from either route is followed with navigate_to_sr on role 51 to reach the
            // operation; a link collected twice is queried twice.
            for (String strImplLinkPID : listImplLink) {
                _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplOPOfResc] navigate to ImplOP");
                role = "51";
                listePLMPhysicalID.addAll(NavigatePID(strImplLinkPID, role, NAVIGATE_TO_SR, ConfirmationPattern,
                        context));
            }

        } catch (Throwable t) {
            t.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplOPOfResc] INDEX QUERY FAILED");
        }

        return listePLMPhysicalID;
    }

    /**
     * Get the Resources implementing an Operation
     * @param strPLMPhysicalId
     * @param context
     * @return
     */
    public static List<String> GetImplRescOfOP(String strPLMPhysicalId, Context context) {
        List<String> listePLMPhysicalID = new ArrayList<String>();
        _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplRescOfOP] -->");

        try {

            // Constant
            String ConfirmationPattern = "Connection";

            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplRescOfOP] navigate to ImplLink");
            // Starts from the operation: role 51 with navigate_from_sr finds the links, the
            // reverse of the last hop in GetImplOPOfResc.
            String role = "51";
            List<String> listePLMPhysicalIDImplLink = NavigatePID(strPLMPhysicalId, role, NAVIGATE_FROM_SR, ConfirmationPattern, context);

            for (String strImplLinkPID : listePLMPhysicalIDImplLink) {
                _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplRescOfOP] navigate to Port");
                // Through each link to its ports on role 52, from each port to behaviours on role
                // 4, and from each behaviour to resources on role 50, all with navigate_to_sr.
                role = "52";
                List<String> listePortPID = NavigatePID(strImplLinkPID, role, NAVIGATE_TO_SR, ConfirmationPattern, context);
                for (String strPortPID : listePortPID) {

                    _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplRescOfOP] navigate to Behavior");
                    role = "4";
                    List<String> listePLMPhysicalIDBehavior = NavigatePID(strPortPID, role, NAVIGATE_TO_SR,
                            ConfirmationPattern, context);

                    for (String strBehaviorPID : listePLMPhysicalIDBehavior) {
                        _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplRescOfOP] navigate to Resc");
                        role = "50";
                        listePLMPhysicalID.addAll(NavigatePID(strBehaviorPID, role, NAVIGATE_TO_SR, ConfirmationPattern, context));
                    }
                }
            }
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplRescOfOP] navigate to With Resc");
            // The link list is walked twice more, for role 250 and then role 251, so results come
            // in this order: resources reached through behaviours, then all role 250 targets, then
            // all role 251 targets.
            for (String strImplLinkPID : listePLMPhysicalIDImplLink) {

                //Get With Resc where role is 250 : DELLmiLocationReference
                role = "250";
                listePLMPhysicalID.addAll(NavigatePID(strImplLinkPID, role, NAVIGATE_TO_SR, ConfirmationPattern, context));
            }
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplRescOfOP] navigate to where Resc");
            for (String strImplLinkPID : listePLMPhysicalIDImplLink) {

                //Get Where Resc role is 251 : DELLmiOrganizationReference
                role = "251";
                listePLMPhysicalID.addAll(NavigatePID(strImplLinkPID, role, NAVIGATE_TO_SR, ConfirmationPattern, context));
            }

        } catch (Throwable t) {
            t.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesNav::GetImplRescOfOP] INDEX QUERY FAILED");
        }

        return listePLMPhysicalID;
    }

    /**
     * Load From strPLMPhysicalId the NavigateTo/FromSR strRole and return listePLMPhysicalID
     * @param strPLMPhysicalId
     * @param strRole
     * @param navigateKey
     * @param ConfirmationPattern
     * @param context
     * @return
     */
    public static List<String> NavigatePID(String strPLMPhysicalId, String strRole, String navigateKey, String ConfirmationPattern,
            Context context) {
        // Returned unchanged if the reply is null or empty or the query fails; otherwise replaced
        // by the parser's list.
        List<String> listePLMPhysicalID = new ArrayList<String>();
        _log.debug("[DELWKIRGNIndexQueryServicesNav::NavigatePID] -->");
        try {
            // Ajouter le Pattern pour realiser la requete

            // Create the CVNavigate
            CVNavigate cvNav = new CVNavigate(context);
            String response = null;

            // For NavigatePID("X", "51", NAVIGATE_FROM_SR, "Connection", context) this sends
            // {"input_physical_ids":["X"],"primitives":[{"navigate_from_sr":{"id":1,"filter":{"role":["51"]}}}],
            // "patterns":{"Connection":[{"id":1}]},"label":"NavigatePID","version":3}. The pattern
            // refers to id 1, the id of the single primitive, and every argument is inserted
            // verbatim.
            String inputString = "{\"input_physical_ids\":[\"" + strPLMPhysicalId + "\"],"
                    + "\"primitives\":[{\"" + navigateKey + "\":{\"id\":1,"
                    + "\"filter\":{\"role\":[\"" + strRole + "\"]}}}], "
                    + " \"patterns\":{\"" + ConfirmationPattern + "\":[{\"id\":1}]},"
                    + "\"label\":\"NavigatePID\","
                    + "\"version\":3}";

            _log.debug("[DELWKIRGNIndexQueryServicesNav::NavigatePID] inputString: " + inputString);
            //Execute the navigate query
            final InputStream inputStream = new ByteArrayInputStream(inputString.getBytes());
            response = cvNav.run(inputStream);
            _log.debug("[DELWKIRGNIndexQueryServicesNav::NavigatePID] response : " + response);
            //Get Pointed Object
            if (null != response && !response.isEmpty())
            {
                // The same ConfirmationPattern string names the pattern in the request and selects
                // it when the reply is parsed, so the two always match.
                listePLMPhysicalID = DELWKIRGNJSONServices.GetConnectionID(response, ConfirmationPattern);

            }

        } catch (Throwable t) {
            // Failures end here, which lets the multi-hop callers carry on with their other
            // branches.
            t.printStackTrace();
            _log.debug("[DELWKIRGNIndexQueryServicesNav::NavigatePID] INDEX QUERY FAILED");
        }

        return listePLMPhysicalID;
    }

}
