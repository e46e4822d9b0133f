/*
 * Loads connectors from ConnectorFactory providers (ServiceLoader by default, or an injected
 * iterable), optionally keeping only some connector class names, and answers type, method and
 * connector queries against a data model held in a shared static Cache. The constructor registers
 * the instance on the RequestNfo under ConnectorConfigurationItf, and DataModelCache reads it back
 * from there while computing, so a configuration must exist before any data model access.
 * Connectors load the first time the connector map is needed. Methods of a type are filled on
 * demand by asking every connector, supertypes first, and the type is then marked loaded.
 */
package com.lanvebex.catrgn.engine.connector.configuration;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.connector.interfaces.ObjectFactory;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.providers.ConnectorFactory;
import com.lanvebex.catrgn.engine.connector.configuration.properties.DefaultInputTypesProperty;
import com.lanvebex.catrgn.pervasive.log.Information;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.DataModel;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

public class ConnectorConfiguration implements ConnectorConfigurationItf, Information {
    /**
     * Shared by all instances; getDataModelCacheCache also adds it to REGISTERED_CACHES so
     * clearCaches empties it.
     */
    private static final Cache<DataModelCache> DATA_MODEL_CACHE = getDataModelCacheCache();

    /**
     * Property key read from a connector to get its type-name prefix when connectorFactoryMap has
     * no factory for it.
     */
    public static final String QUALIFICATION_PREFIX = "QualificationPrefix";

    @Override
    public String getVersion() {
        return "R426";
    }

    @Override
    public Map<String, String> getDetails() {
        // Returns the live map filled by loadConnectors: connector class name to "Loaded", or a
        // failure description to the exception message.
        return details;
    }

    public ConnectorConfiguration(RequestNfo reqInfo, String connectorsDirectory, String otscriptDirectory) {
        this.reqInfo = reqInfo;
        // Must run before any data model computation, because the DataModelCache constructor takes
        // its configuration from this request property.
        this.reqInfo.setProperty(ConnectorConfigurationItf.class, this);
        this.connectorsDirectory = connectorsDirectory;
        this.otscriptDirectory = otscriptDirectory;
    }

    protected ConnectorConfiguration(RequestNfo reqInfo, String connectorsDirectory, String otscriptDirectory,
            Collection<String> connectorNamesToKeep) {
        this(reqInfo, connectorsDirectory, otscriptDirectory);
        // Filtering compares connector class names, not factory class names, against this set.
        this.filteredConnectors = new HashSet<>(connectorNamesToKeep);
    }

    protected ConnectorConfiguration(RequestNfo reqInfo, String connectorsDirectory, String otscriptDirectory,
            Iterable<ConnectorFactory> serviceProvider) {
        this(reqInfo, connectorsDirectory, otscriptDirectory);
        // Replaces ServiceLoader discovery, since getConnectorFactories only loads providers while
        // this field is null.
        this.connectorFactories = serviceProvider;
    }

    public RequestNfo getRequestInfo() {
        return this.reqInfo;
    }

    private Iterable<ConnectorFactory> getConnectorFactories() {
        if (connectorFactories == null)
            connectorFactories = ServiceLoader.load(ConnectorFactory.class);
        return connectorFactories;
    }

    /**
     * Each factory creates a connector, which is initialized with reqInfo and only then registered
     * in connectors, connectorMap_ and connectorFactoryMap. A failing create or initialize is
     * recorded in details, logged and skipped, so loading goes on with the next factory. A
     * Throwable from the iteration itself ends loading but keeps the connectors already
     * registered. The order of the connectors list fixes the IDs from getConnectorID.
     */
    private void loadConnectors() {
        try {
            Iterable<ConnectorFactory> loader = getConnectorFactories();
            for (ConnectorFactory factory : loader) {
                String cName = factory.getClass().getName();
                try {
                    IRGNConnector connect = factory.create();

                    String connectorClassName = connect.getClass().getName();
                    // The filter check needs the created instance because it uses the connector's
                    // class name.
                    if (isAcceptedConnector(connectorClassName)) {
                        try {
                            connect.initialize(reqInfo);
                            connectors.add(connect);
                            // A second connector with the same class name replaces the first here,
                            // while both stay in the connectors list.
                            connectorMap_.put(connectorClassName, connect);
                            connectorFactoryMap.put(connect, factory);
                            details.put(connectorClassName, "Loaded");
                        } catch (Throwable t) {
                            details.put(String.format("Connector initialization Failed for %s", connectorClassName),
                                    t.getMessage());
                            Logger.error("Failed to load connector named {}", connectorClassName, t);
                        }
                    }
                } catch (Throwable t) {
                    details.put(String.format("Connector creation failed with factory %s", cName), t.getMessage());
                    Logger.error("Failed to create connector with factory {}", cName, t);
                }
            }
        } catch (Throwable T) {
            details.put("Connectors loading is incomplete due to service configuration error", T.getMessage());
            Logger.error("Connectors loading is incomplete due to service configuration error {}", T);
        }
    }

    protected boolean isAcceptedConnector(String connectorClassName) {
        // An empty filter accepts every connector.
        return filteredConnectors.isEmpty() || filteredConnectors.contains(connectorClassName);
    }

    /**
     * Runs once, during static initialization; compute builds a DataModelCache and wraps its
     * ConnectorException in a CacheException.
     */
    private static Cache<DataModelCache> getDataModelCacheCache() {
        Cache<DataModelCache> result = new Cache<DataModelCache>() {
            protected DataModelCache compute(String user, RequestNfo reqInfo) throws CacheException {
                try {
                    return new DataModelCache(reqInfo);
                } catch (ConnectorException e) {
                    throw new CacheException(e);
                }
            };
        };

        REGISTERED_CACHES.add(result);
        return result;
    }

    public String getConnectorsDirectory() {
        return connectorsDirectory;
    }

    public String getOTScriptDirectory() {
        return otscriptDirectory;
    }

    private DataModelCache dataModelCache() throws Cache.CacheException {
        DataModelCache result = DATA_MODEL_CACHE.get(reqInfo);
		// Set on every call because a cache hit returns an existing DataModelCache without running
		// its constructor, which sets this property only on the request that computed it.
		reqInfo.setProperty(TypeStructure.class, result.typeStructure);
        return result;
    }

    public synchronized DataModel getDataModel() throws ConnectorException {
        try {
            // Any failure, including a CacheException, reaches the caller as a ConnectorException
            // carrying the original message.
            return dataModelCache().getDataModel();
        } catch (Exception e) {
            throw new ConnectorException(String.format("Exception in data model computation: %s", e.getMessage()), e);
        }
    }

    @Override
    public Collection<IRGNConnector> getConnectors() throws ConnectorException {
        return getConnectorMap().values();
    }

    private Map<String, IRGNConnector> getConnectorMap() {
        // While no connector has been accepted, each call reruns loadConnectors and adds new
        // entries to details.
        if (connectorMap_.isEmpty())
            loadConnectors();
        return connectorMap_;
    }
    
    public IRGNConnector getConnectorNamed(String connectorClassName) throws ConnectorException {
        // Returns null for a class name that was not loaded or was filtered out.
        return getConnectorMap().get(connectorClassName);
    }

    public Collection<Type> getConnectorTypes(IRGNConnector connector) throws ConnectorException {
        try {
            return dataModelCache().getConnectorTypes(connector);
        } catch (Cache.CacheException e) {
            throw new ConnectorException(String.format("Exception in data model computation: %s", e.getMessage()), e);
        }
    }

    @Override
    public List<Type> getInputTypes() throws ConnectorException {
        List<Type> result = new ArrayList<>();
        getDataModel().getAllInputTypes(result);
        // Sorted by the natural ordering of Type.
        Collections.sort(result);
        return result;
    }

	public List<Type> getInputTypes(List<String> inputTypeNames) throws ConnectorException {
		List<Type> result = new ArrayList<Type>();
		getDataModel().getAllInputTypes(result, inputTypeNames);
		Collections.sort(result);
		return result;
	}

	public Set<Type> getSubTypes(Type type) throws ConnectorException {
		try {
            return dataModelCache().getSubTypes(type);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConnectorException(String.format("Exception in data model computation: %s", e.getMessage()));
        }
	}

    @Override
    public List<Method> getDeclaredMethodsOfType(Type type) throws ConnectorException {
        // Only methods declared on the type itself; getMethodsOfType passes true to include
        // inherited ones.
        return basicGetMethodsOfType(type, false);
    }
    
    @Override
    public List<Method> getMethodsOfType(Type type) throws ConnectorException {
        return basicGetMethodsOfType(type, true);
    }

    @Override
    public Method getMethodNamed(Type type, String matchName) {
        Method result = null;
        try {
            // Fills the type's methods first, then reads its declared-method map. A
            // ConnectorException is ignored, so the search continues in the supertypes,
            // depth-first in their listed order, and the first match wins. Example: if A has no
            // "x" and its supertypes B then C both declare it, B's method is returned.
            if (this.getDeclaredMethodsOfType(type).stream().anyMatch(m -> m.getName().equals(matchName)))
                result = type.getDeclaredMethods().get(matchName);
        } catch (ConnectorException e) {
            // eat the exception
        }
        if (result != null)
            return result;
        for (var supertype : type.getSupertypes()) {
            result = getMethodNamed(supertype, matchName);
            if (result != null)
                return result;
        }
        return null;
    }

    @Override
    public Type getTypeNamed(String typeName) throws ConnectorException {
        return getDataModel().getTypeForName(typeName);
    }

    @Override
    public Type getTypeNamed(String typeName, IRGNConnector connector) throws ConnectorException {
        return getTypeNamed(getQualifiedTypeName(typeName, connector));
    }

    @Override
    public String getQualifiedTypeName(String typeName, IRGNConnector connector) {
        ConnectorFactory factory = connectorFactoryMap.get(connector);
        // Prefix is taken from the factory, then from the connector's QualificationPrefix
        // property, then defaults to "PLM". Example: "Part" for a connector with no factory and no
        // property gives "PLM.Part".
        String prefix = factory != null ? factory.getPrefix()
                : connector != null ? connector.getProperty(QUALIFICATION_PREFIX) : null;
        return (prefix == null ? "PLM" : prefix) + "." + typeName;
    }

    @Override
    public IRGNConnector getTypeConnector(String typeName) throws ConnectorException {
        try {
            // The type structure stores the owning connector's class name, which is turned back
            // into the instance here; an unknown type name gives a null name and so a null
            // connector.
            return getConnectorNamed(dataModelCache().getTypeConnector(typeName));
        } catch (Exception e) {
            throw new ConnectorException(e.getMessage(), e);
        }
    }

    @Override
    public Set<IRGNConnector> getConnectorDependencies(IRGNConnector connector) throws ConnectorException {
        // Memoized per connector, including an empty set. Dependencies are given by class name,
        // and names that are not loaded are skipped.
        if (connectorUsedConnectors == null)
            connectorUsedConnectors = new HashMap<>();
        if (!connectorUsedConnectors.keySet().contains(connector)) {
            Set<IRGNConnector> usedConnectors = new HashSet<>();
            ConnectorFactory factory = connectorFactoryMap.get(connector);
            if (factory != null) {
                for (String dependence : factory.getDependencies()) {
                    IRGNConnector dependenceConnector = getConnectorNamed(dependence);
                    if (dependenceConnector != null) {
                        usedConnectors.add(dependenceConnector);
                    }
                }
            }
            connectorUsedConnectors.put(connector, usedConnectors);
        }
        return connectorUsedConnectors.get(connector);
    }

    private void fillMethodsOfType(Type type) throws ConnectorException {
        if (!type.isLoaded()) 
        {
            basicFillMethodsOfType(type);
        }
    }

    private List<Method> basicGetMethodsOfType(Type type, boolean followHierarchy) throws ConnectorException {
        // Filling must come first so the data model holds the type's methods before they are
        // collected.
        fillMethodsOfType(type);
        Map<String, Method> result = new HashMap<>();
        getDataModel().getMethods(type, result, followHierarchy);
        // The list follows HashMap iteration order, so callers cannot rely on its order.
        return new ArrayList<>(result.values());
    }
  
    private void basicFillMethodsOfType(Type type) throws ConnectorException {
        // Supertypes are filled before this type and outside its lock, so each lock covers only
        // one type.
        for (Type supertype : type.getSupertypes())
            fillMethodsOfType(supertype);
        synchronized (type) {
            // Checked again under the lock because another thread may have filled the type since
            // fillMethodsOfType tested it.
            if (!type.isLoaded()) {
                Logger.trace("Start of fill methods of type {}", type.getName());
                for (IRGNConnector connector : getConnectors()) {
                    try {
                        // A connector that fails is logged and skipped, and the type is still
                        // marked loaded, so that connector is not asked again for it.
                        connector.fillMethodsOfType(reqInfo, type);
                    } catch (Exception e) {
                        Logger.warn("Failed to fill methods of type {} in connector {}", type.getName(),
                                connector.getClass().getName());
                        Logger.error(e.getMessage(), e);
                    }
                }
                Logger.trace("End of fill methods of type {}, number of created methods: {}", type.getName(),
                        type.getDeclaredMethods().size());
                type.beLoaded();
            }
        }
    }

    @Override
    public int getConnectorID(IRGNConnector connect) {
        // Ensures connectors are loaded so the index is meaningful. Example: the second connector
        // has index 1, giving 200000; a connector not in the list has index -1, giving 0.
        getConnectorMap();
        // IDs have to start from 100000.
        return (this.connectors.indexOf(connect) + 1) * 100000;
    }

    @Override
    public UniObject createObject(Type type) throws ConnectorException {
        // Creation is delegated to the connector that owns the type name, which must implement
        // ObjectFactory.
        IRGNConnector newConnector = getTypeConnector(type.getName());
        if (newConnector instanceof ObjectFactory)
            return ((ObjectFactory) newConnector).newUniObject(reqInfo, type);
        else
            throw new ConnectorException(String.format(
                    "'%s' does not implement ObjectFactory, so creation '%s' data is not possible.",
                    newConnector.getLabel(), type.getName()));
    }

    @Override
    public IRGNConnector getConnectorDefiningMethod(Method method) throws ConnectorException {
        String connectorName = method.getConnectorQualifiedName();
        // Without a qualified connector name, the owner is found by matching the method kind
        // against connector ID ranges.
        if (connectorName == null) {
            for (IRGNConnector connect : getConnectors())
                if (isDefiningMethod(connect, method))
                    return connect;
            throw new ConnectorException("No connector found for method " + method.getName());
        } else
            return getConnectorNamed(connectorName);
    }

    protected boolean isDefiningMethod(IRGNConnector connect, Method method) {
        int connectID = getConnectorID(connect);
        // Example: kind 200042 against ID 200000 gives diff 42, inside the 100000-wide range, so
        // that connector defines the method.
        int diff = method.getKind() - connectID;
        return diff >= 0 && diff < 100000;
    }

    @Override
    public List<PublicProperty> getPublicProperties(RequestNfo reqInfo) {
        List<PublicProperty> result = new ArrayList<>();
        // Own properties come first, then those of each connector; a ConnectorException from
        // getConnectors ends the loop and the list gathered so far is returned.
        result.addAll(getProperties());
        try {
            for (IRGNConnector connect : getConnectors()) {
                Collection<PublicProperty> connectProperty = connect.getPublicProperties(reqInfo);
                if (connectProperty != null)
                    result.addAll(connectProperty);
            }
        } catch (ConnectorException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected List<PublicProperty> getProperties() {
        if (properties == null)
            properties = Arrays.asList(new DefaultInputTypesProperty(this.reqInfo));
        return properties;
    }

    public List<String> getInputTypeNames() {
        // Memoized, but an empty result or a failed getInputTypes leaves the list empty, so the
        // next call computes it again.
        if (inputTypeNames.isEmpty()) {
            try {
                List<Type> inputTypes = getInputTypes();
                for (Type each : inputTypes) {
                    inputTypeNames.add(each.getName());
                }
            } catch (ConnectorException e) 
            {
                Logger.error(e.getMessage(), e);
            }
        }
        return inputTypeNames;
    }

    public void clearCaches(RequestNfo reqInfo) {
        // Clears every registered cache for this request, including the data model cache.
        for (Cache<?> each : REGISTERED_CACHES)
            each.clear(reqInfo);
    }

    protected final RequestNfo reqInfo;

    private final String connectorsDirectory;

    private final String otscriptDirectory;

    /**
     * Keyed by connector class name and filled together with connectors.
     */
    private final Map<String, IRGNConnector> connectorMap_ = new HashMap<>();

    private final List<IRGNConnector> connectors = new ArrayList<>();

    protected final Map<IRGNConnector, ConnectorFactory> connectorFactoryMap = new HashMap<>();

    private Map<String, String> details = new HashMap<>();

    private List<PublicProperty> properties;
    
    private Map<IRGNConnector, Set<IRGNConnector>> connectorUsedConnectors;

    private List<String> inputTypeNames = new ArrayList<>();
    
    /**
     * Empty by default, which accepts every connector.
     */
    private Collection<String> filteredConnectors = Collections.emptySet(); 
    
    /**
     * Stays null until getConnectorFactories runs, unless a factory iterable was injected.
     */
    private Iterable<ConnectorFactory> connectorFactories = null;
}
