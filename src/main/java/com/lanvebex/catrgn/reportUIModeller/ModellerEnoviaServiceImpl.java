/*
 * Serves the report modeller's browser client over GWT RPC, working against ENOVIA business
 * objects of type "Report Model". Each call first takes the ENOVIA context from the current HTTP
 * request through getMatrixContext and then builds a RequestNfo from it through getRequestInfo, so
 * these two calls must run in that order. Most calls then check a license before doing their work.
 * The work covers loading a model's document, reserving it for editing, writing it back in a
 * transaction, building the report data model, checking script syntax, listing type methods,
 * rendering an HTML preview and querying input elements. Requests that carry an "rpc" parameter or
 * no content type skip GWT decoding and are dispatched by service() itself, which currently
 * handles only closeModel.
 */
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
import com.lanvebex.catrgn.engine.report.generation.Generation;
import com.lanvebex.catrgn.engine.report.generation.ReportGenerationEnovia;
import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptDataModel;
import com.lanvebex.catrgn.engine.report.generation.otscript.OTScriptDataModel.OTSDMException;
import com.lanvebex.catrgn.engine.report.generation.util.RGNUtil;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.otscript.report.model.DocLibraryException;
import com.lanvebex.catrgn.otscript.report.model.DocModelLibrary;
import com.lanvebex.catrgn.otscript.report.model.DocModelLibraryXml;
import com.lanvebex.catrgn.pervasive.log.SystemReportGenerationLogger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.modeller.api.ModellerException;
import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.api.UIData;
import com.lanvebex.catrgn.report.modeller.api.VariableDecl;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObject;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentSpecification;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Loop;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;
import com.lanvebex.catrgn.reportUIModeller.gwt.api.ModellerService;
import com.lanvebex.catrgn.rest.api.ApiServices;
import com.lanvebex.catrgn.rest.api.exception.ServerException;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.servlet.Framework;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * GWT service implementation used by the report modeller
 */
@WebServlet("/rgn/reportmodeller/service")
public class ModellerEnoviaServiceImpl extends RemoteServiceServlet implements ModellerService {
  /** Encoding used for the report model data */
  final static String REPORT_MODEL_DATA_ENCODING = "UTF-8";
  private static final long serialVersionUID = 6631560520866728614L;
  /** Packages of the serializable classes the calls carry: the modeller API, the document and data models and their labels */
  private static final List<String> RPC_PACKAGES = Arrays.asList("com.lanvebex.catrgn.report.modeller.", "com.lanvebex.catrgn.report.datamodel.", "com.lanvebex.catrgn.i18n.");
  
	/**
	 * Builds the serialization policy in memory and ignores the module base URL and strong name,
	 * so no policy file is looked up for incoming calls.
	 */
	@Override
	protected SerializationPolicy doGetSerializationPolicy(HttpServletRequest request, String moduleBaseURL, String strongName) {
		// Allow serialization of the fields of every class except Object itself; allow deserialization only of the types
		// the calls carry: primitives, arrays of them, the JDK types GWT has a custom field serializer for (String, boxed
		// primitives, collections...) and the serializable classes of RPC_PACKAGES
		return new SerializationPolicy() {
			// Arrays are judged by their component type, so a String[][] is accepted exactly when
			// String is. The trailing dots in RPC_PACKAGES make the prefix test match whole
			// package names only. For example, a Serializable class in
			// com.lanvebex.catrgn.report.modeller.documentmodel passes, while a Serializable class
			// in any other package passes only if GWT has a custom field serializer for it.
			private boolean isCarried(Class<?> clazz) {
				if(clazz.isArray())
					return isCarried(clazz.getComponentType());
				// Because && binds tighter than ||, the Serializable test applies only to the
				// package branch; primitives and custom-serialized types pass without it.
				return clazz.isPrimitive() || SerializabilityUtil.hasCustomFieldSerializer(clazz) != null
						|| Serializable.class.isAssignableFrom(clazz) && RPC_PACKAGES.stream().anyMatch(clazz.getName()::startsWith);
			}
			@SuppressWarnings("rawtypes")
			@Override
			public boolean shouldDeserializeFields(Class<?> clazz) {
				return isCarried(clazz);
			}
			@SuppressWarnings("rawtypes")
			@Override
			public boolean shouldSerializeFields(Class<?> clazz) {
				// Object itself has no fields to write, so only subclasses have their fields
				// serialized.
				if(clazz == Object.class)
					return false;
				return true;
			}
			@SuppressWarnings("rawtypes")
			@Override
			public void validateDeserialize(Class<?> clazz) throws SerializationException {
				// This is the point where a payload naming a class outside the carried set is
				// refused, before any of its fields are read.
				if(!isCarried(clazz))
					throw new SerializationException("Type '" + clazz.getName() + "' is not carried by the report modeller service");
			}
			// Outgoing values are not checked here, so any type a method returns can be written
			// back to the client.
			@SuppressWarnings("rawtypes")
			@Override
			public void validateSerialize(Class<?> clazz) throws SerializationException { }
		};
	}

	/**
	 * The check is left empty, so a request is processed whatever GWT permutation header it
	 * carries, including none.
	 */
	@Override
	protected void checkPermutationStrongName() throws SecurityException { }

	@Override
	protected String getRequestModuleBasePath() {
		// A null base path reaches doGetSerializationPolicy as moduleBaseURL, and the policy above
		// does not use that value.
		return null;
	}

	/** Get the RequestNfo associated with a context */
	protected RequestNfo getRequestInfo(Context context) throws ModellerException {
		// The thread-local request is set either by the RPC machinery or by service() below for
		// the "rpc" path; this method is only valid inside such a call.
		HttpServletRequest request = this.getThreadLocalRequest();
		String lang = request.getLocale().toLanguageTag();
		try {
			// Passes the browser locale as a language tag, such as "fr-FR", so messages built from
			// this RequestNfo are localized for the caller.
			RequestNfo requestNfo = RGNUtil.createRequestFromContext(context, lang);
			requestNfo.setProperty(HttpServletRequest.class, request);
			// The configuration returned here is not kept. Callers that need it either call the
			// factory again or read ConnectorConfigurationItf from the RequestNfo properties.
			new ConnectorConfigurationFactory().getRGNConfig(requestNfo);
			return requestNfo;
		} catch (MatrixException e) {
			throw new ModellerException(e.toString(), e);
		}
	}
	
	/** Gets the enovia context for the current HTTP request */
	protected Context getMatrixContext() throws ModellerException {
		HttpServletRequest request = this.getThreadLocalRequest();
		Context context = null;
		// A missing request or a session that is not logged in leaves context null.
		if(request != null && Framework.isLoggedIn(request)) {
			context = Framework.getContext(request);
		} else {
			// Sets status 401 so the client can tell an expired session from other errors. The
			// exception below is still thrown so that the call itself fails.
			HttpServletResponse response = this.getThreadLocalResponse();
			if(response == null) {
				throw new ModellerException("Connection lost");
			}
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		}
		// Also covers the case where the user is logged in but the framework returns no context,
		// and then the response status is left unchanged.
		if(context == null) {
			throw new ModellerException("Unauthorized Access");
		}
		return context;
	}
	
	/**
	 * Opens the model for editing, which may reserve it for the user. getDocumentFromModel wraps
	 * every failure as a ModellerException, so this single catch logs all errors before rethrowing
	 * them.
	 */
	public Document getModel(String modelId) throws ModellerException {
		try {
			final Context context = getMatrixContext();
			final RequestNfo requestNfo = getRequestInfo(context);
			final Document document = getDocumentFromModel(requestNfo, modelId, true);
			return document;
		} catch (ModellerException e) {
			SystemReportGenerationLogger.error(e);
			throw e;
		}
	}
	/** @return the document corresponding to a model */
	private Document getDocumentFromModel(final RequestNfo requestNfo, String modelId, boolean forEdit) throws ModellerException {
    InputStream in = null;
    DomainObject reportModel = null;
    String modelName = null;
    Context context = requestNfo.getProperty(Context.class);
    try {
      // Check that the user has a RGR license
      LicenseServices.rgrCheck(context);

      // Get the model
      reportModel = DomainObject.newInstance(context, modelId);
      reportModel.open(context, false);
      String modelData = reportModel.getAttributeValue(context, "Report Model Data");
      modelName = reportModel.getName();
      // An empty attribute means the model was never saved. It yields a new document named after
      // the object, or "Report Model" when the object has no name.
      byte[] modelBytes = modelData.getBytes(REPORT_MODEL_DATA_ENCODING);
      Document document;
      if (modelBytes.length == 0) {
        // Create a dummy document
        if (modelName != null && !modelName.isEmpty()) {
          document = new Document(modelName);
        } else {
          document = new Document("Report Model");
        }
      } else {
        // Parse the library
        in = new ByteArrayInputStream(modelBytes);
        DocModelLibraryXml docModelLib = new DocModelLibraryXml(in);
        // A library may hold several documents. The one sharing the object's name is preferred;
        // otherwise the first is used and renamed, so a later commitModel keeps the object's name.
        document = docModelLib.getDocument(modelName);
        if (document == null) {
          // No model with this name - take the first document
          if (docModelLib.getModels().isEmpty()) {
            throw new DocLibraryException("Model library has been parsed but there was not any model found");
          }
          document = docModelLib.getModels().iterator().next();
          document.setName(modelName);
        }
      }

      if (forEdit) {
        // Reserve the model
        String[] info = MQLServices.mqlPrintBusSelects(context, modelId, new String[] { "reserved", "reservedby", "physicalid" });
        // info holds the selects in request order: index 0 is the reserved flag and index 1 is the
        // reserving user.
        boolean isReserved = "true".equalsIgnoreCase(info[0]);
        boolean reservedByCurrentContext = info[1].equals(context.getUser());

        // The document becomes read-only when the access check fails or when another user holds
        // the reservation. If the current user already holds the reservation, neither branch runs
        // and the document stays editable.
        if (!reportModel.checkAccess(context, (short) 1) || (isReserved && !reservedByCurrentContext)) {
          document.setReadOnly(true);
        } else if (!isReserved) {
          // Reserve the report model
          try {
            // Test if has dedicated report license to check if it can edit report model
            LicenseServices.rgdCheck(context);

            // A missing RGD license or a failed reservation is caught below and only turns the
            // document read-only, so users who may only view still get the model.
            reportModel.reserve(context, "Report Template Edition");
          } catch (Exception ex) {
            document.setReadOnly(true);
          }
        }
      }
      return document;
    } catch (DocLibraryException ex) {
      // The message names the model when getName was reached, and otherwise the id that was asked
      // for.
      throw new ModellerException(new I18nFormattedString("emxRGN.Error.ModelParseException", new HardcodedString(modelName == null ? modelId : modelName)).get(new I18nServerContext(requestNfo)), ex);
    } catch (Exception ex) {
      throw new ModellerException(ex);
    } finally {
      // Closes the object and the stream on every path; failures while closing are only logged, so
      // they cannot hide the main result or exception.
      if (reportModel != null) {
        try {
          reportModel.close(context);
        } catch (MatrixException ex) {
          SystemReportGenerationLogger.error(ex.toString(), ex);
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          SystemReportGenerationLogger.error(ex);
        }
      }
    }

	}
	
	/**
	 * Builds a new data model, attaches it to the client's document and records every type the
	 * document uses, fetching methods for those already loaded. Only the data model goes back to
	 * the caller, because the document here is the deserialized copy.
	 */
	public ReportDataModel getDataModel(Document document) throws ModellerException {
		try {
      // Get current context
      final Context context = getMatrixContext();
      // Check that the user has a RGR license
      LicenseServices.rgrCheck(context);
      final RequestNfo requestNfo = getRequestInfo(context);
      final ConnectorConfigurationItf config = new ConnectorConfigurationFactory().getRGNConfig(requestNfo);
		  final ReportDataModel reportDataModel = getReportDataModel(context, requestNfo, config);
			document.setDataModel(reportDataModel);
			fillDocumentUsedTypeNames(config, reportDataModel, document, true, requestNfo);
			return reportDataModel;
		} catch (ModellerException | ConnectorException | OTSDMException e) {
			SystemReportGenerationLogger.error(e.getMessage(), e);
			throw new ModellerException(e);
		} catch (LicenseException e) {
			SystemReportGenerationLogger.error(e.toString(), e);
			throw new ModellerException(e);
		}
	}

	/**
	 * Get a new report datamodel
	 * 
	 * @param context Current context
	 * @param requestNfo Current request information
	 * @param config Current connector configuration
	 * @return the report data model
	 * @throws ConnectorException Error during fetch of data by connectors
	 * @throws OTSDMException Error while building the OTScript data model
	 */
  private ReportDataModel getReportDataModel(Context context, RequestNfo requestNfo, ConnectorConfigurationItf config) throws ConnectorException, OTSDMException {
  	// Each call builds a new data model, so results from one request are not shared with the next
  	// through this object.
  	ReportDataModel dataModel = new ReportDataModel();

    // Add the OTScript Data model
    dataModel.addDependency(new OTScriptDataModel(requestNfo).dataModel);

    // Add enovia document parameters
    PreferenceUtil prefUtil = new PreferenceUtil(requestNfo);
    // The user's "preference_InputTypes" preference is tried first. If it is empty, the public
    // property "preference_DefaultInputTypes" is read, and the last match wins because the loop
    // does not break.
    List<String> defaultInputTypeNames = Arrays.asList(prefUtil.getUserPreferencePropertyAsArray("preference_InputTypes"));
    if (defaultInputTypeNames.isEmpty()) {
      for (PublicProperty publicProperty : config.getPublicProperties(requestNfo)) {
        if (publicProperty.getName().equals("preference_DefaultInputTypes")) {
          defaultInputTypeNames = Arrays.asList(prefUtil.readPublicPropertyAsArray(publicProperty));
        }
      }
    }
    // When no preference names any types, every input type of the configuration becomes a possible
    // document parameter type.
    if (defaultInputTypeNames.isEmpty()) {
      dataModel.documentParameterTypes = config.getInputTypes();
    } else {
      dataModel.documentParameterTypes = config.getInputTypes(defaultInputTypeNames);
    }
    return dataModel;
	}

	/**
	 * Lists every visible Report Model with its name and document parameters, for use as
	 * sub-templates or in pickers. forEdit is false, so listing reserves nothing.
	 */
	public List<DocumentSpecification> getVisibleModels() throws ModellerException {
		ArrayList<DocumentSpecification> res = new ArrayList<>();
		Context context = getMatrixContext();
		RequestNfo requestNfo = getRequestInfo(context);
		String[] records;
		try {
			records = MQLServices.mqlQueryBusSelect(context, "Report Model", "*", "*", "physicalid");
		} catch (FrameworkException e) {
			throw new ModellerException(e.toString(), e);
		}
		for(String info: records) {
			try {
				String[] fields = RGNUtil.PIPE_SPLITTER.split(info);
				// The select "physicalid" is the last pipe-separated field of each record,
				// whatever fields come before it.
				String physicalId = fields[fields.length-1];
				Document doc = getDocumentFromModel(requestNfo, physicalId, false);
				DocumentSpecification documentSpecification = new DocumentSpecification();
				documentSpecification.setName(doc.getName());
				documentSpecification.setId(physicalId);
				documentSpecification.getDocumentParameters().addAll(doc.getDocumentParameters());
				res.add(documentSpecification);
			} catch (Exception e) {
				SystemReportGenerationLogger.error(e.toString(), e);
			}
		}
		return res;
	}
	
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Requests without a body type, or with an explicit "rpc" parameter, bypass GWT decoding.
		// An example is a request with rpc=closeModel&modelId=… sent when the page closes.
		if(req == null || req.getContentType() == null || req.getParameter("rpc") != null) {
			// perThreadRequest is the superclass's thread-local. It is created lazily under the
			// servlet lock and then filled so that getMatrixContext can read the request through
			// getThreadLocalRequest.
			synchronized(this) {
				if(perThreadRequest == null)
					perThreadRequest = new ThreadLocal<>();
				
				perThreadRequest.set(req);
			}
			try {
				if(req != null) {
					String rpc = req.getParameter("rpc");
					if("closeModel".equals(rpc)) {
						closeModel(req.getParameter("modelId"));
					} else {
						log("No rpc called " + rpc + ". Nothing to do.");
					}
				}
			} catch(Exception e) {
				SystemReportGenerationLogger.error(e);
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} finally {
				// Clears the thread-local so a pooled thread does not keep this request for its
				// next use.
				perThreadRequest.set(null);
			}
		} else {
			super.service(req, resp);
		}
	}

	@Override
  public void closeModel(String modelId) throws ModellerException {
    Context context = getMatrixContext();

    // Check that the user has a RGR license
    try {
      LicenseServices.rgrCheck(context);
    } catch (LicenseException ex) {
      throw new ModellerException(ex.toString(), ex);
    }

    try {
      ApiServices.unreserve(context, modelId);
    } catch (ServerException ex) {
      throw new ModellerException(ex.getMessage(), ex);
    }
	}

	@Override
	public void commitModel(String modelId, Document document) throws ModellerException {
    DomainObject reportModel = null;
    Context context = null;
    try {
      context = getMatrixContext();

      // Check that the user has a dedicated RGD license
      LicenseServices.rgdCheck(context);

      // Starts the transaction before any write, so the name, XML and input types are committed
      // together or aborted together below.
      ContextUtil.startTransaction(context, true);
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      new XmlWriter().write(Collections.singletonList(document), out);
      out.close();
      reportModel = DomainObject.newInstance(context, modelId);
      reportModel.setName(context, document.getName());
      // Stores the XML in the same encoding getDocumentFromModel uses to read it back.
      reportModel.setAttributeValue(context, "Report Model Data", new String(out.toByteArray(), REPORT_MODEL_DATA_ENCODING));

      // Builds one entry per parameter in the form name:label:type:cardinality, joined by commas.
      // For example, parameters "p" (label "Part", type "Part") and "d" (label "Doc", type
      // "Document") give "p:Part:Part:c1,d:Doc:Document:c2", where c1 and c2 are the cardinalities
      // as text.
      StringBuilder inputTypesSb = new StringBuilder();
      for (DocumentParameter docPrm : document.getDocumentParameters()) {
        if (inputTypesSb.length() != 0) {
          inputTypesSb.append(',');
        }
        inputTypesSb.append(docPrm.getName());
        inputTypesSb.append(':');
        inputTypesSb.append(docPrm.getLabel());
        inputTypesSb.append(':');
        inputTypesSb.append(docPrm.getTypeName());
        inputTypesSb.append(':');
        inputTypesSb.append(docPrm.getCardinality());
      }
      reportModel.setAttributeValue(context, "Input Types", inputTypesSb.toString());
      ContextUtil.commitTransaction(context);
    } catch (Exception ex) {
      // MatrixException messages are taken through toString. A failed abort is appended to the
      // message, so both errors reach the client.
      String e = ex instanceof MatrixException ? ex.toString() : ex.getMessage();
      try {
        if(context != null && context.isTransactionActive())
          ContextUtil.abortTransaction(context);
      } catch (MatrixException ex2) {
        e += "\n" + ex2.getMessage();
      }
      SystemReportGenerationLogger.error(e, ex);
      throw new ModellerException(e, ex);
    }
  }

	
	@Override
	public List<String> checkSyntax(final List<SourceCode> code) {
	  try {
	    // Get the context to grab a RequestNfo and initializing OTS
      final Context context = getMatrixContext();
      LicenseServices.rgrCheck(context);
      final RequestNfo requestNfo = getRequestInfo(context);
      final ConnectorConfigurationItf config = new ConnectorConfigurationFactory().getRGNConfig(requestNfo);
      final Generation.OTScriptContext otsContext = new OTScriptDataModel(requestNfo).otsContext;
      final ReportDataModel dataModel = getReportDataModel(context, requestNfo, config);
      // Collects the parameter variable lists of all snippets, then their loop variable lists.
      // Each declared type then gets its OTScript contributions added, so the checker knows their
      // members.
      List<List<VariableDecl>> parameters = code.stream().map(cde -> cde.parameterVariables).collect(Collectors.toList());
      parameters.addAll(code.stream().map(cde -> cde.loopVariables).collect(Collectors.toList()));
      parameters.stream().forEach(params -> params.forEach(param -> {
        try {
          // A type that cannot be extended is only logged at debug level, so checking still
          // continues with what is known.
          OTScriptDataModel.addOTScriptContributions(dataModel.getTypeForName(param.type), dataModel, requestNfo);
        } catch (OTSDMException ex) {
          // Ignore
          SystemReportGenerationLogger.debug(ex.getMessage(), ex);
        }
      }));
      return new ReportOTScriptChecker(otsContext, dataModel, requestNfo.getLanguage()).checkSyntax(code);
    } catch (LicenseException ex) {
      return Collections.singletonList(ex.toString());
    } catch (Exception ex) {
      return Collections.singletonList(ex.getMessage());
    }
	}

	@Override
	public Map<String, List<Method>> getMethodsOfTypes(Set<String> typeNames, String onlyMatching) throws ModellerException {
    try {
	    // Get the context to grab a RequestNfo and initializing OTS
      final Map<String, List<Method>> res = new HashMap<>();
	    final Context context = getMatrixContext();
	    LicenseServices.rgrCheck(context);
	    final RequestNfo requestNfo = getRequestInfo(context);
      final ConnectorConfigurationItf config = new ConnectorConfigurationFactory().getRGNConfig(requestNfo);
      final ReportDataModel dataModel = getReportDataModel(context, requestNfo, config);
	    Type type = null;
	    for(String typeName: typeNames) {
	      type = dataModel.getTypeForName(typeName);
	      if (type != null)
	        addMethodsOfType(res, requestNfo, config, dataModel, type);
	    }
	    ModellerApiImpl.addMethodContributions(requestNfo, dataModel, typeNames, onlyMatching, res);
	    return res;
    } catch (LicenseException ex) {
      SystemReportGenerationLogger.error(ex.toString(), ex);
      throw new ModellerException(ex.toString(), ex);
    } catch (Exception ex) {
      SystemReportGenerationLogger.error(ex.getMessage(), ex);
      throw new ModellerException(ex.getMessage(), ex);
    }
	}
	
  /** Adds the methods available for a Report Type (Including supertypes methods) */
  private void addMethodsOfType(final  Map<String, List<Method>> res, RequestNfo requestNfo, ConnectorConfigurationItf config, ReportDataModel dataModel, Type type) throws ConnectorException, OTSDMException {
    // Skipping names already in res stops repeat work when several types share a supertype.
    // Supertypes are added before the type itself.
    if(!res.containsKey(type.getName())) {
      for (final Type supertype : type.getSupertypes()) {
        addMethodsOfType(res, requestNfo, config, dataModel, supertype);
      }
      // Its result is not kept here; it is called before getMethods reads the methods from the
      // data model.
      config.getMethodsOfType(type);
      OTScriptDataModel.addOTScriptContributions(type, dataModel, requestNfo);
      final Map<String, Method> methodsMap = new HashMap<>();
      dataModel.getMethods(type, methodsMap, false);
      res.put(type.getName(), new ArrayList<>(methodsMap.values()));
    }
  }

  @Override
  public String getPreview(Document document, List<DocumentParameter> parameters, List<String> values) throws ModellerException {
    String res;
    File outFile = null;
    try {
      // Get the context to grab a RequestNfo and initializing OTS
      final Context context = getMatrixContext();
      // Check that the user has a RGR license
      LicenseServices.rgrCheck(context);
      final RequestNfo requestNfo = getRequestInfo(context);
      final I18nServerContext i18n = new I18nServerContext(requestNfo);
      final ConnectorConfigurationItf config = new ConnectorConfigurationFactory().getRGNConfig(requestNfo);
            
      final File preview = ReportGenerationEnovia.getPredefinedOutputFormat(config, "preview.html");

      // Translate parameters into their java equivalent
      final Object[] inputs = new Object[parameters.size()];
      // values is read by the same index as parameters, so it must be at least as long. A null or
      // empty value leaves that input null. A value such as "id1|id2" becomes two elements of the
      // parameter's type.
      for (int i = 0; i < parameters.size(); i++) {
        final DocumentParameter parameter = parameters.get(i);
        final String value = values.get(i);
        if (value != null && !value.isEmpty()) {
          final InputData inputData = InputData.newData(Arrays.asList(value.split("\\|")), DataModelServices.getTypeNamed(requestNfo, parameter.getTypeName()));
          inputs[i] = inputData.getProxyObject(config);
        }
      }
      final Generation generation = new Generation();
      // Serves the document being edited under its own name, so the preview shows unsaved changes.
      // Any other name is loaded as a stored sub-template, and an unknown name raises a localized
      // error.
      DocModelLibrary lib = new DocModelLibrary() {
        @Override
        public Document getDocument(String name) throws DocLibraryException {
          if (document.getName().equals(name)) {
            return document;
          } else {
            Document doc = ReportGenerationEnovia.getDocumentFromName(name, requestNfo);
            if (doc == null) {
              throw new DocLibraryException(new I18nFormattedString("emxRGN.Error.UnreachableSubTemplate", new HardcodedString(name)).get(i18n));
            } else {
              return doc;
            }
          }
        }
      };
      String inOTS = preview.getAbsolutePath();
      generation.otscript = new OTScriptDataModel(requestNfo).otsContext;
      generation.lang = requestNfo.getLanguage();
      generation.modelLibrary = lib;
      generation.editableTexts = Collections.emptyMap();  // No support for editable text by default
      outFile = File.createTempFile("preview", "html");
      try {
        // Deep recursion in a template surfaces as StackOverflowError, which is reported as an
        // infinite-loop message instead of a server error.
        generation.execute(document.getName(), inOTS, outFile.getAbsolutePath(), inputs);
      } catch (StackOverflowError err) {
        throw new ModellerException(new I18nString("emxRGN.Error.InfiniteLoop").get(i18n), err);
      } finally {
        // Every connector gets its after-generation callback even when generation fails. A failing
        // callback is only logged, so the remaining connectors still run.
        for (final IRGNConnector conn : config.getConnectors()) {
          try {
            conn.afterReportGeneration();
          } catch (Throwable e) {
            SystemReportGenerationLogger.warn(conn.getLabel()+" afterReportGeneration failed", e);
          }
        }
      }

      // Reads content of output file
      try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(outFile)))) {
        String line;
        StringBuilder sb = new StringBuilder();
        while ((line = br.readLine()) != null) {
          // Lines are joined without separators, so the line breaks of the generated HTML are
          // dropped.
          sb.append(line);
        }
        res = sb.toString();
      }
    } catch (LicenseException ex) {
      SystemReportGenerationLogger.error(ex);
      throw new ModellerException(ex.toString(), ex);
    } catch (Exception ex) {
      SystemReportGenerationLogger.error(ex);
      throw new ModellerException(ex.getMessage(), ex);
    } finally {
      // Runs on every path, so a failed preview does not leave its temporary file behind.
      if (outFile != null && outFile.exists() && !outFile.delete()) {
        SystemReportGenerationLogger.warn("Failed to delete {}", outFile.getPath());
      }
    }
    return res;
  }

  @Override
  public Map<String, String> queryElements(DocumentParameter parameter, String query) throws ModellerException {
    // Get the context to grab a RequestNfo and initializing OTS
    final Context context = getMatrixContext();
    try {
      LicenseServices.rgrCheck(context);
    } catch (LicenseException ex) {
      throw new ModellerException(ex.toString(), ex);
    }
    final RequestNfo requestNfo = getRequestInfo(context);
    try {
      final I18nServerContext i18n = new I18nServerContext(requestNfo);
      final IRGNConnector connector = requestNfo.getProperty(ConnectorConfigurationItf.class).getTypeConnector(parameter.getTypeName());
      if (!(connector instanceof InputQueryConnector)) {
        // This ModellerException is not a ConnectorException, so it passes the catch below
        // unchanged.
        throw new ModellerException(I18nUtil.FSTR_QUERY_NOT_SUPPORTED_BY_CONNECTOR(connector.getLabel()).get(i18n));
      } else {
        return ((InputQueryConnector)connector).queryElements(requestNfo, parameter.getTypeName(), query);
      }
    } catch (ConnectorException ex) {
      throw new ModellerException(ex.getMessage(), ex);
    }
  }

  /**
   * Fills uses types for the document
   * 
   * @param config  Connector configuration
   * @param reportDataModel Data model
   * @param document    Document
   * @param fetchMethods If the methods must be fetched for existing types
   * @param nfo         RequestNfo
   */
  private void fillDocumentUsedTypeNames(ConnectorConfigurationItf config, ReportDataModel reportDataModel, Document document, boolean fetchMethods, RequestNfo nfo) throws ConnectorException, OTSDMException {
    // infer runs first so loop return types are resolved before the tree is walked. Every name met
    // is then added to the data model's usedTypes.
    final Set<String> existing = new HashSet<>();
    document.infer();
    fillDocumentUsedTypeNames(config, reportDataModel, document, fetchMethods, existing, nfo);
    reportDataModel.usedTypes.addAll(existing);
  }

  /**
   * Recursively visit documents objects and fill the existing Set with corresponding type names
   * 
   * @param config  Connector configuration
   * @param reportDataModel Data model
   * @param obj   Document Object to be visited
   * @param fetchMethods If the methods must be fetched for existing types
   * @param trace   Already encountered types. This set will be filled with missing corresponding type names, and apply visit on new types
   * @param nfo     RequestNfo
   */
  private void fillDocumentUsedTypeNames(ConnectorConfigurationItf config, ReportDataModel reportDataModel, AbstractObject obj, boolean fetchMethods, Set<String> trace,
                                                    RequestNfo nfo) throws ConnectorException, OTSDMException {
    // Visits depth-first. A document contributes its parameter types; a loop contributes its
    // variable's declared type name, or else the return type of its method. Children are visited
    // for every kind of object.
    if (obj instanceof Document) {
      fillDocumentUsedTypeNames(config, reportDataModel, fetchMethods, trace, ((Document)obj).getDocumentParameters().stream().map(prm -> prm.getTypeName()).collect(Collectors.toSet()), nfo);
    } else if (obj instanceof Loop) {
      final Loop loop = (Loop)obj;
      if(loop.getVariable() != null && loop.getVariable().getTypeName() != null) {
        // Create or fetch type
        String typeName = loop.getVariable().getTypeName();
        fillDocumentUsedTypeNames(config, reportDataModel, fetchMethods, trace, Collections.singleton(typeName), nfo);
      } else {
        // Resolve target type
        if(!loop.getReturnType().isPresent() && loop.getMethod() != null)
          loop.infer();
        if(loop.getReturnType().isPresent()) {
          Type type = loop.getReturnType().get();
          if(loop.getVariable() != null)
            loop.getVariable().setType(type);
          fillDocumentUsedTypeNames(config, reportDataModel, fetchMethods, trace, Collections.singleton(type.getName()), nfo);
        }
      }
    }
    for (AbstractObject child : obj.getChildren()) {
      fillDocumentUsedTypeNames(config, reportDataModel, child, fetchMethods, trace, nfo);
    }
  }

  /**
   * Add new types to existing
   * @param config  Connector configuration
   * @param reportDataModel The report data model
   * @param fetchMethods Flag to determine if needs to fetch methods
   * @param existing  The set of existing type names
   * @param newTypes  The set of new type names (added those not already existing)
   * @param nfo       Current RequestNfo
   */
  private void fillDocumentUsedTypeNames(ConnectorConfigurationItf config, ReportDataModel reportDataModel, boolean fetchMethods, Set<String> existing, Set<String> newTypes, RequestNfo nfo)
      throws ConnectorException, OTSDMException {
    // existing acts as the visited set, so each name is handled once per document. Names are
    // recorded even when the type is unknown or not loaded, and then no methods are fetched for
    // them.
    for(String newType: newTypes) {
      if(!existing.contains(newType)) {
        Type type = reportDataModel.getTypeForName(newType);
        if(fetchMethods && type != null && type.isLoaded()) {
          // Locks the Type object so two threads working on the same instance cannot run these two
          // steps at the same time.
          synchronized (type) {
            config.getMethodsOfType(type);
            OTScriptDataModel.addOTScriptContributions(type, reportDataModel, nfo);
          }
        }
        existing.add(newType);
      }
    }
  }

  @Override
  public UIData getParameterUI(DocumentParameter parameter) throws ModellerException {
    final RequestNfo requestNfo = getRequestInfo(getMatrixContext());
    try {
      IRGNConnector connector = requestNfo.getProperty(ConnectorConfigurationItf.class).getTypeConnector(parameter.getTypeName());
      return connector instanceof InputConnector ? ((InputConnector)connector).getQueryElement(parameter) : null;
    } catch (ConnectorException ex) {
      throw new ModellerException(ex.getMessage(), ex);
    }
  }

	@Override
	public boolean isGraphicDumpNeeded() throws ModellerException {
		// Canvas dump is enabled when the RGN_DUMP_CANVAS public property is "1"
		PreferenceUtil pref = new PreferenceUtil(getRequestInfo(getMatrixContext()));
		String value = pref.readPublicProperty("RGN_DUMP_CANVAS");
		// A missing property or any value other than "1" disables the dump.
		return "1".equals(value);
	}
}
