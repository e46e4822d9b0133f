/*
 * Checks OT scripts posted as JSON by a logged-in user, and can save them. Each request builds its
 * request info from the session context, runs the license check and resets OT script state. Each
 * script is then compiled in one shared compiler, with parse and compile errors gathered per
 * script. The reply is a JSON object: success with an optional save, or the list of located
 * errors. Scripts are written to the "RGN_OTScript" page only when every script compiled.
 */
package com.lanvebex.catrgn.servlet;

import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptDataModel;
import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptUtil;
import com.lanvebex.catrgn.engine.report.generation.util.RGNUtil;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.parser.OtsParseException;
import com.lanvebex.catrgn.otscript.startup.OtsStartup;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.log.SystemReportGenerationLogger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.lanvebex.catrgn.servlet.util.ServletResponseUtil;
import com.matrixone.servlet.Framework;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import matrix.db.Context;

@WebServlet(value = "/rgn/ots")
public class OTScriptServlet extends HttpServlet {
    private static final long serialVersionUID = -106163609557685241L;
    /**
     * Matches a message starting with a position such as "3:5-3:9 unexpected" as startLine 3,
     * startCol 5, endLine 3, endCol 9; for "3:5 unexpected", groups 3 and 4 match empty strings.
     */
    static Pattern ERROR_POS = Pattern.compile("^(\\d+)\\:(\\d+)\\-*(\\d*)\\:*(\\d*).+$");

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            // Requests without a logged-in session get 401 with no further work.
            if(Framework.isLoggedIn(request)) {
                Context ctx = Framework.getContext(request);
                RequestNfo req = RGNUtil.createRequestFromContext(ctx, request.getHeader("Accept-Language"));
                req.setProperty(HttpServletRequest.class, request);
                LicenseServices.rgdCheck(ctx);
                OTScriptDataModel.resetOTScript(req);
                I18nServerContext i18nServerContext = new I18nServerContext(req);
                
                String contentEncoding = request.getHeader("Content-Encoding");
                StringBuilder json = new StringBuilder();
                // The body is decoded with the charset named in the Content-Encoding header, or
                // UTF-8 when that header is absent.
                StreamUtil.appendAllFromReader(new InputStreamReader(request.getInputStream(), null == contentEncoding ? "UTF-8" : contentEncoding), json);
                JsonObject body = JsonUtil.getObject(json.toString());
                JsonArray otscript = body.getJsonArray("otscript");
                // Saving happens only when the body has an "action" key whose value is "save" in
                // any letter case; otherwise the scripts are only checked.
                boolean doSave = body.containsKey("action") && "save".equalsIgnoreCase(body.getString("action"));
                
                OTScriptDataModel otsdm = new OTScriptDataModel(req, true);
                OtsStartup ots = otsdm.otsContext.ots;
                
                ReportDataModel rdm = new ReportDataModel();
    			rdm.addDependency(otsdm.dataModel);
    			
    			List<Map<String, Object>> errors = new ArrayList<Map<String, Object>>();
    			Map<String, String> saveOTScripts = new LinkedHashMap<String, String>();
    			// A failing script does not stop the loop, so one reply reports the errors of all
    			// scripts.
    			for(int i = 0; i < otscript.size(); i++) {
    				JsonObject otInfo = otscript.getJsonObject(i);
    				String name = otInfo.getString("name");
    				String content = otInfo.getString("code");
    				try(BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(content.getBytes()))) {
    					ots.compileStream(true, ots.otRuntime.corePkg.clsObj, "[ModellerEnoviaServiceImpl.getDataModel]", bis);
    					if(doSave) {
    						// LinkedHashMap keeps the posted order; a repeated name keeps the
    						// later script's content.
    						saveOTScripts.put(new String(name.getBytes(), Charset.forName("UTF-8")), content.trim());
    					}
    				} catch (OtsParseException | CompileException otsex) {
    					SystemReportGenerationLogger.printStackTrace(otsex);
    					String message = otsex.getMessage();
    					Map<String, Object> errorInfo = new LinkedHashMap<String, Object>();
    					errorInfo.put("library", name);
    					errorInfo.put("error", message);
    					// When the message lacks the leading position, the entry carries only the
    					// library name and the raw error text.
    					Matcher m = ERROR_POS.matcher(message);
    					if(m.find()) {
    						errorInfo.put("startLine", m.group(1));
    						errorInfo.put("startCol", m.group(2));
    						if(m.groupCount() > 2) {
    							// End line and column are added only when the message gives them,
    							// so callers must treat both as optional.
    							if(!m.group(3).isEmpty()) {
    								errorInfo.put("endLine", m.group(3));
    							}
    							if(!m.group(4).isEmpty()) {
    								errorInfo.put("endCol", m.group(4));
    							}
    						}
    					}
    					errors.add(errorInfo);
    				}
    				catch (IOException e) {
    					// Read failures are rethrown unchecked so the outer catch answers 500.
    					throw new RuntimeException(e.toString(), e);
    				}
    			}
    			Map<String, Object> respBody = new LinkedHashMap<String, Object>();
    			// Code "0" means every script compiled; "1" comes with the errors list and skips
    			// saving.
    			if(errors.isEmpty()) {
    				respBody.put("code", "0");
    				respBody.put("message", I18nUtil.STR_OTS_CHECK_OK.get(i18nServerContext));
    				if(doSave) {
    					respBody.put("saveOK", "true");
    					// Runs only after the whole batch compiled, so a failing script blocks
    					// saving of all.
    					OTScriptUtil.saveOTScriptConfigurationToPage(ctx, saveOTScripts, "RGN_OTScript");
    				}
    			} else {
    				respBody.put("code", "1");
    				respBody.put("errors", errors);
    			}
    			ServletResponseUtil.sendJSONResponse(response, respBody);
            } else {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        } catch (Exception ex) {
            // Any failure, including the license check or malformed JSON, is logged and answered
            // with 500 and the exception message.
            SystemReportGenerationLogger.error(ex);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, serialVersionUID + ": " + ex.getMessage());
        }
    }
}
