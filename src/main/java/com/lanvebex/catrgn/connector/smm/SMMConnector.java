/*
 * Exposes the data of an SMM server to RGN as types and methods built from its RDF ontology, and
 * resolves input values into proxies over that data. Static caches hold a map of SMM connections
 * (one per session id), the RDF ontology and the server global settings, and getSMMConnection
 * feeds the other two. fillTypes declares the type tree from the ontology and fillMethodsOfType
 * then adds methods per type. Each method is paired with a lambda in a ProxyCallRegistry, and its
 * kind is set to the registry key, which the invoke methods later use to run that lambda against
 * the runtime context. initialize must run before invoke or getProxyOfObject, because only it sets
 * the lazy runtime context.
 */
package com.lanvebex.catrgn.connector.smm;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.InputDataValue;
import com.lanvebex.catrgn.connector.interfaces.InputQueryConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.smm.proxy.ProxyCall;
import com.lanvebex.catrgn.connector.smm.proxy.ProxyCallRegistry;
import com.lanvebex.catrgn.connector.smm.proxy.RdfPreviewProxy;
import com.lanvebex.catrgn.connector.smm.proxy.RdfProxy;
import com.lanvebex.catrgn.connector.smm.proxy.RdfRelProxy;
import com.lanvebex.catrgn.connector.smm.proxy.RdfVariant;
import com.lanvebex.catrgn.connector.smm.rdf.RdfNls;
import com.lanvebex.catrgn.connector.smm.rdf.RdfNlsImpl;
import com.lanvebex.catrgn.connector.smm.rdf.RdfOntology;
import com.lanvebex.catrgn.connector.smm.rdf.RdfOntologyImpl;
import com.lanvebex.catrgn.connector.smm.rdf.RdfRelationship;
import com.lanvebex.catrgn.connector.smm.rdf.model.RdfModel;
import com.lanvebex.catrgn.connector.smm.rest.SMMConnection;
import com.lanvebex.catrgn.connector.smm.util.ExceptionUtil;
import com.lanvebex.catrgn.connector.smm.util.IdUtils;
import com.lanvebex.catrgn.connector.smm.util.Lazy;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.RegistryClientFactory;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.HttpRequestInfo;
import com.lanvebex.catrgn.pervasive.server.RegistryClient;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.matrixone.servlet.Framework;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connector to the SMM server
 */
public class SMMConnector implements IRGNConnector, InputQueryConnector
{
  /**
   * Each registry pairs methods with lambdas typed for one proxy class; newMethod stores the key
   * returned by getOrAdd as the method kind, and the invoke methods resolve that key with get.
   */
  public static final ProxyCallRegistry<UniObject> PLM_PROXY_CALL = new ProxyCallRegistry<>(UniObject.class);
  public static final ProxyCallRegistry<RdfProxy> RDF_PROXY_CALL = new ProxyCallRegistry<>(RdfProxy.class);
  /**
   * Built with extend on the RdfProxy registry rather than as a standalone registry; the
   * getRichText and getPicture lambdas of the preview type are stored here because they take an
   * RdfPreviewProxy.
   */
  public static final ProxyCallRegistry<RdfPreviewProxy> RDFPREVIEW_PROXY_CALL = RDF_PROXY_CALL.extend(RdfPreviewProxy.class);
  public static final ProxyCallRegistry<RdfRelProxy> RDFREL_PROXY_CALL = new ProxyCallRegistry<>(RdfRelProxy.class);
  public static final ProxyCallRegistry<RdfVariant> RDF_VARIANT_CALL = new ProxyCallRegistry<>(RdfVariant.class);

  /**
   * The second invoke method compares a method's connector qualified name with this value to
   * decide between local dispatch and forwarding.
   */
  public static final String CONNECTOR_QNAME = SMMConnector.class.getName(); // Note: use { @link #getOriginalSMMConnector } instead to make it LIB-safe
  public static final String CONNECTOR_LABEL = "System Navigation & Traceability Connector";
  public static final String PACKAGE_NAME = "SMM";
  /**
   * fillMethodsOfType treats only type names with this prefix as ontology-derived, such as
   * "SMM.RdfObject".
   */
  public static final String QPREFIX = PACKAGE_NAME + ".";

  public static final String TN_PLM_SYSTEM_SCOPE = "PLM.System Scope";
  public static final String TN_PLM_DOCUMENTS = "PLM.DOCUMENTS";
  /**
   * fillTypes declares these types even when the walk from rdfs#Resource does not reach them.
   */
  protected static final String[] INPUT_RESOURCE_TYPES = { "http://www.3ds.com/vocabularies/syc/type/Scope", "http://www.3ds.com/vocabularies/syc/type/Links", "http://www.3ds.com/vocabularies/syc/type/Review" };
  /**
   * Each entry becomes one "as_" navigation method on the PLM.DOCUMENTS type.
   */
  protected static final String[] PLMDOCUMENT_CONVERSION_TYPES = { "http://www.3ds.com/vocabularies/syc/type/Links", "http://www.3ds.com/vocabularies/syc/type/Review" };

  /**
   * Optional classpath resource read by the static initializer; for each key read here, a system
   * property of the same name takes precedence over the file value.
   */
  protected static final String CONNECTOR_PROPERTIES_FILE = "/rgn-smm-connector.properties";
  public static final String RGN_SMM_CONNECTOR_ROOTURI = "rgn.smm.connector.server.url";
  public static final String RGN_SMM_CONNECTOR_3DSPACE = "rgn.smm.connector.is3DSpace";
  public static final String RGN_SMM_CONNECTOR_REPOSITORY = "rgn.smm.connector.repository";

  /**
   * Last fallback of getRepositoryId when no property is set and the global settings carry no
   * "localEnoviaId".
   */
  protected static final String DEFAULT_SMM_REPOSITORY = "/3DX";
  protected static final String MODEL_LANGUAGE = "en-EN";
  protected static final Pattern REGEX_DEFAULT_SERVER_URL = Pattern.compile("^https?://[^/]+/[^/]+");

  protected static final RdfNls rdfNls = new RdfNlsImpl();

  /**
   * Filled at most once by the static initializer; it stays empty when the resource is missing or
   * fails to load.
   */
  protected static final Properties properties = new Properties();

  /**
   * Each entry is a mutable HashMap from session id to connection; getSMMConnection both reads it
   * and stores new connections into it.
   */
  protected static final Cache<Map<String, SMMConnection>> CONNECTION_CACHE = new Cache<Map<String, SMMConnection>>() {
    @Override
    protected Map<String, SMMConnection> compute(String inSessionId, RequestNfo inRequestNfo) throws CacheException {
      return new HashMap<>();
    }
  };

  /**
   * The ontology is fetched through a connection for the request, so building it needs the same
   * inputs as getSMMConnection.
   */
  protected static final Cache<RdfOntology> RDF_ONTOLOGY = new Cache<RdfOntology>() {
    @Override
    protected RdfOntology compute(String inTenant, RequestNfo inRequestNfo) throws CacheException {
      try {
        final SMMConnection sc = getSMMConnection(inRequestNfo);
        final RdfOntology ontology = new RdfOntologyImpl();
        // Declared before the server ontology is merged in, so Preview is placed under Resource no
        // matter what the server provides.
        ontology.subClassOf("http://www.3ds.com/vocabularies/syc/type/Preview", "http://www.w3.org/2000/01/rdf-schema#Resource");
        sc.provideOntology(ontology, inRequestNfo);
        // Runs only after provideOntology, so it works on the full set of server types.
        ontology.autoInheritResourceType();
        return ontology;
      } catch (IRGNConnector.ConnectorException | IOException e) {
        // Connection and IO failures become CacheException; getTypeHelper turns that back into a
        // ConnectorException.
        throw new CacheException("SMMConnector: failed to get ontology", e);
      }
    }
  };

  /**
   * Holds the raw global settings map together with the repository id resolved from it, so the
   * lookup is done once per cached value.
   */
  public static class GlobalSettings {
    public final Map<String, Object> settings;
    public final String repositoryId;

    public GlobalSettings(SMMConnection sc, RequestNfo inRequestNfo) throws IOException {
      this.settings = sc.getGlobalSettings(inRequestNfo);
      this.repositoryId = getRepositoryId(this.settings);
    }
  }

  /**
   * Read only by getRepositoryId(RequestNfo), and only when the request is not on a cloud tenant.
   */
  protected static final Cache<GlobalSettings> GLOBAL_SETTINGS = new Cache<GlobalSettings>() {
    @Override
    protected GlobalSettings compute(String inTenant, RequestNfo inRequestNfo) throws CacheException {
      try {
        return new GlobalSettings(getSMMConnection(inRequestNfo), inRequestNfo);
      } catch (IOException | ConnectorException e) {
        throw new CacheException("SMMConnector: failed to get global settings", e);
      }
    }
  };

  // Register the caches and load the optional properties file
  static {
    ConnectorConfigurationItf.REGISTERED_CACHES.add(CONNECTION_CACHE);
    ConnectorConfigurationItf.REGISTERED_CACHES.add(RDF_ONTOLOGY);
    ConnectorConfigurationItf.REGISTERED_CACHES.add(GLOBAL_SETTINGS);

    // A missing resource gives a null stream and is skipped; load errors are logged at debug level
    // and swallowed, so defaults and system properties still apply.
    try (InputStream is = SMMConnector.class.getResourceAsStream(CONNECTOR_PROPERTIES_FILE)) {
      if (is != null) {
        properties.load(is);
      }
    } catch (IOException | IllegalArgumentException e) {
      Logger.debug("SMMConnector: failed to load properties file", e);
    }
  }

  /**
   * Set only by initialize; the context is built on the first getRuntimeContext call, not during
   * initialize.
   */
  protected Lazy<SMMRuntimeContext> runtimeContext;

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(RequestNfo inRequestNfo) throws ConnectorException {
    // The constructor may throw checked exceptions, so the supplier is wrapped here and
    // getRuntimeContext unwraps the failure as a ConnectorException.
    this.runtimeContext = Lazy.create(ExceptionUtil.wrapEx(() -> new SMMRuntimeContext(this, inRequestNfo)));
  }

  /**
   * Get the original/base SMM connector. Wen activating the Connector lib, we get a delegator to the base connector.
   */
  protected SMMConnector getOriginalSMMConnector(RequestNfo inRequestNfo) throws ConnectorException {
    // Checks the exact class, so any subclass, such as a delegating connector, looks up the
    // connector registered under CONNECTOR_QNAME in the request's ConnectorConfigurationItf.
    if (getClass() == SMMConnector.class) {
      return this;
    }
    final ConnectorConfigurationItf cci = inRequestNfo.getProperty(ConnectorConfigurationItf.class);
    return (SMMConnector) cci.getConnectorNamed(SMMConnector.CONNECTOR_QNAME);
  }

  /**
   * Precedence is: system property, then the properties file, then "localEnoviaId" from the global
   * settings, then DEFAULT_SMM_REPOSITORY.
   */
  static String getRepositoryId(Map<String, Object> inGlobalSettings) {
    // At On-Premise level, we have no tenant.
    // So we retrieve the repository ID from the server global settings
    final String idOfRepository = System.getProperty(RGN_SMM_CONNECTOR_REPOSITORY, properties.getProperty(RGN_SMM_CONNECTOR_REPOSITORY));
    return (idOfRepository != null) ? idOfRepository : (String) inGlobalSettings.getOrDefault("localEnoviaId", DEFAULT_SMM_REPOSITORY);
  }

  /**
   * Prefers the client-side URL already carried by HttpRequestInfo; otherwise it is computed from
   * the servlet request, which throws IOException when the request has none.
   */
  static String getClientSideURL(RequestNfo inRequestNfo) throws IOException {
    final HttpRequestInfo hri = inRequestNfo.getProperty(HttpRequestInfo.class);
    if ((hri != null) && (hri.clientSideUrl != null)) {
      return hri.clientSideUrl;
    } else {
      return Framework.getFullClientSideURL(getServletRequest(inRequestNfo), null, "");
    }
  }

  /**
   * Reports a missing servlet request as IOException so that the fallback in getSMMConnection can
   * catch it and log it instead of failing with a null.
   */
  static HttpServletRequest getServletRequest(RequestNfo inRequestNfo) throws IOException {
    final HttpServletRequest servletRequest = inRequestNfo.getProperty(HttpServletRequest.class);
    if (servletRequest == null) {
      throw new IOException("SMMConnector: HTTP servlet request is not available");
    }
    return servletRequest;
  }

  /**
   * Get the SMM connection for a Session. Requires a <code>HttpServletRequest</code>
   */
  protected static SMMConnection getSMMConnection(RequestNfo inRequestNfo) throws ConnectorException {
    // Reuses the session's cached connection unless it is absent or expired; otherwise it builds a
    // new one, sets its mode and server URL, and caches it only if a URL was found.
    try {
      final String sessionId = inRequestNfo.getSessionId();
      final Map<String, SMMConnection> sessionToConnection = CONNECTION_CACHE.get(inRequestNfo);
      SMMConnection result = sessionToConnection.get(sessionId);
      if ((result == null) || result.hasExpired()) {
        result = new SMMConnection();
        // Both settings follow the same precedence: system property first, then the properties
        // file.
        final String propIs3DSpace = System.getProperty(RGN_SMM_CONNECTOR_3DSPACE, properties.getProperty(RGN_SMM_CONNECTOR_3DSPACE));
        final String propServerUrl = System.getProperty(RGN_SMM_CONNECTOR_ROOTURI, properties.getProperty(RGN_SMM_CONNECTOR_ROOTURI));
        // Without an explicit setting, the mode follows isCloud: a null, empty or "OnPremise"
        // tenant gives is3DSpace true, and any other tenant gives false.
        result.is3DSpace = (propIs3DSpace == null) ? !isCloud(inRequestNfo) : Boolean.parseBoolean(propIs3DSpace);

        String serverUrl = propServerUrl;
        // The registry is consulted only when no server URL is configured.
        if (serverUrl == null) {
          RegistryClient registryClient = null;
          try {
            registryClient = RegistryClientFactory.newInstance().newRegistryClient(inRequestNfo);
            // base URL for the call to the SMM's MyApps service
            if (!result.is3DSpace) {
              serverUrl = registryClient.getServiceUrl("3dxengineeringapps");
              if (serverUrl != null) {
                serverUrl = serverUrl + "/SystemSynthesis";
              }
            }
            if (serverUrl == null) {
              serverUrl = registryClient.getServiceUrl("space");
            }
          } catch (ReportServiceException x) {
            // Registry failures are logged and not rethrown; the finally block still attempts the
            // request-based fallback.
            if (registryClient == null) {
              Logger.error("Failed to retrieve MyApps service URL", x);
            } else {
              Logger.error("Failed to retrieve service URL with MyApps {}", registryClient, x);
            }
          } finally {
            // The fallback runs whenever no URL was found, whether the lookup failed or returned
            // nothing. It uses the client-side URL in is3DSpace mode and the incoming request URL
            // otherwise, then trims the URL with REGEX_DEFAULT_SERVER_URL; with no match the full
            // URL is kept.
            if (serverUrl == null) {
              try {
                Logger.warn("Retrieving server URL with the old way", new Object[0]);
                serverUrl = result.is3DSpace ? getClientSideURL(inRequestNfo) : getServletRequest(inRequestNfo).getRequestURL().toString();
                final Matcher m = REGEX_DEFAULT_SERVER_URL.matcher(serverUrl);
                if (m.find()) {
                  serverUrl = m.group();
                }
              } catch (IOException xio) {
                Logger.error("Failed to retrieve server URL from RequestNfo {}", result.is3DSpace ? "3DSpace" : "");
              }
            }
          }
        }
        // Only connections with a URL are cached, so after a failure the next call for the session
        // tries the whole resolution again.
        if (serverUrl != null) {
          result.serverUrl = serverUrl;
          sessionToConnection.put(sessionId, result);
        } else {
          throw new ConnectorException("Failed to retrieve server URL");
        }
      }
      Logger.trace("SMMConnector: connection to {} {}", result.serverUrl, result.is3DSpace ? " [is 3DSpace]" : "");
      return result;
    } catch (Cache.CacheException x) {
      // Cache failures are rethrown as ConnectorException, matching the method's declared
      // exception.
      throw new ConnectorException(x);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object invoke(UniObject inObject, Method inMethod, Object... inArguments) throws ConnectorException {
    try {
      // The method kind is the key that newMethod stored, resolved here in PLM_PROXY_CALL and run
      // with the lazily built runtime context.
      return PLM_PROXY_CALL.get(inMethod.getKind()).invoke(getRuntimeContext(), inObject, inMethod, inArguments);
    } catch (UniObject.InvocationException x) {
      throw new ConnectorException(x);
    }
  }

  /**
   * Get a Proxy with the object type and identifier
   */
  public UniObject getProxyOfObject(InputDataValue inInputDataValue) throws ConnectorException {
    final SMMRuntimeContext smmRuntimeContext = getRuntimeContext();
    // The input's type and value are used as they are, as the RGN type and the resource id of the
    // proxy.
    return new RdfProxy(smmRuntimeContext, inInputDataValue.getType(), inInputDataValue.getValue());
  }

  /**
   * Get a Proxy with the object type and identifier
   */
  public UniObject getProxyOfObject(Object inObject) throws ConnectorException {
    // Dispatches on the runtime class: InputDataValue keeps its own type, while Map (using only
    // its "id" entry) and String are always typed as the Scope RDF type. Any other input,
    // including null, returns null.
    if (inObject instanceof InputDataValue) {
      return getProxyOfObject((InputDataValue) inObject);
    } else if (inObject instanceof Map) {
      @SuppressWarnings("unchecked")
      final Map<String, Object> fields = (Map<String, Object>) inObject;
      final SMMRuntimeContext smmRuntimeContext = getRuntimeContext();
      // A map without an "id" entry yields a proxy with a null id.
      final String id = (String) fields.get("id");
      return new RdfProxy(smmRuntimeContext, smmRuntimeContext.connectorConfig.getDataModel().getTypeForName(SMMTypeHelper.getRgnName("http://www.3ds.com/vocabularies/syc/type/Scope")), id);
    } else if (inObject instanceof String) {
      final SMMRuntimeContext smmRuntimeContext = getRuntimeContext();
      return new RdfProxy(smmRuntimeContext, smmRuntimeContext.connectorConfig.getDataModel().getTypeForName(SMMTypeHelper.getRgnName("http://www.3ds.com/vocabularies/syc/type/Scope")), (String) inObject);
    }
    return null;
  }

  /**
   * Get a helper to deal with the type conversions
   */
  protected SMMTypeHelper getTypeHelper(RequestNfo inRequestNfo) throws ConnectorException {
    try {
      // A new helper is built on each call but shares the cached ontology, so repeated calls do
      // not refetch it.
      return new SMMTypeHelper(this, RDF_ONTOLOGY.get(inRequestNfo));
    } catch (Cache.CacheException x) {
      throw new ConnectorException(x);
    }
  }

  /**
   * Get the runtime context used by the proxies
   */
  protected SMMRuntimeContext getRuntimeContext() throws ConnectorException {
    // Calls the lazy created by initialize, so initialize must have run; the SMMRuntimeContext is
    // constructed on the first call.
    return ExceptionUtil.unwrapEx(ConnectorException.class, runtimeContext);
  }

  /**
   * Check if the node is in a cloud instance of not
   */
  protected static boolean isCloud(RequestNfo inRequestNfo) {
    final String tenant = inRequestNfo.getTenant();
    // For example, a null tenant, "" or "OnPremise" all count as on-premise; any other non-empty
    // tenant counts as cloud.
    return (tenant != null) && !tenant.isEmpty() && !tenant.equals("OnPremise");
  }

  /**
   * Get the Repository ID
   */
  protected String getRepositoryId(RequestNfo inRequestNfo) throws ConnectorException {
    try {
      // On-premise ids come from the cached global settings; cloud ids are built from an empty
      // prefix and "S." plus the tenant, e.g. tenant "T1" gives constructAbsoluteId("", "S.T1").
      if (!isCloud(inRequestNfo)) {
        return GLOBAL_SETTINGS.get(inRequestNfo).repositoryId;
      } else {
        return IdUtils.constructAbsoluteId("", "S." + inRequestNfo.getTenant());
      }
    } catch (Cache.CacheException x) {
      throw new ConnectorException(x);
    }
  }

  /**
   * Declare the RGN type of an RDF resource and, recursively, of its sub-types
   */
  void declareAllRdfTypes(RequestNfo inRequestNfo, TypeStructure inTypeStructure, SMMTypeHelper inSmmTypeHelper, String inCurrentRdfResource, Set<String> inYetFetchedResources) {
    // The check for an existing RGN type name is what ends the recursion, both for types declared
    // earlier and for resources reached a second time through another parent.
    final Type rgnRdfType = inTypeStructure.getTypeNamed(SMMTypeHelper.getRgnName(inCurrentRdfResource));
    // Declare the resource and its sub-types only if not already declared
    if (rgnRdfType == null) {
      inSmmTypeHelper.getOrDeclareRdfType(inTypeStructure, inCurrentRdfResource, true);


      // Subtypes are visited only below a resource declared by this call, depth first.
      for (final String resource : inSmmTypeHelper.rdfOntology.getSubTypes(inCurrentRdfResource)) {
        declareAllRdfTypes(inRequestNfo, inTypeStructure, inSmmTypeHelper, resource, inYetFetchedResources);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fillTypes(RequestNfo inRequestNfo, TypeStructure inTypeStructure) throws ConnectorException {
    // A very generic type with only a few pre-defined methods
    DataModelFactory.newType("SMM.RdfObject", SMMI18n.hardcodedNls("Rdf Object"), null, inTypeStructure, this, false);

    // "SMM.RdfObject" is declared just before this line, because the getObjects method added later
    // in fillMethodsOfType looks it up by name as its return type.
    final SMMTypeHelper smmTypeHelper = getTypeHelper(inRequestNfo);
    // Declare the full Type Tree (of already created equivalent RDF Types)
    declareAllRdfTypes(inRequestNfo, inTypeStructure, smmTypeHelper, "http://www.w3.org/2000/01/rdf-schema#Resource", Collections.singleton("http://www.3ds.com/vocabularies/syc/type/Scope"));

    // Declare a few specific RDF Types (if not yet declared)
    for (final String rdfType : INPUT_RESOURCE_TYPES) {
      // getOrDeclareRdfType returns an existing type unchanged, so this only adds input types that
      // the tree walk missed.
      smmTypeHelper.getOrDeclareRdfType(inTypeStructure, rdfType, true);
    }
  }

  /**
   * Casts without any runtime check; a list whose elements are not of type T passes here and fails
   * only when an element is used.
   */
  protected static <T> List<T> uncheckedList(@SuppressWarnings("unused") Class<T> inClass, Object inObjectList) {
    @SuppressWarnings("unchecked")
    final List<T> uncheckedValue = (List<T>) inObjectList;
    return uncheckedValue;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fillMethodsOfType(RequestNfo inRequestNfo, Type inType) throws ConnectorException {
    final String rgnTypeName = inType.getName();
    Logger.trace("SMMConnector: Load methods {}", rgnTypeName);
    // The type structure is read from the request only when a branch actually needs it.
    final Lazy<TypeStructure> typeStructure = Lazy.create(() -> inRequestNfo.getProperty(TypeStructure.class));
    // Three families get methods: "SMM." ontology types, the PLM system scope type and the PLM
    // documents type; any other type gets none.
    if (rgnTypeName.startsWith(QPREFIX)) {
      final SMMTypeHelper smmTypeHelper = getTypeHelper(inRequestNfo);
      // "Virtual" type for the default model ?
      if (CoreModel.TN_RDFS_RESOURCE.equals(rgnTypeName)) {
        // Navigation
        newMethod(inType, "rdfType", SMMI18n.hardcodedNls("Type"), null, SMMI18n.INTROSPECT, 2, Util.STANDARD_STRING, RDF_PROXY_CALL,
            (sc, p, rm, ao) -> p.getObjects(Collections.singleton("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")));

        // The lambda reads ao[0] as the list of predicate URIs passed for the multi-valued
        // "predicate" parameter.
        newMethod(inType, "property", SMMI18n.hardcodedNls("Property"), null, SMMI18n.INTROSPECT, 2, Util.STANDARD_STRING, RDF_PROXY_CALL,
            (sc, p, rm, ao) -> p.getObjects(uncheckedList(String.class, ao[0])),
            param("predicate", Util.STANDARD_STRING, 2, SMMI18n.hardcodedNls("Predicate")));

        // The flag false follows statements from this resource as subject; getSubjectResources
        // below passes true to follow them in reverse.
        newMethod(inType, "getObjectResources", SMMI18n.hardcodedNls("Get Object Resources"), null, SMMI18n.INTROSPECT, 2, inType, RDF_PROXY_CALL,
            (sc, p, rm, ao) -> p.getLinkedResources(rm.getType(), uncheckedList(String.class, ao[0]), false), param("predicate", Util.STANDARD_STRING, 2, SMMI18n.hardcodedNls("Predicate")));

        newMethod(inType, "getSubjectResources", SMMI18n.hardcodedNls("Get Subject Resources"), null, SMMI18n.INTROSPECT, 2, inType, RDF_PROXY_CALL,
            (sc, p, rm, ao) -> p.getLinkedResources(rm.getType(), uncheckedList(String.class, ao[0]), true), param("predicate", Util.STANDARD_STRING, 2, SMMI18n.hardcodedNls("Predicate")));

        // Needs "SMM.RdfObject" to be in the type structure already, which fillTypes guarantees
        // when it runs first.
        newMethod(inType, "getObjects", SMMI18n.hardcodedNls("Get Objects"), null, SMMI18n.INTROSPECT, 2, typeStructure.get().getTypeNamed("SMM.RdfObject"), RDF_PROXY_CALL,
            (sc, p, rm, ao) -> p.getVariantObjects(rm.getType(), uncheckedList(String.class, ao[0])), param("predicate", Util.STANDARD_STRING, 2, SMMI18n.hardcodedNls("Predicate")));

        // The same treeChild predicate gives children forward and parents when reversed.
        newMethod(inType, "getTreeChildren", SMMI18n.hardcodedNls("Get Tree Child Resources"), null, SMMI18n.INTROSPECT, 2, inType, RDF_PROXY_CALL, (sc, p, rm, ao) -> p.getLinkedResources(rm.getType(), Collections.singleton("http://www.3ds.com/vocabularies/syc/treeChild"), false));
        newMethod(inType, "getTreeParents", SMMI18n.hardcodedNls("Get Tree Parent Resources"), null, SMMI18n.INTROSPECT, 2, inType, RDF_PROXY_CALL, (sc, p, rm, ao) -> p.getLinkedResources(rm.getType(), Collections.singleton("http://www.3ds.com/vocabularies/syc/treeChild"), true));

        newMethod(inType, "getPreviews", SMMI18n.hardcodedNls("Get Previews"), null, SMMI18n.PREVIEW, 2, typeStructure.get().getTypeNamed(CoreModel.TN_SYC_PREVIEW), RDF_PROXY_CALL, (sc, p, rm, ao) -> p.getPreviews(rm.getType()));
      } else if (CoreModel.TN_SYC_PREVIEW.equals(rgnTypeName)) {
        // Registered in the preview registry because these lambdas call methods of
        // RdfPreviewProxy.
        newMethod(inType, "getRichText", SMMI18n.hardcodedNls("Get Rich Text"), null, SMMI18n.PREVIEW, 1, Util.STANDARD_RICHTEXT, RDFPREVIEW_PROXY_CALL, (sc, p, rm, ao) -> p.getRichText());
        newMethod(inType, "getPicture", SMMI18n.hardcodedNls("Get Picture"), null, SMMI18n.PREVIEW, 1, Util.STANDARD_IMAGE, RDFPREVIEW_PROXY_CALL, (sc, p, rm, ao) -> p.getPicture());
      } else if ("SMM.RdfObject".equals(rgnTypeName)) {
        // Methods of the variant type are stored in RDF_VARIANT_CALL, whose lambdas receive an
        // RdfVariant.
        newMethod(inType, "objectType", SMMI18n.hardcodedNls("Object Type"), null, SMMI18n.INTROSPECT, 0, Util.STANDARD_STRING, RDF_VARIANT_CALL, (sc, p, rm, ao) -> p.getObjectType());
        newMethod(inType, "asString", SMMI18n.hardcodedNls("String"), null, SMMI18n.INTROSPECT, 0, Util.STANDARD_STRING, RDF_VARIANT_CALL, (sc, p, rm, ao) -> p.getString());
        newMethod(inType, "asResource", SMMI18n.hardcodedNls("Resource"), null, SMMI18n.INTROSPECT, 1, typeStructure.get().getTypeNamed(CoreModel.TN_RDFS_RESOURCE), RDF_VARIANT_CALL, (sc, p, rm, ao) -> p.getResource(rm.getType()));
        newMethod(inType, "asPlainText", SMMI18n.hardcodedNls("Plain Text"), null, SMMI18n.INTROSPECT, 1, Util.STANDARD_STRING, RDF_VARIANT_CALL, (sc, p, rm, ao) -> p.getPlainText());
        newMethod(inType, "asRichText", SMMI18n.hardcodedNls("Rich Text"), null, SMMI18n.INTROSPECT, 1, Util.STANDARD_RICHTEXT, RDF_VARIANT_CALL, (sc, p, rm, ao) -> p.getRichText());
      }

      // Manage all the attributes, relations and transformations
      final String rdfResource = SMMTypeHelper.getRdfType(rgnTypeName);
      // A null result means the name is not a resource type, for example a relationship type;
      // those are handled in the else branch.
      if (rdfResource != null) {
        // Two passes: outgoing statements keep the predicate's RGN name, incoming ones get a "~"
        // prefix, e.g. "owner" and "~owner".
        for (final boolean reversed : Arrays.asList(false, true)) {
          final NlsString separator = (reversed ? SMMI18n.INCOMING_RELS : SMMI18n.OUTGOING_RELS);

          for (final Map.Entry<String, Collection<String>> e : (reversed ? smmTypeHelper.rdfOntology.getReverseStatements(rdfResource) : smmTypeHelper.rdfOntology.getStatements(rdfResource))
              .entrySet()) {

            final String predicate = e.getKey();
            final String methodName = (reversed ? "~" : "") + SMMTypeHelper.getRgnPredName(predicate);
            final Collection<String> objects = e.getValue();
            // Incoming statements are always forced to the unknown kind, so every reversed
            // predicate becomes a relationship method.
            final Set<Type> primitiveTypes = (reversed ? Collections.singleton(Util.STANDARD_UNKNOWN) : SMMTypeHelper.getPrimitiveTypes(objects));
            final Type returnKind = SMMTypeHelper.getReturnKind(primitiveTypes);
            // The unknown kind declares a relationship type and returns it; rich text gets a rich
            // text attribute; any other kind uses the first element the set's iterator returns.
            if (returnKind == Util.STANDARD_UNKNOWN) {
              final Type targetRgnType = smmTypeHelper.getOrDeclareRelationship(typeStructure.get(), rdfResource, predicate, reversed);
              newMethod(inType, methodName, SMMI18n.REL(reversed, SMMI18n.rdfNls(predicate)), null, separator, 2, targetRgnType, RDF_PROXY_CALL,
                  (sc, p, rm, ao) -> p.getRelationship(rm.getType(), predicate, reversed));
            } else if (returnKind == Util.STANDARD_RICHTEXT) {
              newMethod(inType, methodName, SMMI18n.rdfNls(predicate), null, SMMI18n.ATTRIBUTES, 2, Util.STANDARD_RICHTEXT, RDF_PROXY_CALL, (sc, p, rm, ao) -> p.getObjects(Util.STANDARD_RICHTEXT, predicate));
            } else {
              final Type customReturnKind = primitiveTypes.iterator().next();
              newMethod(inType, methodName, SMMI18n.rdfNls(predicate), null, SMMI18n.ATTRIBUTES, 2, customReturnKind, RDF_PROXY_CALL, (sc, p, rm, ao) -> p.getObjects(rm.getType(), predicate));
            }
          }
        }

        // Adds an "as_" conversion for each subtype that maps to an RDF resource;
        // canBeInherited(false) keeps these conversions from passing down to the subtypes
        // themselves.
        for (final Type subType : inType.getSubtypes()) {
          final String rdfSubObject = SMMTypeHelper.getRdfType(subType.getName());
          if (rdfSubObject != null) {
            final String shortTypeName = subType.getName();
            newMethod(inType, "as_" + shortTypeName, subType.labelI18n, null, SMMI18n.TYPES, 1, subType, RDF_PROXY_CALL, (sc, p, rm, ao) -> p.asType(rm.getType(), rdfSubObject))
                .canBeInherited(false);
          }
        }
      } else {
        final RdfRelationship rdfRelationship = SMMTypeHelper.getRdfRelationship(rgnTypeName);
        if (rdfRelationship != null) {
          final String rdfSubjectResource = rdfRelationship.resource;
          final String predicate = rdfRelationship.predicate;
          final boolean reversed = rdfRelationship.reverse;
          final NlsString separator = (reversed ? SMMI18n.INCOMING_RELS : SMMI18n.OUTGOING_RELS);
          // Reads the object ranges of the relationship's predicate, from the reverse map when the
          // relationship is incoming.
          final Collection<String> objects = (reversed ? smmTypeHelper.rdfOntology.getReverseStatements(rdfSubjectResource) : smmTypeHelper.rdfOntology.getStatements(rdfSubjectResource)).get(predicate);
          final List<Type> valueConversions = new ArrayList<>();

          // When the ranges include both rich text and string, only the rich text conversion is
          // emitted; otherwise every primitive range gets its own "as_" conversion.
          final boolean emitPlainAndRichText = SMMTypeHelper.getPrimitiveTypes(objects).containsAll(Arrays.asList(Util.STANDARD_RICHTEXT, Util.STANDARD_STRING));
          for (final String object : objects) {
            final Type primitiveType = SMMTypeHelper.getPrimitiveType(object);
            if (primitiveType == Util.STANDARD_UNKNOWN) {
              final String smmReturnKindName = SMMTypeHelper.getRgnPredName(object);
              final Type targetRgnType = smmTypeHelper.getOrDeclareRdfType(typeStructure.get(), object, false);
              // Each resource range becomes a single-valued navigation to that resource type,
              // named after the object's RGN name.
              newMethod(inType, smmReturnKindName, SMMI18n.REL(reversed, SMMI18n.rdfNls(object)), null, separator, 1, targetRgnType, RDFREL_PROXY_CALL, (sc, p, rm, ao) -> p.getResource(rm.getType(), object));
            } else if (!emitPlainAndRichText || (primitiveType == Util.STANDARD_RICHTEXT)) {
              valueConversions.add(primitiveType);
            }
          }
          for (final Type valueConversion : valueConversions) {
            // Conversions are emitted after the loop, so all of them follow the navigation methods
            // declared in it.
            newMethod(inType, "as_" + valueConversion.getSimpleName(), SMMI18n.VALUE, null, separator, 1, valueConversion, RDFREL_PROXY_CALL, (sc, p, rm, ao) -> p.getValue(rm.getType()));
          }
        }
      }
    } else if (TN_PLM_SYSTEM_SCOPE.equals(rgnTypeName)) {
      // The PLM object's id is made absolute with the runtime repository id before it is wrapped
      // as a Scope RDF proxy.
      final Type scopeTransfoType = getTypeHelper(inRequestNfo).getOrDeclareRdfType(typeStructure.get(), "http://www.3ds.com/vocabularies/syc/type/Scope", true);
      newMethod(inType, "scopeNavigation", SMMI18n.hardcodedNls("Scope Navigation"), null, SMMI18n.NAVIGATION, 1, scopeTransfoType, PLM_PROXY_CALL,
          (sc, p, rm, ao) -> new RdfProxy(sc, rm.getType(), IdUtils.constructAbsoluteId(sc.enoviaRepositoryId, p.getId())));
    } else if (TN_PLM_DOCUMENTS.equals(rgnTypeName)) {
      for (final String rdfDocTransfo : PLMDOCUMENT_CONVERSION_TYPES) {
        // One navigation per conversion type, each converting the absolute-id proxy with asType to
        // that RDF type.
        final Type rgnTransfoType = getTypeHelper(inRequestNfo).getOrDeclareRdfType(typeStructure.get(), rdfDocTransfo, true);
        newMethod(inType, "as_" + rgnTransfoType.getName(), SMMI18n.hardcodedNls(rgnTransfoType.getSimpleName() + " Navigation"), null, SMMI18n.NAVIGATION, 1, rgnTransfoType, PLM_PROXY_CALL,
            (sc, p, rm, ao) -> new RdfProxy(sc, rm.getType(), IdUtils.constructAbsoluteId(sc.enoviaRepositoryId, p.getId())).asType(rm.getType(), rdfDocTransfo));
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long buildTimestampOfObjects(RequestNfo inRequestNfo, Set<String> inExternalServerUris) {
    // Returns 0 for every request and set of server URIs.
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getLabel() {
    return CONNECTOR_LABEL;
  }

  /**
   * Declare a new {@link Method}. Store the details necessary to invoke it.
   * @param inType The type being described
   * @param inName Internal name (must be unique for the type)
   * @param inLabel Label visible to the user
   * @param inDescription Description displayed to the user
   * @param inKind Kind of method (Used to group presentation)
   * @param inCardinality Cardinality of the method result
   * @param inReturnType Return type
   * @param inProxyInvocations Registry for the proxy implementations
   * @param inProxyImpl Proxy implementation of the method
   * @param inParameters Parameter
   */
  protected <PROXY> Method newMethod(Type inType, String inName, NlsString inLabel, NlsString inDescription, NlsString inKind, int inCardinality, Type inReturnType,
    ProxyCallRegistry<PROXY> inProxyInvocations, ProxyCall<PROXY> inProxyImpl, MethodParameter... inParameters) {

    // The method's kind is replaced below, so the registry key, not the label kind, is what the
    // invoke paths use to dispatch.
    final Method method = DataModelFactory.newMethod(inType, inName, inLabel, inDescription, inKind, 0, inCardinality, inReturnType, this);
    // getOrAdd stores the lambda and returns its key; the method must be registered in the
    // registry whose proxy type its lambda expects.
    method.setKind(inProxyInvocations.getOrAdd(method, inProxyImpl));
    for (final MethodParameter parameter : inParameters) {
      method.addParameter(parameter);
    }
    return method;
  }

  /**
   * Construct a new Parameter
   * @param inName Internal name of the parameter
   * @param inType Type as defined in RGN
   * @param inCardinality Cardinality (common case: 1 or 2)
   * @param inLabel Label visible to the user
   * @return The new method Parameter
   */
  protected MethodParameter param(String inName, Type inType, int inCardinality, NlsString inLabel) {
    final MethodParameter result = new MethodParameter();
    result.setName(inName);
    result.setLabel(inLabel);
    result.setType(inType);
    result.setCardinality(inCardinality);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  public Object externalInvoke(UniObject inParent, Method inMethod, Object... inParameterValues) throws ConnectorException {
    // Forwards to whichever connector the configuration reports as defining the method.
    return getRuntimeContext().connectorConfig.getConnectorDefiningMethod(inMethod).invoke(inParent, inMethod, inParameterValues);
  }

  /**
   * Invoke a proxy method
   * @param inProxyCallRegistry Registry for the proxy implementations
   * @param inRuntimeContext Runtime context passed to the proxy implementation
   * @param inMethod Definition of the method to invoke
   * @param inObject Object on which to invoke the method
   * @param inParameters Actual parameters provided by the caller
   * @return The result of the method call
   * @throws UniObject.InvocationException
   */
  public <T extends UniObject> Object invoke(ProxyCallRegistry<T> inProxyCallRegistry, SMMRuntimeContext inRuntimeContext,
    Method inMethod, T inObject, Object... inParameters) throws UniObject.InvocationException {

    // Methods declared by this connector run their stored lambda directly; any other method is
    // forwarded through externalInvoke, and a ConnectorException from it becomes an
    // InvocationException.
    if (CONNECTOR_QNAME.equals(inMethod.getConnectorQualifiedName())) {
      return inProxyCallRegistry.get(inMethod.getKind()).invoke(inRuntimeContext, inObject, inMethod, inParameters);
    }
    try {
      return externalInvoke(inObject, inMethod, inParameters);
    } catch (ConnectorException x) {
      throw new UniObject.InvocationException(x);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, String> queryElements(RequestNfo inRequestNfo, String inElementTypeOrMapId, String inValuesToQuery) throws ConnectorException {
    try {
      final SMMConnection sc = getSMMConnection(inRequestNfo);

      // Get the corresponding id-title pair for the id
      final RdfModel rdfModel = new RdfModel();
      // Loads the statements for the single id into a fresh model before the title lookup.
      sc.provideStatements(rdfModel, 0, inValuesToQuery, inRequestNfo);
      final Map<String, String> result = new HashMap<>();
      // Returns one entry mapping the id to its dc:title, or to the id itself when no title
      // exists, e.g. {"x": "x"}.
      result.put(inValuesToQuery, rdfModel.getSomeObject(inValuesToQuery, "http://purl.org/dc/terms/title", inValuesToQuery));
      return result;
    } catch (IOException x) {
      throw new ConnectorException(x);
    }
  }

}
