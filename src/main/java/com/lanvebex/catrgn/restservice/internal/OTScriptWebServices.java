/*
 * Serves the "ots" REST endpoints that check, save and read OTScript libraries. The POST handler
 * reads a JSON body holding an "otscript" array of name/code entries and compiles each entry in a
 * freshly built OTScript data model. It collects compile errors with positions parsed by
 * ERROR_POS. When every library compiles and the action is "save", it writes all libraries to the
 * "RGN_OTScript" page. The GET handler reads that page back for administrators. Errors go through
 * the same wrap-and-log helpers that build ErrorWSOutput bodies.
 */
package com.lanvebex.catrgn.restservice.internal;

import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptDataModel;
import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptUtil;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.parser.OtsParseException;
import com.lanvebex.catrgn.otscript.startup.OtsStartup;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.service.Util;
import com.lanvebex.catrgn.services.util.misc.LicenseRole;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

/**
 * Provide access to OTScript service
 */
@Path("ots")
public class OTScriptWebServices extends RestService {

    /**
     * Splits a compiler message into start line, start column and optional end line and column.
     * "12:5-14:3 unexpected token" gives 12, 5, 14, 3, while "7:2 missing ;" gives 7 and 2 with
     * groups 3 and 4 empty.
     */
    static Pattern ERROR_POS = Pattern.compile("^(\\d+)\\:(\\d+)\\-*(\\d*)\\:*(\\d*).+$");

    /**
     * HTTP POST method that checks the OTScript libraries sent in the request body and saves them
     * when the "save" action is requested.
     *
     * @param request  An HttpServletRequest object that contains the request the client has made of the
     *                 servlet.
     * @param response an HttpServletResponse object that contains the response the servlet sends to the
     *                 client.
     * @return A map with success or error details
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Object> saveOTScriptConfiguration(@Context HttpServletRequest request,
                                                         @Context HttpServletResponse response) {
        try (matrix.db.Context context = getAuthenticatedContext(request, false)) {
            // A context without a role gets the person's default security context before the
            // request info and license check use it.
            if (context.getRole() == null || context.getRole().isEmpty()) {
                context.getSession().setRole(PersonUtil.getDefaultSecurityContext(context));
            }

            RequestNfo requestNfo = RequestNfoFactory.newInstance().createRequest(context, request);
            // Only the RGD license is checked here, and a LicenseException becomes a 500 through
            // the final catch.
            LicenseServices.rgdCheck(context);

            OTScriptDataModel.resetOTScript(requestNfo);

            com.lanvebex.catrgn.services.util.nls.I18nServerContext i18nServerContext = new com.lanvebex.catrgn.services.util.nls.I18nServerContext(requestNfo);

            // The Content-Encoding header is used as the charset name for decoding the body,
            // defaulting to UTF-8. An unknown name raises an IOException that ends as a 500.
            String encodingContentType = request.getHeader("Content-Encoding");

            StringBuilder jsonSb = new StringBuilder();
            StreamUtil.appendAllFromReader(
                    new InputStreamReader(request.getInputStream(), encodingContentType == null ? "UTF-8" : encodingContentType),
                    jsonSb);
            JsonObject json = JsonUtil.getObject(jsonSb.toString());
            JsonArray jArray = json.getJsonArray("otscript");

            // Without an "action" of "save" (in any case), the libraries are only compiled and
            // reported, never stored.
            boolean saveflag = json.containsKey("action") && "save".equalsIgnoreCase(json.getString("action"));

            // parse new configuration to check for errors
            OTScriptDataModel dataModel = new OTScriptDataModel(requestNfo, true);
            OtsStartup ots = dataModel.otsContext.ots;
            new ReportDataModel().addDependency(dataModel.dataModel);

            List<Object> errorList = new ArrayList<>();
            Map<String, String> otsConfMap = new LinkedHashMap<>();
            // Each library is compiled separately, so one failure is recorded without stopping the
            // checks of the others.
            for (int i = 0; i < jArray.size(); i++) {
                JsonObject rule = jArray.getJsonObject(i);
                String fileName = rule.getString("name");
                String ruleStr = "";
                // A missing-code placeholder of "undefined" is compiled as an empty library.
                if ((rule.getString("code") != null) && !rule.getString("code").equals("undefined")) {
                    ruleStr = rule.getString("code");
                }

                try (BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(ruleStr.getBytes()));) {
                    try {

                        ots.compileStream(true, ots.otRuntime.corePkg.clsObj, "[OTScriptServlet.saveCode]", bis);
                        if (saveflag) {
                            // Only libraries that compiled are queued, and the LinkedHashMap keeps
                            // them in request order for the page write.
                            otsConfMap.put(new String(fileName.getBytes(), java.nio.charset.Charset.forName("UTF-8")), ruleStr.trim());
                        }
                    } catch (OtsParseException | CompileException e) {
                        Logger.printStackTrace(e);
                        String message = e.getMessage();
                        Map<String, String> errorMap = new LinkedHashMap<>();
                        errorMap.put("library", fileName);
                        errorMap.put("error", message);
                        Matcher m = ERROR_POS.matcher(message);

                        // When the message does not start with a position, the error entry carries
                        // only the library name and the raw message.
                        if (m.find()) {
                            errorMap.put("startLine", m.group(1));
                            errorMap.put("startCol", m.group(2));
                            if (m.groupCount() > 2) {
                                // Groups 3 and 4 always take part in a match but may be empty, so
                                // end positions are added only when present.
                                if (!m.group(3).isEmpty()) {
                                    errorMap.put("endLine", m.group(3));
                                }
                                if (!m.group(4).isEmpty()) {
                                    errorMap.put("endCol", m.group(4));
                                }
                            }
                        }
                        errorList.add(errorMap);
                    }
                } catch (IOException ioe) {
                    // IOExceptions here come only from closing the in-memory stream and are
                    // rethrown unchecked.
                    throw new RuntimeException(ioe.toString(), ioe);
                }
            }

            Map<String, Object> attrMap = new LinkedHashMap<>();
            // Saving is all or nothing: the page is written only when no library failed, and code
            // "1" returns the error list without saving.
            if (errorList.isEmpty()) {
                attrMap.put("code", "0");
                attrMap.put("message", I18nUtil.STR_OTS_CHECK_OK.get(i18nServerContext));
                if (saveflag) {
                    attrMap.put("saveOK", "true");
                    OTScriptUtil.saveOTScriptConfigurationToPage(context,
                            otsConfMap, "RGN_OTScript");
                }
            } else {
                attrMap.put("code", "1");
                attrMap.put("errors", errorList);
            }
            return attrMap;
        } catch (IOException | MatrixException | OTScriptDataModel.OTSDMException | LicenseException e) {
            throw webAppException(e);
        }
    }

    /**
     * Returns the OTScript libraries of the configuration page
     *
     * @param req,        An HttpServletRequest object that contains the request the client has made of the
     *                    servlet.
     * @param res,        An HttpServletResponse object that contains the response the servlet sends to the
     *                    client.
     * @return OTScript configuration as JSON, or an empty string if the user is not an administrator
     */
    @GET
    @Path("admin/otscriptFiles")
    @Produces(MediaType.APPLICATION_JSON)
    public String getOTScriptConfiguration(@Context HttpServletRequest req, @Context HttpServletResponse res) {
        StringBuilder str = new StringBuilder();
        JSONObject ret = null;
        try (matrix.db.Context context = getAuthenticatedContext(req, false)) {

            RequestNfo requestNfo = Util.checkLicenseAndGetRequestNfo(context, req, LicenseRole.RGD);
            PreferenceUtil preference = new PreferenceUtil(requestNfo);

            // Non-administrators get no configuration, and the method then returns an empty
            // string.
            if (preference.isAdminRole) {
                String page = "RGN_OTScript";

                JSONArray jFileArray = new JSONArray();
                JSONObject obj = null;
                // Each page entry becomes one {name, code} object, the same shape the POST handler
                // accepts.
                Map<String, String> otscriptMap = OTScriptUtil.getOTScriptConfigurationFromPage(context, page);
                for (String key : otscriptMap.keySet()) {
                    obj = new JSONObject();
                    obj.put("name", key);
                    obj.put("code", otscriptMap.get(key));
                    jFileArray.put(obj);
                }

                ret = new JSONObject();
                ret.put("otscript", jFileArray);
            }
        } catch (LicenseException e) {
            throw webAppException(createWebAppException(Response.Status.UNAUTHORIZED, e));
        } catch (RuntimeException e) {
            throw webAppException(e);
        } catch (Throwable e) {
            str.append(e.getMessage());
            Logger.printStackTrace(e);
        }
        return ret != null ? ret.toString() : "";
    }

    /**
     * Wraps an exception into a logged WebApplicationException
     */
    private static WebApplicationException webAppException(Exception e) {
        // An existing WebApplicationException keeps its own status; any other exception is wrapped
        // as 500.
        if (e instanceof WebApplicationException) {
            return webAppException((WebApplicationException) e);
        }
        return webAppException(createWebAppException(Response.Status.INTERNAL_SERVER_ERROR, e));
    }

    private static WebApplicationException createWebAppException(Response.Status status, Exception e) {
        String msg = e.getMessage();
        return createWebAppException(status, msg == null ? e.toString() : msg, e);
    }

    private static WebApplicationException createWebAppException(Response.Status status, String msg, Exception e) {
        return new WebApplicationException(msg, e, Response.status(status).entity(new ErrorWSOutput(status, msg)).build());
    }

    /**
     * Logs the exception, as error for server errors (5xx), otherwise as warning
     */
    private static WebApplicationException webAppException(WebApplicationException e) {
        if (!e.getResponse().hasEntity()) {
        }
        // Integer division maps 500 to 5 (error) and 401 to 4 (warning).
        switch (e.getResponse().getStatus() / 100) {
        case 5:
            Logger.error(e.getMessage(), e);
            break;
        default:
            Logger.warn(e.getMessage(), e);
            break;
        }
        return e;
    }

    /**
     * JSON body of error responses, holding the numeric status code and the message.
     */
    public static class ErrorWSOutput {
        public final int status; // only the status code
        public final String message;

        public ErrorWSOutput(Response.Status status, String message) {
            this.status = status.getStatusCode();
            this.message = message;
        }
    }
}
