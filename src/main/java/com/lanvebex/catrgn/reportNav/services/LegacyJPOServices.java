/*
 * Static helpers for JPO callers that return reports, report models and output formats as MapList
 * entries. Most get* methods pick an object type and a visibility rule: everything the user can
 * see, objects the user owns, or objects in the active project. They pass these to basicGetIds,
 * which ANDs the rule with any extra filters, runs one MQL query and maps each hit to id, objectId
 * and name. getReportsMap instead loads full reports through CATRgnReportServices and flattens
 * each one with fillMapWithReportInfo, which shows PLM inputs by name through getInputName.
 */
package com.lanvebex.catrgn.reportNav.services;

import com.lanvebex.catrgn.engine.report.generation.util.RGNUtil;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PersonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Report services for legacy JPO callers.
 */
@Deprecated
public class LegacyJPOServices {
    
    @Deprecated
    public static MapList getAllReports(Context context) throws MatrixException {
        return basicGetAll(context, "CATReportReference");
    }
    
    public static MapList getOwnedReports(Context context) throws MatrixException {
        return basicGetOwnedIds(context, "CATReportReference");
    }
    
    public static MapList getProjectReports(Context context) throws MatrixException {
        return basicGetProjectIds(context, "CATReportReference");
    }
    
    @Deprecated
    public static MapList getAllTemplates(Context context) throws MatrixException {
        return basicGetAll(context, "Report Model");
    }
    
    @Deprecated
    public static MapList getTemplatesWhere(Context context, String... where) throws MatrixException {
        return basicGetAll(context, "Report Model", where);
    }
    
    public static MapList getOwnedTemplates(Context context) throws MatrixException {
        return basicGetOwnedIds(context, "Report Model");
    }
    
    public static MapList getProjectTemplates(Context context) throws MatrixException {
        return basicGetProjectIds(context, "Report Model");
    }

    @Deprecated
    public static MapList getAllOutputFormats(Context context) throws MatrixException {
        // Output format lists leave out objects under the Version policy, as the owned and project
        // variants also do.
        return basicGetAll(context, "Report Template", "policy != Version");
    }
    
    public static MapList getOwnedOutputFormats(Context context) throws MatrixException {
        return basicGetOwnedIds(context, "Report Template", "policy != Version");
    }
    
    public static MapList getProjectOutputFormats(Context context) throws MatrixException {
        return basicGetProjectIds(context, "Report Template", "policy != Version");
    }
    
    @Deprecated
    static MapList basicGetAll(Context context, String type, String... where) throws MatrixException {
        // Uses the four-way visibility clause from getAllVisibilityWhereClause.
        return basicGetIds(context, type, getAllVisibilityWhereClause(context), where);
    }
    
    private static MapList basicGetOwnedIds(Context context, String type, String... where) throws MatrixException {
        // Matches only objects whose owner equals the context user's name.
        return basicGetIds(context, type,
                String.format("owner=='%s'", context.getUser()),
                where);
    }
    
    private static MapList basicGetProjectIds(Context context, String type, String... where) throws MatrixException {
        // Matches objects whose project equals the active project of the context user.
        return basicGetIds(context, type, String.format("project==const'%s'", PersonUtil.getActiveProject(context)), where);
    }
    
    private static MapList basicGetIds( Context context, String type, String visibility,
            String... whereFilter) throws MatrixException {
        MapList result = new MapList();
        
        // For example, visibility v with filters f1 and f2 gives "(v) && (f1) && (f2)"; with no
        // filters the clause is just "(v)".
        StringBuilder where = new StringBuilder();
        where.append('(').append(visibility).append(')');
        for (String wf : whereFilter) {
            where.append(" && (").append(wf).append(')');
        }

        try {
            
	        // Queries the type with "*" for both the name and revision patterns, selecting
	        // physicalid and name. An IOException while reading the Tcl result is rethrown as
	        // MatrixException.
	        TclArray ret = MQLServices.tclQueryBusSelectWithFilter(context, type, "*", "*", where.toString(),
	                new String[]{"physicalid", "name"});
	        for (int i=0 ; i < ret.size() ; i++) {
	            TclArray array = ret.getArray(i);
	            
	            Map<String, Object> item = new HashMap<>();
	            // Only the first value of each select is kept.
	            String id   = array.searchGroupNamed("physicalid").collectGroupValues().get(0);
	            String name = array.searchGroupNamed("name").collectGroupValues().get(0);
	            
	            item.put("id",  id);
	            // The physical id goes under both id and objectId.
	            item.put("objectId",  id);
	            item.put("name", name);
	            result.add(item);
	        }

        } catch (IOException e) {
        	throw new MatrixException(e);
        }
        return result;
    }
    
    @Deprecated
    private static String getAllVisibilityWhereClause(Context context) throws MatrixException {
        // ORs four conditions: owned by the user, project in the user's projects, organization in
        // the user's organizations, or an ownership project equal to the user name plus "_PRJ".
        // For example, user u gives "owner == 'u' || ... || ownership.project == 'u_PRJ'".
        return String.format(
                new StringBuilder()
                    .append("owner == '%1$s'"                                       ).append(" || ")
                    .append("project matchlist '%2$s' ','"                          ).append(" || ")
                    .append("organization matchlist '%3$s' ','"                     ).append(" || ")
                    .append("ownership.project == '%1$s_PRJ'"                       )
                    .toString()
                , context.getUser()
                , PersonUtil.getProjects(context, context.getUser(), null).join(",")
                , PersonUtil.getOrganizations(context, context.getUser(), null).join(",")
                );
        
    }

    /**
     * Get all the reports the user can see
     */
    public static MapList getVisibleReports(Context context) throws Exception {
        // Returns the same list as getAllReports.
        return getAllReports(context);
    }
    
    @Deprecated
    static String[] getVisibleReportIds(Context context, String objectId) throws MatrixException {
        return getVisibleReportsUsingId(context, objectId);
    }
    
    private static String[] getVisibleReportsUsingId(Context context, String objectId) throws MatrixException {
        // Without an object id, all visible CATReportReference objects are queried, and the fourth
        // pipe-separated field of each result line is kept.
        if (objectId == null || objectId.isEmpty()) {
        	
            String[] physicalIds = MQLServices.mqlQueryBusSelect(context, "CATReportReference", "*", "*",
                    "physicalid", getAllVisibilityWhereClause(context));
            
            String[] ids = new String[physicalIds.length];
            int i = 0;
            for (String physicalId : physicalIds) {
                String[] splitted = physicalId.split("\\|");
                ids[i++] = splitted[3];
            }
            return ids;
        } else {
            // With an object id, the query follows SemanticRelation for that id with owner type
            // CATReportInputsConnection, and the second pipe-separated field of each result line
            // is kept.
            String[] physicalIds = MQLServices.mqlQueryPathEndingWithSelect(context, "SemanticRelation", objectId, 
                    "owner.type == CATReportInputsConnection",
                    "owner.to.from.physicalid");
            
            String[] ids = new String[physicalIds.length];
            int i = 0;
            for (String physicalId : physicalIds) {
                String[] splitted = physicalId.split("\\|");
                ids[i++] = splitted[1];
            }
            return ids;
        }
    }
    
    static MapList getReportsMap(CATRgnReportServices reportServices, String[] ids) {
        MapList map = new MapList();
        for (String id : ids) {
            // A report that fails to load is logged and left out, so the result can be shorter
            // than ids.
            try {
                Map<String, Object> info = new HashMap<>();
                fillMapWithReportInfo(
                        reportServices,
                        info,
                        reportServices.getReportWithInputs(id));
                map.add(info);
            } catch (Exception ex) {
                Logger.error("Unreachable report {}", id, ex);
            }
        }
        return map;
    }
    
    private static void fillMapWithReportInfo(CATRgnReportServices reportServices, Map<String, Object> info, CATRgnIReport report) {
        info.put("id", report.getId());
        // The report id goes under both id and objectId, like the entries basicGetIds builds.
        info.put("objectId", report.getId());
        info.put("reportName", report.getName());
        // Title and description are stored only when non-null, so these keys may be missing.
        if (report.getTitle() != null)
            info.put("reportTitle", report.getTitle());
        if (report.getDescription() != null)
            info.put("reportDescription", report.getDescription());
        
        info.put("reportModelId", report.getModelId());
        info.put("reportModelName", report.getModelName());
        info.put("reportModelTitle", report.getModelTitle());
        
        info.put("reportTemplateId", report.getTemplateId());
        info.put("reportTemplateName", report.getTemplateName());
        info.put("reportTemplateTitle", report.getTemplateTitle());
        
        // Per-input keys come from RGNUtil helpers indexed by position; nbInputs is stored as a
        // String.
        int nbInputs = report.getNumberOfParameters();
        
        for (int i = 0 ; i < nbInputs ; i++) {
            
            List<String> values = report.getParameterValues(i);
            // Several values are joined with "|", so ["a","b"] becomes "a|b".
            String valueStr = values.stream().collect(Collectors.joining("|"));

            // InputId is the only optional value
            if (report.isPLMObject(i)) {
                // PLM inputs store their ids under the InputId key and their display names, joined
                // the same way, under InputValue. An id that cannot be reached is shown as the id
                // itself.
                info.put(RGNUtil.InputId(i), valueStr);
                info.put(RGNUtil.InputValue(i), values.stream().map(id -> {
                    try {
                        return getInputName(reportServices, id);
                    } catch (UnreachableObjectException e) {
                        return id;
                    }
                }).collect(Collectors.joining("|")));
            } else {
                // Non-PLM values go under InputValue unchanged, and no InputId key is written.
                info.put(RGNUtil.InputValue(i), valueStr);
            }
            info.put(RGNUtil.InputName(i),  report.getParameterName(i));
            info.put(RGNUtil.InputType(i),  report.getParameterType(i));
        }
        
        info.put("nbInputs", String.valueOf(nbInputs));
    }
    
    /**
     * Returns a representation of an input suitable for display in user interfaces.
     * <p>
     * If it is a business object, the name of the object is used. If it is a relationship, the string
     * is constructed from the source and target business object names.
     */
    static String getInputName(CATRgnReportServices service, String id) throws UnreachableObjectException {
        try {
        	// Reads the id as a business object first. Any failure there makes it read the id as a
        	// connection and build a localized string from the connection's name and the names of
        	// its two end objects. UnreachableObjectException is thrown only when both reads fail.
        	return MQLServices.mqlPrintBusSelect(service.context, id, "name");
        } catch (Exception e) {
            try {
	            String[] ret = MQLServices.mqlPrintConnectionSelects(service.context, id, new String[]{"name", "from.name", "to.name"});
	            return I18nUtil.FSTR_RELATIONSHIP_DISPLAY(ret[0], ret[1], ret[2]).get(service.i18nCtx);
            } catch (MatrixException e2) {
                Logger.info("Input does not exist: " + id, e2);
                throw new UnreachableObjectException("Input does not exist: " + id);
            }
        }
    }
}
