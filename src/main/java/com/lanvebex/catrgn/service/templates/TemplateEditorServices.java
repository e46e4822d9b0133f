/*
 * Serves the REST endpoints under "internal/rm:editor" for a report template editor. Each endpoint
 * opens an authenticated context in try-with-resources and builds a RequestNfo from it and the
 * servlet request, usually wrapping that in a ModellerApiImpl. JSON bodies become modeller objects
 * through ModelObjectJsonReader, and results go back out through ModelObjectJsonWriter or
 * DataModelJsonWriter. Large results are returned as StreamingOutput and gzip-compressed unless
 * the client's accept-encoding is exactly "identity". Only commitModel writes data, inside a
 * transaction that it commits or aborts; most failures are logged and turned into a 500 carrying
 * the exception message.
 */
package com.lanvebex.catrgn.service.templates;

import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.modeller.api.ModellerException;
import com.lanvebex.catrgn.report.modeller.api.UIData;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;
import com.lanvebex.catrgn.reportNav.services.jpo.ObjectDataContainer;
import com.lanvebex.catrgn.reportNav.services.jpo.TemplateObject;
import com.lanvebex.catrgn.reportUIModeller.ModellerApiImpl;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.domain.util.ContextUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import matrix.util.MatrixException;

/**
 * Methods accessed using rest services for the report template editor feature
 */
@Path("internal/rm:editor")
public class TemplateEditorServices extends RestService {
    /**
     * Charset name used in commitModel to turn the bytes from XmlWriter into the string stored as
     * the template content.
     */
    static final String REPORT_MODEL_DATA_ENCODING = "UTF-8";

    /**
     * Writes the whole string, wrapping the stream in a GZIPOutputStream when asked;
     * try-with-resources closes the wrapper so the gzip trailer is flushed. An IOException is
     * printed rather than rethrown, so the streaming callback that calls this returns without an
     * error.
     */
    protected void writeString(String _result, OutputStream _stream, boolean gzip) {
        try (var out = gzip ? new GZIPOutputStream(_stream) : _stream) {
            out.write(_result.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the error responses below, with the message as the plain entity body.
     */
    private Response writeError(int status, String error) {
        return Response.status(status).entity(error).build();
    }

    /**
     * GET models/visible returns a JSON array describing the models the modeller reports as
     * visible; any exception is logged and mapped to a 500.
     */
    @Path("/models/visible")
    @GET
    public Response getVisibleModels(@Context HttpServletRequest _request, @Context HttpServletResponse _response)
            throws ModellerException, Exception, IOException {
        // The context is closed when this block exits, including after an error response has been
        // built.
        try (var context = getAuthenticatedContext(_request, true)) {
            ModellerApiImpl modeller = new ModellerApiImpl(RequestNfoFactory.newInstance().createRequest(context, _request));
            try {
                List models = modeller.getVisibleModels();
                ModelObjectJsonWriter writer = new ModelObjectJsonWriter();
                JsonArray documents = writer.writeDocumentSpecificationListToJson(models);
                return Response.status(200).entity(documents.toString()).build();
            } catch (Exception e) {
                Logger.error(e.toString(),e);
                return writeError(500,e.getMessage());
            }
        }
    }

    /**
     * GET settings returns a JSON settings object that currently holds one boolean, "dumpCanvas";
     * nothing is caught here, so failures propagate to the framework.
     */
    @Path("/settings")
    @GET
    public Response getSettings(@Context HttpServletRequest _request, @Context HttpServletResponse _response)
            throws ModellerException, Exception, IOException {
        ModelObjectJsonWriter writer = new ModelObjectJsonWriter();
        writer.initSettingList();

        try (var context = getAuthenticatedContext(_request, true)) {
            ModellerApiImpl modeller = new ModellerApiImpl(RequestNfoFactory.newInstance().createRequest(context, _request));
            // True only when the public property RGN_DUMP_CANVAS is exactly "1"; any other value,
            // including null, gives false.
            boolean dumpCanvas = "1".equals(new PreferenceUtil(RequestNfoFactory.newInstance().createRequest(context, _request)).readPublicProperty("RGN_DUMP_CANVAS"));
            writer.addBooleanSetting("dumpCanvas",dumpCanvas);
            return Response.status(200).entity(writer.getSettings().toString()).build();
        }
    }

    /**
     * GET model/{modelId} loads the template object, converts it to a Document and streams it as
     * JSON; only ModellerException is turned into a 500 here.
     */
    @Path("/model/{modelId}")
    @GET
    public Response getModel(@Context HttpServletRequest _request, @Context HttpServletResponse _response, @PathParam("modelId") String modelId)
            throws ModellerException, Exception, IOException {
        try (var context = getAuthenticatedContext(_request, false)) {
            try {
                RequestNfo request = RequestNfoFactory.newInstance().createRequest(context, _request);
                ModellerApiImpl modeller = new ModellerApiImpl(request);
                // The container is built for the single id and then asked for that same id; the
                // cast means a non-template object throws ClassCastException, which the
                // ModellerException handler below does not catch.
                TemplateObject templateBus = (TemplateObject) new ObjectDataContainer(request,Collections.singleton(modelId)).getBus(modelId);
                Document document = modeller.getDocumentFromModel(RequestNfoFactory.newInstance().createRequest(context, _request), templateBus, true);
                // Headers are set directly on the servlet response, next to the JAX-RS Response
                // that carries the body.
                _response.setHeader("Content-Type", "application/json");
                _response.setStatus(200);
                // Gzip is used unless the header is present and equals "identity", ignoring case:
                // a missing header or "gzip, deflate" gives gzip, but "identity;q=1" also gives
                // gzip because the whole string is compared.
                boolean gzip = _request.getHeader("accept-encoding") == null || !_request.getHeader("accept-encoding").equalsIgnoreCase("identity");
                if (gzip) {
                    _response.setHeader("Content-Encoding", "gzip");
                }
                // The lambda runs when the framework writes the entity, after this method has
                // returned and the context block has closed, so it works only from the already
                // loaded document.
                return Response.ok(
                        (StreamingOutput) osw -> {
                            // Closing out writes the gzip trailer; the writer also receives the
                            // gzip flag.
                            try (var out = gzip ? new GZIPOutputStream(osw) : osw) {
                                ModelObjectJsonWriter writer = new ModelObjectJsonWriter();
                                writer.writeDocumentToJson(out,document,gzip);
                            }
                        }
                ).build();
            } catch (ModellerException e) {
                Logger.error(e.getMessage(),e);
                return writeError(500,e.getMessage());
            }
        }
    }

    /**
     * PUT model/{modelId} turns the JSON body into a Document, serializes it to XML and stores it
     * as the template's content. The body is parsed before authentication, so malformed JSON
     * throws outside the handlers below.
     */
    @Path("/model/{modelId}")
    @PUT
    public Response commitModel(@Context HttpServletRequest _request, @Context HttpServletResponse _response, @PathParam("modelId") String modelId, String modelBody)
            throws ModellerException, Exception, IOException {
        JsonObject json = Json.createReader(new StringReader(modelBody)).readObject();
        try (var context = getAuthenticatedContext(_request, true)) {
            try {
                ModelObjectJsonReader reader = new ModelObjectJsonReader();
                Document doc = reader.readDocumentFromJson(json);

                // The license check sits inside the try, so a failure here becomes a 500 before
                // any transaction starts.
                LicenseServices.rgdCheck(context);

                // The transaction brackets the XML build and the template update; any exception
                // after this point reaches the abort in the catch.
                com.matrixone.apps.domain.util.ContextUtil.startTransaction(context,true);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // XmlWriter takes a list, so the single document is wrapped, and the bytes are
                // decoded with REPORT_MODEL_DATA_ENCODING.
                new XmlWriter().write(Collections.singletonList(doc), os);
                os.close();
                String content = new String(os.toByteArray(), REPORT_MODEL_DATA_ENCODING);
                // Only the model id and the XML content are supplied; the other four arguments are
                // passed as null.
                ReportAPIFactory.newInstance().createReportAPI(RequestNfoFactory.newInstance().createRequest(context, _request)).updateTemplate(modelId, null, null, null, null, content);
                com.matrixone.apps.domain.util.ContextUtil.commitTransaction(context);
            } catch (Exception e) {
                // For a MatrixException, toString adds the class name to the message used in the
                // log.
                String message = e instanceof MatrixException ? e.toString() : e.getMessage();
                try {
                    // The abort runs only when a transaction is active, because failures in JSON
                    // conversion or the license check happen before startTransaction.
                    if (context != null && context.isTransactionActive()) {
                        com.matrixone.apps.domain.util.ContextUtil.abortTransaction(context);
                    }
                } catch (MatrixException e2) {
                    // When the abort itself fails, the method returns here and skips the log call
                    // below.
                    message += "\n" + e2.getMessage();
                    return writeError(500, e.getMessage());
                }
                Logger.error(message,e);
                return writeError(500,e.getMessage());
            }
            // Empty 200, reached only after the commit succeeded.
            return Response.status(200).build();
        }
    }

    /**
     * POST otscript/check takes a JSON array of source entries and returns a JSON array built from
     * the modeller's syntax check. Every exception, parse errors included, is logged and mapped to
     * a 500.
     */
    @Path("/otscript/check")
    @POST
    public Response checkSyntax(@Context HttpServletRequest _request, @Context HttpServletResponse _response, String sourceCodeList)
            throws IOException {
        try (var context = getAuthenticatedContext(_request, true)) {
            ModellerApiImpl modeller = new ModellerApiImpl(RequestNfoFactory.newInstance().createRequest(context, _request));

            JsonReader jsonReader = Json.createReader(new StringReader(sourceCodeList));
            JsonArray jsonSourceCodeList = jsonReader.readArray();
            ModelObjectJsonReader reader = new ModelObjectJsonReader();
            List sourceCodeListJava = reader.readSourceCodeListFromJson(jsonSourceCodeList);
            jsonReader.close();

            List errorsList = modeller.checkSyntax(sourceCodeListJava);
            ModelObjectJsonWriter writer = new ModelObjectJsonWriter();
            JsonArray errors = writer.writeReportToJson(errorsList);

            return Response.status(200).entity(errors.toString()).build();

        } catch (Exception e) {
            Logger.error(e.getMessage(),e);
            return writeError(500,e.getMessage());
        }
    }

    /**
     * POST dataModel takes a document as JSON, asks the modeller for its ReportDataModel and
     * streams that as JSON.
     */
    @Path("/dataModel")
    @POST
    public Response getDataModel(@Context HttpServletRequest _request, @Context HttpServletResponse _response, String documentJson)
            throws IOException {
        try (var context = getAuthenticatedContext(_request, true)) {
            try {
                ModellerApiImpl modeller = new ModellerApiImpl(RequestNfoFactory.newInstance().createRequest(context, _request));

                JsonReader jsonReader = Json.createReader(new StringReader(documentJson));
                JsonObject jsonDocument = jsonReader.readObject();
                jsonReader.close();

                ModelObjectJsonReader reader = new ModelObjectJsonReader();
                Document documentJava = reader.readDocumentFromJson(jsonDocument);
                ReportDataModel rdm = modeller.getDataModel(documentJava);
                _response.setHeader("Content-Type", "application/json");
                _response.setStatus(200);

                boolean gzip = _request.getHeader("accept-encoding") == null || !_request.getHeader("accept-encoding").equalsIgnoreCase("identity");
                if (gzip) {
                    _response.setHeader("Content-Encoding", "gzip");
                }
                // Sets the same content type as the header above, this time through the servlet
                // API setter.
                _response.setContentType("application/json");

                return Response.ok(
                        (StreamingOutput) osw -> {
                            try (var out = gzip ? new GZIPOutputStream(osw) : osw) {
                                new DataModelJsonWriter().writeDataModel(rdm, out, gzip);
                            }
                        }
                ).build();

            } catch (Exception e) {
                Logger.error(e.getMessage(),e);
                return writeError(500,e.getMessage());
            }
        }
    }

    /**
     * POST preview expects an object with a "docParams" array, an "inputValues" array and a
     * "document" object. The modeller renders a preview string, which is streamed through
     * writeString.
     */
    @Path("/preview")
    @POST
    public Response getPreview(@Context HttpServletRequest _request, @Context HttpServletResponse _response, String reportParameters)
            throws IOException {
        JsonObject reportParametersJson;
        StringBuilder html = null;
        try (var context = getAuthenticatedContext(_request, true)) {
            ModellerApiImpl modeller = new ModellerApiImpl(RequestNfoFactory.newInstance().createRequest(context, _request));

            JsonReader reportParametersReader = Json.createReader(new StringReader(reportParameters));
            reportParametersJson = reportParametersReader.readObject();

            List<DocumentParameter> docParamValues = new ArrayList<DocumentParameter>();
            ModelObjectJsonReader reader = new ModelObjectJsonReader();

            // Fills the supplied docParamValues list in place rather than returning a new list.
            reader.readParametersListFromJson(docParamValues, reportParametersJson.getJsonArray("docParams"), null);
            List inputValues = reader.readListStringFromJson(reportParametersJson.getJsonArray("inputValues"));
            Document docObject = reader.readDocumentFromJson(reportParametersJson.getJsonObject("document"));

            reportParametersReader.close();

            String result = modeller.getPreview(docObject, docParamValues, inputValues);

            _response.setHeader("Content-Type", "application/json");
            _response.setStatus(200);
            final String rsp = result;

            boolean gzip = _request.getHeader("accept-encoding") == null || !_request.getHeader("accept-encoding").equalsIgnoreCase("identity");
            if (gzip) {
                _response.setHeader("Content-Encoding", "gzip");
            }
            _response.setContentType("application/json");

            // writeString applies the gzip wrapping itself, so osw is passed unwrapped.
            return Response.ok(
                    (StreamingOutput) osw -> writeString(rsp,osw,gzip)
            ).build();

        } catch (Exception e) {
            Logger.error(e.getMessage(),e);
            return writeError(500,e.getMessage());
        }
    }

    /**
     * POST methods expects an object with an optional "templateOTScript" string, defaulting to "",
     * and a "types" string array. The modeller's map of methods per type is streamed as JSON.
     */
    @Path("/methods")
    @POST
    public Response getMethodsOfTypes(@Context HttpServletRequest _request, @Context HttpServletResponse _response, String body)
            throws IOException {
        try (var context = getAuthenticatedContext(_request, true)) {
            ModellerApiImpl modeller = new ModellerApiImpl(RequestNfoFactory.newInstance().createRequest(context, _request));
            JsonReader jsonReader = Json.createReader(new StringReader(body));

            JsonObject jsonDocument = jsonReader.readObject();
            String templateOTScript = "";
            if(jsonDocument.containsKey("templateOTScript")) {
                templateOTScript = jsonDocument.getString("templateOTScript");
            }

            // Collecting to a Set drops duplicates, so ["A","A","B"] becomes {A, B}. A missing
            // "types" key yields null and a NullPointerException, which is caught below as a 500.
            Set<String> types = jsonDocument.getJsonArray("types").getValuesAs(JsonString.class).stream()
                    .map(JsonString::getString)
                    .collect(Collectors.toSet());

            jsonReader.close();
            Map res = modeller.getMethodsOfTypes(types,templateOTScript);

            boolean gzip = _request.getHeader("accept-encoding") == null || !_request.getHeader("accept-encoding").equalsIgnoreCase("identity");
            if (gzip) {
                _response.setHeader("Content-Encoding", "gzip");
            }
            _response.setContentType("application/json");

            return Response.ok(
                    (StreamingOutput) osw -> {
                        try (var out = gzip ? new GZIPOutputStream(osw) : osw) {
                            new DataModelJsonWriter().writeMethodOftypesToJson(res, out, gzip);
                        }
                    }
            ).build();
        } catch (Exception e) {
            Logger.error(e.getMessage(),e);
            return writeError(500,e.getMessage());
        }
    }

    /**
     * POST preview/parameterUI reads a single parameter from the body and streams the modeller's
     * UI data for it. Only ModellerException is mapped to a 500; anything else propagates.
     */
    @Path("/preview/parameterUI")
    @POST
    public Response getParameterUI(@Context HttpServletRequest _request, @Context HttpServletResponse _response, String body)
            throws Exception {
        try (var context = getAuthenticatedContext(_request, true)) {
            ModellerApiImpl modeller = new ModellerApiImpl(RequestNfoFactory.newInstance().createRequest(context, _request));
            JsonObject json = Json.createReader(new StringReader(body)).readObject();
            ModelObjectJsonReader reader = new ModelObjectJsonReader();
            DocumentParameter docParam = reader.readDocumentParameterFromJson(json, null);
            UIData data = modeller.getParameterUI(docParam);

            ModelObjectJsonWriter writer = new ModelObjectJsonWriter();
            String result = writer.writeUiDataToString(data);
            // The result string is built before streaming, so serialization errors surface here
            // rather than inside the callback.
            boolean gzip = _request.getHeader("accept-encoding") == null || !_request.getHeader("accept-encoding").equalsIgnoreCase("identity");
            if (gzip) {
                _response.setHeader("Content-Encoding", "gzip");
            }
            return Response.ok(
                    (StreamingOutput) osw -> writeString(result,osw,gzip)
            ).build();
        } catch (ModellerException e) {
            return writeError(500,e.getMessage());
        }
    }

    /**
     * POST model/close uses the whole raw body as the model id, with no JSON parsing; a body "abc"
     * closes model "abc". Failures return a 500 without logging.
     */
    @Path("/model/close")
    @POST
    public Response closeModel(@Context HttpServletRequest _request, @Context HttpServletResponse _response, String modelId)
            throws ModellerException, Exception, IOException {
        try (var context = getAuthenticatedContext(_request, true)) {
            ModellerApiImpl modeller = new ModellerApiImpl(RequestNfoFactory.newInstance().createRequest(context, _request));
            try {
                modeller.closeModel(modelId);
            } catch (Exception e) {
                return writeError(500,e.getMessage());
            }
            return Response.status(200).build();
        }
    }

    /**
     * POST preview/queryElements expects a "docParam" object and an optional "queryPattern",
     * defaulting to "", and returns the matched elements as a flat JSON object of string pairs.
     * The body is parsed before authentication.
     */
    @Path("/preview/queryElements")
    @POST
    public Response queryElements(@Context HttpServletRequest _request, @Context HttpServletResponse _response, String body) throws Exception {
        JsonObject json = Json.createReader(new StringReader(body)).readObject();

        try (var context = getAuthenticatedContext(_request, true)) {
            ModellerApiImpl mod = new ModellerApiImpl(RequestNfoFactory.newInstance().createRequest(context, _request));
            ModelObjectJsonReader reader = new ModelObjectJsonReader();

            // A missing "docParam" passes null to the reader, and a non-object value throws
            // ClassCastException, which becomes a 500.
            DocumentParameter parameter = reader.readDocumentParameterFromJson( (JsonObject) json.get("docParam"), null);
            String queryPattern = "";
            Map<String, String> selectedFields = null;
            if(json.containsKey("queryPattern")) {
                queryPattern = json.getString("queryPattern");
            }
            Map<String, String> result = mod.queryElements(parameter, queryPattern);
            JsonObjectBuilder elemArray = Json.createObjectBuilder();
            // Each map entry becomes a string property; a null value would make add throw, which
            // is also caught as a 500.
            result.forEach(elemArray::add);

            JsonObject response = elemArray.build();
            return Response.status(200).entity(response.toString()).build();
        } catch (Exception e) {
            return writeError(500,e.getMessage());
        }
    }
}
