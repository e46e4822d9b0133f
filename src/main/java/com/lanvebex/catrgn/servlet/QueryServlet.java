/*
 * Accepts a POSTed JSON request naming one of four query kinds and answers with JSON. For the temp
 * query, print and connection kinds, helper methods append fragments to one shared MQL command and
 * a positional argument list in a fixed order. Each "$n" placeholder is numbered with the list
 * size right after its value is added, so the order of the helper calls sets the numbering. The
 * command is run and its dumped text is parsed into maps keyed by the requested select
 * expressions. The input kind hands off to the connector configured for a type; its QueryException
 * yields 400, and other exceptions yield 500.
 */
package com.lanvebex.catrgn.servlet;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.InputQueryConnector;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclParser;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.lanvebex.catrgn.servlet.util.ServletResponseUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.servlet.Framework;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * The queryType field of the JSON body picks the branch; any value not matched by a case gets an
 * HTML 401 reply.
 */
@WebServlet("/rgn/query")
public class QueryServlet extends HttpServlet {

    /**
     * Optional key for the input query; a missing key or a JSON null becomes an empty pattern.
     */
    private static final String SEARCH_PATTERN = "searchPattern";

    private static final long serialVersionUID = 4982164063528443146L;

    public static final String INVALID_TNR = "tnr array must be set with type, name, revision";
    public static final String INVALID_TYPE = "type attribute must be set with a valid value";
    /**
     * The value under this key is compared with TEMP_QUERY_BUS, PRINT_BUS, QUERY_CONNECTION and
     * QUERY_INPUT.
     */
    public static final String QUERY_TYPE = "queryType";
    public static final String QUERY_INPUT = "queryInput";
    public static final String TEMP_QUERY_BUS = "tempQueryBus";
    public static final String QUERY_CONNECTION = "queryConnection";
    public static final String TNR = "tnr";
    public static final String TYPE = "type";
    public static final String PRINT_BUS = "printBus";
    public static final String OBJECT_ID = "objectId";
    public static final String WHERE_CLAUSES = "whereClauses";
    public static final String SELECT = "select";
    /**
     * Delimiter passed to dump for print and connection queries, whose output is then split with
     * MQLServices.PIPE_SPLITTER.
     */
    public static final String PIPE_STR = "|";

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET carries no query body, so it always answers with status 400.
        ServletResponseUtil.printHTMLResponse(response, Framework.getContext(request), "Unknown Query", 400);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // An exception that is not a QueryException, including a missing JSON key or a failed MQL
        // call, becomes a 500 response carrying its message.
        try {
            if (Framework.isLoggedIn(request)) {
                Context context = Framework.getContext(request);
                // The license check runs before the body is read, so a failure here skips all
                // query work.
                LicenseServices.rgrCheck(context);
                String encodingType = request.getHeader("Content-Encoding");

                StringBuilder sb = new StringBuilder();
                // The Content-Encoding header value is used as the charset name for decoding, with
                // UTF-8 when it is absent; a name the JVM does not know throws and ends in a 500.
                StreamUtil.appendAllFromReader(new InputStreamReader(request.getInputStream(),
                        encodingType == null ? "UTF-8" : encodingType), sb);

                JsonObject result = JsonUtil.getObject(sb.toString());

                List<String> args = new ArrayList<>();
                StringBuilder instr = new StringBuilder();
                String[] selectStatement;
                // getString throws when queryType is missing or not a string.
                switch (result.getString(QUERY_TYPE)) {
                // Example with tnr [Part, A*, -], no where clauses and select [current]: args
                // become Part, A*, -, 50, the where text, current, tcl, and the command reads
                // "temp query bus $1 $2 $3 limit $4 where $5 select $6 dump $7".
                case TEMP_QUERY_BUS:
                    addTempQueryBusInstruction(result, args, instr);
                    addWhereClauses(context, result, args, instr);
                    selectStatement = addSelectClause(result, args, instr);
                    // Tcl dump output keeps multi-valued selects as nested lists, which
                    // processTempQueryResult reads with TclParser.
                    addDumpClause("tcl", args, instr);
                    List<Map<String, Object>> queryResult = processTempQueryResult(
                            MQLCommand.exec(context, instr.toString(), args.toArray(new String[] {})), selectStatement);

                    ServletResponseUtil.sendJSONResponse(response, queryResult);
                    break;
                case PRINT_BUS:
                    // A print names one object by id, so no where clause is added.
                    addPrintBusInstruction(result, args, instr);
                    selectStatement = addSelectClause(result, args, instr);
                    addDumpClause(PIPE_STR, args, instr);
                    Map<String, String> printResult = processPrintResult(
                            MQLCommand.exec(context, instr.toString(), args.toArray(new String[] {})), selectStatement);

                    ServletResponseUtil.sendJSONResponse(response, printResult);
                    break;
                case QUERY_CONNECTION:
                    addQueryConnectionInstruction(result, args, instr);
                    addWhereClauses(context, result, args, instr);
                    selectStatement = addSelectClause(result, args, instr);
                    addDumpClause(PIPE_STR, args, instr);
                    List<Map<String, String>> queryConnectionResult = processQueryConnectionResult(
                            MQLCommand.exec(context, instr.toString(), args.toArray(new String[] {})), selectStatement);

                    ServletResponseUtil.sendJSONResponse(response, queryConnectionResult);
                    break;
                case QUERY_INPUT:
                    // This branch runs no MQL here; the connector chosen for the requested type
                    // does the lookup.
                    RequestNfo requestInfo = RequestNfoFactory.newInstance().createRequest(context, request);

                    I18nServerContext i18nServerContext = new I18nServerContext(requestInfo);
                    String type = result.getString(TYPE);
                    IRGNConnector connector = ConnectorConfigurationFactory.newInstance(requestInfo)
                            .getTypeConnector(type);
                    // Only connectors that implement InputQueryConnector can answer; any other
                    // connector leads to a localized ServletException and thus a 500.
                    if (connector instanceof InputQueryConnector) {

                        String searchPattern = !result.containsKey(SEARCH_PATTERN) || result.isNull(SEARCH_PATTERN) ? ""
                                : result.getString(SEARCH_PATTERN);
                        List<Map<String, String>> inputQueryResult = processQueryDataResult(
                                ((InputQueryConnector) connector).queryElements(requestInfo, type, searchPattern));

                        ServletResponseUtil.sendJSONResponse(response, inputQueryResult);
                    } else {
                        throw new ServletException(I18nUtil.FSTR_QUERY_NOT_SUPPORTED_BY_CONNECTOR(connector.getLabel())
                                .get(i18nServerContext));
                    }
                    break;
                default:
                    ServletResponseUtil.printHTMLResponse(response, context, "Unknown Query", 401);
                }

            } else {
                // Requests without a logged-in session are refused before the body is read.
                response.sendError(401);
            }
        } catch (InputQueryConnector.QueryException e) {
            ServletResponseUtil.printResponse(response, e.getMessage(), 400);
        } catch (Exception e) {
            Logger.error("4982164063528443146: " + e.getMessage(), e);
            ServletResponseUtil.printResponse(response, e.getMessage(), 500);
        }
    }

    /**
     * Must be the first fragment so that $1 maps to the first argument; getString throws when
     * objectId is missing.
     */
    private void addPrintBusInstruction(JsonObject result, List<String> args, StringBuilder instr) throws Exception {
        instr.append("print bus");
        String objectId = result.getString(OBJECT_ID);
        instr.append(" $1");
        args.add(objectId);
    }

    /**
     * Type must be the first argument so that it matches $1.
     */
    private void addQueryConnectionInstruction(JsonObject result, List<String> args, StringBuilder instr)
            throws Exception {
        String type = result.getString(TYPE);
        if (type == null) {
            throw new Exception(INVALID_TYPE);
        }

        instr.append("query connection type $1");
        args.add(type);
    }

    /**
     * The tnr array must hold exactly three strings, and type and name may not both contain a
     * wildcard; the row count is fixed at 50 through $4.
     */
    private void addTempQueryBusInstruction(JsonObject result, List<String> args, StringBuilder instr) throws Exception {
        String[] tnr = getStringArray(result.getJsonArray(TNR));
        if (tnr.length != 3) {
            throw new Exception(INVALID_TNR);
        } else if (tnr[0].contains("*") && tnr[1].contains("*")) {
            throw new Exception("Bad Query Exception: type and name cannot both contain a '*'");
        }
        instr.append("temp query bus $1 $2 $3");
        args.add(tnr[0]);
        args.add(tnr[1]);
        args.add(tnr[2]);

        instr.append(" limit $4");
        args.add("50");
    }

    /**
     * The delimiter is added as the next argument, so its placeholder number is the new list size.
     */
    private void addDumpClause(String delim, List<String> args, StringBuilder instr) {
        args.add(delim);
        instr.append(" dump $").append(args.size());
    }

    /**
     * Each select expression becomes its own argument; an empty array adds no select keyword. The
     * returned array's order is what the result parsers use to label columns.
     */
    private String[] addSelectClause(JsonObject result, List<String> args, StringBuilder instr) throws MatrixException {
        String[] selectStatement = getStringArray(result.getJsonArray(SELECT));
        if (selectStatement.length > 0) {
            instr.append(" select");
            for (String select : selectStatement) {
                args.add(select);
                instr.append(" $").append(args.size());
            }
        }

        return selectStatement;
    }

    /**
     * Builds one where argument that joins the caller's clauses with the privilege filter using
     * &&.
     */
    private void addWhereClauses(Context context, JsonObject result, List<String> args, StringBuilder instr)
            throws MatrixException {
        JsonObject whereClauses = result.getJsonObject(WHERE_CLAUSES);
        StringBuilder whereClausesClause = new StringBuilder();
        String user = context.getUser();
        // Restricts results to objects the user owns or reaches through its projects or organizations
        String privileges = String.format(
                "owner == '%1$s'" + " || " + "project matchlist '%2$s' ','" + " || "
                        + "organization matchlist '%3$s' ','" + " || " + "ownership.project == '%1$s_PRJ'",
                user, PersonUtil.getProjects(context, user, null).join(","),
                PersonUtil.getOrganizations(context, user, null).join(","));

        // The builder starts with just "(", so a length above 1 afterwards means the caller's
        // clauses appended something.
        whereClausesClause.append('(');
        if (whereClauses != null && whereClauses.size() > 0) {
            processWhereClausesObject(whereClauses, whereClausesClause);
        }
        // Example: with clause current==Release the argument reads "(current==Release) && (owner
        // == 'u' || ...)"; with no clause it is only "(owner == 'u' || ...)".
        boolean hasClause = whereClausesClause.length() > 1;
        if (hasClause) {
            whereClausesClause.append(") && (");
        }
        whereClausesClause.append(privileges);
        whereClausesClause.append(")");
        args.add(whereClausesClause.toString());

        instr.append(" where $").append(args.size());
    }

    /**
     * Recursive: an object with an AND key wins over OR, and OR wins over clauseStr; an object
     * with none of these appends nothing.
     */
    private void processWhereClausesObject(JsonObject whereClauses, StringBuilder whereClausesClause)
            throws MatrixException {
        if (whereClauses.containsKey("AND")) {
            processWhereClauseArray(whereClausesClause, whereClauses.getJsonArray("AND"), true);
        } else if (whereClauses.containsKey("OR")) {
            processWhereClauseArray(whereClausesClause, whereClauses.getJsonArray("OR"), false);
        } else if (whereClauses.containsKey("clauseStr")) {
            String clauseStr = whereClauses.getString("clauseStr");
            // Refuses a clause whose parentheses do not balance as the kernel reads it (a quote opens a string only
            // where a term may start; within a term, brackets hold everything), so it cannot leave its own group
            int depth = 0;
            int brackets = 0;
            boolean inTerm = false;
            // The loop ends as soon as depth turns negative, so ") || (" fails at its first
            // character. For name == 'a(b' the quote skip hides the inner parenthesis, and in
            // attribute[Weight (kg)] the open bracket keeps the parentheses inside the term, so
            // both keep depth 0.
            for (int i = 0; i < clauseStr.length() && depth >= 0; i++) {
                char c = clauseStr.charAt(i);
                boolean delimiter = Character.isWhitespace(c) || "=!<>~&|()".indexOf(c) >= 0;
                // A term ends at a delimiter only while no square bracket is open.
                inTerm = inTerm && (brackets != 0 || !delimiter);
                if (!inTerm && (c == '\'' || c == '"')) {
                    // An unclosed quote skips the rest of the string.
                    int end = clauseStr.indexOf(c, i + 1);
                    i = end < 0 ? clauseStr.length() : end;
                } else if (!inTerm && (c == '(' || c == ')')) {
                    depth += c == '(' ? 1 : -1;
                } else if (inTerm || !delimiter) {
                    inTerm = true;
                    brackets += c == '[' ? 1 : c == ']' ? -1 : 0;
                }
            }
            // A negative depth left by the early exit also fails this test.
            if (depth != 0) {
                throw new MatrixException("Bad Query Exception: unbalanced parentheses in where clause");
            }
            whereClausesClause.append(clauseStr);
        }
    }

    /**
     * Items are joined with " && " or " || " padded by one more space on each side and wrapped in
     * parentheses; e.g. AND of clauses a and b gives "(a  &&  b)". An empty array appends nothing.
     */
    private void processWhereClauseArray(StringBuilder whereClausesClause, JsonArray whereClauseArray, boolean isAndOp)
            throws MatrixException {
        int length = whereClauseArray.size();
        for (int i = 0; i < length; i++) {
            if (i == 0) {
                whereClausesClause.append('(');
            } else {
                whereClausesClause.append(' ');
                whereClausesClause.append(isAndOp ? " && " : " || ");
                whereClausesClause.append(' ');
            }
            processWhereClausesObject(whereClauseArray.getJsonObject(i), whereClausesClause);

            if (i == length - 1) {
                whereClausesClause.append(')');
            }
        }
    }

    /**
     * getString throws for any element that is not a JSON string, which ends the request with a
     * 500.
     */
    private String[] getStringArray(JsonArray jsonArray) throws MatrixException {
        int length = jsonArray.size();
        String[] temp = new String[length];
        for (int i = 0; i < length; i++) {
            temp[i] = jsonArray.getString(i);
        }
        return temp;
    }

    /**
     * Each Tcl row starts with type, name and revision. A select value with more than one element
     * becomes a list of strings, otherwise a single string, and trailing selects missing from a
     * row are left out of its map.
     */
    private List<Map<String, Object>> processTempQueryResult(String dumpValue, String[] selectStatement)
            throws IOException {

        List<Map<String, Object>> queryResult = new ArrayList<>();
        TclArray rows = new TclParser(dumpValue).read_array_elements();
        for (int i = 0; i < rows.size(); i++) {
            TclArray row = rows.getArray(i);
            Map<String, Object> busObj = new HashMap<>();
            busObj.put(TYPE, row.getString(0));
            busObj.put("name", row.getString(1));
            busObj.put("revision", row.getString(2));
            for (int j = 0; j < selectStatement.length; j++) {
                // Select values follow type, name and revision in each row
                int offset = j + 3;
                if (offset < row.size()) {
                    TclObject selectValue = row.get(offset);
                    busObj.put(selectStatement[j], selectValue.isArray() && selectValue.size() > 1
                            ? ((TclArray) selectValue).stream().map(v -> v.asString()).collect(Collectors.toList())
                            : selectValue.asString());
                }
            }
            queryResult.add(busObj);
        }

        return queryResult;
    }

    /**
     * Each non-empty line is split on the pipe; the first field is the connection type and later
     * fields go to the selects in order. Selects beyond the available fields get no entry.
     */
    private List<Map<String, String>> processQueryConnectionResult(String dumpValue, String[] selectStatement) {
        List<Map<String, String>> queryResult = new ArrayList<>();
        String[] rows = MQLServices.LINE_SPLITTER.split(dumpValue);
        String[] values;
        for (String row : rows) {
            if (!row.isEmpty()) {
                values = MQLServices.PIPE_SPLITTER.split(row);
                Map<String, String> map = new HashMap<>();
                map.put(TYPE, values[0]);

                int i = 1;
                for (String select : selectStatement) {
                    if (i < values.length) {
                        map.put(select, values[i++]);
                    }
                }

                queryResult.add(map);
            }
        }

        return queryResult;
    }

    /**
     * Turns the connector's map of physical id to name into a list of two-key entries; list order
     * follows the map's iteration order.
     */
    private List<Map<String, String>> processQueryDataResult(Map<String, String> queryResult) {
        List<Map<String, String>> results = new ArrayList<>();

        queryResult.forEach((physicalId, name) -> {
            Map<String, String> result = new HashMap<>();
            result.put("physicalid", physicalId);
            result.put("display", name);

            results.add(result);
        });

        return results;
    }

    /**
     * The print output is split on the pipe and values are matched to selects by position. An
     * empty split result or an empty select array gives an empty map.
     */
    private Map<String, String> processPrintResult(String dumpValue, String[] selectStatement) {
        Map<String, String> queryResult = new HashMap<>();
        String[] values = MQLServices.PIPE_SPLITTER.split(dumpValue);

        int i = 0;
        if (values.length > i) {
            for (String select : selectStatement) {
                queryResult.put(select, values[i++]);
            }
        }

        return queryResult;
    }
}
