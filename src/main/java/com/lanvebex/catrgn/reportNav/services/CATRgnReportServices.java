/*
 * Creates, updates, deletes and generates reports, and manages report templates (objects of type
 * "Report Model") and output formats (objects of type "Report Template"), all against one PLM
 * database Context. Each instance is bound to a Context and a RequestNfo; the constructors check
 * that the session's security-context role exists, normalise it, and then build the i18n context
 * used for localised error messages. Report changes follow a fixed sequence: a license check, a
 * transaction opened through startTransaction, work through a ReportModelerItf VPLM session, a
 * commit, and on failure closeSessionAndAbort. A report's input information is kept as JSON in the
 * ReportInputInformation attribute; reads rebuild it from semantic relations when that attribute
 * is empty or unreadable. Static helpers resolve template representations and the configurations
 * of inputs without an instance.
 */
package com.lanvebex.catrgn.reportNav.services;

import com.lanvebex.catrgn.api.exception.IncompatibleDataException;
import com.lanvebex.catrgn.api.services.GenerationDataInformationImpl;
import com.lanvebex.catrgn.api.services.ReportServices;
import com.lanvebex.catrgn.api.services.TemplateInformation;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.engine.report.generation.Generation;
import com.lanvebex.catrgn.engine.report.generation.ReportGenerationEnovia;
import com.lanvebex.catrgn.engine.report.generation.ReportPostEdition;
import com.lanvebex.catrgn.engine.report.generation.util.JobUtil;
import com.lanvebex.catrgn.engine.report.generation.util.RGNUtil;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.exceptions.ReportGenerationException;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.otscript.report.model.DocLibraryException;
import com.lanvebex.catrgn.otscript.report.model.DocModelLibraryXml;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.plm.report.modelers.dao.impl.ReportDAOImpl;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;
import com.lanvebex.catrgn.reportNav.modeler.implementation.ReportModelerI3DX;
import com.lanvebex.catrgn.reportNav.modeler.implementation.ReportModelerItf;
import com.lanvebex.catrgn.reportNav.modeler.implementation.ReportWebCoreModelerAdapter;
import com.lanvebex.catrgn.reportNav.modeler.interfaces.CATRgnIReportNav;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.plm.config.entity.itf.ConfiguredEntitiesFactory;
import com.lanvebex.plm.config.entity.itf.IConfiguredEntitiesFactory;
import com.lanvebex.plm.config.entity.itf.IConfiguredEntity;
import com.lanvebex.plm.config.entity.itf.IProductConfiguration;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.MultiValueSelects;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.transform.TransformerConfigurationException;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.db.MQLCommand;
import matrix.db.Policy;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.xml.sax.SAXException;

/**
 * Deprecated facade whose instance state is the Context, the RequestNfo, the i18n context and a
 * lazily created connector configuration; an instance is tied to one user session and its
 * transactions.
 */
@Deprecated
public class CATRgnReportServices {
	/**
	 * Placed between the operation name and the cause, e.g. "Report creation" + this + "X" gives
	 * "Report creation failed due to the following issue: X".
	 */
	static final private String SERVICE_ERR_ISSUE = " failed due to the following issue: ";
	/**
	 * Used by deleteObjects to keep only the text after "Message:" up to and including the last
	 * quoted segment: for "... Message: Cannot delete 'X' Severity: 3" group 1 is "Cannot delete
	 * 'X'". matches() requires the whole string to match and "." does not cross line breaks, so a
	 * message spanning several lines keeps its full text.
	 */
	private final static Pattern ERROR_MESSAGE_PATTERN = Pattern.compile(".*Message\\:\\s*(.+'[^\\']+?').*");
	/**
	 * Read once when the class is initialised; only the exact value "1" makes getReportModeler
	 * return ReportWebCoreModelerAdapter, and an unset variable or any other value selects
	 * ReportModelerI3DX.
	 */
	private final static boolean useOldReportWebCoreModeller = "1".equals(System.getenv("RGN_REPORT_WEBCORE_MODELER"));

	/**
	 * Returns a CATRgnIReportTemplate for the specified template.
	 *
	 * @param requestNfo
	 *            the request information.
	 * @param templateId
	 *            the template identifier.
	 * @return the {@link CATRgnIReportTemplate}.
	 */
	static public CATRgnIReportTemplate getTemplateRepresentation(RequestNfo requestNfo, String templateId) throws UnreachableObjectException {
	    // Delegates to ReportServices and converts its ReportServiceException into
	    // UnreachableObjectException, the only checked exception this method declares.
	    try {
            return ReportServices.getTemplateRepresentation(requestNfo, templateId);
        } catch (ReportServiceException e) {
            throw new UnreachableObjectException(e);
        }
	}

	/**
	 * Returns all the configurations of the specified inputs.
	 *
	 * @param context passed as Context:'{@link Context}' argument.
	 * @param objectVPMidList   object ids for which configurations will be retrieved if of kind 'businessobject'.
	 * @return A list of configuration physical ids
	 * @throws ReportServiceException
	 */
	public static List<String> getConfigurationsOfInput(Context context, String[] objectVPMidList) throws ReportServiceException {

		// The outer try wraps failures from obtaining the platform services and the configuration
		// factory without adding text; failures while reading the inputs are handled by the inner
		// catch, which adds a message prefix.
		try {
			IOxidService oxidService = IdentificationServicesProvider.getOxidService();
			INavBusProvider navBusService = NavigationServicesProvider.getNavBusProvider();
		    IConfiguredEntitiesFactory configurationsFactory = ConfiguredEntitiesFactory.getConfiguredEntitiesFactory(context);

			// A set, so a configuration shared by several inputs is returned only once; the
			// returned order is therefore unrelated to the input order.
			Set<String> configurationList = new HashSet<>();
			try {
				// The transaction is committed only on success. When the loop throws, it is
				// aborted before the exception is wrapped.
				ContextUtil.startTransaction(context, true);
				for (String strObjectVPMid : objectVPMidList) {
					// Only inputs of kind businessobject are looked at; ids of any other kind are
					// skipped and produce no error.
					if (oxidService.getOxidFromPid(context, strObjectVPMid).getKind() == BaseKind.businessobject) {
						IConfiguredEntity configuredEntity = configurationsFactory.CreateConfiguredEntity(context, navBusService.createNavBusObject(context, oxidService.getOxidFromPid(context, strObjectVPMid)));
						if (configuredEntity != null) {
						    List<IProductConfiguration> configurations = configuredEntity.getListOfAllConfigurations(context);
						if (configurations != null && ! configurations.isEmpty() ) {
								for (IProductConfiguration configuration : configurations) {
									configurationList.add(configuration.getPhysicalId(context));
								}
							}
						}
					}
				}
				ContextUtil.commitTransaction(context);

				// Returns the immutable Collections.emptyList() when nothing was found, otherwise
				// a new mutable ArrayList.
				return (configurationList.isEmpty()) ? Collections.emptyList() : new ArrayList<>(configurationList);

			} catch (Exception ex) {
				ContextUtil.abortTransaction(context);
				// For a MatrixException the whole toString() (class name and message) goes into
				// the text; any other exception contributes only getMessage().
				throw new ReportServiceException("Cannot get configuration of inputs" + SERVICE_ERR_ISSUE + (ex instanceof MatrixException ? ex.toString() : ex.getMessage()), ex);
			}

		} catch (CommonWebException | ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException ex) {
			throw new ReportServiceException(ex);
		}
	}
	
    /** {@link Context} */
    final Context context;
    /** Request specific information */
    public RequestNfo requestInfo;
    /** I18n */
    public I18nServerContext i18nCtx;
    /**
     * Connector configuration, either set through setConnectorConfiguration or created on first
     * use by getConfig; used by generation and by the output-format methods that read the public
     * output format library.
     */
    private ConnectorConfigurationItf config;
    
	/**
	 * The Context is taken from the request's properties; checkContext must succeed before
	 * initialize stores the request, and a MatrixException from either is wrapped.
	 */
	public CATRgnReportServices(RequestNfo requestNfo) throws ReportServiceException {
		this.context = requestNfo.getProperty(Context.class);
		try {
			checkContext();
			initialize(requestNfo);
		} catch (MatrixException e) {
			throw new ReportServiceException(e);
		}
	}

	/**
	 * @deprecated Use {@link #CATRgnReportServices(RequestNfo)} instead.
	 */
	@Deprecated
	public CATRgnReportServices(Context context) throws ReportServiceException {
		// Uses the context locale's BCP 47 tag as the language, e.g. a French-France locale gives
		// "fr-FR".
		this(context, context.getLocale().toLanguageTag());
	}

	/**
	 * @deprecated Use {@link #CATRgnReportServices(RequestNfo)} instead.
	 */
	@Deprecated
	public CATRgnReportServices(Context context, HttpServletRequest request) throws ReportServiceException {
		this.context = context;
		try {
			checkContext();
			initialize(request);
		} catch (MatrixException e) {
			throw new ReportServiceException(e);
		}
	}

	/**
	 * Accepts the role with or without the "ctx::" prefix. For "ctx::A.B.C" the query looks up
	 * "A.B.C" and the session role stays "ctx::A.B.C"; for "A.B.C" the query looks up "A.B.C" and
	 * the session role becomes "ctx::A.B.C". A null role is rejected before any query.
	 */
	private void checkContext() throws ReportServiceException, MatrixException {
		String role = context.getRole();
		String cleanedRole = role;
		if (role == null) {
			throw new ReportServiceException("Invalid Credentials, the security context does not exist");
		}
		if (role.startsWith("ctx::")) {
			cleanedRole = role.substring(5);
		} else {
			role = "ctx::" + role;
		}

		// Only checks whether at least one "Security Context" object has that name; the iterator
		// is closed by try-with-resources.
		try (QueryIterator query = QueryParams.getParams().setTypePattern("Security Context").setNamePattern(cleanedRole).exec(context)) {
			if (!query.hasNext()) {
				throw new ReportServiceException("Invalid Credentials, the security context does not exist");
			}
		}
		// Reached only after the role was found, so every later call in this session uses the
		// prefixed form.
		context.getSession().setRole(role);
	}

	/**
	 * @deprecated Use {@link #CATRgnReportServices(RequestNfo)} instead.
	 */
	@Deprecated
	public CATRgnReportServices(Context context, String language) throws ReportServiceException {
		this.context = context;
		try {
			checkContext();
			// The cast to HttpServletRequest selects the overload that takes a request and a
			// language; no servlet request is available on this path.
			initialize(RequestNfoFactory.newInstance().createRequest(context, (HttpServletRequest)null, language));
		} catch (MatrixException e) {
			throw new ReportServiceException(e);
		}
	}

	private void initialize(HttpServletRequest request) throws MatrixException {
		initialize(RequestNfoFactory.newInstance().createRequest(context, request));
	}

	/**
	 * requestInfo must be set first because the I18nServerContext is built from it; i18nCtx
	 * supplies the localised messages of createReport and the usage checks.
	 */
	private void initialize(RequestNfo request) throws MatrixException {
		requestInfo = request;
		i18nCtx = new I18nServerContext(requestInfo);
	};

	/**
	 * Sets the connector configuration to use.
	 *
	 */
	public void setConnectorConfiguration(ConnectorConfigurationItf config) {
	    // Stored in the request properties under ConnectorConfigurationItf.class, so code given
	    // requestInfo can find it, and in the field, so getConfig does not create a default one.
	    requestInfo.setProperty(ConnectorConfigurationItf.class, config);
		this.config = config;
	}

    /**
     * Does nothing.
     *
     * @param checkoutDirectory the checkout directory
     * @deprecated not used.
     */
	@Deprecated
	public void setCheckoutDirectory(String checkoutDirectory) throws ReportServiceException {
	}

	/**
	 * Creates a report with the specified data.
	 *
	 * @param externalId the id in the PLM
	 * @param name   the report name
	 * @param title  the report description
	 * @param properties the report properties
	 * @return the report id
	 * @throws ReportServiceException failed due to the following issue: {message}.
	 */
	public String createReport(String externalId, String name, String title, ReportInputInformation properties) throws ReportServiceException {
		// A null name or title is stored as an empty string, while a null external id is passed on
		// unchanged.
		Map<String, String> initialAttributes = new HashMap<String, String>();
		initialAttributes.put("V_Name", name == null ? "" : name);
		initialAttributes.put("V_description", title == null ? "" : title);
		initialAttributes.put("PLM_ExternalID", externalId);
		return createReport("CATReport", initialAttributes, properties);
	}

	/**
	 * Creates a report with the specified type and attributes.
	 *
	 * @param reportType the report type
	 * @param map     the report map
	 * @param properties   the report properties
	 * @return     the report id
	 * @throws ReportServiceException failed due to the following issue: {message}.
	 */
	public String createReport(String reportType, Map<String, String> map, ReportInputInformation properties) throws ReportServiceException {
		// The license is checked before any validation or transaction.
		LicenseServices.rgeCheck(context);

		String externalId = map.get("PLM_ExternalID");
		// Both limits are 100 UTF-16 chars. When both values are too long, only the external id is
		// reported, labelled with STR_NAME; a long V_Name alone is labelled STR_TITLE.
		boolean isTooLongExternalId = externalId!= null && externalId.length() > 100;
		String name = map.get("V_Name");
		boolean isTooLongName = name != null && name.length() > 100;
		if (isTooLongExternalId || isTooLongName) {
			throw new ReportServiceException(I18nUtil.FSTR_TOO_MANY_CHARACTERS(
					isTooLongExternalId ? I18nUtil.STR_NAME : I18nUtil.STR_TITLE, 100).get(i18nCtx));
		}

		// startTransaction(true) refuses to run inside a transaction that is already active, so
		// this call owns the transaction it commits or aborts.
		startTransaction(true);
		ReportModelerItf report =getReportModeler(context);
		try {
			// The session is flushed before it is closed and closed before the transaction
			// commits; the target document link is added only when an id is given.
			report.startVplmSession();
			String reportId = report.createReport(reportType, new ReportModelerItf.VplmProperties(map), properties);
			String doc = properties.getTargetDocumentId();
			if (doc != null && !doc.isEmpty()) {
				report.putReportDocument(reportId, doc);
			}
			report.flushVplmSession();
			report.closeVplmSession(false);
			// The commit happens before the input information is saved, so if that save throws,
			// the created report stays in the database while the call still ends in the catch
			// below with a creation error.
			commitTransaction();

			// store ReportInputInformation in non-PLMEntity attribute
			saveReportInputInformation(properties, reportId);

			return reportId;
		} catch (RuntimeException|CATRgnIReportNav.ReportNavException e) {
			// Closes the VPLM session discarding its changes and aborts the transaction before the
			// exception is wrapped.
			closeSessionAndAbort(report, e);
			throw new ReportServiceException("Report creation" + SERVICE_ERR_ISSUE + (e instanceof MatrixException ? e.toString() : e.getMessage()), e);
		}
	}
	
	/**
	 * Reloads the new report together with the given properties, not with the attribute stored in
	 * the database, and turns the lookup's checked exceptions into ReportNavException so the
	 * create and update catch blocks handle them.
	 */
	private void saveReportInputInformation(ReportInputInformation properties, String reportId) throws CATRgnIReportNav.ReportNavException {
		try {
			saveReportInputInformation(properties, getReportWithInputs(reportId, properties));
		} catch (MatrixException|ReportServiceException e) {
			throw new CATRgnIReportNav.ReportNavException(e);
		}
	}

	/**
	 * Requires a CATRgnReport; any other implementation fails on the cast with a
	 * ClassCastException. The JSON is written to the report object, and then the report data
	 * object is updated from the report.
	 */
	private void saveReportInputInformation(ReportInputInformation properties, CATRgnIReport newReport) throws CATRgnIReportNav.ReportNavException {
		try {
			CATRgnReport report = (CATRgnReport) newReport;
			BusinessObject bo = new BusinessObject(report.reportId);
			bo.setAttributeValue(context, "ReportInputInformation", properties.toJson().toString());
			report.updateReportDataObject();
		} catch (MatrixException e) {
			throw new CATRgnIReportNav.ReportNavException(e);
		}
	}

    /**
     * Physically deletes selected template {@link BusinessObject} in RGN.
     *
     * @param _context
     *            the user context.
     * @param _objects
     *            the {@link BusinessObject}s.
     * @throws IncompatibleDataException
     *             if one of the objects is not a template.
     * @throws ReportServiceException
     *             otherwise with message accordingly.
     * @throws LicenseException
     *             if context has not RGD access.
     */
    public void deleteTemplates(Context _context, String _objects[]) throws ReportServiceException, IncompatibleDataException {
		// Ids are deduplicated first. Each template's usage is checked before any deletion, and
		// deletion runs only when every check passed.
		LicenseServices.rgdCheck(_context);
		StringBuilder errors = null;
		Set<String> templateIds = new HashSet<>();
		for (String templateId : new HashSet<>(Arrays.asList(_objects))) {
			try {
				String[] result = MQLServices.mqlPrintBusSelects(_context, templateId, new String[] {
						"name",
						"type.kindof[Report Model]" });
				String templateName = result[0];
				// The kindof select yields "TRUE" for a subtype of Report Model; any other answer
				// is treated as not a template.
				boolean kindOf = "TRUE".equals(result[1]);
				if (! kindOf) {
					// This exception is not caught by the catches below, so it ends the call at
					// once and nothing is deleted, including templates that were already checked.
					throw new IncompatibleDataException();
				} else {
					// A template used as a report input or called by another template produces a
					// collected error instead of being deleted.
					checkIfUsedInReport(_context, templateId, templateName);
					checkIfUsedInTemplates(_context, templateId, templateName);
					templateIds.add(templateId);
				}
			} catch (MatrixException | IOException e) {
				errors = prepareNewMessage(errors).append("Could not read Template information of ").append(templateId).append("\n");
				Logger.error(e.getMessage(), e);
			} catch (ObjectUsedInReportException e) {
				errors = prepareNewMessage(errors).append(e.getMessage()).append("\n");
				Logger.error(e.getMessage(), e);
			}
		}
		// A single failure blocks every deletion. Read failures are also reported as
		// ObjectUsedInReportException.
		if (errors != null) {
			throw new ObjectUsedInReportException(errors.toString());
		}
		deleteObjects(_context, templateIds);
	}

    /**
     * Physically deletes selected output format {@link BusinessObject} in RGN.
     *
     * @param _context
     *            the user context.
     * @param _objects
     *            the {@link BusinessObject}s.
     * @throws IncompatibleDataException
     * @throws ReportServiceException
     *             with message accordingly.
     * @throws LicenseException
     *             if context has not RGR access.
     */
	public void deleteOutputFormats(Context _context, String _objects[]) throws ReportServiceException, IncompatibleDataException {
		// Same flow as deleteTemplates, with the RGR license, kind Report Template and only the
		// report usage check; these messages carry no trailing newline, so prepareNewMessage alone
		// separates them.
		LicenseServices.rgrCheck(_context);
		StringBuilder errors = null;
		Set<String> templateIds = new HashSet<>();
		for (String templateId : new HashSet<>(Arrays.asList(_objects))) {
			try {
				String[] result = MQLServices.mqlPrintBusSelects(_context, templateId, new String[] {
						"name",
						"type.kindof[Report Template]" });
				String templateName = result[0];
				boolean kindOf = "TRUE".equals(result[1]);
				if (!kindOf) {
					throw new IncompatibleDataException();
				} else {
					checkIfUsedInReport(_context, templateId, templateName);
					templateIds.add(templateId);
				}
			} catch (MatrixException | IOException e) {
				errors = prepareNewMessage(errors).append("Could not read Output Format information of ").append(templateId);
				Logger.error(e.getMessage(), e);
			} catch (ObjectUsedInReportException e) {
				errors = prepareNewMessage(errors).append(e.getMessage());
				Logger.error(e.getMessage(), e);
			}
		}
		if (errors != null) {
			throw new ObjectUsedInReportException(errors.toString());
		}
		deleteObjects(_context, templateIds);
	}

	/**
	 * Creates the builder on the first error and adds a newline before each later one. With
	 * deleteTemplates, errors "A" and "B" give "A\n\nB\n" because each message already ends in a
	 * newline.
	 */
	private StringBuilder prepareNewMessage(StringBuilder errors) {
		if (errors == null) {
			errors = new StringBuilder();
		} else {
			errors.append("\n");
		}
		return errors;
	}

	/**
	 * Throws an {@link ObjectUsedInReportException} if the template is used by a report or a template,
	 * returns false otherwise.
	 */
	public boolean isTemplateUsed(Context _context, String templateId) throws ObjectUsedInReportException, MatrixException, IOException {
		// The name is used only in the alert text; use is signalled by the exception, so false is
		// the only value returned.
		String objectName = new BusinessObject(templateId).getName();
		checkIfUsedInReport(_context, templateId, objectName);
		checkIfUsedInTemplates(_context, templateId, objectName);
		return false;
	}

	/**
	 * Throws an {@link ObjectUsedInReportException} if the output format is used by a report,
	 * returns false otherwise.
	 */
	public boolean isOutputFormatUsed(Context _context, String templateId) throws ObjectUsedInReportException, MatrixException, IOException {
		String objectName = new BusinessObject(templateId).getName();
		checkIfUsedInReport(_context, templateId, objectName);
		return false;
	}

	/**
	 * Searches semantic relation paths that end with the object and are owned by a
	 * CATReportInputsConnection, and selects the names of the reports owning those connections;
	 * only the first result entry is examined, and its names go into the alert as one string.
	 */
	private void checkIfUsedInReport(Context _context, String objectId, String objectName) throws ObjectUsedInReportException, MatrixException, IOException {
		TclArray usedReportNames = MQLServices.tclQueryPathWithOptions(_context, "SemanticRelation",
				Collections.singletonMap("ending with", objectId),
				"owner.type==CATReportInputsConnection", "owner.to[VPLMrel/PLMConnection/V_Owner].from.name");
		if (!usedReportNames.isEmpty()) {
			TclArray list = usedReportNames.getArray(0);
			TclArray array = list.searchGroupNamed("owner.to[VPLMrel/PLMConnection/V_Owner].from.name");
			if (!array.collectGroupValues().isEmpty()) {
				throw new ObjectUsedInReportException(new I18nFormattedString("emxRGN.Alert.ObjectStillUsed",
						new NlsString[] { new HardcodedString(objectName), new HardcodedString(array.asString()) }).get(i18nCtx));
			}
		}
	}

	/**
	 * Uses findUsingTemplates; the alert names only the first template found.
	 */
	private void checkIfUsedInTemplates(Context _context, String objectId, String objectName) throws ObjectUsedInReportException, MatrixException {
		MapList usingTemplates = findUsingTemplates(_context, objectId);
		if (!usingTemplates.isEmpty()) {
			throw new ObjectUsedInReportException(new I18nFormattedString("emxRGN.Alert.ObjectStillUsed",
					new NlsString[] { new HardcodedString(objectName), new HardcodedString((String) ((Map) usingTemplates.get(0)).get("name")) }).get(i18nCtx));
		}
	}

	/**
	 * Deletes one object per call so that a failure does not stop the others; errors are gathered
	 * and thrown together afterwards, so objects deleted before or after a failure stay deleted.
	 */
	private void deleteObjects(Context _context, Set<String> templateIds) throws ReportServiceException {
		StringBuilder errors = null;
		for (String s : templateIds) {
			try {
				DomainObject.deleteObjects(_context, new String[] { s });
			} catch (Exception e) {
				if (errors == null) {
					errors = new StringBuilder();
				} else {
					errors.append("\n");
				}
				String message = e.getMessage();
				Matcher matcher = ERROR_MESSAGE_PATTERN.matcher(message);
				errors.append(matcher.matches() ? matcher.group(1) : message);
			}
		}
		if (errors != null) {
			throw new ReportServiceException(errors.toString());
		}
	}

	/**
	 * All clones are made in one transaction, so they are committed together or aborted together;
	 * a ReportServiceException from startTransaction is not caught here, because no transaction
	 * was started in that case.
	 */
	public String[] duplicateObjects(Context _context, String _selectedObjIds[]) throws ReportServiceException {
		LicenseServices.rgdCheck(_context);
		try {
			// All clones share one transaction. When an exception is thrown, this method aborts
			// it.
			startTransaction(true);
			String[] newObjectIds = new String[_selectedObjIds.length];
			for (int idx = 0; idx < _selectedObjIds.length; idx++) {
				DomainObject obj = DomainObject.newInstance(_context, _selectedObjIds[idx]);
				obj.open(_context);
				String objName = obj.getName();
				// The name is read with the object opened, and the clone gets the name returned by
				// getUniqueName for it.
				String newName = obj.getUniqueName(objName, 1);
				obj.close(_context);
				String newObjectId = obj.cloneObject(_context, newName).getObjectId(_context);
				newObjectIds[idx] = newObjectId;

				// Set Report Model Data
				String rmd = MqlUtil.mqlCommand(_context, "print bus $1 select $2 dump", new String[] {
						newObjectId,
						"attribute[Report Model Data]" });
				if (!rmd.isEmpty()) {
					Document document = null;
					try (InputStream input = new ByteArrayInputStream(rmd.getBytes())) {
						// The document is looked up by the original name; when none has that name
						// the cloned attribute is left unchanged.
						document = new DocModelLibraryXml(input).getDocument(objName);
					}
					if (document != null) {
						document.setName(newName);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// Only the renamed document is serialised, and the bytes are written back
						// as a UTF-8 string through "modify bus".
						new XmlWriter().write(Collections.singletonList(document), out);
						out.close();
						MqlUtil.mqlCommand(_context, "modify bus $1 $2 $3", new String[] {
								newObjectId,
								"Report Model Data",
								new String(out.toByteArray(), "UTF-8") });
					}
				}
			}
			commitTransaction();
			return newObjectIds;
		} catch (TransformerConfigurationException | MatrixException | DocLibraryException | SAXException | IOException e) {
			abortTransaction();
			throw new ReportServiceException(e);
		}
	}

	public MapList getVisibleReportsUsing(String objectId) throws MatrixException {
		// First finds the ids of reports visible to this context that use the object, then builds
		// their maps through this service.
		return LegacyJPOServices.getReportsMap(this, LegacyJPOServices.getVisibleReportIds(context, objectId));
	}
	
	/**
	 * Rewrites the external id, name, description, inputs and target document in one transaction;
	 * the input JSON attribute is saved after the commit, as in createReport.
	 */
	public void updateReport(String reportId, String plmExternalId, String vName, String description, ReportInputInformation reportInputInformation)
			throws ReportServiceException {
		LicenseServices.rgeCheck(context);
		startTransaction(true);
		ReportModelerItf report = getReportModeler(context);
		try {
			ReportModelerItf.VplmProperties properties = new ReportModelerItf.VplmProperties();
			properties.plmExternalId = plmExternalId;
			properties.vName = vName;
			properties.vDescription = description;

			report.updateReportProperties(reportId, properties);
			report.putReportInputs(reportId, reportInputInformation);
			// The target document id is passed even when it is null or empty.
			report.putReportDocument(reportId, reportInputInformation.getTargetDocumentId());
			report.flushVplmSession();

			report.closeVplmSession(false);
			commitTransaction();

			// store ReportInputInformation in non-PLMEntity attribute
			saveReportInputInformation(reportInputInformation, reportId);

		} catch (RuntimeException|CATRgnIReportNav.ReportNavException e) {
			closeSessionAndAbort(report, e);
			// Cleans the message for the user: "E Message: Name used Severity: 2" becomes " Name
			// used ". Markers are removed only when found after position 0, and a null message
			// falls back to toString().
			String message = e.getMessage();
			if (message == null) {
				message = e.toString();
			}
			int index = message.lastIndexOf("Message:");
			if (index > 0) {
				message = message.substring(index + 8);
			}
			index = message.lastIndexOf("Severity:");
			if (index > 0) {
				message = message.substring(0, index);
			}
			throw new ReportServiceException("Report update" + SERVICE_ERR_ISSUE + message, e);
		}
	}

	/**
	 * Creates a document from report. 
	 * @param report  the generated report.
	 * @throws ReportServiceException failed due to the following issue: {message}.
	 */
	public void putReportGeneratedDocument(CATRgnIReport report) throws ReportServiceException {
		// Links the generated document to its report and, for a CATRgnReport, saves its input
		// information inside the same transaction.
		Logger.trace("CATRgnReportServices.putReportGeneratedDocument for {}", report);
		LicenseServices.rgeCheck(context);
		// Accepts an already open update transaction; started is false in that case, and the
		// commit is then left to its owner.
		boolean started = startTransaction(true, true);
		ReportModelerItf reportModeler = getReportModeler(context);
		try {
			reportModeler.startVplmSession();
			// Both ids are converted to physical ids before the document is attached.
			String reportId = MatrixUtils.getPhysicalId(context, report.getId());
			String resultId = MatrixUtils.getPhysicalId(context, report.getGeneratedDocumentId());
			reportModeler.putReportDocument(reportId, resultId);
			reportModeler.commitVplmSession(false);
			reportModeler.closeVplmSession(false);
			if (report instanceof CATRgnReport) {
				saveReportInputInformation(((CATRgnReport)report).inputInfo, report);
			}
			if (started) {
				commitTransaction();
			}
		} catch (RuntimeException|CATRgnIReportNav.ReportNavException|MatrixException e) {
			closeSessionAndAbort(reportModeler, e);
			throw new ReportServiceException("Generated document creation" + SERVICE_ERR_ISSUE + e.getMessage(), e);
		}
	}

	/**
	 * Deletes the specified reports in the PLM, and physically deletes their report data objects.
	 *
	 * @param reportIds the report identifiers
	 * @throws ReportServiceException failed due to the following issue: {message}.
	 */
	public void deleteReports(String... reportIds) throws ReportServiceException {
		// No license is checked here. The report data objects are removed before the reports,
		// within the same transaction.
		startTransaction(true);
		ReportModelerItf reportModeler = getReportModeler(context);
		try {
			reportModeler.startVplmSession();
			// Delete auxiliary objects
			deleteReportDataObjectsForReferences(Arrays.asList(reportIds));
			// Delete main objects
			reportModeler.deleteReports(Arrays.asList(reportIds));
			reportModeler.commitVplmSession(false);
			reportModeler.closeVplmSession(false);
			commitTransaction();
		} catch (RuntimeException|CATRgnIReportNav.ReportNavException e) {
			closeSessionAndAbort(reportModeler, e);
			throw new ReportServiceException("Report deletion" + SERVICE_ERR_ISSUE + (e instanceof MatrixException ? e.toString() : e.getMessage()), e);
		}
	}

    /**
     * Each report data object is removed separately; a failure is logged and skipped, so the
     * reports themselves are still deleted.
     */
    private void deleteReportDataObjectsForReferences(List<String> references) throws CATRgnIReportNav.ReportNavException {
        Logger.trace("Delete report data objects for report references {}", references);
        ReportDAOImpl reportDao = new ReportDAOImpl(requestInfo);
        List<String> dataIds = reportDao.getReportDataIds(references);
        for (String id : dataIds) {
            try {
                BusinessObject bo = new BusinessObject(id);
                bo.remove(context);
            } catch (MatrixException e) {
                Logger.error("Failed to delete report data object {}", id, e);
            }
        }
    }

    /**
     * Creates the default configuration from requestInfo on first use and keeps it for later
     * calls.
     */
    private ConnectorConfigurationItf getConfig() {
		if (config == null) {
			config = ConnectorConfigurationFactory.newInstance(requestInfo);
		}
		return config;
	}

	/**
	 * Generates a document from a report, in a background job or in the current thread.
	 * @param requestInfo the request information
	 * @param reportId the report identifier
	 * @param background true to run the generation as a background job
	 * @param post the post edition mode
	 * @param withChanges the with changes mode
	 * @throws ReportServiceException failed due to the following issue: {message}.
	 */
	@Deprecated
	static public void generateReport(RequestNfo requestInfo, String reportId, boolean background, 
			boolean post, boolean withChanges) throws ReportServiceException {

		// Builds a new service from the request, which checks the security context again, then
		// loads the report with its inputs.
		CATRgnReportServices service = new CATRgnReportServices(requestInfo);
		try {
			CATRgnIReport report = service.getReportWithInputs(reportId);
			service.generateReport(report, background, post, withChanges);
		} catch (MatrixException|IRGNConnector.ConnectorException|UnreachableObjectException e) {
			throw new ReportServiceException(e);
		}
	}

	/**
	 * Generates a document from a report, in a background job or in the current thread.
	 * @param report the report
	 * @param background true to run the generation as a background job
	 * @throws ReportServiceException failed due to the following issue: {message}.
	 * @throws ConnectorException failed due to the following issue: {message}.
	 * @throws ReportGenerationException failed due to the following issue: {message}.
	 */
	@Deprecated
	public void generateReport(CATRgnIReport report, boolean background) throws IRGNConnector.ConnectorException, ReportGenerationException, ReportServiceException {
		// A background job receives only the report data id; the foreground path runs with post
		// edition and changes both off.
		if (background) {
			JobUtil.runBackgroundGeneration(requestInfo, report.getReportDataId());
		} else {
			log("Report Generation Service: Load configuration and datamodel (may take time) of report: " + report.getId());
			generateReport(report, false, false);
		}
	}

	/**
	 * Generates a document from a report, in a background job or in the current thread.
	 * @param report the report
	 * @param background true to run the generation as a background job
	 * @param postEditionMode the post edition mode
	 * @param withChanges the with changes mode
	 * @throws ReportServiceException failed due to the following issue: {message}.
	 * @throws ConnectorException failed due to the following issue: {message}.
	 * @throws ReportGenerationException failed due to the following issue: {message}.
	 */
	@Deprecated
	public void generateReport(CATRgnIReport report, boolean background, boolean postEditionMode, boolean withChanges) throws IRGNConnector.ConnectorException, ReportGenerationException, ReportServiceException {
		// The job is identified by the report data id, not by the report id.
		String reportId = report.getReportDataId();

		if (background) {
			JobUtil.runBackgroundGeneration(requestInfo, reportId, postEditionMode, withChanges);
		} else {
			log("Report Generation Service: Load configuration and datamodel (may take time) of report: " + report.getId());
			generateReport(report, postEditionMode, withChanges);
		}
	}

	/**
	 * Generates a document from a report in the current thread.
	 * @param report the report
	 * @param postEditionMode the post edition mode
	 * @param withChanges the with changes mode
	 * @throws ReportServiceException failed due to the following issue: {message}.
	 * @throws ConnectorException failed due to the following issue: {message}.
	 * @throws ReportGenerationException failed due to the following issue: {message}.
	 */
	@Deprecated
	public void generateReport(CATRgnIReport report, boolean postEditionMode, boolean withChanges) throws IRGNConnector.ConnectorException, ReportGenerationException, ReportServiceException {
		// Editable texts are loaded into the generation before it runs; on failure the message is
		// stored on the report data object, so it can be read there, and then rethrown wrapped.
		ConnectorConfigurationItf connectorConfig = getConfig();
		ReportGenerationEnovia reportGeneration = new ReportGenerationEnovia(requestInfo, connectorConfig);
		reportGeneration.postEditionMode = postEditionMode;
		reportGeneration.withChanges = withChanges;

		try {
			new ReportPostEdition(context).loadReportEditableTexts(report, reportGeneration.editableTexts);
		} catch (RuntimeException|ReportServiceException e) {
			ReportDataServices.saveGenerationMessage(context, report.getReportDataId(), e.getMessage());
			throw new ReportServiceException(e);
		}
		this.generateReport(report, reportGeneration);
	}

	@Deprecated
	public void generateReport(String reportId, boolean postEditionMode, boolean withChanges, String language) throws ReportServiceException {
		generateReport(reportId, postEditionMode, withChanges, language, Optional.empty());
	}

	@Deprecated
	public void generateReport(String reportId, boolean postEditionMode, boolean withChanges, String language, Optional<File> destination) throws ReportServiceException {
		ConnectorConfigurationItf connectorConfig = getConfig();
		// The optional destination is handed to the generator; an empty Optional is the value used
		// by the overload without one.
		ReportGenerationEnovia reportGeneration = new ReportGenerationEnovia(requestInfo, connectorConfig, destination);
		reportGeneration.postEditionMode = postEditionMode;
		reportGeneration.withChanges = withChanges;
		reportGeneration.setLanguage(language);
		generateReport(reportId, reportGeneration);
	}

	@Deprecated
	public void generateReport(String reportId, ConnectorConfigurationItf config, Generation.OTScriptContext otscript) throws UnreachableObjectException, ReportServiceException, MatrixException, IRGNConnector.ConnectorException {
		// Uses the configuration passed in without storing it in the config field, and attaches
		// the OTScript context before the run.
		ReportGenerationEnovia reportGeneration = new ReportGenerationEnovia(requestInfo, config);
		reportGeneration.otscript = otscript;
		generateReport(getReportWithInputs(reportId), reportGeneration);
	}

	/**
	 * Only the report data id is kept, so the report is loaded again in the next method.
	 */
	private void generateReport(CATRgnIReport report, ReportGenerationEnovia reportGeneration) throws ReportServiceException {
		String reportId = report.getReportDataId();
		generateReport(reportId, reportGeneration);
	}

	@Deprecated
	public void generateReport(String reportDataId, ReportGenerationEnovia reportGeneration) throws ReportServiceException {
		// getId() returns null for a report data object that belongs to no report; such an object
		// is generated on its own with post edition forced off, and otherwise the owning report is
		// loaded and executed.
		GenerationDataInformationImpl generationInfo = new GenerationDataInformationImpl(requestInfo, reportDataId);
		// A report data object without report is generated stand-alone
		String reportId = generationInfo.getId();
		log("Report Generation Service: Get Report Information of report: " + (reportId == null ? reportDataId : reportId));

		if (reportId == null) {
			log("Report Generation Service: This is a standa-alone Report Data Object " + reportDataId);
			reportGeneration.postEditionMode = false;
			reportGeneration.execute(generationInfo);
		} else {
			CATRgnIReport report = null;
			try {
				report = getReportWithInputs(reportId);
			} catch (MatrixException e) {
				throw new ReportServiceException(e);
			}
			reportGeneration.execute(report);
		}
	}
	
	/**
	 * Builds a file name from the report name and the extension of the object's first file, read
	 * from key "1" of that file's map.
	 */
	public String getReportFileName(String id, String reportName) throws MatrixException {
		DomainObject dom = DomainObject.newInstance(context, id);
		dom.open(context);
		MapList files = dom.getAllFiles(context);
		String extension = "";
		if (files != null && files.size() > 0) {
			String fileName = (String) ((Map<?, ?>) files.get(0)).get("1");
			String[] chunks = fileName.split("\\.");
			// Scans the dot-separated parts from the end and skips "zip": "report.docx.zip" gives
			// ".docx". Without files the extension is empty.
			for (int i = chunks.length; extension.isEmpty() && i > 0;) {
				--i; // because we start with the count of chunks
				if (!"zip".equalsIgnoreCase(chunks[i])) { // skip ".zip" extensions, keep the last non-zip one
					extension = "."+chunks[i];
				}
			}
		}
		dom.close(context);
		// Replace invalid filename characters by "_"
		return reportName.replaceAll("[\\\\\\s\\/\\\"\\#\\$\\@\\%\\*\\,\\?\\<\\>\\[\\]\\|\\:\\'\\&\\;\\(\\)\\=\\+\\u00B0\\^\\`\\{\\~\\}\\u00A4\\u00B5\\!\\u00A7]", "_")
				+ extension; 
	}

	/**
	 * The given input information is used as is instead of decoding the stored attribute; only the
	 * name, title, description and lifecycle selects are read from the selection.
	 */
	private CATRgnIReport getReportWithInputs(String reportVPMId, ReportInputInformation info) throws MatrixException, UnreachableObjectException, ReportServiceException {
		return createCATRgnIReport(reportVPMId, info,
				MatrixUtils.boSelect(context, reportVPMId, new String[] {
						"attribute[ReportInputInformation]",
						"id",
						"physicalid",
						"name",
						"attribute[PLMEntity.V_Name]",
						"attribute[PLMEntity.V_description]",
						"policy",
						"current",
						"project",
						"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element.physicalid",
						"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.attribute[IDRel]",
						"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.attribute[RoleSemantics]",
						"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element.kind" }));
	}

	/**
	 * Returns the specified report with input information.
	 *
	 * @param reportId             the report identifier
	 *
	 * @return the report.
	 * @throws ReportServiceException failed due to the following issue: {message}.
	 */
	public CATRgnIReport getReportWithInputs(String reportId) throws MatrixException, UnreachableObjectException, ReportServiceException {
		// Reads the stored input JSON, the PLM properties, the lifecycle data and the semantic
		// relation paths used by the fallback decoding.
		BusinessObjectWithSelect reportBO = MatrixUtils.boSelect(context, reportId, new String[] {
				"attribute[ReportInputInformation]",
				"id",
				"physicalid",
				"name",
				"attribute[PLMEntity.V_Name]",
				"attribute[PLMEntity.V_description]",
				"policy",
				"current",
				"project",
				"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element[0].physicalid",
				"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element[0].type",
				"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element[0].kind",
				"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.element.kind",
				"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.attribute[IDRel]",
				"from[VPLMrel/PLMConnection/V_Owner].to.paths[SemanticRelation].path.attribute[RoleSemantics]" });

		String encodedInfo = reportBO.getSelectData("attribute[ReportInputInformation]");
		ReportInputInformation reportInputInformation = null;
		// An empty or missing attribute means the inputs are rebuilt from semantic relations;
		// unreadable JSON takes the same path after an error log.
		if (encodedInfo == null || encodedInfo.isEmpty()) {
			Logger.warn("Load ReportInputInformation from Semantic Relations for {} (old report?)", reportId);
			reportInputInformation = ReportInputInformation.fromCATReportReferenceSRs(requestInfo, reportBO);
		} else {
			try {
				reportInputInformation = new ReportInputInformation(context, encodedInfo);
			} catch (ReportServiceException e) {
				Logger.error("Cannot read ReportInputInformation, initialization from Semantic Relations", e);
				reportInputInformation = ReportInputInformation.fromCATReportReferenceSRs(requestInfo, reportBO);
			}
		}

		return createCATRgnIReport(reportId, reportInputInformation, reportBO);
	}
    
    /**
     * The report keeps a reference to this service; policy, state and project are copied from the
     * selection after construction.
     */
    private CATRgnIReport createCATRgnIReport(String reportId, ReportInputInformation reportInputInformation, BusinessObjectWithSelect reportBO) throws ReportServiceException, UnreachableObjectException {
        String reportName = reportBO.getSelectData("name");
        String vName = reportBO.getSelectData("attribute[PLMEntity.V_Name]");
        String vDescription = reportBO.getSelectData("attribute[PLMEntity.V_description]");

        CATRgnReport out = new CATRgnReport(this, reportId, reportName, vName, vDescription, reportInputInformation);

        out.policy = reportBO.getSelectData("policy");
        out.current = reportBO.getSelectData("current");
        out.project = reportBO.getSelectData("project");
        return out;
    }
    
	/**
	 * Turns the name-to-id map into a list of maps with keys "id" and "name", one per template, in
	 * the map's iteration order.
	 */
	public MapList getUsedTemplates(Context context, String reportBusInterName) {
		MapList out = new MapList();

		// Name, Id
		Map<String,String> templates = RGNUtil.getUsedTemplatesFromId(context, reportBusInterName);
		for (Map.Entry<String, String> template : templates.entrySet()) {
			Map<String,String> tMap = new HashMap<>();
			tMap.put("id", template.getValue());
			tMap.put("name", template.getKey());
			out.add(tMap);
		}

		return out;
	}

	/**
	 * Returns the templates that are using the specified input.
	 *
	 * @param context the user context.
	 * @param id the input id
	 * @return the templates list.
	 */
	@Deprecated
	public MapList getUsingTemplates(Context context, String id) {
		try {
			// Any MatrixException makes this return an empty list.
			return findUsingTemplates(context, id);
		} catch (MatrixException e) {
			Logger.error("Failed to get templates using " + id, e);
			return new MapList(0);
		}
	}

	/**
	 * Finds the last revisions of other Report Model objects whose model data calls this one. For
	 * name "Main" the condition is "(revision == last) && (name != 'Main') && (attribute[Report
	 * Model Data] ~= '*<CallReportModel *name=\"Main\"*')".
	 */
	private MapList findUsingTemplates(Context context, String id) throws MatrixException {
		String name = MQLCommand.exec(context, "print bus $1 select $2 dump", new String[] {
				id,
				"name" });
		String condition = String.format("(revision == last) && (name != '%2$s') && (%1$s ~= '*<CallReportModel *name=\"%2$s\"*')",
				"attribute[Report Model Data]", name);
		return LegacyJPOServices.basicGetAll(context, "Report Model", condition);
	}

	/**
	 * Creates a report modeler, to provide with business internal services
	 * @param context
	 * @return the report modeler interface
	 */
	private ReportModelerItf getReportModeler(final Context context) throws ReportServiceException {
        // A new modeler is built on each call; every operation uses its own instance for one VPLM
        // session.
        if (useOldReportWebCoreModeller) {
            return new ReportWebCoreModelerAdapter(context);
        } else {
            return new ReportModelerI3DX(context);
        }
	}
	
	/**
	 * Returns the file names in the public output format directory; File.list returns null when
	 * the path is not a readable directory, and an empty array is returned then.
	 */
	public String[] getLibraryOutputFormats() {
		File dir = ReportServices.getPublicOutputFormatDirectory(getConfig());
		String[] fileNames = dir.list();
		if (fileNames != null) {
			return fileNames;
		} else {
			Logger.warn("no public template directory found in {}", dir);
		}
		return new String[] {};
	}

	public String createOutputFormat(String name, String title, String description, String templateName, String policyName)
			throws LicenseException, MatrixException, ReportServiceException {

		// A null or empty policy defaults to "Report Model", and the new object starts in the
		// first state of the policy's minor sequence.
		LicenseServices.rgrCheck(context);
		policyName = StringUtil.nullOrEmpty(policyName) ? "Report Model" : policyName;

		// get the first stage of the policy
		Policy policy = new Policy(policyName);
		policy.open(context);
		String state = policy.getFirstInMinorSequence();
		policy.close(context);

		ContextUtil.startTransaction(context, true /* starts transaction */);
		try {
			String objectId = null;
			DomainObject dObj = null;
			// Without a name, the name is generated from the symbolic type and policy and then the
			// requested policy is set; with a name, a Report Template is created directly.
			if (name == null || name.isEmpty()) {
				final String OutputFormatSymbolicType = "type_ReportTemplate";
				final String OutputFormatSymbolicReportModelPolicy = "policy_ReportModel";
				objectId = FrameworkUtil.autoName(context, OutputFormatSymbolicType, null, OutputFormatSymbolicReportModelPolicy, null, state);
				dObj = DomainObject.newInstance(context, objectId);
				dObj.setPolicy(context, policyName);
			} else {
				dObj = DomainObject.newInstance(context);
				dObj.createObject(context, "Report Template", name, state, policyName, null);
			}
			if (title == null) {
				title = name;
			}
			dObj.setAttributeValue(context, "Title", title);
			dObj.setDescription(context, description);
			// The named file from the public output format library is checked into the new object;
			// any failure is wrapped and aborts the transaction.
			if (templateName != null) {
				File template = ReportServices.getPublicOutputFormat(getConfig(), templateName);
				CommonDocument doc = null;
				try {
					doc = new CommonDocument(dObj);
					RGNUtil.commitFileToObject(context, template, doc);
				} catch (Exception e) {
					throw new ReportServiceException(e);
				}
			}
			ContextUtil.commitTransaction(context);
			return dObj.getPhysicalId(context);

		} catch (RuntimeException|MatrixException|ReportServiceException e) {
			ContextUtil.abortTransaction(context);
			throw e;
		}
	}

	/** {@link #updateOutputFormat(String, String, String, String, String, String, String)} */
	public void updateOutputFormat(String objectId, String name, String title, String description, String policyName, String templateName)
			throws ReportServiceException, LicenseException, MatrixException {
		this.updateOutputFormat(objectId, name, title, description, policyName, templateName, null);
	}

	/** {@link #updateOutputFormat(String, String, String, String, String, String, String)} */
	public void updateOutputFormat(String objectId, String name, String title, String description, String policyName)
			throws ReportServiceException, LicenseException, MatrixException {
		this.updateOutputFormat(objectId, name, title, description, policyName, null);
	}

	/**
	 * Null arguments leave their field unchanged, and the policy is changed only when it differs;
	 * the optional file check-in runs in its own transaction.
	 */
	private void updateOutputFormat(String objectId, String newName, String title, String description, String policyName, String templateName, String version)
			throws ReportServiceException, MatrixException, LicenseException {
		LicenseServices.rgrCheck(context);

		DomainObject dObj = DomainObject.newInstance(context, objectId);

		if (newName != null) dObj.setName(context,newName);
		if (title != null) dObj.setAttributeValue(context, "Title", title);
		if (description != null) dObj.setDescription(context, description);
		if (!StringUtil.nullOrEmpty(policyName) && !dObj.getPolicy(context).getName().equals(policyName)) {
			dObj.setPolicy(context, policyName);
		}
		if (templateName != null) {
			// Without a version, the template name is the version title that checkinFile looks
			// for.
			if (version == null) {
				version = templateName;
			}
			File template = ReportServices.getPublicOutputFormat(getConfig(), templateName);
			checkinFile(version, templateName, template, dObj);
		}
	}

	/**
	 * Writes the Base64-decoded content to a private temporary directory and checks it in as a
	 * version of the object, deleting the file and directory afterwards.
	 */
	void updateOutputFormatFile(String objectId, String title, String filename, InputStream content) throws ReportServiceException {
		File tempDir;
		File tempFile;
		try {
			// A unique temporary file name is reserved, then replaced by a directory of the same
			// name.
			tempDir = File.createTempFile("rgn-", objectId);
			tempDir.delete();
			tempDir.mkdir();

			tempFile = new File(tempDir, filename);
			// The file must sit directly inside that directory: "../out.docx" or "a/b.docx" has
			// another canonical parent and is rejected.
			File parent = tempFile.getCanonicalFile().getParentFile();
			if (parent == null || !parent.equals(tempDir.getCanonicalFile())) {
				tempDir.delete();
				throw new ReportServiceException("Invalid file name: " + filename);
			}
			try (FileOutputStream out = new FileOutputStream(tempFile)) {
				StreamUtil.writeAllFromStream(StreamUtil.decode(content, StreamUtil.FILTER_BASE64), out);
			}
		} catch (IOException e) {
			throw new ReportServiceException(e);
		}
		try {
			DomainObject domObject = DomainObject.newInstance(context, objectId);
			// The check-in runs only when the file was written; the finally removes the file first
			// so that the now empty directory can be removed as well.
			if (tempFile.exists()) {
				checkinFile(title, filename, tempFile, domObject);
			}
		} catch (MatrixException e) {
			throw new ReportServiceException(e.toString(), e);
		} catch (Exception e) {
			throw new ReportServiceException(e.getMessage(), e);
		} finally {
			tempFile.delete();
			tempDir.delete();
		}
	}

	/**
	 * Creates or revises a version of the document object and uploads the file to it through FCS
	 * in one transaction.
	 */
	private void checkinFile(String version, String filename, File file, DomainObject dObj) throws FrameworkException, MatrixException {

		CommonDocument newDoc;
		try {
			newDoc = new CommonDocument(dObj);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}

		// The check-in runs in its own transaction. Any exception thrown before the commit aborts
		// that transaction and is rethrown.
		ContextUtil.startTransaction(context, true /* starts transaction */);
		try {

		boolean bOpened = newDoc.openObject(context);
		String majorVersionName = "";
		// The two selects are read as parallel lists, the n-th id belonging to the n-th version
		// title.
		StringList selectList = StringList.create("from[Active Version].to.attribute[Title]", "from[Active Version].to.id");
		String[] versionOidArray = null;
		Map<?, ?> mp = newDoc.getInfo(context, selectList);
		StringList versionNameList = (StringList) mp.get("from[Active Version].to.attribute[Title]");
		StringList versionOidList = (StringList) mp.get("from[Active Version].to.id");
		HashMap<?, ?> attributeMap = new HashMap<>();
		// With no active version, a first version is created for the file name.
		if (versionNameList == null || versionNameList.isEmpty()) {
			newDoc.createVersion(context, "Saved by System Report Generation", filename, attributeMap);
		} else if (versionNameList.contains(version)) {
			int index = versionNameList.indexOf(version);
			versionOidArray = versionOidList.toArray(new String[versionNameList.size()]);
			String id = versionOidArray[index];
			CommonDocument activeObject = (CommonDocument) DomainObject.newInstance(context, id);
			activeObject.lock(context);
			newDoc.reviseVersion(context, version, filename, attributeMap);
		} else {
			majorVersionName = versionNameList.get(0);
			versionOidArray = versionOidList.toArray(new String[versionNameList.size()]);
			String id = versionOidArray[0];
			CommonDocument activeObject = (CommonDocument) DomainObject.newInstance(context, id);
			activeObject.lock(context);
			newDoc.reviseVersion(context, majorVersionName, filename, attributeMap);
		}
		newDoc.closeObject(context, bOpened);
		// Uploads the file by name from its parent directory in the generic format, with history
		// recorded.
		FcsSupport.fcsCheckin(
			newDoc.getObjectId(context),
			/* context */ context,
			/* recordHistory */ true,
			/* suppressActual */ true,
			/* format */ MultiValueSelects.FORMAT_GENERIC,
			/* fileDescription */ "",
			/* fileName */ file.getName(),
			/* directoryName */ file.getParent());

		ContextUtil.commitTransaction(context);
		} catch (MatrixException | RuntimeException e) {
			ContextUtil.abortTransaction(context);
			throw e;
		}
	}

	/**
	 * Returns the object identifier of newly created {@link BusinessObject} of type Report Model
	 * and name modelName.
	 *
	 * @param modelName the report model name
	 * @param title the report title
	 * @param description the description
	 * @param policyName the policy of the created object
	 * @param reportModelData the report model data
	 * @return the {@link BusinessObject} id.
	 */
	public String createNewTemplate(String modelName, String title, String description, String policyName, String reportModelData) throws ReportServiceException {
		// The type is always "Report Model" for callers of this overload.
		return createNewTemplate(modelName, title, description, "Report Model", policyName, reportModelData);
	}

    /**
     * Creates a template object of the given type, defaulting to "Report Model", and writes its
     * model data attributes; a MatrixException is wrapped.
     */
    String createNewTemplate(String modelName, String title, String description, String type, String policyName, String reportModelData) throws ReportServiceException {
        LicenseServices.rgdCheck(context);
        String objectId = null;
        try {
            String newReportPolicy = StringUtil.nullOrEmpty(policyName) ? "Report Model" : policyName;
            Policy reportModelPolicy = new Policy(newReportPolicy);
            reportModelPolicy.open(context);
            String state = reportModelPolicy.getFirstInMinorSequence();
            reportModelPolicy.close(context);

            String typeOfTheObject = type == null || type.isEmpty() ? "Report Model" : type;
            DomainObject newObject = null;
            if (modelName == null || modelName.isEmpty()) {
                // Got to use autoname if the modelName is not provided
                try {
                    // The type name is turned into its symbolic alias for autonaming; if that
                    // fails, a name from the default Report Model autoname is used while the
                    // requested type is still created.
                    String typeId = FrameworkUtil.getAliasForAdmin(context, "type", typeOfTheObject, true);
                    objectId = FrameworkUtil.autoName(context, typeId, null, "policy_ReportModel", null, state);
                    newObject = DomainObject.newInstance(context, objectId);
                    newObject.setPolicy(context, newReportPolicy);
                } catch (FrameworkException e) {
                    // Try again with the autoname of the default type "Report Model"
                    Logger.debug("Cannot create name with autoname for type {}, try with default 'Report Model'", typeOfTheObject);
                    objectId = FrameworkUtil.autoName(context, "type_ReportModel", null, "policy_ReportModel", null, state, true, false);
                    newObject = DomainObject.newInstance(context);
                    newObject.createObject(context, typeOfTheObject, objectId, state, newReportPolicy, null);
                }
            } else {
                newObject = DomainObject.newInstance(context);
                newObject.createObject(context, typeOfTheObject, modelName, state, newReportPolicy, null);
            }
            newObject.setDescription(context, description);
            // The title defaults to the model name, which is null when autonamed; create mode
            // writes every attribute even when the values are null.
            basicSetTemplateAttributes(newObject, title == null ? modelName : title, reportModelData, true);
            return newObject.getPhysicalId(context);
        } catch (MatrixException e) {
            throw new ReportServiceException(e);
        }
    }

    /**
     * In create mode Title and the four model data attributes are always written; in update mode
     * only those whose input is not null. The input type attributes are derived from the model
     * data by TemplateInformation, and no update is made when the list stays empty.
     */
    private void basicSetTemplateAttributes(BusinessObject bo, String title, String reportModelData, boolean create) throws MatrixException {
        AttributeList attributes = new AttributeList(5);
        if (title != null || create) {
            attributes.add(new Attribute(new AttributeType("Title"), title));
        }
        if (reportModelData != null || create) {
            TemplateInformation templateInfo = new TemplateInformation(bo.getName(), reportModelData);
            attributes.add(new Attribute(new AttributeType("Report Model Data"), templateInfo.getReportModelData()));
            attributes.add(new Attribute(new AttributeType("Input Types"), templateInfo.getInputTypes()));
            attributes.add(new Attribute(new AttributeType("TemplateInputTypes"), templateInfo.getTemplateInputTypes()));
            attributes.add(new Attribute(new AttributeType("Report Model Input Type"), templateInfo.getReportModelInputTypes()));
        }
        if (!attributes.isEmpty()) {
            bo.setAttributes(context, attributes);
        }
    }

    /**
     * Each comma-separated entry needs at least three ':'-separated parts, otherwise an
     * ArrayIndexOutOfBoundsException is thrown. "a:b:com.x.Part,c:d:Other" gives ["Part","Other"];
     * null or empty input gives an empty list.
     */
    public static List<String> getInputTypes(String inputTypes) {
        return StringUtil.nullOrEmpty(inputTypes)
            ? Collections.emptyList()
            :
            Arrays.asList(inputTypes.split(","))
                .stream()
                .map(inputType -> {
                    String[] parts = inputType.split("\\:");
                    String classType = parts[2]; // e.g: com.matrixone.apps.mechanicalpart.Cable
                    return getSimpleName(classType);
                })
                .collect(Collectors.toList());
    }

    /**
     * "com.x.Part" gives "Part", a name without dots is returned unchanged, and a trailing dot
     * gives "".
     */
    private static String getSimpleName(String classType) {
        int index = classType.lastIndexOf('.');
        return index >= 0 ?  classType.substring(index + 1) : classType;
    }

	/**
	 * Updates the specified template with the specified data. Null attributes are ignored.
	 *
	 * @param objectId        the object id
	 * @param name            the name
	 * @param title           the title
	 * @param description     the description
	 * @param policyName      the policy name
	 * @param reportModelData the report model data
	 */
	void updateTemplate(String objectId, String name, String title, String description, String policyName, String reportModelData) throws ReportServiceException {
		// Null arguments are ignored, the policy is changed only when it differs, and attributes
		// are written in update mode.
		LicenseServices.rgdCheck(context);
		try {
			DomainObject templateObject = DomainObject.newInstance(context, objectId);
			if (name != null) {
				templateObject.setName(context, name);
			}
			if (description != null) {
				templateObject.setDescription(context, description);
			}
			if (!StringUtil.nullOrEmpty(policyName) && !templateObject.getPolicy(context).getName().equals(policyName)) {
				templateObject.setPolicy(context, policyName);
			}
			basicSetTemplateAttributes(templateObject, title, reportModelData, false);
		} catch (MatrixException e) {
			throw new ReportServiceException(e);
		}
	}

	/**
	 * Starts a transaction; returns false when an existing transaction of the same kind is reused.
	 */
	private boolean startTransaction(boolean updatable, boolean allowExisting) throws ReportServiceException {
		try {
			Context.TransactionType transactionType = context.getTransactionInfo();
			switch (transactionType) {
			case TRANSACTION_TYPE_INACTIVE:
				Logger.trace("Start transaction", new Object[0]);
				context.start(updatable);
				break;
			case TRANSACTION_TYPE_ABORTING:
				throw new ReportServiceException("Already in aborted transaction");
			case TRANSACTION_TYPE_UPDATE:
				if (!allowExisting || !updatable) {
					throw new ReportServiceException("Already in trasaction");
				} else {
					Logger.trace("Already in transaction", Logger.stackTrace());
					return false;
				}
			case TRANSACTION_TYPE_READ:
				if (!allowExisting || updatable) {
					throw new ReportServiceException("Already in read-only trasaction");
				} else {
					Logger.trace("Already in read-only transaction", Logger.stackTrace());
					return false;
				}
			default:
				throw new ReportServiceException("Unexpected transaction type " + transactionType);
			}
			return true;
		} catch (MatrixException e) {
			throw new ReportServiceException(e);
		}
	}

	private void startTransaction(boolean updatable) throws ReportServiceException {
		startTransaction(updatable, false);
	}
	
	private void commitTransaction() throws ReportServiceException {
		Logger.trace("Commit transaction", new Object[0]);
		try {
			context.commit();
		} catch (MatrixException e) {
			throw new ReportServiceException(e);
		}
	}
	
	/**
	 * Failures are logged, not thrown, so this can run inside catch blocks without replacing the
	 * exception being handled.
	 */
	private void abortTransaction() {
		Logger.trace("Abort transaction", new Object[0]);
		try {
			context.abort();
		} catch (MatrixException e) {
			Logger.error("Cannot abort transaction", e);
		}
	}

	/**
	 * The abort is in the finally so it still runs when closing the session, with its changes
	 * discarded, throws.
	 */
	private void closeSessionAndAbort(ReportModelerItf reportModeler, Exception e) {
		Logger.error("Close session and abort", e);
		try {
			reportModeler.closeVplmSession(true);
		} catch (Exception nested) {
			Logger.error("Close VPLM session failed", e);
		} finally {
			abortTransaction();
		}
	}
	
	/**
	 * All progress messages go out at trace level with the "### RGN " prefix.
	 */
	private void log(String message) {
		Logger.trace("### RGN " + message, new Object[0]);
	}
}
