package com.lanvebex.catrgn.reportUIModeller;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.connector.interfaces.InputConnector;
import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.connector.interfaces.InputQueryConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.constants.RgnConstants;
import com.lanvebex.catrgn.engine.report.generation.Generation;
import com.lanvebex.catrgn.engine.report.generation.Generation.OTScriptContext;
import com.lanvebex.catrgn.engine.report.generation.ReportGenerationEnovia;
import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptDataModel;
import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptDataModel.OTSDMException;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.parser.OtsParseException;
import com.lanvebex.catrgn.otscript.report.model.DocLibraryException;
import com.lanvebex.catrgn.otscript.report.model.DocModelLibrary;
import com.lanvebex.catrgn.otscript.report.model.DocModelLibraryXml;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.report.modeller.api.ModellerApi;
import com.lanvebex.catrgn.report.modeller.api.ModellerException;
import com.lanvebex.catrgn.report.modeller.api.PLMUIData;
import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.api.TemplateSourceCode;
import com.lanvebex.catrgn.report.modeller.api.UIData;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObject;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentSpecification;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;
import com.lanvebex.catrgn.reportNav.services.LegacyJPOServices;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI.ReportAPIException;
import com.lanvebex.catrgn.reportNav.services.jpo.ObjectDataContainer;
import com.lanvebex.catrgn.reportNav.services.jpo.ObjectNotFoundException;
import com.lanvebex.catrgn.reportNav.services.jpo.TemplateObject;
import com.lanvebex.catrgn.rest.api.ApiServices;
import com.lanvebex.catrgn.rest.api.exception.ServerException;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;
import com.matrixone.apps.domain.util.ContextUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.transform.TransformerConfigurationException;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

import org.xml.sax.SAXException;

public class ModellerApiImpl implements ModellerApi {
    static final String REPORT_MODEL_DATA_ENCODING = "UTF-8";

    public RequestNfo reqInfo;
    public Context context;

    public ModellerApiImpl(RequestNfo reqInfo) {
        this.reqInfo = reqInfo;
        this.context = (Context) reqInfo.getProperty(Context.class);
    }

    /**
     * Fully loads a model and returns it as Document instance
     */
    @Override
    @Deprecated
    public Document getModel(String templateId) throws ModellerException {
        return getDocumentFromModel(reqInfo, templateId, true);
    }

    /**
     * Stores the given "document" (report template)
     * in the Report Model
     */
    @Override
    public void commitModel(String modelId, Document doc) throws ModellerException {
        checkRgdLicense();

        try {
            // The XML update runs inside an update transaction, so a failure can be rolled back as
            // a whole.
            ContextUtil.startTransaction(context, true);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new XmlWriter().write(Collections.singletonList(doc), out);
            out.close();
            String xml = new String(out.toByteArray(), REPORT_MODEL_DATA_ENCODING);

            ReportAPIFactory.newInstance().createReportAPI(reqInfo).updateTemplate(
                    modelId, null, null,
                    null, null, xml);

            ContextUtil.commitTransaction(context);
        } catch (RuntimeException | MatrixException | TransformerConfigurationException |
                SAXException | IOException | ReportAPIException e) {

            // For a MatrixException the full toString is kept, because its message alone may be
            // empty.
            String errorMessage = (e instanceof MatrixException) ? e.toString() : e.getMessage();
            try {
                // Aborts only while a transaction is still active, because the failure may come
                // before the start or after the commit.
                if ((context != null) && (context.isTransactionActive())) {
                    ContextUtil.abortTransaction(context);
                }
            } catch (MatrixException ex) {
                // A failed abort is added to the same message, so both errors are logged together.
                errorMessage += "\n"+ex.getMessage();
            }
            Logger.error(errorMessage, e);
            throw new ModellerException(errorMessage, e);
        }
    }

    /**
     * Closes the active model (if open yet) and finishes edition mode.
     */
    @Override
    public void closeModel(String modelId) throws ModellerException {
        checkRgrLicense();

        try {
            ApiServices.unreserve(context, modelId);
        } catch (ServerException e) {
            Logger.error("Failed to close model", e);
            throw new ModellerException(e);
        }
    }

    /**
     * @param doc
     * @return the data model for the given Document
     */
    @Override
    public ReportDataModel getDataModel(Document doc) throws ModellerException {
        checkRgrLicense();

        try {
            String template_otscript = doc.getOTScriptCode();
            LocalConfig conf = new LocalConfig(reqInfo, template_otscript);
            doc.setDataModel(conf.reportDataModel);
            fillDocumentUsedTypeNames(conf, doc, true, reqInfo);
            return getWithParameterTypes(conf, context, reqInfo);
        } catch (ConnectorException | OTSDMException e) {
            Logger.error("Failed to get data model", e);
            throw new ModellerException(e);
        }
    }

    /**
     * @param locations
     * @return list of syntax error messages.
     * Each element of the list represents a syntax error in an OTScript element.
     * If an empty list is returned then no syntax error is found.
     */
    @Override
    public List<String> checkSyntax(List<SourceCode> locations) throws ModellerException {
        checkRgrLicense();

        try {
            // Find template OTScript.
            Optional<SourceCode> templateCode =
                    locations.stream().filter(c -> c instanceof TemplateSourceCode).findFirst();
            // Null when no TemplateSourceCode is given; LocalConfig then compiles no template
            // OTScript.
            TemplateSourceCode templateSourceCode = templateCode.isPresent() ? (TemplateSourceCode) templateCode.get() : null;

            LocalConfig conf = new LocalConfig(reqInfo, templateSourceCode);
            ReportDataModel dataModel = conf.reportDataModel;

            // Add type contributions from report template parameters and loop variables.
            locations.stream().flatMap(l ->
                Stream.concat(l.parameterVariables.stream(), l.loopVariables.stream())
            ).map(v -> v.type).filter(Objects::nonNull).distinct()
            .map(typeName -> dataModel.getTypeForName(typeName))
            .filter(Objects::nonNull).forEach(type ->
                addOTScriptContributions(type, dataModel, reqInfo, conf.otscript));

            ReportOTScriptChecker checker = new ReportOTScriptChecker(conf.otscript, dataModel, reqInfo.getLanguage());
            return checker.checkSyntax(locations);
        } catch (RuntimeException | OTSDMException | ConnectorException e) {
            Logger.error("Failed to check OTScript syntax", e);
            // Failures come back as one error message instead of an exception; "null" stands in
            // when the exception has no message.
            return Collections.singletonList(e.getMessage() == null ? "null" : e.getMessage());
        }
    }

    /**
     * Get a list of all the available templates.
     */
    @Override
    @Deprecated
    public List<DocumentSpecification> getVisibleModels() throws ModellerException {
        List<DocumentSpecification> docs = new ArrayList<>();

        I18nServerContext serverContext = new I18nServerContext(reqInfo);
        try {
            Set<String> ids = getAllTemplateIds(context);
            ObjectDataContainer data = new ObjectDataContainer(reqInfo, ids);
            Set<String> templateIds = data.getAllBusObjects().keySet();

            // A template that fails to load is logged and left out, and the rest are still listed.
            for (String templateId : templateIds) {
                try {
                    TemplateObject tmpl = data.getTemplate(templateId);

                    Document doc = getDocumentFromModel(reqInfo, tmpl, false);
                    DocumentSpecification spec = new DocumentSpecification();
                    spec.setName(tmpl.getName());
                    spec.setLabel(tmpl.getDisplay("$l | $r | $n", serverContext));
                    spec.setTooltip(tmpl.getDisplay(serverContext));
                    spec.setId(templateId);
                    spec.getDocumentParameters().addAll(doc.getDocumentParameters());
                    docs.add(spec);
                } catch (RuntimeException | ObjectNotFoundException e) {
                    Logger.error("Failed to load parameters for template {}", templateId, e);
                }
            }
        } catch (MatrixException e) {
            Logger.error("Failed to get all templates", e);
            throw new ModellerException(e);
        }
        return docs;
    }

    /**
     * @return a mapping between each requested type name and a
     * list of available methods for that type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, List<Method>> getMethodsOfTypes(Set<String> typeNames, String otscriptCode) throws ModellerException {
        checkRgrLicense();

        try {
            Map<String, List<Method>> methodsOfType = new HashMap<>();
            ConnectorConfigurationItf connConfig = new ConnectorConfigurationFactory().getRGNConfig(reqInfo);

            ReportDataModel dataModel = getReportDataModel(context, reqInfo, connConfig);
            for (String typeName : typeNames) {
                Type type = dataModel.getTypeForName(typeName);
                if (type != null) {
                    OTScriptDataModel.addOTScriptContributions(type, dataModel, reqInfo);
                    connConfig.getMethodsOfType(type);
                    fillTypeMethods(methodsOfType, dataModel, type);
                }
            }

            addMethodContributions(reqInfo, dataModel, typeNames, otscriptCode, methodsOfType);

            return methodsOfType;
        } catch (RuntimeException | ConnectorException | OTSDMException e) {
            Logger.error("Failed to get methods of types {}", typeNames, e);
            throw new ModellerException(e);
        }
    }

    /**
     * See signature for possible exceptional conditions which are thrown up to the client.
     */
    @Override
    public String getPreview(Document doc, List<DocumentParameter> paramList, List<String> inputs) throws ModellerException {
        checkRgrLicense();

        // Run OTScript with current input file and compute output, and convert to preview format.
        String outputResult;

        File in = null;
        File out = null;
        try {
            I18nServerContext ctx = I18nServerContext.getInstance(reqInfo);
            ConnectorConfigurationItf conf = new ConnectorConfigurationFactory().getRGNConfig(reqInfo);

            // Use internal preview template.
            in = ReportGenerationEnovia.getPredefinedOutputFormat(conf, "preview.html");

            // One slot per parameter; a null or empty input leaves its slot null. inputs must have
            // at least as many entries as paramList.
            Object args[] = new Object[paramList.size()];

            for (int i = 0; i < paramList.size(); i++) {
                DocumentParameter documentParameter = paramList.get(i);
                String input = inputs.get(i);
                if (input != null && ! input.isEmpty()) {
                    // Build the input object of the parameter from its '|'-separated values.
                    List<String> inputItems = Arrays.asList(input.split("\\|"));
                    Type type = DataModelServices.getTypeNamed(reqInfo, documentParameter.getTypeName());
                    InputData inputData = InputData.newData(inputItems, type);
                    args[i] = inputData.getProxyObject(conf);
                }
            }

            Generation generation = new Generation();
            DocModelLibrary docModelLibrary = ReportGenerationEnovia.createDocModelLibrary(doc, reqInfo);
            String inString =in.getAbsolutePath();

            // Setup OTScript engine with local report template OTScript.
            final OTScriptContext otContext = new OTScriptDataModel(reqInfo).otsContext;

            generation.otscript = otContext;
            generation.lang = this.reqInfo.getLanguage();
            generation.modelLibrary = docModelLibrary;
            generation.editableTexts = Collections.emptyMap(); // no editable text in preview

            out = File.createTempFile("preview", "html");
            String outString = out.getAbsolutePath();

            // Deep recursion in the template OTScript is reported as a localized infinite loop
            // error and not as a crash.
            try {
                generation.execute(doc.getName(), inString, outString, args);
            } catch (StackOverflowError soe) {
                I18nString ex = new I18nString("emxRGN.Error.InfiniteLoop");
                throw new ModellerException(ex.get(ctx), soe);
            } finally {
                // Every connector is notified whether generation succeeded or failed; a failure in
                // one connector is only logged, so the others still run.
                for (IRGNConnector conn : conf.getConnectors()) {
                    try {
                        conn.afterReportGeneration();
                    } catch (Throwable t2) {
                        Logger.warn(conn.getLabel() + " afterReportGeneration failed", t2);
                    }
                }
            }

            // Read generated preview file...
            try (BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(out)))) {
                StringBuilder sb = new StringBuilder();

                // readLine drops line separators, so the returned preview is joined into a single
                // line.
                String i = buf.readLine();
                while (i != null) {
                    sb.append(i);
                    i = buf.readLine();
                }

                outputResult = sb.toString();
            }
        } catch (RuntimeException | IOException | OTSDMException | ConnectorException e) {
            Logger.error("Failed to get preview for {} inputs {}", doc.getName(), inputs, e);
            throw new ModellerException(e);
        } finally {
            // The temporary output file is removed on every path; a failed delete is only logged.
            if ((out != null) && (out.exists()) && (!out.delete())) {
                Logger.warn("Failed to delete {}", out.getPath());
            }
        }

        return outputResult;
    }

    /**
     * @param doc document parameter whose type is queried
     * @param queryId query identifier used to select elements of particular type.
     * @return a list of selectable items of the given input type.
     */
    @Override
    public Map<String, String> queryElements(DocumentParameter doc, String queryId) throws ModellerException {
        checkRgrLicense();

        try {
            I18nServerContext ctx = new I18nServerContext(reqInfo);
            ConnectorConfigurationItf conf = reqInfo.getProperty(ConnectorConfigurationItf.class);
            IRGNConnector connector = conf.getTypeConnector(doc.getTypeName());
            // Only connectors implementing InputQueryConnector can answer queries; any other
            // connector gives a localized error.
            if (connector instanceof InputQueryConnector)
                return ((InputQueryConnector)connector).queryElements(reqInfo, doc.getTypeName(), queryId);
            else
                throw new ModellerException(I18nUtil.FSTR_QUERY_NOT_SUPPORTED_BY_CONNECTOR(connector.getLabel()).get(ctx));
        } catch (ConnectorException e) {
            throw new ModellerException(e);
        }
    }

    /**
     * @return a class which contains all the UI-specific data concerning
     * the given parameter.
     * At this time, return value is one of:
     * <li> the query element of the type's input connector
     * <li> a PLMUIData for other connectors
     * <li> null for relationship types and MQL search types
     */
    @Override
    public UIData getParameterUI(DocumentParameter parameter) throws ModellerException {
        try {
            String simpleName = Util.getSimpleName(parameter.getTypeName());
            // Relationship types ("rel_" prefix) and the names in the comma-separated bundle key
            // emxRGN.MqlSearchTypes count as MQL types; whitespace around the commas is ignored.
            boolean isMQLType =
                    (simpleName.startsWith("rel_")) ||
                    (RgnConstants.RGN_BUNDLE.containsKey("emxRGN.MqlSearchTypes") && Arrays.
                         asList(RgnConstants.RGN_BUNDLE.getString("emxRGN.MqlSearchTypes").split("\\s*,\\s*")).
                         contains(simpleName));

            ConnectorConfigurationItf conf = reqInfo.getProperty(ConnectorConfigurationItf.class);
            IRGNConnector connector = conf.getTypeConnector(parameter.getTypeName());
            if (!isMQLType) {
                if (connector instanceof InputConnector)
                    return ((InputConnector) connector).getQueryElement(parameter);
                else
                    return new PLMUIData(simpleName, parameter, Collections.emptySet(), new I18nServerContext(reqInfo));
            }
        } catch (ConnectorException e) {
            throw new ModellerException(e);
        }

        // Reached only for MQL types.
        return null;
    }

    @Override
    public boolean isGraphicDumpNeeded() throws ModellerException {
        final PreferenceUtil preferenceUtil = new PreferenceUtil(this.reqInfo);
        String prefValue = preferenceUtil.readPublicProperty("RGN_DUMP_CANVAS");
        // Only the exact value "1" turns the dump on; a missing preference counts as off.
        return "1".equals(prefValue);
    }

    /**
     * @return a full Document instance for the given modelId and also acquire a write
     * lock in case user has write access to it.
     */
    private Document getDocumentFromModel(RequestNfo requestInfo, String modelId, boolean checkWriteAccess)
            throws ModellerException {
        try {
            ObjectDataContainer data = new ObjectDataContainer(requestInfo, Collections.singleton(modelId));
            TemplateObject template = (TemplateObject) data.getBus(modelId);
            return getDocumentFromModel(requestInfo, template, checkWriteAccess);
        } catch (ObjectNotFoundException e) {
            Logger.error("Failed to get model {}", modelId, e);
            throw new ModellerException(e);
        }
    }

    /**
     * @return a full Document instance for the given template object and also acquire a write
     * lock in case user has write access to it.
     */
    public Document getDocumentFromModel(RequestNfo requestInfo, TemplateObject model, boolean checkWriteAccess)
            throws ModellerException {
        String modelId = model.getId();
        String modelName = model.getName();

        Context ctx = (Context) requestInfo.getProperty(Context.class);
        try {
            if (checkWriteAccess)
                checkRgrLicense();

            byte[] otcDataBytes = model.getSelectData("attribute[Report Model Data]").getBytes(REPORT_MODEL_DATA_ENCODING);
            Document doc;

            // A model with no stored data opens as an empty document named after the model, or
            // "Report Model" when it has no name.
            if (otcDataBytes.length == 0) {
                Logger.warn("Report Model {} {} has no Report Model Data - getDocumentFromModel", modelId, otcDataBytes);
                String modelTit = (modelName != null) && (!modelName.isEmpty()) ? modelName : "Report Model";
                doc = new Document(modelTit);
            } else {
                // Template to Document conversion.
                try (InputStream stream = new ByteArrayInputStream(otcDataBytes)) {
                    DocModelLibraryXml dml = new DocModelLibraryXml(stream);
                    doc = dml.getDocument(modelName);
                    // When no document matches the model name, the first model in the XML is used
                    // and renamed, so the rest of the code sees the template's current name.
                    if (doc == null) {
                        // An XML that parses but holds no model becomes a DocLibraryException,
                        // which is reported with the localized parse error.
                        if (dml.getModels().isEmpty())
                            throw new DocLibraryException("Model library has been parsed but there was not any model found");
                        doc = dml.getModels().iterator().next();
                        doc.setName(modelName); // Maybe internal name has been renamed and doesn't match the xml.
                    }
                }
            }

            if (checkWriteAccess) {
                boolean isReserved = "true".equalsIgnoreCase(model.getSelectData("reserved"));
                boolean isReservedByCurrentUser = model.getSelectData("reservedby").equals(ctx.getUser());
                BusinessObject busObj = new BusinessObject(modelId);
                // The document stays editable only when the user has the access checked by mask 1
                // and the object is not reserved or is reserved by this user. Otherwise it opens
                // read-only.
                if (busObj.checkAccess(ctx, (short) 1) && ((!isReserved) || isReservedByCurrentUser)) {
                    if (!isReserved) {
                        try {
                            // Reserving needs an RGD license. If the license check or the reserve
                            // fails, the document opens read-only instead of raising an error.
                            LicenseServices.rgdCheck(ctx);
                            busObj.reserve(ctx, "Report Template Edition");
                        } catch (RuntimeException | MatrixException | LicenseException e) {
                            Logger.error("Cannot reserve template {}", modelId, e);
                            doc.setReadOnly(true);
                        }
                    }
                } else {
                    doc.setReadOnly(true);
                }
            }

            return doc;
        } catch (DocLibraryException e) {
            Logger.error("Failed to get model {}", modelId, e);
            // The model id is shown in the message when the model has no name.
            String modelMsg = modelName == null ? modelId : modelName; // Fall back to modelId.
            I18nServerContext i18nCtx = new I18nServerContext(requestInfo);
            String message = new I18nFormattedString(
                    "emxRGN.Error.ModelParseException", new NlsString[] {new HardcodedString(modelMsg)}).get(i18nCtx);
            throw new ModellerException(message, e);
        } catch (RuntimeException | MatrixException | IOException e) {
            Logger.error("Failed to get model {}", modelId, e);
            throw new ModellerException(e);
        }
    }

    /**
     * Collection of local datamodel required to generate the report
     */
    private static class LocalConfig {
        OTScriptContext otscript;
        ReportDataModel reportDataModel;
        ConnectorConfigurationItf connectorConfiguration;
        String errorMessage;
        OtsEvaluator evaluator;

        public LocalConfig(RequestNfo requestInfo, TemplateSourceCode templateSourceCode)
                throws OTSDMException, ConnectorException {
            // Passes forTemplate = true, then copies any compile error onto the source code so the
            // caller sees it without an exception being thrown.
            this(requestInfo, templateSourceCode == null ? null : templateSourceCode.code, true);
            if (templateSourceCode != null)
                templateSourceCode.setErrorMessage(this.errorMessage);
        }

        public LocalConfig(RequestNfo requestInfo, String templateOTScript)
                throws ConnectorException, OTSDMException {
            this(requestInfo, templateOTScript, false);
        }

        public LocalConfig(RequestNfo requestInfo, String templateOTScript, boolean forTemplate)
                throws ConnectorException, OTSDMException {
            // The forTemplate flag is handed to OTScriptDataModel unchanged; every constructor
            // path ends here.
            OTScriptDataModel otdm = new OTScriptDataModel(requestInfo, forTemplate);
            this.otscript = otdm.otsContext;
            this.connectorConfiguration = otdm.otsContext.config;

            // A fresh model layered over the OTScript data model, so types contributed by the
            // template OTScript go into this model only and not into otdm.dataModel.
            this.reportDataModel = new ReportDataModel();
            this.reportDataModel.addDependency(otdm.dataModel);

            if (templateOTScript != null) {
                // Compile the template OTScript.
                try {
                    // Compile and parse errors are caught and kept in errorMessage rather than
                    // thrown, so a template with bad OTScript still yields a usable data model.
                    this.otscript.ots.compileString(true, otscript.ots.otRuntime.corePkg.clsObj, "[Template.OTScript]", templateOTScript);
                } catch (CompileException | OtsParseException e) {
                    Logger.error("Failed to compile template OTScript", e);
                    Logger.debug("Template OTScript", templateOTScript);

                    String excMessage = e.getMessage(); // use a preformatted error message...
                    if ((excMessage == null) || (excMessage.isEmpty()))
                        excMessage = String.format("1:1-1:1 OTScript compilation failed due to unexpected %s", e.getClass().getSimpleName());
                    this.errorMessage = excMessage;
                }

                // Runs even after a failed compile, so contributions from the part that did
                // compile are still added. When templateOTScript is null, evaluator stays null and
                // no contributions are added.
                this.evaluator = otscript.ots.makeBasicEvaluator(requestInfo.getLanguage());
                otdm.otsContext.uniModel.addTypeContributions(evaluator, reportDataModel);
            }
        }
    }

    /**
     * Throws a ModellerException if the user has no RGD license.
     */
    private void checkRgdLicense() throws ModellerException {
        try {
            LicenseServices.rgdCheck(context);
        } catch (LicenseException e) {
            Logger.warn("User has no RGD license", e);
            throw new ModellerException(e);
        }
    }

    /**
     * Throws a ModellerException if the user has no RGR license.
     */
    private void checkRgrLicense() throws ModellerException  {
        try {
            LicenseServices.rgdCheck(context);
        } catch (LicenseException e) {
            Logger.warn("User has no RGR license", e);
            throw new ModellerException(e);
        }
    }

    /**
     * Adds into dataModel any new type found in the nested parts of the specified document
     * For each type added, contributions are loaded too, if loadContributions is true.
     *
     * @param doc
     * @param loadContributions true if contributions of each type found should be loaded too.
     * @throws ConnectorException
     * @throws OTSDMException
     */
    private static void fillDocumentUsedTypeNames(LocalConfig conf, AbstractObject doc,
            boolean loadContributions, RequestNfo requestInfo) throws ConnectorException, OTSDMException {

        ConnectorConfigurationItf connector = conf.connectorConfiguration;
        ReportDataModel dataModel = conf.reportDataModel;
        Set<String> toBeVisited = new HashSet<>();

        if (doc instanceof Document) {
            toBeVisited.addAll(((Document) doc).getDocumentParameters().
                    stream().map(param -> param.getTypeName()).distinct().collect(Collectors.toSet()));
        } else if (doc instanceof Loop) {
            Loop loop = (Loop) doc;
            // A loop whose variable has no declared type takes the loop's return type, which is
            // also written back onto the variable when there is one.
            if ((loop.getVariable() == null) || (loop.getVariable().getTypeName() == null)) {
                loop.getReturnType().ifPresent(type -> {
                    if (loop.getVariable() != null) {
                        loop.getVariable().setType(type);
                    }
                    toBeVisited.add(type.getName());
                });
            } else {
                toBeVisited.add(loop.getVariable().getTypeName());
            }
        }

        if (toBeVisited != null) {
            if (loadContributions) {
                for (String currName : toBeVisited) {
                    Type type = dataModel.getTypeForName(currName);
                    if (type != null) {
                        // Loading connector methods and OTScript contributions for one Type
                        // instance is serialized, so two callers never fill the same type at the
                        // same time.
                        synchronized (type) {
                            connector.getMethodsOfType(type);
                            addOTScriptContributions(type, dataModel, requestInfo, conf.otscript);
                        }
                    }
                }
            }
            // Every visited type name is recorded as used, even when it was not found in the data
            // model.
            dataModel.usedTypes.addAll(toBeVisited);
        }

        // Recurses into every child, so parameters and loops at any depth are collected.
        for (AbstractObject part : doc.getChildren()) {
            fillDocumentUsedTypeNames(conf, part, loadContributions, requestInfo);
        }
    }

    /**
     * Add contributions from the given otscript context.
     */
    private static void addOTScriptContributions(Type type, ReportDataModel dataModel, RequestNfo requestInfo, Generation.OTScriptContext otscript) {
        try {
            // A failure is logged per type, so one bad type does not stop the others from loading.
            OTScriptDataModel.addOTScriptContributions(type, dataModel, requestInfo, otscript);
        } catch (RuntimeException e) {
            // in case it throws we want at least to report error at type level.
            Logger.error("Failed to load contributions for type {}", type, e);
        }
    }

    /**
     * @param conf
     * @return the data model of conf with its document parameter types set from the
     * user's preferred input types, or from the default input types.
     * @throws ConnectorException
     */
    private static ReportDataModel getWithParameterTypes(LocalConfig conf, Context context, RequestNfo requestInfo) throws ConnectorException {
        ReportDataModel dataModel = conf.reportDataModel;
        ConnectorConfigurationItf connector = conf.connectorConfiguration;

        PreferenceUtil pref = new PreferenceUtil(requestInfo);
        List<String> inputTypeNames = Arrays.asList(pref.getUserPreferencePropertyAsArray(
                "preference_InputTypes"));

        // The user's own preference wins. The public default applies only when the user list is
        // empty.
        if (inputTypeNames.isEmpty()) {
            // If the user has not yet tweaked the input types, get the defaults from the public properties.
            for (PublicProperty property : connector.getPublicProperties(requestInfo)) {
                if (property.getName().equals("preference_DefaultInputTypes"))
                    inputTypeNames = Arrays.asList(pref.readPublicPropertyAsArray(property));
            }
        }

        // An empty list means every input type of the connector is offered.
        dataModel.documentParameterTypes = inputTypeNames.isEmpty() ?
                connector.getInputTypes() : connector.getInputTypes(inputTypeNames);
        return dataModel;
    }

    /**
     * @return the IDs of the last revisions of all visible Templates.
     * @throws MatrixException
     */
    private static Set<String> getAllTemplateIds(Context ctx) throws MatrixException {
        // Only the last revision of each template is listed.
        String where = "revision==last";
        List<Map<String,String>> allTemplates = LegacyJPOServices.getTemplatesWhere(ctx, new String[] {where});
        return allTemplates.stream().map(info -> info.get("id")).collect(Collectors.toSet());
    }

    /**
     * @param ctx
     * @return a new data model depending on the OTScript data model.
     */
    private static ReportDataModel getReportDataModel(Context ctx, RequestNfo requestInfo, ConnectorConfigurationItf connector) throws ConnectorException, OTSDMException {
        ReportDataModel dataModel = new ReportDataModel();
        OTScriptDataModel tmp = new OTScriptDataModel(requestInfo);
        dataModel.addDependency(tmp.dataModel);

        return dataModel;
    }

    /** Adds to methodsOfType the methods that the OTScript code (of a template) contributes to the named types. */
    static void addMethodContributions(RequestNfo reqInfo, ReportDataModel dataModel, Set<String> typeNames, String otscriptCode,
            Map<String, List<Method>> methodsOfType) {
        // Compile local OTScript code to get mapping with available OTScript extension.
        if ((otscriptCode != null) && (!otscriptCode.isEmpty())) {
            try {
                OTScriptContext otsc = OTScriptDataModel.transientOTScriptContext(reqInfo);
                // Forces the code to be compiled even if the engine would otherwise skip it.
                otsc.ots.forceCompile = true;

                otsc.ots.compileStream(true, otsc.ots.otRuntime.corePkg.clsObj,
                        "[ModellerEnoviaServiceImpl.getMethodsOfTypes]",
                        new ByteArrayInputStream(otscriptCode.getBytes()));

                // Build a complete data model composed of dataModel, the data model
                // previously computed, and the new types extended by OTScript (template OTScript).
                ReportDataModel fullDataModel = new ReportDataModel();
                fullDataModel.addDependency(dataModel);

                OtsEvaluator evaluator = otsc.ots.makeBasicEvaluator(reqInfo.getLanguage());
                otsc.uniModel.addTypeContributions(evaluator, fullDataModel);

                for (String typeName : typeNames) {
                    // Every requested name is looked up again in fullDataModel; a name still not
                    // found there is skipped.
                    Type type = fullDataModel.getTypeForName(typeName);
                    if (type == null)
                        continue;
                    otsc.uniModel.addMethodContributions(evaluator, fullDataModel, type);
                    collectMethodContributionsOfType(dataModel, type, fullDataModel.getOverloadingMethodsMap(), methodsOfType);
                }
            } catch (Exception e) {
                Logger.error("Failed to compile OTSCript defined locally in template, enable Logger.Debug level to get more details", e);
                Logger.debug(otscriptCode);
            }
        }
    }

    /**
     * Creates an entry in the given resultMap for dataModel and method.
     *
     * @param resultMap gets populated with available methods for each found type.
     * @param dataModel
     * @param type used as key in the resultMap.
     */
    private static void fillTypeMethods(Map<String, List<Method>> resultMap, ReportDataModel dataModel, Type type) {
        Map<String, Method> methods = new HashMap<>();
        dataModel.getMethods(type, methods);
        // This replaces any list already stored under the same type name.
        resultMap.put(type.getName(), new ArrayList<>(methods.values()));
    }

    /**
     * Populates the result map with the extended methods defined in the OTScript code typed in the dialog (for type).
     * Works with type and its supertypes recursively.
     *
     * @param dataModel
     * @param type
     * @param overloadingMethodsMap extended methods defined in the template OTScript for all types.
     * @param result gets populated with available methods for each found type.
     */
    private static void collectMethodContributionsOfType(ReportDataModel dataModel, Type type,
            Map<Type,Map<String, Method>> overloadingMethodsMap, Map<String, List<Method>> result) {
        // Supertypes are handled first, recursively, so the inherited contributions of each
        // ancestor get their own entry keyed by that ancestor's name.
        type.getSupertypes().forEach(superType -> {
            collectMethodContributionsOfType(dataModel, superType, overloadingMethodsMap, result);
        });

        // First check if there is extended method available for type type.
        if (overloadingMethodsMap.containsKey(type)) {
            String typeName = type.getName();
            Collection<Method> contribs = overloadingMethodsMap.get(type).values();

            // The entry is first seeded with the type's regular data model methods, so the
            // contributions extend that list instead of replacing it.
            if (result.get(typeName) == null)
                fillTypeMethods(result, dataModel, type);
            List<Method> methodList = result.get(typeName);
            // The contains check stops a method already present from being added twice.
            contribs.forEach(v -> {
                if (!methodList.contains(v))
                    methodList.add(v);
            });
            result.put(typeName, methodList);
        }
    }
}
