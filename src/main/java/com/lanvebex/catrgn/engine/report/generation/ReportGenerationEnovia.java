/*
 * Generates reports from a PLM database. It first resolves an output format, which can come from
 * an output-format object checked out by id, from an on-the-fly path, or from a predefined server
 * template. It then builds input proxies from the report's parameters, runs a Generation over a
 * document model and checks the result into a report document. The public entry points all end in
 * the private four-argument execute, which records status messages, duration, notifications and
 * timestamps on the report data object and removes documents it created if the run fails.
 * Per-instance state is shared across calls: the checkout directory, editable texts, the
 * post-edition and withChanges flags, the cached script context and the ident map. A post-edition
 * run first generates and checks in an XML pivot that later runs reuse, and a withChanges run
 * compares a diff model against a stored reference and annotates the differences.
 */
package com.lanvebex.catrgn.engine.report.generation;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.InputData;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.constants.RgnConstants;
import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptDataModel;
import com.lanvebex.catrgn.engine.report.generation.util.CATRgnReportTimestamp;
import com.lanvebex.catrgn.exceptions.ReportGenerationException;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.ReportNavFactoryServices;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.otscript.core.OtsProfilingOptions;
import com.lanvebex.catrgn.otscript.report.model.DocLibraryException;
import com.lanvebex.catrgn.otscript.report.model.DocModelLibrary;
import com.lanvebex.catrgn.otscript.report.model.DocModelLibraryXml;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.DirUtil;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.pervasive.util.ZipUtil;
import com.lanvebex.catrgn.plm.report.modelers.dao.DocumentDetails;
import com.lanvebex.catrgn.plm.report.modelers.dao.FileActiveVersion;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.DocumentDAOImpl;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.TemplateDAOImpl;
import com.lanvebex.catrgn.report.adapter.GeneratorFactory;
import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.diff.DiffModel;
import com.lanvebex.catrgn.report.adapter.diff.DiffNls;
import com.lanvebex.catrgn.report.adapter.model.docbook.Article;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Para;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tbody;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Thead;
import com.lanvebex.catrgn.report.adapter.model.docbook.Userinput;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.ElementNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.Node;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.instruction.SetProperty;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.lanvebex.catrgn.reportNav.services.interfaces.GenerationDataInformation;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.misc.ReportDataObject;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.AbortedException;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.util.MQLExecParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ReportGenerationEnovia {

	/**
	 * The folder that contains templates
	 */
	public static final String REPORT_TPL_DIR = "templates";

	/**
	 * Name of the intermediate XML model that a post-edition run checks into the report document;
	 * isPostEditingPending treats its presence as "post edition pending", and loadXmlPivot reloads
	 * it instead of regenerating from inputs.
	 */
	private static final String RGN_PIVOT_XML = "rgn-pivot.xml";
	/**
	 * Charset used to turn the "Report Model Data" attribute string into bytes before the XML
	 * model library parses it.
	 */
	private static final String REPORT_MODEL_DATA_ENCODING = "UTF-8";
	/**
	 * Predefined output format, resolved under the server templates folder, used whenever post
	 * edition is expected instead of the report's own output format.
	 */
	private static final String POST_EDITION_HTML = "postEdition.html";
	/**
	 * Predefined output format that makes a generation write the document model as XML; both the
	 * post-edition pivot and the withChanges diff model are produced with it.
	 */
	private static final String DIFF_XML = "diff.xml";
	/**
	 * Suffix of the file holding the previous diff model; it is looked up first as
	 * "<reportFile>.changesReference.xml" and then under this plain name.
	 */
	private static final String DIFF_REF_FILENAME = "changesReference.xml";

	/**
	 * Filled by getEditableIdent; keys and values are the same ident, so a lookup only tells
	 * whether the ident was already handed out by this instance.
	 */
	final Map<String, String> simpleIdentMap = new HashMap<>();

	/**
	 * Editable texts loaded by loadReportEditableTexts before each generation; the same map is
	 * handed to the Generation and applied to a reloaded pivot, so its contents persist across
	 * calls on this instance.
	 */
	public Map<String, String> editableTexts = new HashMap<>();
	/**
	 * Set by executeWithPostEdition and cleared by isPostEditionExpected when the report does not
	 * need post edition; it selects the pivot-producing branch and the ".post" report extension.
	 */
	public boolean postEditionMode = false;
	/**
	 * When true and a document is created, doGenerationSteps also builds a diff model and
	 * annotates the report against the previous reference; the value is also stored on the report
	 * data object.
	 */
	public boolean withChanges = false;
	/**
	 * Called once on success before the final status is saved, and once in the failure path, so
	 * any monitoring stops before the outcome is written.
	 */
	public Runnable stopMonitoring = () -> {};

	@Deprecated
	public boolean keepReportFile = false;

	@Deprecated
	public Generation.OTScriptContext otscript = null;

	/**
	 * Root folder for all temporary files of a run (checked-out output formats, pivots, diff
	 * files, report output); clear() deletes it recursively at the end of most entry points.
	 */
	private File checkoutDir;
	private Context context;
	private RequestNfo req;
	private ConnectorConfigurationItf config;
	private I18nServerContext i18nCtx;
	private String language;

    /**
     * Reuses the Context already stored in the request rather than opening one, and publishes
     * config back into the request so code that reads it from the request sees the same
     * configuration.
     */
    public ReportGenerationEnovia(RequestNfo req, ConnectorConfigurationItf config, File checkoutDir) throws ReportGenerationException {
    	this.req = req;
    	this.i18nCtx = I18nServerContext.getInstance(req);
    	// We are careful not to create a context but instead reuse an existing one.
        context = req.getProperty(Context.class);
        req.setProperty(ConnectorConfigurationItf.class, config);
        this.language = req.getLanguage();
        this.config = config;
        this.checkoutDir = checkoutDir;
    }

    public ReportGenerationEnovia(RequestNfo req, ConnectorConfigurationItf config,
                                  Optional<File> generationDir) throws ReportGenerationException {
        // With no directory given, a fresh folder is found or created up front, so construction
        // fails with ReportGenerationException if neither candidate location is usable.
        this(req, config, generationDir.isEmpty() ? findTemporaryCheckoutFolder(req) : generationDir.get());
    }

    public ReportGenerationEnovia(RequestNfo req, ConnectorConfigurationItf config) throws ReportGenerationException {
        this(req, config, Optional.empty());
    }

    /**
     * Tries the Context workspace first and then java.io.tmpdir; the name carries
     * System.nanoTime() to keep concurrent generations apart, and an already existing folder of
     * that name is reused as is.
     */
    private static File findTemporaryCheckoutFolder(RequestNfo req) throws ReportGenerationException {
        Context context = req.getProperty(Context.class);
        String dirName = "reportGeneration_" + System.nanoTime();
        for (Callable<File> potentialDir : Arrays.<Callable<File>>asList(
                () -> new File(context.createWorkspace(), dirName),
                () -> new File(System.getProperty("java.io.tmpdir"), dirName)
        )) {
        	try {
        		File dir = potentialDir.call();
        		// A folder that exists is accepted without a mkdir; one that cannot be created
        		// moves on to the next candidate, and an exception from either candidate is logged
        		// and also moves on.
        		if (!dir.exists() && !dir.mkdir()) {
        			Logger.info("Cannot use directory for report generation checkout {}", dir);
        			continue;
        		}
        		return dir;
        	} catch (Exception e) {
        		Logger.warn("Cannot obtain report generation checkout directory", e);
        	}
        }
        // Reached only when both candidates failed.
        throw new ReportGenerationException("Cannot create report generation checkout directory");
    }

	/**
	 * Get the directory where generation takes place (download, ...).
	 * Creates the directory if required.
	 *
	 * @return the checkout directory, created if needed
	 * @throws ReportGenerationException if the generation checkout directory cannot be found
	 */
	@Deprecated
	public File getCheckoutDir() throws ReportGenerationException {
		// Needed because clear() deletes the folder after each run; a later call recreates it here
		// with a single-level mkdir, which fails if the parent is gone too.
		if (this.checkoutDir == null) {
			throw new ReportGenerationException("Report generation checkout directory is not specified");
		}
		if (!this.checkoutDir.isDirectory()) {
			Logger.error("Report generation checkout directory {} exists {} but is not a directory. Try to create it again.",
				checkoutDir, checkoutDir.exists(), Logger.stackTrace());
			if (!checkoutDir.mkdir()) {
				throw new ReportGenerationException("Cannot create report generation checkout directory");
			}
		}
		return checkoutDir;
	}

	private File getTempFile(String name) throws ReportGenerationException {
		// Every temp file is resolved under the checkout folder, so going through getCheckoutDir
		// also recreates the folder if a previous clear() removed it.
		return new File(getCheckoutDir(), name);
	}

	private void deleteFile(File file) {
		// Null is accepted so callers can pass files that were never created; a failed delete is
		// only logged, never thrown.
		if (file != null && ! file.delete()) {
			Logger.warn("Failed to delete file {} - exists? {}", file, file.exists(), Logger.stackTrace());
		}
	}

    /**
     * Define the document language to be used during this documentgeneration.
     *
     * @param language Language name
     */
    public void setLanguage(String language) {
        // Null or empty values are ignored, keeping the language taken from the request in the
        // constructor.
        if (isValidLanguage(language)) {
            this.language = language;
        }
    }

	private boolean isValidLanguage(String language) {
        return language != null && ! language.isEmpty();
    }

    private void clear() {
        // Removes the whole checkout folder and everything under it; later temp-file requests on
        // this instance recreate the folder through getCheckoutDir.
        if (checkoutDir != null && checkoutDir.exists()) {
        	DirUtil.recurseFileDelete(checkoutDir, null, null, true);
        }
    }

    /**
     * @param filename Filename of an output format located on the server machine.
     * @return absolute path of the output format located on the server machine
     */
    @Deprecated
	public static File getPredefinedOutputFormat(ConnectorConfigurationItf config, String filename) {
        // Resolves against the parent of the connectors directory; for example a connectors
        // directory "/rgn/connectors" gives "/rgn/templates/postEdition.html".
        return Paths.get(config.getConnectorsDirectory()).getParent().resolve(REPORT_TPL_DIR).resolve(filename)
                .toAbsolutePath().toFile();
    }

		private static File getPublicOutputFormatDirectory(ConnectorConfigurationItf config) {
			File rgnHome = new File(config.getConnectorsDirectory()).getParentFile();
			// With the same example, public output formats live in "/rgn/templates/public".
			return new File(new File(rgnHome, REPORT_TPL_DIR), "public");
		}

		/**
		 * @param config
		 * @param filename Filename of an output format located on the server machine.
		 * @return absolute path of the output format located on the server machine
		 */
		private static File getPublicOutputFormat(ConnectorConfigurationItf config, String filename) throws ReportServiceException {
			// Any name containing ".." is refused so a caller-supplied name cannot walk out of the
			// public folder.
			if (filename == null || filename.contains("..")) { // Avoid path injection
				throw new ReportServiceException("Invalid Output Format Name");
			}
			File file = new File(getPublicOutputFormatDirectory(config), filename);
			// Unlike getPredefinedOutputFormat, a missing file is reported immediately instead of
			// returning a path to nothing.
			if (!file.exists()) {
				throw new ReportServiceException("Output Format library does not exist: " + filename);
			}
			return file;
		}

    /**
     * Get a Report Document Model from a name
     *
     * @param modelName document model name
     * @return A report Document Model or {@code null}
     */
    public static Document getDocumentFromName(String modelName, RequestNfo req) {
        // Returns null only when no template revision has that name; any exception while reading
        // or parsing falls back to an empty Document carrying the requested name.
        Document model;
        try {
            Context context = req.getProperty(Context.class);
            TemplateDAOImpl tp = new TemplateDAOImpl(context);
            // get physical Id of Template Document
            String phyId = tp.findLastTemplateRevisionNamed(modelName);
            // no document object found...
            if (phyId == null) {
                return null;
            }
            // get the report model data
			byte[] bytesModel = new BusinessObject(phyId).select(context, "attribute[Report Model Data]")
					.getBytes(REPORT_MODEL_DATA_ENCODING);
            DocModelLibraryXml library = new DocModelLibraryXml(new ByteArrayInputStream(bytesModel));
            // Only the first model of the parsed library is used, so a library holding several
            // models yields just that one.
            model = library.getModels().iterator().next();
            if (!modelName.equals(model.getName())) {
            	// If we load data, the name is the filename of the bytes we just loaded
            	// But we want the model name.
            	model.setName(modelName);
            	// To avoid having the model replaced by another document in the library,
            	// use this opportunity to set a potentially undefined name
            	library.put(model);
            }
        } catch (Exception e) {
            // The fallback is an empty model with the requested name, so callers cannot tell a
            // parse failure from a real empty template.
            model = new Document(modelName);
        }
        return model;
    }

    public void execute(GenerationDataInformation generationData) throws ReportServiceException {
    	// License check before any download; the inner execute checks again before generating.
    	LicenseServices.rgeCheck(context);

        try {
            File outputFormatTempFile = null;
            try {
                String templateId = generationData.getTemplateId();
                File outputFormatPath;
                // No template id means an on-the-fly report, whose output format path is stored on
                // the report data object.
                if (templateId == null){
                	// Generation on the fly use the output format id on the fly
                	outputFormatPath = getOnTheFlyOutputFormatPath(generationData);
                } else {
                	// Uses the first file attached to the output-format object; the checkout lands
                	// in this instance's own folder, so concurrent generations do not overwrite
                	// one another's template.
                	String filename = getOutputFormatFilename(context, templateId);
                	// Use a temporary file since working on a server can be done by several threads
                	// Specifying the same filename on several concurent generations will cause corruption of the template
                	// checked out from ENOVIA.
                	outputFormatTempFile = getTempFile(filename);
                	// Checkout the output format from ENOVIA
                	checkoutFile(context, templateId, filename, false, outputFormatTempFile);
                	outputFormatPath = outputFormatTempFile;
                }
                // In post edition the checked-out output format is not used for this run; the
                // predefined postEdition.html template replaces it, though the temp copy is still
                // deleted below.
                if (isPostEditionExpected(generationData)) {
                    execute(generationData, getPredefinedOutputFormat(config, POST_EDITION_HTML), true);
                } else {
                    execute(generationData, outputFormatPath, true);
                }
            } finally {
                deleteFile(outputFormatTempFile);
            }
            // Checked after generation so that a connector leaving a transaction open shows up in
            // the log; the check can throw MatrixException, which the outer catch wraps.
            if (ContextUtil.isTransactionActive(context)) {
                Logger.warn("[RGN] Transaction still active after generation, a connector may have started a transaction without closing it !");
            }
        } catch (MatrixException e) { // for ContextUtil.isTransactionActive
            throw new ReportGenerationException(e);
        } finally {
            // Runs even on failure, deleting the checkout folder with everything generated in it.
            clear();
        }
    }

    public void executeWithPostEdition(CATRgnIReport catRgnReport) throws ReportServiceException {
        // Uses the predefined postEdition.html from the server templates folder as the output
        // format.
        executeWithPostEdition(catRgnReport, getPredefinedOutputFormat(config, POST_EDITION_HTML));
    }

    /**
     * Execute the generation for a CATRgnIReport in postediton mode
     *
     * @param generationData a CATRGNIReport structure
     */
	@Deprecated
    public void executeWithPostEdition(CATRgnIReport generationData, File outputFormatPostPath) throws ReportServiceException {
        // The flag stays set on this instance after the call; isPostEditionExpected may still
        // clear it during execute if the report does not need post edition.
        postEditionMode = true;
        try {
            execute(generationData, outputFormatPostPath, true);
        } finally {
            clear();
        }
    }

    /**
     * Execute the generation for a CATRgnIReport and to display the result
     *
     * @param generationData a CATRGNIReport structure
     *
     * @return The result of reporting process for preview mode
     */
    public String executeForPreview(GenerationDataInformation generationData, String outputFormatPath)
        throws ReportServiceException, IRGNConnector.ConnectorException {

    	// Preview requires the rgdCheck license, and the inner execute additionally performs
    	// rgeCheck, so both must pass.
    	LicenseServices.rgdCheck(context);

    	// The preview output file name is built from the report's file name and extension, and the
    	// file is removed in the finally block after its text has been read.
    	File tempFile = getTempFile(generationData.getFileName() + '.' + generationData.getFileExtension());

		try {
            // createDocument is false, so no report document is created or checked in, no
            // timestamps are saved and no profiling file is produced.
            execute(generationData, new File(outputFormatPath), tempFile, false);
            // The whole generated file is read as text and returned, which makes preview usable
            // only for text-based output formats.
            try (FileReader fileReader = new FileReader(tempFile)) {
                StringBuilder buff = new StringBuilder();
                StreamUtil.appendAllFromReader(fileReader, buff);
                return buff.toString();
            }
        } catch (IOException e) {
            throw new ReportGenerationException(e);
        } finally {
        	deleteFile(tempFile);
            clear();
        }
	}

    /**
     * Execute report generation when "on the fly" report generation is used
     *
     * @param generationData a parsed report
     * @param outputFormatPath the path to the output format that will be used
     * @throws ReportServiceException
     * @throws IRGNConnector.ConnectorException
     */
    public void executeOnTheFly(GenerationDataInformation generationData, String outputFormatPath)
        throws ReportServiceException, IRGNConnector.ConnectorException {

        // Unlike the other entry points, this one does not call clear(), so the checkout folder
        // and its remaining content stay in place.
        execute(generationData, new File(outputFormatPath), true);
    }

    private static String getOutputFormatFilename(Context context, String templateId) throws ReportServiceException {
        if (templateId == null) {
            throw createNullOutputFormatException();
        }
        DocumentDAOImpl docdao = new DocumentDAOImpl(context);
        DocumentDetails documentDetails = docdao.getDocumentDetails(templateId);
        // An output-format object with no attached file is rejected; otherwise the first attached
        // file's name is used.
        if (documentDetails.files.isEmpty()) {
            throw new ReportGenerationException(
                "The output format file has not been found, verify you have uploaded a file into 'Output Format' object");
        }
        return documentDetails.files.get(0).filename;
    }

    private File getOnTheFlyOutputFormatPath(GenerationDataInformation generationData) throws ReportServiceException {
        String reportDataId = generationData.getReportDataId();
        ReportDataObject reportDataObject = ReportDataServices.getReportDataObject(context, reportDataId);
        String onTheFlyPath = reportDataObject.getOutputFormatPath();
        // A report data object without a stored path is treated as an unreachable output format.
        if (onTheFlyPath == null) {
            throw createNullOutputFormatException();
        }

        // Search in temp directory first
        File baseDir = getCheckoutDir();
        // The stored path is resolved first inside the checkout folder, where an uploaded
        // on-the-fly format may already sit.
        File outputFormat = new File(baseDir, onTheFlyPath);

        // Falls back to the public templates folder when the resolved file lies outside the
        // checkout folder (for example a path with "../") or does not exist there.
        if (!isWithinDirectory(baseDir, outputFormat) || !outputFormat.exists()) {
            outputFormat = getPublicOutputFormat(config, onTheFlyPath);
        }

        if (outputFormat == null) {
            throw new ReportServiceException("No valid output format");
        }
        return outputFormat;
    }

    private static boolean isWithinDirectory(File dir, File file) {
        // Both paths are made absolute and normalised before comparing, so "a/../b" style segments
        // cannot disguise a location outside dir.
        Path base = dir.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        // The folder itself is excluded: a path that normalises to dir is not considered inside
        // it.
        return target.startsWith(base) && !target.equals(base);
    }

    private static ReportGenerationException createNullOutputFormatException() {
        return new ReportGenerationException("The output format used in report is not reachable, verify you have sufficient rights to open it");
    }

    private static String getNewDocumentName(GenerationDataInformation generationData) {
        String docName;
        if (generationData instanceof CATRgnIReport) {
            // Report objects are titled "<report name> - <template name>", for example "Weekly -
            // Summary"; other generation data uses its file name.
            docName = String.format("%s - %s", generationData.getName(), ((CATRgnIReport) generationData).getTemplateName());
        } else {
            docName = generationData.getFileName();
        }
        return docName;
    }

    /**
     * Load report editable texts from ENOVIA and keep them for the next generation.
     * @param generationData Report to load editable texts
     * @throws ReportServiceException
     */
    public void loadReportEditableTexts(GenerationDataInformation generationData) throws ReportServiceException {
        try {
            // Fills the shared editableTexts map used by the next generation on this instance.
            new ReportPostEdition(context).loadReportEditableTexts(generationData, editableTexts);
        } catch (RuntimeException | ReportServiceException e) {
        	// The failure text is stored on the report data object before rethrowing, so the user
        	// sees it even if the caller only logs the exception.
        	ReportDataServices.saveGenerationMessage(context, generationData.getReportDataId(), e.getMessage());
        	throw new ReportServiceException(e);
        }
    }

    /**
     * The real report generation process (just trigger a new generation context)
     *
     * @see #execute(GenerationDataInformation, File, File, boolean)
     *
     * @param generationData a Report generation information to generate
     * @param outputFormatPath
     * @param createDocument
     *
     * @throws ReportServiceException
     */
    private void execute(GenerationDataInformation generationData, File outputFormatPath, boolean createDocument)
        throws ReportServiceException {

        // The ".post" extension marks the intermediate output of a post-edition run; otherwise the
        // extension comes from the output format name, zip-aware.
        String extension = isPostEditionExpected(generationData) ? "post" : getReportFileExtension(outputFormatPath);
        File reportFile = getTempFile(generationData.getFileName() + '.' + extension);
        try {
            execute(generationData, outputFormatPath, reportFile, createDocument);
        } finally {
            // The temp report is removed after generation unless keepReportFile is set; by then it
            // has already been checked in when a document was created.
            if (!keepReportFile) {
            	deleteFile(reportFile);
            }
        }

    }

    private OtsProfilingOptions getOtsProfilingOptions(File csvFile) throws MatrixException {
    	OtsProfilingOptions options = new OtsProfilingOptions();

    	// Reads every MQL expression whose name starts with RGN_OTSCRIPT_PROFILING; with the dump
    	// separator '=' each output line has the form "name=value".
    	String[] expressions = MQLExecParams.getParams()
    			.setCmd("list expression RGN_OTSCRIPT_PROFILING* select name value dump '='")
    		.exec(context).split("\n");

        for (String expression: expressions) {
        	int equalIndex = expression.indexOf('=');
        	// A line needs a name and a value: "a=b" gives option a with value b, while "=b", "a="
        	// and lines with no '=' are skipped.
        	if (equalIndex > 0 && equalIndex < expression.length() - 1) {
        		options = options.withOption(expression.substring(0, equalIndex), expression.substring(equalIndex + 1));
        	}
        }

        // The CSV file may be null, which is the case when profiling was not requested in the
        // report description.
        return options.withCsvFile(csvFile);
	}

	/**
     * The execution after all tests: don't recheck postedition or others
     *
     * @param generationData the report generation information object which will be generated
     * @param outputFormatPath the output format which will be used
     * @param reportFile the object to process (result of document model transformation)
     * @param createDocument
     * @throws ReportServiceException
     *
     */
    private void execute(GenerationDataInformation generationData, File outputFormatPath, File reportFile, boolean createDocument)
        throws ReportServiceException {
    	LicenseServices.rgeCheck(context);

        // Start time of the run; the elapsed milliseconds are saved as the generation duration
        // only when inputs were actually used.
        long initialTime = System.currentTimeMillis();

        boolean generationCompleted = false;

        File tpTempUnzipDir = null;

        // Collects only business objects created during this run; they are removed in the finally
        // block if the run does not reach generationCompleted.
        List<BusinessObject> newBOIds = new ArrayList<>();

        String reportDataId = generationData.getReportDataId();
        // Falls back to the report data id when the generation data has no id of its own; the
        // label is used only in log messages.
        String generationId = generationData.getId() == null ? reportDataId : generationData.getId();
        String reportLabel = generationId + '(' + generationData.getName() + ')';
        String modelName = generationData.getModelName();
		Logger.info("### RGN Generation start report {} with model {}", reportLabel, modelName);

        // Timestamps are stored only for runs that create a document and have a report data
        // object; the flag is cleared later when a stored pivot replaces the inputs.
        boolean timestampConfigured = createDocument && !StringUtil.nullOrEmpty(reportDataId);

        try {
        	Logger.debug("Prepare output format for {}", reportLabel);

        	// A missing file here usually means the output-format object had no uploaded file,
        	// hence the message.
        	if (outputFormatPath == null || !outputFormatPath.exists()) {
        		throw new ReportGenerationException("The output format file has not been found, verify you have uploaded a file into 'Output Format' object");
        	}
        	String templatePath = outputFormatPath.getAbsolutePath();

			// A zipped output format is unpacked into the checkout folder and the template inside
			// it with the matching extension, for example "docx" for "report.docx.zip", becomes
			// the template path.
			if (templatePath.toLowerCase().endsWith(".zip")) {
            	tpTempUnzipDir = getTempFile(outputFormatPath.getName());
				templatePath = extractTemplatePath(templatePath, getCheckoutDir(), getReportFileExtension(outputFormatPath));
            }
        	Logger.debug("Prepare inputs for {}", reportLabel);

            // Parameter count is checked against the template here, and a configuration context
            // may be stored in the request before the inputs are turned into connector proxies.
            List<InputData> inputData = getInputData(req, generationData);
            Object[] inputs = getInputObjectsArray(config, inputData);

        	Logger.debug("Prepare target document for {}", reportLabel);

            CommonDocument doc = null;
            BusinessObject docBo = null;
            String docReadableId = null;
            // The target document is prepared before generation so that missing checkin rights
            // abort the run before any work is done.
            if (createDocument) {
                try {
                    // An existing document is reused when the report already references one;
                    // otherwise a new one is created and recorded in newBOIds for rollback.
                    docBo = getOrCreateReportDocument(context, generationData, newBOIds);
                    verifyCheckinAccess(req, docBo);
                    docReadableId = docBo.getPhysicalId(context);
                    doc = createCommonDocument(docBo);
                } catch (MatrixException e) {
                    throw new ReportGenerationException(e);
                }
            }

        	Logger.debug("Prepare generation properties for {}", reportLabel);

            Generation g = new Generation();
            g.lang = language;
			g.editableTexts = editableTexts;
            // Predefined fields depend on postEditionMode, so they must be computed after
            // isPostEditionExpected may have cleared the flag.
            g.predefinedFields = ReportPredefinedFields.getPredefinedFields(context, config,
                    generationData, inputData, postEditionMode);
            g.modelLibrary = createDocModelLibrary(req);

        	Logger.debug("Prepare OTScript runtime for {}", reportLabel);

            g.otscript = getOTScriptContext();

            String description = generationData.getDescription();
            // Profiling is enabled per report by putting OTSCRIPT_PROFILING=1 in its description,
            // and only when a document exists to receive the CSV.
            File otsProfilingFile = createDocument && description != null && description.contains("OTSCRIPT_PROFILING=1") ?
                	getTempFile("otsprof.csv") :
                   	null;
            g.applyProfilingOptions(getOtsProfilingOptions(otsProfilingFile));

            Logger.debug("Start generation process for {}", reportLabel);

            String actualReportFilename = null;
            boolean generationUsefullySucceed = true;
            String generationMessageStatus = null;
            try {
            	// Marks the report as running before any generation starts; this message is
            	// overwritten by the final status or the failure message.
            	ReportDataServices.saveGenerationMessage(context, reportDataId, I18nUtil.STR_JOB_RUN_GENERATION.get(i18nCtx));
                send3DNotification(generationData, Report3DNotification.NotificationConstants.GENERATION_STARTED.getValue());
                // Post-edition runs only produce a pivot and an editable preview; the final report
                // is produced by a later run that reuses that pivot.
                if (createDocument && postEditionMode) {
					loadReportEditableTexts(generationData);
					doPostEditionPreview(g, templatePath, modelName, inputs, reportFile, doc);
					// This status is saved on success and tells the client that post edition is
					// still needed, with a variant when change tracking is on.
					generationMessageStatus = withChanges ? "NeedPostEditionAndWithChanges"
							: "NeedPostEdition";
                } else {
					loadReportEditableTexts(generationData);
					// Editable texts are loaded before either branch so the generation and any
					// reloaded pivot include the latest user edits.
					GenerationStepsResult stepResult = doGenerationSteps(g, templatePath, modelName, inputs, doc,
							createDocument, reportFile);
                    actualReportFilename = stepResult.actualReportFilename;
                    // When the inputs were not used (the post edition pivot was reused),
                    // neither the duration nor the timestamps are saved
                    if (!stepResult.hasUsedInputs) {
                    	generationUsefullySucceed = false;
                    	timestampConfigured = false;
                    }
                }
            } catch (StackOverflowError e) {
                throw new ReportGenerationException(I18nUtil.STR_INFINITE_LOOP.get(i18nCtx), e);
            } catch (Error e) {
                throw new ReportGenerationException(e);
            } finally {
                // Runs in finally so a profiling CSV is checked in even when generation failed;
                // doc is non-null here because profiling requires createDocument.
                if (otsProfilingFile != null) {
                	if (otsProfilingFile.exists()) {
                		Logger.info("Checkin OTScript profiling {} into {} for report {}", otsProfilingFile, docReadableId, reportLabel);
                		checkinFile(req, otsProfilingFile, doc);
                	} else {
                		Logger.warn("OTScript profiling {} file is empty for report {}", otsProfilingFile, docReadableId, reportLabel);
                	}
                }
            }
            Logger.info("### RGN Generation success for report {}", reportLabel);

            if (createDocument) {
                Logger.info("### RGN Attach document {} to report {}", docReadableId, reportLabel);
                // The generation data now points at the document, so a later run on the same data
                // reuses it instead of creating another.
                generationData.setGeneratedDocumentId(docReadableId);
            }

            stopMonitoring.run();

            // Replaces the "running" message; outside the post-edition branch
            // generationMessageStatus is still null at this point.
            ReportDataServices.saveGenerationMessage(context, reportDataId, generationMessageStatus);
            if (generationUsefullySucceed == true) {
                ReportDataServices.saveGenerationDuration(context, reportDataId,
                	String.valueOf(System.currentTimeMillis() - initialTime));
            }
            // Set before the notification, report data update and timestamps, so a failure in
            // those steps keeps the created document instead of deleting it.
            generationCompleted = true;

            send3DNotification(generationData, Report3DNotification.NotificationConstants.GENERATION_COMPLETED.getValue());
            ReportDataObject reportDataObject = ReportDataServices.getReportDataObject(context,
                generationData.getReportDataId());

            // A copy taken before the changes lets getDifferencesFrom decide whether the object
            // needs to be written back.
            ReportDataObject reportDataObjectCopy = reportDataObject.copy();
            reportDataObject.setGenerationWithChanges(withChanges);

            if (actualReportFilename != null) {
				// Append the final filename to reportDataObject
            	int dotIndex = actualReportFilename.lastIndexOf(".");
				reportDataObject.setGeneratedFileName(actualReportFilename.substring(0, dotIndex));
				reportDataObject.setGeneratedFileExtension(actualReportFilename.substring(dotIndex + 1));
            }
			// Save object if a difference was noticed
            if (!reportDataObject.getDifferencesFrom(reportDataObjectCopy).isEmpty()) {
				reportDataObject.saveToDb(context);
			}

			if (timestampConfigured) {
				basicComputeTimestamps(generationData, inputs, reportFile, g);
            }
        } catch (RuntimeException | Error | MatrixException | ReportServiceException e) {
        	Logger.error("### RGN Generation stopped for report {}", reportLabel, e);
        	String message = e.toString();
        	try {
        		// Walks to the deepest cause, because the useful text is usually on the root
        		// exception rather than on the wrappers.
        		Throwable firstThrowable = e;
				while (firstThrowable.getCause() != null) {
					firstThrowable = firstThrowable.getCause();
				}
				// For MatrixException the toString form is kept, which includes the class name
				// along with its message.
				if (firstThrowable instanceof MatrixException) {
					message = firstThrowable.toString();
				} else {
					message = firstThrowable.getMessage();
				}
				// An abort, either directly under e or at the root, is reported with the localized
				// "aborted" text instead of the technical message.
				if (e.getCause() instanceof AbortedException || firstThrowable instanceof AbortedException) {
					message = I18nUtil.STR_ABORTED.get(i18nCtx);
				} else if (message == null || message.isEmpty()) {
					// The ':' of the failure label is replaced so it reads as a standalone
					// message; the same label is prefixed to the thrown exception's message.
					message = I18nUtil.STR_GEN_DOC_CREATION_FAILURE.get(i18nCtx).replace(':', ' ');
				}
        	} finally {
        		Logger.error("### RGN Generation failed for report {} first message {}", reportLabel, message, e);
            	stopMonitoring.run();
            	ReportDataServices.saveGenerationMessage(context, reportDataId, message);
            	send3DNotification(generationData, Report3DNotification.NotificationConstants.GENERATION_FAILED.getValue());
        	}
            throw new ReportGenerationException(I18nUtil.STR_GEN_DOC_CREATION_FAILURE.get(i18nCtx) + message, e);
        } finally {
            // Connectors are notified after every run, successful or not, before temp files and
            // uncommitted new objects are cleaned up.
            afterReportGeneration(config);
            deleteFile(tpTempUnzipDir);
            if (generationCompleted == false) {
                // Created documents are removed only when the run failed before
                // generationCompleted; a reused existing document is never in this list.
                deleteBOs(newBOIds);
            }
        }
    }

    private boolean isPostEditionExpected(GenerationDataInformation generationData) {
        // A post-edition request for a report that does not need it silently becomes a normal
        // generation, and the flag stays off for later calls on this instance.
        if (postEditionMode && !generationData.needPostEdition()) {
        	Logger.info("Post edition requested but it is not need for report {}", generationData.getReportDataId());
            postEditionMode = false;
        }
        return postEditionMode;
    }

    private static Object[] getInputObjectsArray(ConnectorConfigurationItf config, List<InputData> inputData) throws ReportGenerationException {
    	try {
    		Object[] inputs = new Object[inputData.size()];
    		for (int i = 0; i < inputData.size(); i++) {
    			// Each input is turned into a connector proxy in parameter order; the first
    			// connector failure aborts the whole conversion.
    			inputs[i] = inputData.get(i).getProxyObject(config);
    		}
    		return inputs;
    	} catch (IRGNConnector.ConnectorException e) {
    		throw new ReportGenerationException(e);
    	}

    }

    /**
     * The DocModelLibrary created has a link to a generation server in order to
     * be able to retrieve documents from ENOVIA.
     * @param currentModel A document that will be returned to rooted documents
     * @return
     */
    public static DocModelLibrary createDocModelLibrary(Document currentModel, RequestNfo req) {
    	I18nServerContext i18nCtx = I18nServerContext.getInstance(req);
        return new DocModelLibrary() {
            public Document getDocument(String modelName) throws DocLibraryException {
                // The model currently being generated is returned directly by name, so a model
                // that refers to itself is served from memory instead of being reloaded from the
                // database.
                if (currentModel != null && Objects.equals(modelName, currentModel.getName())) {
                    return currentModel;
                }
                Document result = ReportGenerationEnovia.getDocumentFromName(modelName, req);
                // getDocumentFromName returns null only when no template of that name exists,
                // which is reported as an unreachable sub-template.
                if (result == null) {
                    throw new DocLibraryException(i18nCtx.get(
                            new I18nFormattedString("emxRGN.Error.UnreachableSubTemplate",
                                    new NlsString[] { new HardcodedString(modelName) })));
                }
                return result;
            }
        };
    }

    public static DocModelLibrary createDocModelLibrary(RequestNfo req) {
    	return createDocModelLibrary(null, req);
    }

    private static BusinessObject getOrCreateReportDocument(Context context, GenerationDataInformation generationData, List<BusinessObject> newBOIds)
        throws ReportGenerationException {
        String docId = generationData.getGeneratedDocumentId();

        // A non-empty stored id means a previous run already created the document, so it is reused
        // and not added to newBOIds.
        if (docId != null && !docId.isEmpty()) {
            try {
                return new BusinessObject(docId);
            } catch (MatrixException e) {
                Logger.error("Failed to get the report document {}", docId, e);
                throw new ReportGenerationException("Failed to get the report document: " + e.toString(), e);
            }
        }
        BusinessObject doc;
        try {
            doc = DomainObject.newInstance(context);

            String generationDataObjectId = generationData.getReportDataId();
            BusinessObject generationBusinessObject = new BusinessObject(generationDataObjectId);
            // The new document goes into the same vault as the report data object.
            String vault = generationBusinessObject.getVault(context);
            // May be null when neither the bundle nor the admin property defines a policy; that
            // null is passed on to createObject.
            String policy = getPreferredReportDocumentPolicy(context);
            ((DomainObject) doc).createObject(context, "Report Document", null, null, policy, vault);
            ((DomainObject) doc).setAttributeValue(context, "Title", getNewDocumentName(generationData));
            // Auto promote when the VPLMAutoPromoteFirstMinorRev expression is true
            String autoPromote = MqlUtil.mqlCommand(context, "list expression $1 select $2 dump",
							new String[] { "VPLMAutoPromoteFirstMinorRev", "value" });
            // The MQL expression value must be exactly "true" for the new document to be promoted
            // once after creation.
            if ("true".equals(autoPromote)) {
                ((DomainObject) doc).promote(context);
            }
            // Registered only after creation, title and promotion succeed; if any of these steps
            // throws, the partly created object is not in the rollback list.
            newBOIds.add(doc);
        } catch (MatrixException e) {
            throw new ReportGenerationException("Failed to create the report document: " + e.toString(), e);
        }

        return doc;
    }

    /**
     * Read the report document policy from the RGN settings, then from the Document type admin property
     * @param context
     * @return the first non empty policy found, or {@code null}
     */
	static String getPreferredReportDocumentPolicy(Context context) {
		// Sources are tried in order and the first non-empty value wins; an exception from one
		// source only moves on to the next.
		for (Callable<String> policyGetter : Arrays.<Callable<String>>asList(
				() -> {
					return RgnConstants.RGN_BUNDLE.getString("RGNPreferences.reportDocumentPolicy");
				}, // Tries to find preference from the RGN bundle
				() -> PropertyUtil.getAdminProperty(context, "type", "Document", "RGNPreferences.reportDocumentPolicy") // Falls back to the admin property
		)) {
			try {
				String policy = policyGetter.call();
				if (policy != null && !policy.isEmpty()) {
					return policy;
				}
			} catch (Exception e) {
				// Try the next source
			}
		}
		// Null when no source yields a non-empty policy.
		return null;
	}

    /**
     * Wrap the report document business object in a CommonDocument
     *
     * @param docBo Report Document business object
     * @return a CommonDocument representing the document
     * @throws ReportGenerationException
     */
	@Deprecated
    private static CommonDocument createCommonDocument(BusinessObject docBo) throws ReportGenerationException {
        CommonDocument doc;
        try {
            doc = new CommonDocument(docBo);
        } catch (Exception e) {
            throw new ReportGenerationException(e);
        }
        return doc;
    }

    private static void verifyCheckinAccess(RequestNfo nfo, BusinessObject docBo) throws ReportGenerationException {
    	Context ctx = nfo.getProperty(Context.class);
    	I18nServerContext i18nCtx = I18nServerContext.getInstance(nfo);
    	try {
			// checkAccess returning false and a MatrixException both raise the same localized
			// "cannot check in" error.
			if (!docBo.checkAccess(ctx, (short) 4)) {
				throw new ReportGenerationException(I18nUtil.STR_CANNOT_CHECKIN_TARGET_DOCUMENT.get(i18nCtx));
			}
		} catch (MatrixException e) {
			throw new ReportGenerationException(I18nUtil.STR_CANNOT_CHECKIN_TARGET_DOCUMENT.get(i18nCtx), e);
		}
    }

    private void checkinFile(RequestNfo nfo, File file, CommonDocument doc) throws ReportGenerationException {
    	try {
			// All version changes and the file upload below run in one transaction, so a failure
			// aborts them together.
			ContextUtil.startTransaction(context, true);
		} catch (MatrixException e) {
			throw new ReportGenerationException(e);
		}
    	boolean isOpen = false;
		try {
			verifyCheckinAccess(nfo, doc);
	        Map<String, String> vaultParameter = new HashMap<>();

			isOpen = doc.openObject(context);

	        StringList documentSelectables = StringList.create("from[Active Version].to.attribute[Title]", "from[Active Version].to.id");
	        Map<String, Object> documentInfo = doc.getInfo(context, documentSelectables);
	        StringList titles = (StringList) documentInfo.get("from[Active Version].to.attribute[Title]");
	        // A version whose title matches the file name already exists: it is locked and revised
	        // so the file replaces it instead of adding a second version with the same title.
	        if (titles != null && titles.contains(file.getName())) { // A version already exists with the same title
		        // The titles and ids selectables return parallel lists, so the title's index also
		        // gives the matching version id.
		        String id = ((StringList) documentInfo.get("from[Active Version].to.id")).get(titles.indexOf(file.getName()));
		        DomainObject activeVersionDoc = DomainObject.newInstance(context, id);
		        activeVersionDoc.lock(context);
		        doc.reviseVersion(context, file.getName(), file.getName(), vaultParameter);
	        } else {
				doc.createVersion(context, "Saved by System Report Generation", file.getName(), vaultParameter);
	        }
	        doc.closeObject(context, isOpen);
	        String docSourcePath = file.getParent();
			// The file is uploaded from its own folder under its own name, so the temp file name
			// becomes the stored file name.
			FcsSupport.fcsCheckin(doc.getObjectId(context), context, true, true, "generic", "", file.getName(), docSourcePath);
	        ContextUtil.commitTransaction(context);
	    } catch (RuntimeException | MatrixException e) {
	    	// The object is closed only if it is still open, and the transaction is aborted before
	    	// rethrowing.
	    	if (doc.isOpen()) {
		    	doc.closeObject(context, isOpen);
	    	}
	    	ContextUtil.abortTransaction(context);
	    	throw new ReportGenerationException(e);
	    }
    }

    private static void afterReportGeneration(ConnectorConfigurationItf connectorsConf)
            throws ReportGenerationException {

        Collection<? extends IRGNConnector> connectors;
        try {
            connectors = connectorsConf.getConnectors();
            // Each connector is notified independently; any Throwable from one is logged and the
            // loop continues with the others.
            for (IRGNConnector connector : connectors) {
                try {
                    connector.afterReportGeneration();
                } catch (Throwable e) {
                	Logger.warn("Connector {} failed in afterReportGeneration", connector.getLabel(), e);
                }
            }
        } catch (IRGNConnector.ConnectorException e) {
            throw new ReportGenerationException(e);
        }

    }

    private void deleteBOs(List<BusinessObject> newBOIds) throws ReportGenerationException {
        try {
            // Objects are removed in creation order; the first failure stops the loop and is
            // rethrown.
            for(BusinessObject newBo: newBOIds) {
                newBo.remove(context);
            }
        } catch (MatrixException e) {
            throw new ReportGenerationException(e);
        }

    }

    private boolean isPostEditingPending(String reportDocumentId) throws ReportServiceException {
        if (reportDocumentId == null) {
            return false;
        }
        // TODO do not check all the files of the document (optimization)
        DocumentDAOImpl dao = new DocumentDAOImpl(context);
        DocumentDetails documentDetails = dao.getDocumentDetails(reportDocumentId);
        // Post edition is pending exactly when the document carries the rgn-pivot.xml file from an
        // earlier post-edition run.
        return documentDetails.findFile(RGN_PIVOT_XML) != null;
    }

    private void basicComputeTimestamps(GenerationDataInformation generationData, Object[] inputs, File reportFile, Generation generation) throws ReportGenerationException {
    	try {
    		// we use the generated objects on the report for timestamp instead of select
    		// we use the input objects for timestamp calculation ( assumed we want to verify if no changes took place for example for an api call)
    		CATRgnReportTimestamp timestamp = new CATRgnReportTimestamp(req);

    		// get domObjectIds of generated documents and inputs :
            Set<String> objectsDone = new HashSet<String>();

            // Every input proxy is added with its connector class name, without deduplication.
            for (Object o : inputs) {
            	if (o instanceof UniObject) {
            		UniObject generatedObject = (UniObject) o;
            		timestamp.addUniObjectId(generatedObject.getConnector().getClass().getName(), generatedObject.getId());
            	}
            }

            // Generated objects are deduplicated by id, so an object produced several times by the
            // report is added once.
            for (Object o : generation.generatedObjects) {
            	if (o instanceof UniObject) {
            		UniObject generatedObject = (UniObject) o;
            		String id = generatedObject.getId();
            		if (!objectsDone.contains(id)) {
            			timestamp.addUniObjectId(generatedObject.getConnector().getClass().getName(), id);
            			objectsDone.add(id);
            		}
            	}
            }
			timestamp.computeTimestamp(generationData);
            // Saved on the report data object so that later checks can compare the objects against
            // this generation.
            ReportDataServices.saveTimestampData(context, generationData.getReportDataId(), timestamp.getObject());
		} catch (MatrixException | ReportServiceException e) {
			throw new ReportGenerationException(e);
		}
    }

    private void send3DNotification(GenerationDataInformation generationData, String status) {
        try {
            // Notification failures are only logged, so they can never abort or fail a generation.
            new Report3DNotification(req).sendNotification(status, generationData);
        } catch (RuntimeException e) {
        	Logger.warn("Failed to send 3DNotification {}", status, e);
        }
    }

    private static List<InputData> getInputData(RequestNfo req, GenerationDataInformation generationData)
        throws ReportGenerationException {

        I18nServerContext i18nCtx = I18nServerContext.getInstance(req);
        CATRgnIReportTemplate template = generationData.getTemplate();

        // Parameters with cardinality 0 count as required; for example 3 definitions with 2
        // required accept 2 or 3 linked inputs and reject 1 or 4.
        var parameterDefinitions = Arrays.asList(template.getParameters());
        var parameterRequired = parameterDefinitions.stream().filter(p -> p.getCardinality() == 0).
                collect(Collectors.toList());
        // Parameters with cardinality 0 (single) are the required ones. The number of linked inputs
        // must lie between that count and the total parameter count, inclusive.
        int minParameters = parameterRequired.size();
        int maxParameters = parameterDefinitions.size();
        int linkedParameters = generationData.getNumberOfParameters();

        boolean wrongParameterNumber = linkedParameters < minParameters || linkedParameters > maxParameters;
        if (wrongParameterNumber) {
            throw new ReportGenerationException(I18nUtil.STR_NOT_MATCHING_INPUTS.get(i18nCtx));
        }

        String generationConfig = generationData.getConfigurationId();
        // When the report has a configuration, its context with the report's filter view is stored
        // in the request before the inputs are built.
        if (generationConfig != null) {
        	ConfigurationContext ctx = ReportNavFactoryServices.newInstance().getConfigurationContextFactory()
        			.newConfigurationContext(req, generationConfig).withFilterView(generationData.getFilterView());
        	req.setProperty(ConfigurationContext.class, ctx);
        }

        // Every input receives the same configuration id, or an empty array when there is none.
        String[] configId = generationConfig == null ? new String[0] : new String[] { generationConfig };
		List<InputData> result = new ArrayList<>();
        for (int i = 0; i < linkedParameters; i++) {
        	result.add(InputData.newData(
        		generationData.getParameterValues(i),
        		generationData.getParameterType(i),
        		configId,
        		generationData.isPLMObject(i)
        	));
        }
        return result;
    }

    /**
     * Get the changes reference file of the previous generation if it exists, then
     * make the diff between it and the newest model and annotate the newest model
     *
     * @param reportDocumentModel Model to highlight with annotations
     */
    private void loadDiffRefThenAnnot(File reportFile, CommonDocument doc, File tempDiffRef, DocumentNode reportDocumentModel)
    		throws MatrixException, ReportServiceException, ReportGenerationException, IOException {
        String docReadableId = doc.getPhysicalId(context);

        DocumentDAOImpl dao = new DocumentDAOImpl(context);
        DocumentDetails documentDetails = dao.getDocumentDetails(docReadableId);

        // The report-specific reference name is preferred; the plain changesReference.xml is the
        // fallback.
        FileActiveVersion diffRefFile = Arrays.asList(reportFile.getName() + "." + DIFF_REF_FILENAME, DIFF_REF_FILENAME)
        	.stream()
            .map(documentDetails::findFile)
			.filter(Objects::nonNull)
			.findFirst()
			.orElse(null);

        if (diffRefFile != null) {
        	checkoutFile(context, docReadableId, diffRefFile.filename, false, tempDiffRef);
        }

        // With no earlier reference the model is left without annotations; this is the case on the
        // first withChanges generation.
        if (tempDiffRef.exists()) {
    		DocumentNode diffRefDocutmentModel = DocumentModel.loadXml(tempDiffRef);
        	DiffNls nls = new DiffNls();
        	nls.annotTitleAdded = I18nUtil.STR_ADDED.get(i18nCtx);
        	nls.annotTitleDeleted = I18nUtil.STR_DELETED.get(i18nCtx);
            // Marks added and deleted content in reportDocumentModel, using localized titles for
            // the annotations.
            DiffModel.diffAndAnnot(nls, diffRefDocutmentModel, reportDocumentModel);
        }
    }

    private Generation.OTScriptContext getOTScriptContext() throws ReportGenerationException {
    	// Built once from the request and cached on the instance, so later generations on the same
    	// object reuse it.
    	if (otscript == null) {
			try {
				otscript = new OTScriptDataModel(req).otsContext;
			} catch (OTScriptDataModel.OTSDMException e) {
				throw new ReportGenerationException(e);
			}
		}
		return otscript;
    }

	private void doGeneration(Generation generation, String templatePath, String documentModel, Object[] inputs, File reportFile) {
		generation.execute(documentModel, templatePath, reportFile.getAbsolutePath(), inputs);
	}

	private void doPostEditionPreview(Generation generation, String templatePath, String documentModel,
			Object[] inputs, File reportFile, CommonDocument doc) throws ReportGenerationException {

		try {
			// The pivot is produced with the diff.xml output format, which writes the document
			// model as XML instead of the final format.
			String preTemplatePath = getPredefinedOutputFormat(config, DIFF_XML).toString();

			File tempRgnPivot = getTempFile(RGN_PIVOT_XML);
			try {
				doGeneration(generation, preTemplatePath, documentModel, inputs, tempRgnPivot);

				// The pivot is checked in before the preview is built, so a later run can find it
				// with isPostEditingPending and reuse it.
				checkinFile(req, tempRgnPivot, doc);

	            // reopen the xml file, edit it and transform it
	            DocumentNode reportDocumentModel = DocumentModel.loadXml(tempRgnPivot);

	            Map<String, String> editableFields = reportDocumentModel.templateProperties();
	            // Without template properties the pivot is transformed as is, with no field table.
	            if (!editableFields.isEmpty()) {
					ElementNode articleNode = getRootArticleNode(reportDocumentModel);

					// Create the table for editable fields
					Node tableNode = articleNode.insert(Node.Position.FIRST_CHILD, reportDocumentModel.create(new Table()));
					// Two columns: field name and field value.
					Tgroup tgroupObj = new Tgroup(2);
					Node tgroupNode = tableNode.appendChild(reportDocumentModel.create(tgroupObj));
					Node theadNode = tgroupNode.appendChild(reportDocumentModel.create(new Thead()));
					Node headTr = theadNode.appendChild(reportDocumentModel.create(new Row()));
					headTr.appendChild(reportDocumentModel.create(new Entry()))
						.appendChild(reportDocumentModel.create(new I18nString("emxRGN.Label.FieldName").get(i18nCtx)));
					headTr.appendChild(reportDocumentModel.create(new Entry()))
						.appendChild(reportDocumentModel.create(new I18nString("emxRGN.Label.FieldValue").get(i18nCtx)));
					Node tbodyNode = tgroupNode.appendChild(reportDocumentModel.create(new Tbody()));

					// Fill entries in the table for editable fields
					for (SetProperty setProp : generation.rootProperties) {
						boolean filed = setProp.isEditable();
						String name = setProp.getName();
						String ident = getEditableIdent("#" + name);
						String value = editableFields.get(name);
						Node fieldRow = tbodyNode.appendChild(reportDocumentModel.create(new Row()));
						fieldRow.appendChild(reportDocumentModel.create(new Entry())).appendChild(reportDocumentModel.create(name));
						Node valEntry = fieldRow.appendChild(reportDocumentModel.create(new Entry()));
						// Only editable properties get a Userinput element carrying the ident,
						// such as "#Title", so the preview can mark them as input fields.
						if (filed) {
							Userinput userinput = new Userinput();
							userinput.setAttribute("id", ident);
							valEntry = valEntry.appendChild(reportDocumentModel.create(userinput));
						}
						valEntry.appendChild(reportDocumentModel.create(value == null ? "" : value));
					}

					// Add a final paragraph after the table
					articleNode.appendChild(reportDocumentModel.create(new Para()));
	            }

	            // The edited pivot is rendered with the real output format into the report file,
	            // which is then checked in next to the pivot.
	            transform(reportDocumentModel, reportFile, templatePath, true);

				checkinFile(req, reportFile, doc);
			} finally {
				deleteFile(tempRgnPivot);
			}
		} catch (IOException e) {
			throw new ReportGenerationException(e);
		}
    }

	private ElementNode getRootArticleNode(DocumentNode root) throws ReportGenerationException {
		// Only the first element child is examined; non-element nodes before it are skipped.
		for (Node node : root.children()) {
			ElementNode childEl = node.elementNode();
			if (childEl == null) {
				continue;
			}
			if (childEl.getElement() instanceof Article) {
				return childEl;
			}
			// Stops after the first element child, so an Article appearing later is not found and
			// the structure is rejected.
			break;
		}
		throw new ReportGenerationException("Unexpected DocBook structure");
	}

	/**
	 * For debug duplicate ident
	 * @param ident
	 * @return
	 */
	String getEditableIdent(String ident) {// TODO accumulator of idents
		// The returned value always equals the argument; the map only records idents this instance
		// has already used.
		String foundIdent = simpleIdentMap.get(ident);
		if (foundIdent == null) {
			foundIdent = ident;
			simpleIdentMap.put(ident, ident);
		}
		return foundIdent;
	}

	private void checkoutFile(Context ctx, String objectId, String filename, boolean lock, File destination)
			throws ReportGenerationException {
		// The destination is created or overwritten; the stream is closed by try-with-resources
		// even when the download fails.
		try (BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(destination))) {
			FcsSupport.fcsCheckout(objectId, ctx, lock, "generic", filename, outStream);
		} catch (IOException e) {
			throw new ReportGenerationException("Failed to download " + filename, e);
		} catch (MatrixException e) {
			throw new ReportGenerationException("Faile to download " + filename + ": " + e.toString(), e);
		}
	}

	private DocumentNode loadXmlPivot(CommonDocument doc, Map<String, String> predefined)
			throws ReportGenerationException, MatrixException, IOException {
		File tempRgnPivot = getTempFile(RGN_PIVOT_XML);
		try {
			// The pivot stored by an earlier post-edition run is downloaded into the checkout
			// folder and deleted again once it has been loaded.
			checkoutFile(context, doc.getObjectId(context), RGN_PIVOT_XML, false, tempRgnPivot);

			// reopen the xml file, edit it and transform it
			DocumentNode reportDocumentModel = DocumentModel.loadXml(tempRgnPivot);

			Map<String, String> editableFields = reportDocumentModel.templateProperties();
			// Predefined fields with the same key overwrite values in the map from
			// templateProperties; keys absent from predefined keep their pivot value.
			for (Map.Entry<String, String> field : editableFields.entrySet()) {
				String newValue = predefined.get(field.getKey());
				if (newValue != null) {
					field.setValue(newValue);
				}
			}
			// The user's latest edits from the shared editableTexts map are applied last.
			reportDocumentModel.updateEditableTexts(editableTexts);
			return reportDocumentModel;
		} finally {
			deleteFile(tempRgnPivot);
		}
	}

	/**
	 * hasUsedInputs is false when the stored pivot replaced a fresh generation;
	 * actualReportFilename is set only when the report was checked in.
	 */
	private record GenerationStepsResult(boolean hasUsedInputs, String actualReportFilename) {
	}

	private GenerationStepsResult doGenerationSteps(Generation g, String templatePath, String documentModel,
			Object[] inputs, CommonDocument doc, boolean createDocument, File reportFile) throws ReportGenerationException {
		String actualReportFilename = null;
		File tempDiff = null;
		File tempDiffRef = null;
		try {
			DocumentNode reportDocumentModel = null;
			boolean hasUsedInputs = false;

            // A pending pivot from post edition is reused in place of the inputs, so this run
            // renders what the user edited.
            if (createDocument && postEditionMode && isPostEditingPending(doc.getPhysicalId(context))) {
            	reportDocumentModel = loadXmlPivot(doc, g.predefinedFields);
            }

			// A withChanges run produces the model twice: once as XML for comparison and once in
			// the real output format.
			if (createDocument && withChanges) {
				// for each new generation, perform two generations, the regular one then the regular one with annotation for comparison
				// generate in a temp location the model representing the report with differences (diff)
				tempDiff = getTempFile(documentModel + ".xml");

				String preTemplatePath = getPredefinedOutputFormat(config, DIFF_XML).toString();
				// With a reused pivot the diff XML comes from the pivot; otherwise the inputs are
				// generated into it and the result is loaded as the model.
				if (reportDocumentModel != null) {
					transform(reportDocumentModel, tempDiff, preTemplatePath, false);
				} else {
					doGeneration(g, preTemplatePath, documentModel, inputs, tempDiff);
					hasUsedInputs = true;
					reportDocumentModel = DocumentModel.loadXml(tempDiff);
				}

				// check for differences between previous diff.xml and reference changesReference.xml
				// make this method load that difference from reference and annotate the report with differences
				tempDiffRef = getTempFile(reportFile.getName() + '.' + DIFF_REF_FILENAME);
				// Annotates the model against the previous reference, if one was stored on the
				// document.
				loadDiffRefThenAnnot(reportFile, doc, tempDiffRef, reportDocumentModel);

				// update changesReference.xml with the diff
				Files.copy(tempDiff.toPath(), tempDiffRef.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}

			// When a model is available (pivot or diff) it is rendered directly, so the inputs are
			// read at most once per run.
			if (reportDocumentModel != null) {
				transform(reportDocumentModel, reportFile, templatePath, false);
			} else {
				doGeneration(g, templatePath, documentModel, inputs, reportFile);
				hasUsedInputs = true;
			}

			if (createDocument) {
				checkinFile(req, reportFile, doc);
				actualReportFilename = reportFile.getName();
			}

			// The new reference is checked in only on withChanges runs, which are the only ones
			// that set tempDiffRef.
			if (tempDiffRef != null) {
				// update the diffRef ( the changesReferencemust be stored as diff.xml is not the actual model that is edited)
				checkinFile(req, tempDiffRef, doc);
			}
			return new GenerationStepsResult(hasUsedInputs, actualReportFilename);
        } catch (IOException | MatrixException | ReportServiceException e) {
        	throw new ReportGenerationException(e);
        } finally {
        	// Temporary diff files are removed on every exit; the report file itself is left to
        	// the caller.
        	deleteFile(tempDiff);
        	deleteFile(tempDiffRef);
        }
	}

	private void transform(DocumentNode reportDocumentModel, File reportFile, String templatePath, boolean postEdition) throws IOException {
	    // The generator writes to reportFile using the template and the model's template
	    // properties; close() ends the output.
	    SimpleDocBookInterface generator = GeneratorFactory.makeGenerator(reportFile.getAbsolutePath(),
	    		templatePath, reportDocumentModel.templateProperties(), false);
	    reportDocumentModel.accept(generator);
	    generator.close();
	}

    private static String getReportFileExtension(File outputFormatPath) {
        String reportTemplateName = outputFormatPath.getName();
        // Takes the text after the last dot; a name with no dot is returned whole.
        int ppos = reportTemplateName.lastIndexOf(".");
        String reportFileExtension = reportTemplateName.substring(ppos + 1);
        // For a zip, the extension before ".zip" is used: "report.docx.zip" finds the dots at 11
        // and 6 and returns "docx".
        if (reportFileExtension.equalsIgnoreCase("zip")) {
            ppos = reportTemplateName.lastIndexOf(".", ppos - 1);
            reportFileExtension = reportTemplateName.substring(ppos + 1, reportTemplateName.lastIndexOf("."));
        }
        return reportFileExtension;
    }

    /**
	 * Open zipfile, extract all files to a unique directory and return templaate path.
	 *
	 * @param archiveName
	 * @param barePath
	 * @param tempDocExtension
	 * @return The pah to the actual File document with the requested extension in the zip file.
	 */
	private String extractTemplatePath(String archiveName, File barePath, String tempDocExtension) {
		String templatePath;
		File file = new File(archiveName);
		File temp = barePath;
		// Unpacks into the given folder, which here is the checkout folder itself; an existing
		// folder is reused.
		if (temp.isDirectory()) { // Reuse the directory when it already exists
			Logger.info("Unzip directory {} exists already", temp);
		} else {
			boolean result = temp.mkdir();
			if (!result) {
				Logger.error("Cannot create template unzip directory {}", temp);
				throw new RuntimeException("Cannot create template unzip directory");
			}
		}
		try (ZipFile tempo = new ZipFile(file)) {
			// Extraction and read failures become RuntimeExceptions, which the generation's outer
			// catch still records as a failure.
			ZipUtil.unzipAllFiles(tempo, temp);
		} catch (IOException e) {
			Logger.error("Failed to extract archive {}", archiveName, e);
			throw new RuntimeException(I18nUtil.STR_OUTPUT_FORMAT_ZIP_READ_FAILURE.get(i18nCtx));
		}
		String[] listFiles = temp.list((dir, name) -> {
			// Case-insensitive match on the extension, with at least one character before the dot.
			return name.matches("(?i).+\\." + tempDocExtension);
		});
		if (listFiles.length == 0) {
			throw new RuntimeException(String
					.format("No File found with extension '%s' in template", tempDocExtension));
		}
		// When several files match, the first entry from File.list is used, and File.list does not
		// guarantee any order.
		File xmlTemplate = new File(temp, listFiles[0]);
		templatePath = xmlTemplate.getAbsolutePath();
		return templatePath;
	}
}
