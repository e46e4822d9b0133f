/*
 * Exposes a GET endpoint that runs one supervision action per request, chosen by the "command"
 * parameter. The actions are: seed or remove a fixed sample dataset through MQL, report connector
 * configuration and data-model cache figures, inspect or preview a report model, launch a report
 * generation and poll it, and read or write a public property. doGet checks login, resolves a
 * context with a security role through getContext, and pushes that context around the dispatch.
 * Each handler runs a license check and answers through ServletResponseUtil as JSON or HTML. Most
 * handlers turn their own failures into a 500 page; any other exception reaches doGet's catch and
 * becomes a 500 error.
 */
package com.lanvebex.catrgn.servlet;

import com.lanvebex.catrgn.api.ReportItf;
import com.lanvebex.catrgn.api.ReportManagementItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.log.Information;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.modeller.api.ModellerException;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;
import com.lanvebex.catrgn.reportUIModeller.ModellerApiImpl;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;
import com.lanvebex.catrgn.servlet.util.ServletResponseUtil;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.servlet.Framework;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Mapped to the fixed path /rgn/supervision and handles only GET; all actions, including those
 * that create or delete data, are selected by query parameters.
 */
@WebServlet("/rgn/supervision")
public class SupervisionServlet extends HttpServlet {

    private static final long serialVersionUID = -4176855112361882215L;

    /**
     * Name of the Report Model object that initData creates, cleanData deletes, and doGenerate
     * uses as its template (always at revision "1").
     */
    private static final String TEMPLATE_NAME = "PCS-RGN";
    /**
     * Model definition stored in the "Report Model Data" attribute by initData. It declares three
     * document parameters, p, p2 and p3. It walks p's chapters, their Specification Structure
     * relations and the requirements at their ends. It walks p2's sub-functions and p3's
     * sub-components, each down to their references. These walks match the structures initData
     * builds, so a generation over the seeded roots produces output at every level.
     */
    private static final String TEMPLATE_XML =
"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
"<DocumentList><Document name1=\"PCS-RGN\" dmVersion=\"1\" lastDataId=\"1\">" +
"<DocParameter name=\"p\" class=\"PLM.Requirement Specification\" message1=\"\"/>" +
"<DocParameter name=\"p2\" class=\"PLM.RFLPLMFunctionalReference\" message1=\"\"/>" +
"<DocParameter name=\"p3\" class=\"PLM.RFLVPMLogicalReference\" message1=\"\"/>" +
"<Structure type=\"title\">" +
"<Structure type=\"sectionTitle\">" +
"<DataMethodCallText method=\"name\" receiver=\"p\"/>" +
"<DataMethodCallText method=\"Title\" receiver=\"p\"/>" +
"</Structure>" +
"<DataMethodCallLoop variable=\"cha\" method=\"getAllChapters\" receiver=\"p\">" +
"<Structure type=\"title\">" +
"<Structure type=\"sectionTitle\">" +
"<DataMethodCallText method=\"name\" receiver=\"cha\"/>" +
"<DataMethodCallText method=\"Title\" receiver=\"cha\"/>" +
"</Structure>" +
"<DataMethodCallLoop variable=\"rel\" method=\"rel_Specification Structure\" receiver=\"cha\">" +
"<DataMethodCallLoop variable=\"req\" method=\"to_Requirement\" receiver=\"rel\">" +
"<Structure type=\"title\">" +
"<Structure type=\"sectionTitle\">" +
"<DataMethodCallText method=\"name\" receiver=\"req\"/>" +
"<DataMethodCallText method=\"Title\" receiver=\"req\"/>" +
"</Structure>" +
"</Structure>" +
"</DataMethodCallLoop>" +
"</DataMethodCallLoop>" +
"</Structure>" +
"</DataMethodCallLoop>" +
"</Structure>" +
"<Structure type=\"title\">" +
"<Structure type=\"sectionTitle\">" +
"<DataMethodCallText method=\"PLM_ExternalID\" receiver=\"p2\"/>" +
"<DataMethodCallText method=\"V_Name\" receiver=\"p2\"/>" +
"</Structure>" +
"<DataMethodCallLoop variable=\"rel2\" method=\"getAllSubFunctions\" receiver=\"p2\">" +
"<Structure type=\"title\">" +
"<Structure type=\"sectionTitle\">" +
"<DataMethodCallText method=\"PLM_ExternalID\" receiver=\"rel2\"/>" +
"</Structure>" +
"<DataMethodCallLoop variable=\"rfl2\" method=\"GetReference\" receiver=\"rel2\">" +
"<Structure type=\"title\">" +
"<Structure type=\"sectionTitle\">" +
"<DataMethodCallText method=\"PLM_ExternalID\" receiver=\"rfl2\"/>" +
"</Structure>" +
"</Structure>" +
"</DataMethodCallLoop>" +
"</Structure>" +
"</DataMethodCallLoop>" +
"</Structure>" +
"<Structure type=\"title\">" +
"<Structure type=\"sectionTitle\">" +
"<DataMethodCallText method=\"PLM_ExternalID\" receiver=\"p3\"/>" +
"<DataMethodCallText method=\"V_Name\" receiver=\"p3\"/>" +
"</Structure>" +
"<DataMethodCallLoop variable=\"rel3\" method=\"getAllSubComponents\" receiver=\"p3\">" +
"<Structure type=\"title\">" +
"<Structure type=\"sectionTitle\">" +
"<DataMethodCallText method=\"PLM_ExternalID\" receiver=\"rel3\"/>" +
"</Structure>" +
"<DataMethodCallLoop variable=\"rfl\" method=\"GetReference\" receiver=\"rel3\">" +
"<Structure type=\"title\">" +
"<Structure type=\"sectionTitle\">" +
"<DataMethodCallText method=\"PLM_ExternalID\" receiver=\"rfl\"/>" +
"</Structure>" +
"</Structure>" +
"</DataMethodCallLoop>" +
"</Structure>" +
"</DataMethodCallLoop>" +
"</Structure>" +
"</Document>" +
"</DocumentList>";

    /**
     * Name prefixes for the seeded objects; per-item names append indices, e.g. CHAPTER_BASE + 3
     * gives "PCS-RGN-CH3" and REQ_BASE + 3 + "_" + 7 gives "PCS-RGN-REQ3_7". initData and
     * cleanData must build identical names so cleanup finds what was created.
     */
    private static final String REQ_SPEC = "PCS-RGN-RS";
    private static final String CHAPTER_BASE = "PCS-RGN-CH";
    private static final String REQ_BASE = "PCS-RGN-REQ";
    private static final String FUN_ROOT = "PCS-RGN-FR";
    private static final String SF_BASE = "PCS-RGN-SF";
    /**
     * Instance prefixes set the PLM_ExternalID of connections, not of business objects, so
     * cleanData never builds these names.
     */
    private static final String SFI_BASE = "PCS-RGN-SFInst";
    private static final String LOG_ROOT = "PCS-RGN-LR";
    private static final String SL_BASE = "PCS-RGN-SL";
    private static final String SLI_BASE = "PCS-RGN-SLInst";

    /**
     * Dispatches on the "command" parameter. An unauthenticated request gets 401 before any
     * context is built. A missing command gets 400, and an unknown one gets 400 with the command
     * escaped into the page.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {

            if (!Framework.isLoggedIn(req)) {
                resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }

            // getContext may switch the context role, so everything below runs under the role
            // resolved from the request or the user's preferences.
            Context ctx = getContext(req);
            // Pushed here and popped in the finally block, so the push is undone on every path out
            // of the switch, including early returns and exceptions.
            ContextUtil.pushContext(ctx);
            try {

                String cmd = req.getParameter("command");
                if (cmd == null) {
                    ServletResponseUtil.printHTMLResponse(resp, ctx, "Invalid request", HttpServletResponse.SC_BAD_REQUEST);
                    return;
                }

                switch (cmd) {

                    // Deletes any earlier sample data quietly (no throw, no stack traces) so a
                    // rerun starts from an empty state. It then creates the data with throwEx
                    // true, so the first failing MQL command aborts the seeding and surfaces as a
                    // 500 through the outer catch.
                    case "initData":
                        cleanData(ctx, false, false);
                        initData(ctx, true);
                        break;

                    // Here cleanup throws on the first failing delete and prints traces, so a
                    // missing object stops the remaining deletions.
                    case "cleanData":
                        cleanData(ctx, true, true);
                        break;

                    // "datamodel" builds the type/method cache; "getDataModel" instead reports the
                    // data model of a named Report Model.
                    case "datamodel":
                        buildCacheAction(ctx, req, resp);
                        break;

                    case "config":
                        printConfigInfo(ctx, req, resp);
                        break;

                    case "getModel":
                        printModelInfo(ctx, req, resp);
                        break;

                    case "getDataModel":
                        printDataModelInfo(ctx, req, resp);
                        break;

                    case "getPreview":
                        printPreviewInfo(ctx, req, resp);
                        break;

                    case "reportStatus":
                        printReportStatus(ctx, req, resp);
                        break;

                    case "generate":
                        doGenerate(ctx, req, resp);
                        break;

                    case "property":
                        property(ctx, req, resp);
                        break;

                    default:
                        ServletResponseUtil.printHTMLResponse(resp, ctx, "Unknwon command: " + escapeHtml(cmd), HttpServletResponse.SC_BAD_REQUEST);
                }
            } finally {
                ContextUtil.popContext(ctx);
            }

        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Service Exception: " + e.getMessage());
        }
    }

    /**
     * Collects, in insertion order, the configuration's version and status, one entry per
     * connector and a map of public properties, then sends them as JSON. Version and status appear
     * only when the configuration also implements Information, and connectors that do not
     * implement it are skipped.
     */
    private void printConfigInfo(final Context ctx, final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ModellerException, LicenseException {
        Map<String, Object> respMap = new LinkedHashMap<>();
        // Built with a fixed "en-US" locale. The license check runs before any configuration is
        // loaded, so an unlicensed call throws out to doGet.
        RequestNfo requestNfo = RequestNfoFactory.newInstance().createRequest(ctx, req, "en-US");
        LicenseServices.rgdCheck(requestNfo);
        ConnectorConfigurationFactory configurationFactory = new ConnectorConfigurationFactory();
        ConnectorConfigurationItf configuration = configurationFactory.getRGNConfig(requestNfo);

        if (configuration instanceof Information) {
            Information ci = (Information)configuration;
            respMap.put("Configuration version", ci.getVersion());
            respMap.put("Status", ci.getDetails());
        }

        try {
            // A connector loading failure is recorded as an entry instead of failing the request,
            // so properties are still reported.
            for (IRGNConnector connector : configuration.getConnectors()) {
                if (connector instanceof Information) {
                    Information ci = (Information)connector;
                    // Key is class name, '#', then the connector's version, so two connectors of
                    // one class with the same version would overwrite each other.
                    respMap.put(connector.getClass().getName() + '#' + ci.getVersion(), ci.getDetails());
                }
            }
        } catch (IRGNConnector.ConnectorException e) {
            respMap.put("Connector Loading Exception", e.getMessage());
        }

        // Keyed by label; with duplicate labels the last property read wins.
        Map<String, Object> properties = new HashMap<>();
        for (PublicProperty publicProperty : configuration.getPublicProperties(requestNfo)) {
            properties.put(publicProperty.getLabel(), publicProperty.getValue());
        }
        respMap.put("properties", properties);

        ServletResponseUtil.sendJSONResponse(resp, respMap);
    }

    /**
     * Parses "types" as a comma-separated list of type labels; missing or empty gives an empty
     * array. "reset" and "dump" count only when exactly "true". On SC_OK the JSON map is sent;
     * otherwise the error string is shown as an HTML page with buildCache's code.
     */
    private void buildCacheAction(final Context ctx, final HttpServletRequest req, final HttpServletResponse resp)
            throws IOException, ModellerException, MatrixException, LicenseException {

        String refLabelsParameter = req.getParameter("types");
        String resetParameter = req.getParameter("reset");
        // Calls getContext again rather than reusing ctx, so buildCache works on the context
        // returned by this second resolution, while ctx is used only for the error page.
        Context context = getContext(req);
        Map<String, Object> resp2Call = buildCache(context, "true".equals(resetParameter), req,
                refLabelsParameter!=null && !refLabelsParameter.isEmpty() ? refLabelsParameter.split(",") : new String[0], "true".equals(req.getParameter("dump")));
        // buildCache puts "responseCode" on every path, so the unboxing below does not meet null.
        Integer respCode = (Integer) resp2Call.get("responseCode");
        if (HttpServletResponse.SC_OK == respCode)
            ServletResponseUtil.sendJSONResponse(resp, (Map<String, Object>) resp2Call.get("response"));
        else
            ServletResponseUtil.printHTMLResponse(resp, ctx, (String) resp2Call.get("response"), respCode);
    }

    /**
     * Chooses the security context in this order: the "context" request parameter, then the user's
     * preference_DefaultSecurityContext property, then preference_VPLMIntegVPLMContext. If all are
     * missing or empty it throws ModellerException. The chosen value gets a "ctx::" prefix when it
     * lacks one, e.g. "A.B.C" becomes "ctx::A.B.C", and is applied as the role before the context
     * is returned.
     */
    protected Context getContext(final HttpServletRequest req) throws ModellerException, MatrixException {
        Context ctx = Framework.getContext(req);

        String defaultContext = req.getParameter("context");
        if (defaultContext == null) {

            try {
                // The $1/$2 placeholders pass the user name and select expression as MQL arguments
                // instead of splicing them into the command text.
                defaultContext = MqlUtil.mqlCommand(ctx,"print person $1 select $2 dump", ctx.getUser(),
                        "property[preference_DefaultSecurityContext].value");
            } catch (FrameworkException fe) {
                // MQL failures are rewrapped as ModellerException so callers deal with one checked
                // type.
                throw new ModellerException(fe.toString(), fe);
            }

            if (defaultContext == null || defaultContext.isEmpty()) {

                try {
                    defaultContext = MqlUtil.mqlCommand(ctx, "print person $1 select $2 dump",
                            ctx.getUser(),"property[preference_VPLMIntegVPLMContext].value");
                } catch (FrameworkException fe) {
                    throw new ModellerException(fe.toString(), fe);
                }
            }

            if (defaultContext == null || defaultContext.isEmpty()) {
                throw new ModellerException("No role found for context user: " + ctx.getUser());
            }
        }
        // A request-supplied "context" skips both preference lookups and is only prefixed, never
        // checked here.
        String role = defaultContext.startsWith("ctx::") ? defaultContext : "ctx::" + defaultContext;
        changeRole(ctx, role);
        return ctx;
    }

    /**
     * Does nothing when the role already matches. Otherwise it uses resetRole on an initialized
     * context and setRole on one not yet initialized.
     */
    protected static void changeRole(final Context ctx, final String role) throws MatrixException {
        if (role.equals(ctx.getRole())) return;

        if (ctx.isInitialized()) {
            ctx.resetRole(role);
        } else {
            ctx.setRole(role);
        }
    }

    /**
     * Checks the license, creates a modeller API (clearing connector caches when reset is true)
     * and fetches every type from the data model of an empty Document. It then asks for the
     * methods of the requested labels. The result map holds "response", a JSON-ready map on
     * success or a message string on failure, and "responseCode", 200 or 500. License and modeller
     * failures are logged and encoded rather than thrown.
     */
    private Map<String, Object> buildCache(final Context ctx, final boolean reset, final HttpServletRequest req, final String[] refLabels, final boolean dump) {
        Map<String, Object> response = new HashMap<>();
        try {
            LicenseServices.rgdCheck(ctx);
            ModellerApiImpl modellerApi = newModelerApiImpl(ctx, req, reset);
            long start = System.currentTimeMillis();
            Map<String, Object> respMap = new LinkedHashMap<>();
            respMap.put("Time to build cache on reference types (ms)", System.currentTimeMillis() - start);
            respMap.put("Reference Types", Arrays.asList(refLabels));

            List<Type> allTypes = modellerApi.getDataModel(new Document()).getAllTypes();
            // Labels without a dot after the first character get a "PLM." prefix: "Chapter"
            // becomes "PLM.Chapter", while "PLM.Chapter" is kept as is. A label starting with '.'
            // has indexOf 0, so it is prefixed too.
            modellerApi.getMethodsOfTypes(new HashSet<>(
                            Arrays.asList(refLabels).stream()
                                    .map(label -> label.indexOf('.')>0?label:"PLM."+label)
                                    .collect(Collectors.toList())),
                    null);
            respMap.put("Number of created types", allTypes.size());
            for (Type t : allTypes) {
                // Only types that declare at least one method get an entry. With dump, the method
                // names are also added under the "Methods" key.
                if (t.getDeclaredMethods().size() > 0) {
                    respMap.put("Number of methods for type " + t.getName(),  t.getDeclaredMethods().size());
                    if (dump) respMap.put("Methods", t.getDeclaredMethods().keySet());
                }
            }
            response.put("response", respMap);
            response.put("responseCode", HttpServletResponse.SC_OK);
        } catch (LicenseException m) {
            Logger.error(m.toString(), m);
            response.put("response", m.toString());
            response.put("responseCode", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (ModellerException me) {
            Logger.error(me.getMessage(), me);
            response.put("response", me.getMessage());
            response.put("responseCode", HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        return response;
    }

    /**
     * Loads the Report Model whose name is the "name" parameter (revision "1") and returns its
     * name and its parameters as JSON. The parameters are joined as "name: type, name: type". The
     * modeller API, with an optional reset, is built before the license check. MatrixException and
     * ModellerException become a 500 HTML page, while a LicenseException propagates to doGet.
     */
    private void printModelInfo(final Context ctx, final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ModellerException, MatrixException, LicenseException {
        ModellerApiImpl modellerApi = newModelerApiImpl(ctx, req);
        String modelName = req.getParameter("name");
        try {
            LicenseServices.rgdCheck(ctx);
            // getTemplateNamedPID resolves the name to a physicalid, which getModel then loads; a
            // FrameworkException from the lookup is a MatrixException and is caught below.
            Document model = modellerApi.getModel(getTemplateNamedPID(ctx, modelName));
            Map<String, Object> respMap = new HashMap<>();
            respMap.put("modelName", model.getName());
            respMap.put("documentParameters", model.getDocumentParameters().stream()
                    .map(dp -> dp.getName() + ": " + dp.getTypeName())
                    .collect(Collectors.joining(", ")));
            ServletResponseUtil.sendJSONResponse(resp, respMap);
        } catch (MatrixException m) {
            Logger.error(m.toString(), m);
            ServletResponseUtil.printHTMLResponse(resp, ctx, m.toString(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (ModellerException me) {
            Logger.error(me.getMessage(), me);
            ServletResponseUtil.printHTMLResponse(resp, ctx, me.getMessage(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Same model lookup as printModelInfo, but reports the model's data model. It gives the time
     * getDataModel took and, for each type declaring methods, its method count, as ordered JSON.
     */
    private void printDataModelInfo(final Context ctx, final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ModellerException, MatrixException, LicenseException {
        ModellerApiImpl modellerApi = newModelerApiImpl(ctx, req);
        String modelName = req.getParameter("name");
        try {
            LicenseServices.rgdCheck(ctx);
            Document model = modellerApi.getModel(getTemplateNamedPID(ctx, modelName));
            long start = System.currentTimeMillis();
            ReportDataModel dataModel = modellerApi.getDataModel(model);
            Map<String, Object> respMap = new LinkedHashMap<>();
            // The timer spans only getDataModel, so the figure covers building the data model for
            // this model's types.
            respMap.put("Time to build cache on reference types (ms)", System.currentTimeMillis() - start);

            List<Type> allTypes = dataModel.getAllTypes();
            respMap.put("Number of created types", allTypes.size());
            for (Type t : allTypes) {
                if (t.getDeclaredMethods().size() > 0) {
                    respMap.put("Number of methods for type " + t.getName(), t.getDeclaredMethods().size());
                }
            }

            ServletResponseUtil.sendJSONResponse(resp, respMap);
        } catch (MatrixException m) {
            Logger.error(m.toString(), m);
            ServletResponseUtil.printHTMLResponse(resp, ctx, m.toString(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (ModellerException me) {
            Logger.error(me.getMessage(), me);
            ServletResponseUtil.printHTMLResponse(resp, ctx, me.getMessage(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Writes a plain HTML preview of a named Report Model. It first appends the active role and
     * timing text to the response writer, then lets sendHTMLResponse add the generated output. All
     * failures, including license ones, become a 500 HTML page here instead of reaching doGet.
     */
    private void printPreviewInfo(final Context ctx, final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ModellerException, MatrixException {
        ModellerApiImpl modellerApi = newModelerApiImpl(ctx, req);
        String modelName = req.getParameter("name");
        try {
            LicenseServices.rgdCheck(ctx);
            Document model = modellerApi.getModel(getTemplateNamedPID(ctx, modelName));
            long start = System.currentTimeMillis();
            // The role is escaped because it may come from the "context" request parameter.
            resp.getWriter().append("Role used for ODT: " + escapeHtml(ctx.getRole()));
            resp.getWriter().append("<br/>Time to build cache on reference types (ms): " + (System.currentTimeMillis() - start));
            List<DocumentParameter> documentParameters = model.getDocumentParameters();
            // Resolves one object id per document parameter, in the same order as
            // documentParameters. The type is the part after the first dot of the type name (e.g.
            // "PLM.Chapter" gives "Chapter"). The name and revision come from request parameters
            // named after the document parameter and that name plus "_rev". A failed lookup is
            // logged and yields "" at that position, keeping the list aligned.
            List<String> selectedObjects = documentParameters.stream()
                    .map(dp -> {
                        try {
                            // A type name without a dot makes index 1 out of range; that exception
                            // escapes the stream and is caught by the general catch below.
                            return MqlUtil.mqlCommand(ctx, "print bus $1 $2 $3 select $4 dump",
                                    dp.getTypeName().split("\\.")[1],
                                    req.getParameter(dp.getName()),
                                    req.getParameter(dp.getName()+"_rev"),
                                    "id"
                            );
                        } catch (FrameworkException e) {
                            Logger.error(e.getMessage(), e);
                        }
                        return "";
                    })
                    .collect(Collectors.toList());
            long start2 = System.currentTimeMillis();
            // getPreview receives the parameters and the selected ids as parallel lists, so their
            // order must stay the same.
            String odt = modellerApi.getPreview(model, documentParameters, selectedObjects);
            resp.getWriter().append("<br/>Time to run generation (ms): " + (System.currentTimeMillis() - start2));
            ServletResponseUtil.sendHTMLResponse(resp, odt, HttpServletResponse.SC_OK);
        } catch (MatrixException m) {
            Logger.debug(m.toString(), m);
            ServletResponseUtil.printHTMLResponse(resp, ctx, m.toString(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (Exception me) {
            Logger.debug(me.getMessage(), me);
            ServletResponseUtil.printHTMLResponse(resp, ctx, me.getMessage(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Returns as JSON the generation status entries that
     * ReportDataServices.GENERATION_STATUS_CACHE holds for this request. License and any other
     * failures give a 500 HTML page.
     */
    private void printReportStatus(final Context ctx, final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        try {
            LicenseServices.rgdCheck(ctx);
            RequestNfo requestNfo = RequestNfoFactory.newInstance().createRequest(ctx, req, "en-US");
            Map<String, Map<String, String>> respMap = ReportDataServices.GENERATION_STATUS_CACHE.get(requestNfo);
            ServletResponseUtil.sendJSONResponse(resp, respMap);
        } catch (LicenseException m) {
            Logger.debug(m.toString(), m);
            ServletResponseUtil.printHTMLResponse(resp, ctx, m.toString(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        catch (Exception e) {
            Logger.debug(e.getMessage(), e);
            ServletResponseUtil.printHTMLResponse(resp, ctx, e.getMessage(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Creates a report on the fixed sample template, checks it, starts an English generation and
     * waits for it to leave Created/Running. The progress text accumulates in respBuilder, with no
     * separators, and is shown as a 200 page. On a listed failure the same text plus the error
     * message is shown as a 500 page.
     */
    private void doGenerate(final Context ctx, final HttpServletRequest req, final HttpServletResponse resp) throws IOException, LicenseException {
        StringBuilder respBuilder = new StringBuilder();
        try {
            LicenseServices.rgdCheck(ctx);
            ReportManagementItf reportMgr = ReportManagementItf.getInstance(ctx, req);
            // Resolved before the mode switch, so the template object must exist even in the
            // noTemplate and noParameters modes.
            String modelId = getTemplateNamedPID(ctx, TEMPLATE_NAME);
            ReportItf report = reportMgr.newReport().setOutputFormatFromName("default.xml").setGeneratedFileName("Simple XML Generation");
            // A missing generationMode becomes "", which falls to the default branch and sets both
            // the template and the inputs.
            String generationMode = Optional.ofNullable(req.getParameter("generationMode")).orElse("");
            switch (generationMode) {
                case "noTemplate":
                case "noParameters":
                    break;
                default:
                    report.setTemplateFromObject(modelId);
                    // Input slot i takes the physicalid of INPUT_PARAMS row i, so the row order
                    // must match the order of p, p2, p3 in the model's input types. Each slot gets
                    // a one-element list.
                    for (int i = 0; i < INPUT_PARAMS.length; i++) {
                        String[] inParam = INPUT_PARAMS[i];
                        report.setInput(i, Collections.singletonList(
                                MqlUtil.mqlCommand(ctx, "print bus $1 $2 $3 select $4 dump",
                                        inParam[0],
                                        inParam[1],
                                        inParam[2],
                                        "physicalid"
                                )
                        ));
                    }
            }

            System.out.println("Report is created, its physical id is: " + report.getReportDataId());
            System.out.println("Checking report integrity...");
            // Integrity check runs before generate, so a report rejected by check never starts
            // generating.
            report.check();
            System.out.println("Checking OK");
            System.out.println("English generation");
            report.generate("en");
            ReportManagementItf.ReportStatus status = report.getStatus();
            // Polling budget: maxCnt is decremented only while the status is still Created or
            // Running, so at most 6 waits of 15000 ms, about 90 seconds, occur. The logged counts
            // run 5, 4, 3, 2, 1, 0.
            int maxCnt = 6;
            respBuilder.append("Generation launched, status is: " + status);
            while ((status == ReportManagementItf.ReportStatus.Created || status == ReportManagementItf.ReportStatus.Running) && (maxCnt -- > 0)) {
                Thread.sleep(15000);
                status = report.getStatus();
                respBuilder.append(String.format("Generation launched (cnt: %d), status is: %s", maxCnt, status));
            }
            // Status is read once more after the loop; if it is still Created or Running, the
            // timeout message is thrown and shown as a 500 page with the text gathered so far.
            status = report.getStatus();
            if (status == ReportManagementItf.ReportStatus.Created || status == ReportManagementItf.ReportStatus.Running)
                throw new ReportItf.ReportException("Report generation took too much time");

            respBuilder.append("Generation ends with status: " + report.getStatus());
            respBuilder.append("Generated file shall be in a 'Report Document' which id is: " + report.getTargetDocumentId());
            ServletResponseUtil.printHTMLResponse(resp, ctx, respBuilder.toString(), HttpServletResponse.SC_OK);

        } catch (ReportItf.NoTemplateException|InterruptedException|
                ReportManagementItf.ReportManagementException|
                ReportItf.ReportException|
                ReportManagementItf.InvalidLicenseException e) {
            Logger.debug(e.getMessage(), e);
            respBuilder.append(e.getMessage());
            ServletResponseUtil.printHTMLResponse(resp, ctx, respBuilder.toString(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (MatrixException e) {
            Logger.debug(e.toString(), e);
            respBuilder.append(e.toString());
            ServletResponseUtil.printHTMLResponse(resp, ctx, respBuilder.toString(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Returns the physicalid of the "Report Model" object with the given name at revision "1", as
     * printed by MQL with "dump"; MQL errors propagate as FrameworkException.
     */
    private String getTemplateNamedPID(final Context ctx, final String templateName) throws FrameworkException {
        return MqlUtil.mqlCommand(ctx, "print bus $1 $2 $3 select $4 dump",
                "Report Model", templateName, "1", "physicalid");
    }

    /**
     * Reads a public property named by "name" or, when "value" is present, saves it first. Both
     * paths answer with the value read back, escaped, so after a save the page reflects what
     * readPublicProperty now returns. Only a PreferenceException from saving or reading after a
     * save is turned into a 500 page here.
     */
    private void property(final Context ctx, final HttpServletRequest req, final HttpServletResponse resp)
            throws IOException, ModellerException, MatrixException, LicenseException {
        LicenseServices.rgdCheck(ctx);
        String checkParameter = req.getParameter("name");
        String valueParameter = req.getParameter("value");
        // Unlike printConfigInfo and printReportStatus, the request info is built without an
        // explicit locale.
        RequestNfo requestNfo = RequestNfoFactory.newInstance().createRequest(ctx, req);
        PreferenceUtil preferenceUtil = new PreferenceUtil(requestNfo);
        if (valueParameter == null) {
            // String.valueOf turns a null property value into the text "null" before escaping.
            ServletResponseUtil.printHTMLResponse(resp, ctx,
                    String.format("Property %s = %s", escapeHtml(checkParameter),
                            escapeHtml(String.valueOf(preferenceUtil.readPublicProperty(checkParameter)))), HttpServletResponse.SC_OK);
        } else {
            try {
                preferenceUtil.savePublicProperty(checkParameter, valueParameter);
                ServletResponseUtil.printHTMLResponse(resp, ctx,
                        String.format("Property %s = %s", escapeHtml(checkParameter),
                                escapeHtml(String.valueOf(preferenceUtil.readPublicProperty(checkParameter)))), HttpServletResponse.SC_OK);
            } catch (PreferenceManager.PreferenceException e) {
                Logger.debug(e.toString(), e);
                ServletResponseUtil.printHTMLResponse(resp, ctx, e.getMessage(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * Create a modeler Api, if reset parameter is set then reset connectors
     *
     * @param ctx param context
     * @param req param request
     * @return an instance of modeler api
     */
    private ModellerApiImpl newModelerApiImpl(Context ctx, HttpServletRequest req) {
        return newModelerApiImpl(ctx, req, "true".equals(req.getParameter("reset")));
    }

    /**
     * Create a modeler Api, if reset param is set then reset connectors
     *
     * @param ctx param context
     * @param req param request
     * @param reset param to enforce cache reset
     * @return an instance of modeler api
     */
    private ModellerApiImpl newModelerApiImpl(Context ctx, HttpServletRequest req, boolean reset) {
        // The modeller API is created before the caches are cleared. The clear goes through a
        // freshly built configuration for the same request info.
        RequestNfo requestNfo = RequestNfoFactory.newInstance().createRequest(ctx, req);
        ModellerApiImpl modellerApi = new ModellerApiImpl(requestNfo);

        if (reset) {
            // Clear connector's cache from previous configuration
            new ConnectorConfigurationFactory().getRGNConfig(requestNfo).clearCaches(requestNfo);
        }
        return modellerApi;
    }

    /**
     * One row per document parameter: business type, name and revision. Row order matches p, p2
     * and p3 in the model's "Input Types" attribute. initData creates the three root objects from
     * these rows and doGenerate looks them up by the same values.
     */
    private static final String[][] INPUT_PARAMS = new String[][] {
            new String[]{"Requirement Specification", REQ_SPEC, "1"},
            new String[]{"RFLPLMFunctionalReference", FUN_ROOT, "A.1"},
            new String[]{"RFLVPMLogicalReference", LOG_ROOT, "A.1"}
    };

    /**
     * Creates the sample data set. It makes the three root objects and the Report Model holding
     * TEMPLATE_XML, then 10 chapters of 10 requirements each under the specification. It then
     * builds a two-level tree of 10 + 100 functional references and one of 10 + 100 logical
     * references. That is 334 business objects and 330 connections. Each MQL command runs in its
     * own transaction, so a failure with throwEx true leaves earlier creations committed.
     */
    private static void initData(final Context ctx, final boolean throwEx) {
        // Create model
        mqlCommand(ctx, throwEx, "add bus $1 $2 $3 policy $4",
                INPUT_PARAMS[0][0], INPUT_PARAMS[0][1], INPUT_PARAMS[0][2], "Requirement Specification");

        // The functional and logical roots go into the "vplm" vault with PLM_ExternalID set to
        // their own name, matching the PLM_ExternalID text the template prints.
        mqlCommand(ctx, throwEx, "add bus $1 $2 $3 policy $4 vault $5 $6 $7",
                INPUT_PARAMS[1][0], INPUT_PARAMS[1][1], INPUT_PARAMS[1][2], "VPLM_SMB_Definition", "vplm",
                "PLMEntity.PLM_ExternalID", FUN_ROOT);

        mqlCommand(ctx, throwEx, "add bus $1 $2 $3 policy $4 vault $5 $6 $7",
                INPUT_PARAMS[2][0], INPUT_PARAMS[2][1], INPUT_PARAMS[2][2], "VPLM_SMB_Definition", "vplm",
                "PLMEntity.PLM_ExternalID", LOG_ROOT);

        // The "Input Types" value binds p, p2 and p3 to the same types, in the same order, as the
        // INPUT_PARAMS rows.
        mqlCommand(ctx, throwEx, "add bus $1 $2 $3 policy $4 $5 $6 $7 $8 $9 $10 $11 $12",
                "Report Model", TEMPLATE_NAME, "1", "Report Model", "Title",
                TEMPLATE_NAME, "Is Macro", "FALSE",
                "Input Types", "p::PLM.Requirement Specification,p2::PLM.RFLPLMFunctionalReference,p3::PLM.RFLVPMLogicalReference",
                "Report Model Data", TEMPLATE_XML
        );

        // Specification data
        for (int j = 1; j <= 10; j++) {
            String CHAPTER = CHAPTER_BASE + j;
            // The chapter must exist before the connection from the specification, since the
            // connection names both ends by type, name and revision.
            mqlCommand(ctx, throwEx, "add bus $1 $2 $3 policy $4", "Chapter", CHAPTER, "1", "Chapter");
            mqlCommand(ctx, throwEx, "add connection $1 from $2 $3 $4 to $5 $6 $7",
                    "Specification Structure", "Requirement Specification", REQ_SPEC, "1", "Chapter", CHAPTER, "1");

            for (int k = 1; k <= 10; k++) {
                String REQUIREMENT = REQ_BASE + j + "_" + k;
                mqlCommand(ctx, throwEx, "add bus $1 $2 $3 policy $4", "Requirement", REQUIREMENT, "1", "Requirement");
                mqlCommand(ctx, throwEx, "add connection $1 from $2 $3 $4 to $5 $6 $7",
                        "Specification Structure", "Chapter", CHAPTER, "1", "Requirement", REQUIREMENT, "1");
            }
        }

        for (int l = 1; l <= 10; l++) {
            String SYSTEMFUNCTION = SF_BASE + l;
            String SYSTEMFUNCTION_INST = SFI_BASE + l;
            mqlCommand(ctx, throwEx, "add bus $1 $2 $3 policy $4 vault $5 $6 $7",
                    "RFLPLMFunctionalReference", SYSTEMFUNCTION, "A.1", "VPLM_SMB_Definition", "vplm",
                    "PLMEntity.PLM_ExternalID", SYSTEMFUNCTION
            );
            // Each instance connection carries its own PLM_ExternalID, e.g. l = 2 gives
            // "PCS-RGN-SFInst2" for the link from the functional root to "PCS-RGN-SF2".
            mqlCommand(ctx, throwEx, "add connection $1 from $2 $3 $4 to $5 $6 $7 $8 $9",
                    "RFLPLMFunctionalInstance", "RFLPLMFunctionalReference", FUN_ROOT, "A.1", "RFLPLMFunctionalReference", SYSTEMFUNCTION, "A.1",
                    "PLMInstance.PLM_ExternalID", SYSTEMFUNCTION_INST
            );
            for (int i = 1; i <= 10; i++) {
                String SYSTEMFUNCTION_CHILD = SF_BASE + l + "_" + i;
                String SYSTEMFUNCTION_CHILD_INST = SFI_BASE + l + "_" + i;
                mqlCommand(ctx, throwEx, "add bus $1 $2 $3 policy $4 vault $5 $6 $7",
                        "RFLPLMFunctionalReference", SYSTEMFUNCTION_CHILD, "A.1", "VPLM_SMB_Definition", "vplm",
                        "PLMEntity.PLM_ExternalID", SYSTEMFUNCTION_CHILD
                );
                // Children hang under their level-one parent, not the root, e.g. "PCS-RGN-SF2_5"
                // is linked from "PCS-RGN-SF2".
                mqlCommand(ctx, throwEx, "add connection $1 from $2 $3 $4 to $5 $6 $7 $8 $9",
                        "RFLPLMFunctionalInstance", "RFLPLMFunctionalReference", SYSTEMFUNCTION, "A.1", "RFLPLMFunctionalReference", SYSTEMFUNCTION_CHILD, "A.1",
                        "PLMInstance.PLM_ExternalID", SYSTEMFUNCTION_CHILD_INST
                );
            }
        }


        for (int l = 1; l <= 10; l++) {
            String SYSTEMLOGICAL = SL_BASE + l;
            String SYSTEMLOGICAL_INST = SLI_BASE + l;
            mqlCommand(ctx, throwEx, "add bus $1 $2 $3 policy $4 vault $5 $6 $7",
                    "RFLVPMLogicalReference", SYSTEMLOGICAL, "A.1", "VPLM_SMB_Definition", "vplm",
                    "PLMEntity.PLM_ExternalID", SYSTEMLOGICAL
            );
            mqlCommand(ctx, throwEx, "add connection $1 from $2 $3 $4 to $5 $6 $7 $8 $9",
                    "RFLVPMLogicalInstance", "RFLVPMLogicalReference", LOG_ROOT, "A.1", "RFLVPMLogicalReference", SYSTEMLOGICAL, "A.1",
                    "PLMInstance.PLM_ExternalID", SYSTEMLOGICAL_INST
            );
            for (int i = 1; i <= 10; i++) {
                String SYSTEMLOGICAL_CHILD = SL_BASE + l + "_" + i;
                String SYSTEMLOGICAL_CHILD_INST = SLI_BASE + l + "_" + i;
                mqlCommand(ctx, throwEx, "add bus $1 $2 $3 policy $4 vault $5 $6 $7",
                        "RFLVPMLogicalReference", SYSTEMLOGICAL_CHILD, "A.1", "VPLM_SMB_Definition", "vplm",
                        "PLMEntity.PLM_ExternalID", SYSTEMLOGICAL_CHILD
                );
                // Mirrors the functional tree: each "PCS-RGN-SLl_i" is linked from "PCS-RGN-SLl"
                // with instance id "PCS-RGN-SLInstl_i".
                mqlCommand(ctx, throwEx, "add connection $1 from $2 $3 $4 to $5 $6 $7 $8 $9",
                        "RFLVPMLogicalInstance", "RFLVPMLogicalReference", SYSTEMLOGICAL, "A.1", "RFLVPMLogicalReference", SYSTEMLOGICAL_CHILD, "A.1",
                        "PLMInstance.PLM_ExternalID", SYSTEMLOGICAL_CHILD_INST
                );
            }
        }

    }

    /**
     * Removes what initData creates, using the same names. With throwEx false every failure, such
     * as an object already gone, is skipped and cleanup continues. With throwEx true the first
     * failure stops the rest. printTrace only controls whether stack traces are printed.
     */
    private static void cleanData(final Context ctx, final boolean throwEx, final boolean printTrace) {
        mqlCommand(ctx, throwEx, printTrace,
                "del bus $1 $2 $3", "Report Model", TEMPLATE_NAME, "1");

        // Specification data
        for (int j = 1; j <= 10; j++) {
            String CHAPTER = CHAPTER_BASE + j;
            for (int k = 1; k <= 10; k++) {
                String REQUIREMENT = REQ_BASE + j + "_" + k;
                // In the specification part each connection is deleted before the objects at its
                // ends, child first and chapter last, and the specification itself only after all
                // chapters.
                mqlCommand(ctx, throwEx, printTrace,
                        "del connection bus $1 $2 $3 to $4 $5 $6 relationship $7",
                        "Chapter", CHAPTER, "1", "Requirement", REQUIREMENT, "1",
                        "Specification Structure"
                );
                mqlCommand(ctx, throwEx, printTrace,
                        "del bus $1 $2 $3", "Requirement", REQUIREMENT, "1"
                );
            }
            mqlCommand(ctx, throwEx, printTrace,
                    "del connection bus $1 $2 $3 to $4 $5 $6 relationship $7",
                    "Requirement Specification", REQ_SPEC, "1", "Chapter", CHAPTER, "1",
                    "Specification Structure"
            );
            mqlCommand(ctx, throwEx, printTrace,
                    "del bus $1 $2 $3", "Chapter", CHAPTER, "1");
        }
        mqlCommand(ctx, throwEx, printTrace, "del bus $1 $2 $3", "Requirement Specification", REQ_SPEC, "1");

        // Functional structure
        mqlCommand(ctx, throwEx, printTrace, "del bus $1 $2 $3", "RFLPLMFunctionalReference", FUN_ROOT, "A.1");
        for (int l = 1; l <= 10; l++) {
            String SYSTEMFUNCTION = SF_BASE + l;
            mqlCommand(ctx, throwEx, printTrace, "del bus $1 $2 $3",
                    "RFLPLMFunctionalReference", SYSTEMFUNCTION, "A.1"
            );

            for (int i = 1; i <= 10; i++) {
                String SYSTEMFUNCTION_CHILD = SF_BASE + l + "_" + i;
                mqlCommand(ctx, throwEx, printTrace, "del bus $1 $2 $3",
                        "RFLPLMFunctionalReference", SYSTEMFUNCTION_CHILD, "A.1"
                );
            }
        }

        // Logical structure
        mqlCommand(ctx, throwEx, printTrace, "del bus $1 $2 $3", "RFLVPMLogicalReference", LOG_ROOT, "A.1");
        for (int l = 1; l <= 10; l++) {
            String SYSTEMLOGICAL = SL_BASE + l;
            mqlCommand(ctx, throwEx, printTrace, "del bus $1 $2 $3",
                    "RFLVPMLogicalReference", SYSTEMLOGICAL, "A.1"
            );

            for (int i = 1; i <= 10; i++) {
                String SYSTEMLOGICAL_CHILD = SL_BASE + l + "_" + i;
                mqlCommand(ctx, throwEx, printTrace, "del bus $1 $2 $3",
                        "RFLVPMLogicalReference", SYSTEMLOGICAL_CHILD, "A.1"
                );
            }
        }
    }

    /**
     * Runs one parameterized MQL command in its own update transaction and commits it. On
     * FrameworkException it aborts that transaction, optionally prints the trace, and either
     * rethrows as an unchecked RuntimeException or swallows the failure. Other exception types are
     * not caught here.
     */
    private static void mqlCommand(final Context ctx, final boolean throwEx, final boolean printTrace, String mqlCmd, String... vars) {
        try {
            ContextUtil.startTransaction(ctx, true);
            MqlUtil.mqlCommand(ctx, mqlCmd, vars);
            ContextUtil.commitTransaction(ctx);
        } catch (FrameworkException fe) {
            ContextUtil.abortTransaction(ctx);
            if (printTrace) fe.printStackTrace();
            if (throwEx)
                throw new RuntimeException(fe.toString(), fe);
        }
    }

    /**
     * Short form used by initData: stack traces are always printed.
     */
    private static void mqlCommand(final Context ctx, final boolean throwEx, String mqlCmd, String... vars) {
        mqlCommand(ctx, throwEx, true, mqlCmd, vars);
    }

    /**
     * Returns null for null input. Otherwise it replaces &, <, >, double quote and single quote
     * with entities, e.g. "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;"; all other characters are
     * copied unchanged.
     */
    private static String escapeHtml(final String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
