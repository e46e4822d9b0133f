/*
 * Compiles a report document into OTScript and runs it. OTScriptContext builds one runtime with
 * the report-generation, rich-text and uni-model systems loaded. execute opens a ReportScript,
 * which translates the named document from modelLibrary into a temporary script file and compiles
 * it into blocks. It then builds a ReportContext from the options, destination and impact objects,
 * runs the blocks under security settings read from the RGN bundle, and stores the generated
 * objects. otscript, lang and modelLibrary must be set before execute is called, and one
 * OtsStartup is shared by every call.
 */
package com.lanvebex.catrgn.engine.report.generation;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.constants.RgnConstants;
import com.lanvebex.catrgn.literals.OtsI18N;
import com.lanvebex.catrgn.otscript.compile.CompileException;
import com.lanvebex.catrgn.otscript.core.OtsEvaluator;
import com.lanvebex.catrgn.otscript.core.OtsProfilingOptions;
import com.lanvebex.catrgn.otscript.eval.EvalCall;
import com.lanvebex.catrgn.otscript.eval.EvalCallOts;
import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.otscript.list.OtsVal;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsRuntime;
import com.lanvebex.catrgn.otscript.meta.OtsSystemFeature;
import com.lanvebex.catrgn.otscript.meta.exceptions.ClassNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.PackageNotFound;
import com.lanvebex.catrgn.otscript.parser.OtsParseException;
import com.lanvebex.catrgn.otscript.report.generator.OtsReportGenSystemFactory;
import com.lanvebex.catrgn.otscript.report.generator.ReportContext;
import com.lanvebex.catrgn.otscript.report.model.DocLibraryException;
import com.lanvebex.catrgn.otscript.report.model.DocModelLibrary;
import com.lanvebex.catrgn.otscript.report.model.DocModelTranslator;
import com.lanvebex.catrgn.otscript.report.model.DocTranslateException;
import com.lanvebex.catrgn.otscript.richText.OtsRichTextSystemFactory;
import com.lanvebex.catrgn.otscript.startup.OtsStartup;
import com.lanvebex.catrgn.otscript.unimodel.system.OtsUniModelApi;
import com.lanvebex.catrgn.otscript.unimodel.system.OtsUniModelSystemFactory;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.DirUtil;
import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.SetProperty;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.InvalidPathException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class represents a Document Generation
 */
public class Generation {

    /**
     * OTScript compilation context associated with this generation run.
     */
    public OTScriptContext otscript;

    /**
     * Language code (such as 'en') in which this document is generated.
     */
    public String lang;

    /**
     * Represents the document content.
     */
    public DocModelLibrary modelLibrary;

    /**
     * A Map containing values of predefined fields in document. it is accessible from document in
     * runTime.
     */
    public Map<String, String> predefinedFields = Collections.emptyMap();
    /**
     * A map containing all editable text that may be used in document
     */
    public Map<String, String> editableTexts = Collections.emptyMap();

    /**
     * Objects generated during execution
     */
    public List<Object> generatedObjects;

    /**
     * Holds the SetProperty children of the root document; each ReportScript construction
     * overwrites it, even when compilation later fails.
     */
    public List<SetProperty> rootProperties;

    /**
     * Name parts of the class that the translated report script is compiled against; it is looked
     * up once per OTScriptContext.
     */
    static final String[] CLS_REPORT_CONTEXT = new String[] { "Util", "ReportContext" };

    /**
     * Represents the compilation context for OTScript
     */
    public static class OTScriptContext {
        public final OtsStartup ots;

        public final OtsUniModelApi uniModel;

        public final OtsI18N.Provider i18n;

        public final ConnectorConfigurationItf config;

        /**
         * When true, parse, compile and evaluation failures go to the matching OtsStartup debug
         * hook before being rethrown.
         */
        public boolean debugOtscriptException = false;

        /**
         * Found only after the report-generation and rich-text systems are loaded, and later
         * passed to compileFile as the compile scope.
         */
        final OtsClass clsReportContext;

        /**
         * A package or class that cannot be found is rethrown as an unchecked RuntimeException, so
         * no context is built half-way.
         */
        public OTScriptContext(final ConnectorConfigurationItf config, final OtsI18N.Provider i18n) {
            try {
                ots = new OtsStartup(null, i18n);
                this.config = config;
                this.i18n = i18n;
                ots.loadSystem(true, new OtsReportGenSystemFactory());
                ots.loadSystem(true, new OtsRichTextSystemFactory());
                clsReportContext = ots.otRuntime.findFullyNamedClass(CLS_REPORT_CONTEXT);
                uniModel = (OtsUniModelApi) ots.loadSystem(true, new OtsUniModelSystemFactory(config));

                // Grows the default config package's import array by one and puts the uni-model
                // package in the new last slot. For example, 3 imports become 4, with the uni
                // model at index 3.
                int length = ots.defConfigPkg.imports.length;
                ots.defConfigPkg.imports = Arrays.copyOf(ots.defConfigPkg.imports, length + 1);
                ots.defConfigPkg.imports[length] = uniModel.getPackage();
            } catch (PackageNotFound | ClassNotFound e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        /**
         * Runs the full setup first, so the custom loader receives a runtime that already has all
         * three systems and the extra import.
         */
        public OTScriptContext(final ConnectorConfigurationItf config, final CustomOTScript script, final OtsI18N.Provider i18n) {
            this(config, i18n);
            script.load(ots);
        }

        /**
         * The i18n parameter is a language string, not the provider field. A basic evaluator is
         * made for that language and passed to the uni model with the data model.
         */
        public void addUniModelContributions(DataModel dataModel, String i18n) {
            OtsEvaluator otEval = ots.makeBasicEvaluator(i18n);
            uniModel.addMethodContributions(otEval, dataModel);
        }
    }

    /**
     * Provides a custom method to load OTScript system
     */
    public interface CustomOTScript {
        void load(OtsStartup ots);
    }

    /**
     * Set the given OTScript profiling options to be used when finishing the next evaluation.
     */
    public void applyProfilingOptions(final OtsProfilingOptions profilingOptions) {
        // Stored on the shared runtime, so it applies to evaluators made later; in
        // ReportScript.execute, a profiling report is dumped as CSV in the finally block.
        otscript.ots.otRuntime.profilingOptions = profilingOptions;
    }
    
    /**
     * Execute the document generation and control the process
     * 
     * @param documentName  the root document file.
     * @param dest          name of the document to be generated.
     * @param options       generation options.
     * @param impactObjects source objects for the document generation.
     */
    public void execute(String documentName, String dest, String options, Object[] impactObjects) {
        // try-with-resources makes close run even when building or running the report throws.
        // close deletes the temp file and removes the project context that construction left in
        // place.
        try (ReportScript reportScript = new ReportScript(this, documentName)) {
            ReportContext reportContext = makeReportObject(options, dest, impactObjects);
            // Both maps default to empty immutable maps when the caller has not set them.
            reportContext.editableTexts = editableTexts;
            reportContext.predefinedFields = predefinedFields;
            reportScript.execute(lang, reportContext);
            // Reached only on success; if the report fails, generatedObjects keeps its earlier
            // value.
            generatedObjects = reportContext.generatedObjects;
        }

    }

    /**
     * Compiles in the constructor, runs with execute, and releases with close; it is meant to be
     * used only inside try-with-resources.
     */
    static class ReportScript implements AutoCloseable {

        final Generation gen;

        final File docGenFile;

        final List<EvalCallOts> blocks;

        ReportScript(final Generation gen, String documentName) {
            this.gen = gen;
            final OTScriptContext otscript = gen.otscript;
            final OtsStartup ots = gen.otscript.ots;
            // True only while a project context has been created but construction has not
            // finished. On any failure in that span, the outer finally removes the context. Once
            // set back to false, the context stays for execute and is released by close.
            boolean removeContext = false;
            try {
                docGenFile = File.createTempFile("docgen", ".br");
                try (final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(docGenFile));
                        OutputStreamWriter translatorWriter = new OutputStreamWriter(out, Charset.forName("UTF-8"))) {
                    Document document = gen.modelLibrary.getDocument(documentName);

                    // Keeps only the SetProperty children, in document order.
                    gen.rootProperties = ListUtil.filterIsa(SetProperty.class, document.getChildren());

                    String code = document.getOTScriptCode();
                    if (code != null) {
                        // The document's own code, if any, is compiled against the core Object
                        // class, before the project context is created.
                        ots.compileString(true, ots.otRuntime.corePkg.clsObj, "[Generation.reportScript]", code);
                    }
                    ots.makeProjectContext();
                    removeContext = true;
                    // The BOM goes straight to the byte stream, before the writer has produced any
                    // characters, so it is at the start of the file.
                    StreamUtil.writeBom(out, "UTF-8");
                    new DocModelTranslator(translatorWriter, gen.modelLibrary).translateModel(document);
                    // Closing here flushes the translated script to disk before it is copied or
                    // compiled.
                    translatorWriter.close();
                    if (RgnConstants.IS_DEBUG) {
                        try {
                            // Only in debug builds: keeps a copy named RGN_DocGen.br next to the
                            // temp file, because the temp file is deleted below. A copy failure is
                            // logged, not thrown.
                            DirUtil.fileCopy(docGenFile, new File(docGenFile.getParent(), "RGN_DocGen.br"));
                        } catch (IOException e) {
                            Logger.debug("Cannot create debug file RGN_DocGen.br beacause of exception: " + e.getMessage(), e);
                        }
                    }
                    // Compiled against the ReportContext class found at setup; these blocks are
                    // what execute later runs in order.
                    this.blocks = ots.compileFile(false, otscript.clsReportContext, docGenFile);
                } catch (DocTranslateException | DocLibraryException e) {
                    throw new RuntimeException(e.getMessage(), e);
                } catch (OtsParseException e) {
                    if (otscript.debugOtscriptException) {
                        ots.debugParseException(e);
                    }
                    throw new RuntimeException(e.getMessage(), e);
                } catch (CompileException e) {
                    if (otscript.debugOtscriptException) {
                        ots.debugCompileException(e);
                    }
                    throw new RuntimeException(e.getMessage(), e);
                } finally {
                    // Runs on success and on failure, so the temp file is removed before blocks
                    // are used; close deletes it again.
                    docGenFile.delete();
                }
                removeContext = false;
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            } finally {
                if (removeContext) {
                    ots.removeProjectContext();
                }
            }
        }

        /**
         * Sets runtime security before any block runs: the output file becomes writable, then the
         * features, read-only paths and writable paths listed in the bundle are added.
         */
        void execute(final String lang, final ReportContext reportContext) {
            final OTScriptContext otscript = gen.otscript;
            final OtsStartup ots = otscript.ots;
            ots.otRuntime.tempDir.setPrefix("rgn");
            ots.otRuntime.securityManager.addAuthorizedPath(reportContext.outputFilename, true);
            // A missing bundle or key gives null, and the helpers then add nothing.
            addFeaturesToWhitelist(ots.otRuntime, getRgnSetting("RgnOTScript.SecurityManager.FeatureWhitelist"));
            addAuthorizedPaths(ots.otRuntime, getRgnSetting("RgnOTScript.SecurityManager.ReadOnlyPaths"), false);
            addAuthorizedPaths(ots.otRuntime, getRgnSetting("RgnOTScript.SecurityManager.WriteablePaths"), true);
            OtsEvaluator otEval = ots.makeEvaluator(null, false, lang);
            try {
                // Blocks run in compile order; the first exception stops the rest.
                for (final EvalCall block : blocks) {
                    block.callStack(null, otEval, reportContext);
                }
            } catch (EvalException e) {
                if (otscript.debugOtscriptException) {
                    ots.debugEvalException(e, otEval, 0);
                }
                // The OTScript stack is saved before wrapping so that the message can include it.
                otEval.saveAndResetStackTrace(0);
                throw new RuntimeException(String.format("Evaluation exception: %s\nOTScript stack: %s",
                        e, otEval.getLastStackTrace()), e);
            } catch (RuntimeException e) {
                if (otEval != null) {
                    if (otscript.debugOtscriptException) {
                        ots.debugRuntimeException(e, otEval, 0);
                    }
                    // Other runtime errors are wrapped the same way, with the OTScript stack added
                    // to the message.
                    otEval.saveAndResetStackTrace(0);
                    throw new RuntimeException(String.format("Unhandled exception: %s\nOTScript stack: %s",
                            e, otEval.getLastStackTrace()), e);
                }
            } finally {
                // On success and failure alike, a profiling CSV is written if profiling is on, and
                // the "rgn" temp dir is cleaned.
                if (otEval.profiling != null)
                    otEval.profiling.dumpCSV();
                ots.otRuntime.tempDir.clean(false);
            }
        }

        /**
         * Releases the project context left by successful construction, and it also deletes the
         * temp file once more.
         */
        @Override
        public void close() {
            final OTScriptContext otscript = gen.otscript;
            docGenFile.delete();
            if (otscript.ots.hasProjectContext()) {
                otscript.ots.removeProjectContext();
            }
        }

    }

    /**
     * Returns null if the bundle is absent or the key is missing; MissingResourceException never
     * escapes.
     */
    protected static String getRgnSetting(String key) {
        try {
            ResourceBundle bundle = RgnConstants.RGN_BUNDLE;
            if (bundle == null) {
                return null;
            }
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * Entries are not trimmed, so "A, B" passes " B" to valueOf, which fails and is logged. Valid
     * entries are still added.
     */
    protected static void addFeaturesToWhitelist(OtsRuntime otRuntime, String comaSeparated) {
        if (comaSeparated != null) {
            for (String s : comaSeparated.split(",")) {
                try {
                    OtsSystemFeature feature = OtsSystemFeature.valueOf(s);
                    otRuntime.securityManager.addToWhitelist(feature);
                } catch (IllegalArgumentException e) {
                    Logger.warn("Invalid OTScript feature name {}", s, e);
                }
            }
        }
    }

    /**
     * Entries are not trimmed; each path that raises InvalidPathException is logged and skipped,
     * and the rest are still added.
     */
    protected static void addAuthorizedPaths(OtsRuntime otRuntime, String comaSeparated, boolean writeable) {
        if (comaSeparated != null) {
            for (String path : comaSeparated.split(",")) {
                try {
                    otRuntime.securityManager.addAuthorizedPath(path, writeable);
                } catch (InvalidPathException e) {
                    Logger.warn("Invalid path {}", path, e);
                }
            }
        }
    }

    /**
     * Create the report instance for evaluating the OTScript
     * 
     * @param options    String list of options separated by comas
     * @param outputDocs the document name
     * @param objects    collection of objects used in document generation
     * @return object instance
     */
    static ReportContext makeReportObject(String options, String outputDocs, Object[] objects) {
        // Each impact object becomes one parameter, in order: Lists are added as they are, and
        // anything else is wrapped with emptyOrSingleVal. For example, {list, obj} gives two
        // parameters.
        ReportContext object = new ReportContext(options, outputDocs);
        for (Object o : objects) {
            if (o instanceof List) {
                object.addParam((List) o);
            } else {
                object.addParam(OtsVal.emptyOrSingleVal(o));
            }
        }
        return object;
    }

}
