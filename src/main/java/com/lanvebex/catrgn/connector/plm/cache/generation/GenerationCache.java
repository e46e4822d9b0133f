/*
 * Caches, for one report-generation request, the business objects, connections, paths and
 * occurrences read from the database, each created once per id and handed a back-reference to this
 * cache. Strings and string sets are interned so repeated names share one instance, and the
 * Selectors instances track which selectors each loader must still request through per-selector
 * version numbers. Attribute names are resolved to qualified names from the owner lists that the
 * MQL "list attribute" command returns, checked against type hierarchies. Effectivity expressions
 * for connections are loaded in batches and kept on the connections, and stats counters are logged
 * by traceStats and afterReportGeneration, the latter also dropping the temporary big-string map.
 */
package com.lanvebex.catrgn.connector.plm.cache.generation;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.cache.services.DatabaseAccessException;
import com.lanvebex.catrgn.connector.plm.cache.services.MqlAccess;
import com.lanvebex.catrgn.connector.plm.services.EffectivityObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.catrgn.services.util.misc.TypeListCache;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.plm.config.expression.itf.EnumTypeExpr;
import com.lanvebex.vplm.config.appservices.interfaces.ConfigServicesToolbox;
import com.lanvebex.vplm.config.appservices.interfaces.IConfigExpressionOperationServices;
import com.lanvebex.vplm.config.appservices.interfaces.IConfigExpressionServices;
import com.lanvebex.vplm.config.nav.factory.ConfigurationNavFactory;
import com.lanvebex.vplm.config.nav.interfaces.services.IConfigExpressionsEngineServices;
import com.lanvebex.vplm.config.services.ConfigExpressionXMLServices;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.factory.ConfigFilterablesFactory;
import com.matrixone.apps.modeler_integration.IConfigNavListOfFilterables;
import com.matrixone.apps.modeler_services.TypeServices;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.ObjectWithSelect;
import matrix.util.MQLExecWithBindParams;
import matrix.util.MatrixException;

public class GenerationCache {
  /**
   * Matches exactly 32 uppercase hexadecimal characters; an id with lowercase letters or another
   * length fails and goes through the slower conversion in getPhysicalId.
   */
  private static final Pattern PHYSICALID_REGEX = Pattern.compile("^[0-9A-F]{32}$");

  /**
   * Base relationship types for effectivity, extended at run time by getEffectivityRelationships;
   * the same list instance also serves as IMPLEMENT_LINKS_RELS.
   */
  private static final List<String> DEFAULT_EFFECTIVITY_REL_TYPES = Arrays.asList("PLMCoreInstance", "Specification Structure", "Requirement Group Content", "Sub Requirement Group", "Sub Requirement");
  private static final List<String> IMPLEMENT_LINKS_TYPES = Arrays.asList("PLMCoreReference", "PLMPort", "PLMConnection", "Specification", "Requirement", "Use Case", "Test Case", "Requirement Group", "Chapter" );
  private static final List<String> IMPLEMENT_LINKS_RELS =  GenerationCache.DEFAULT_EFFECTIVITY_REL_TYPES;
  /**
   * Comma-joined forms are passed as the name argument of the admin list calls in
   * getImplementLinksTypes.
   */
  private static final String IMPLEMENT_LINKS_TYPES_STR = String.join(",", IMPLEMENT_LINKS_TYPES);
  private static final String IMPLEMENT_LINKS_RELS_STR = String.join(",", IMPLEMENT_LINKS_RELS);

  protected static int MAX_CACHE_STRING_SIZE = 1024;
  public RequestNfo requestInfo;
  protected Context context;
  /**
   * Interning table where each string maps to the first equal instance stored, so later equal
   * strings are replaced by that one reference.
   */
  private Map<String, String> uniqueStringMap = new HashMap<>();

  /**
   * Interning table for immutable string sets, looked up by set equality so equal sets share one
   * instance.
   */
  private Map<Set<String>, Set<String>> uniqueStringSetMap = new HashMap<>();

  /**
   * Keyed by physical id, since getBusinessObject converts any id before lookup.
   */
  private Map<String, BusinessObject> objects = new HashMap<>();

  /**
   * Keyed by the id string exactly as given; unlike objects, no conversion to a physical id
   * happens.
   */
  private Map<String, ConnectionObject> connections = new HashMap<>();

  private Map<String, PathObject> paths = new HashMap<>();

  private Map<String, OccurrenceObject> occurrences = new HashMap<>();

  /**
   * Temporary cache for big string
   */
  Map<BigStringKey, String> bigStringTempMap = new HashMap<>();

  /**
   * Marker type for keys of bigStringTempMap; the two records keep an attribute and a basic with
   * the same object and key name apart, because records of different classes are never equal.
   */
  interface BigStringKey {}

  record BigAttribute(Object object, String key) implements BigStringKey {}
  record BigBasic(Object object, String key) implements BigStringKey {}

  /**
   * A key present with a null value records a name already searched and not found, or whose search
   * failed, so the MQL query is not repeated.
   */
  private final Map<String, AttributeOwners> attributeOwners = new HashMap<>();
  public CacheStats cacheStats = new CacheStats();
  public DbStats matrixStats = new DbStats();

  /**
   * The expand and plain selector sets start with the same defaults but are separate Selectors
   * instances, so each keeps its own version counter and loaded selectors.
   */
  public final Selectors expandObjectSelectors = new Selectors(Arrays.asList(
      "physicalid",
      "type",
      "name",
      "revision",
      "interface"
  ));

  public final Selectors expandConnectionSelectors = new Selectors(Arrays.asList(
      "physicalid",
      "type",
      "name",
      "from.physicalid",
      "to.physicalid",
      "fromrel.physicalid",
      "torel.physicalid",
      "interface"
  ));

  public final Selectors objectSelectors = new Selectors(Arrays.asList(
      "physicalid",
      "type",
      "name",
      "revision",
      "interface"
  ));

  public final Selectors connectionSelectors = new Selectors(Arrays.asList(
      "physicalid",
      "type",
      "name",
      "from.physicalid",
      "to.physicalid",
      "fromrel.physicalid",
      "torel.physicalid",
      "interface"
  ));

  public final Selectors pathSelectors = new Selectors(Arrays.asList(
      "id"
  ));

  // Define cache stats 
  public static class CacheStats {
    /**
     * Counters updated while filling the cache; stringLength sums only the lengths of newly
     * interned strings.
     */
    public long basicCount = 0;
    public long attributeCount = 0 ;
    public long stringLength = 0;
    public long interfacesAssigned = 0;
    
    @Override
    public String toString() {
      return String.format("basics %d - attributes %d - string length %d - interfaces assigned %d", basicCount, attributeCount, stringLength, interfacesAssigned);
    }
    
  }

  /**
   * Number of objects loaded with expand standard or to rel to rel
   */
  public static class DbStats {
    /**
     * Database access counters, split into expand calls and per-kind load counters for objects and
     * connections.
     */
    public int expandCount = 0;
    public int expandRelToRelCount = 0;
    public DbObjectStats objects = new DbObjectStats();
    public DbObjectStats connections = new DbObjectStats();
    
    @Override
    public String toString() {
      StringBuilder string = new StringBuilder();
      try (Formatter formatter = new Formatter(string)) {
        formatter.format("expands %d rel to rel %d - objects (", expandCount, expandRelToRelCount);
        objects.toString(formatter);
        formatter.format(") - connections (");
        connections.toString(formatter);
        formatter.format(")");
      }
      return string.toString();
    }

  }
  
  /**
   * Counts how objects of one kind were loaded: in batches, one by one, or with one extra
   * attribute or basic fetched afterwards.
   */
  public static class DbObjectStats {
    public int batchLoadCount = 0;
    public int individualLoadCount = 0;
    // Object further loaded with extra selector by id
    public int individualAttributesLoaded = 0;
    public int individualBasicsLoaded = 0;

    void toString(Formatter formatter) {
      formatter.format("batch loads %s - individual loads %d - single attribute loads %d - single basic loads %d", batchLoadCount, individualLoadCount, individualAttributesLoaded, individualBasicsLoaded);
    }
  }
  

  /**
   * Inner class so that addAttributes can intern names through the enclosing cache. Default
   * selectors sit at version 0; each call that brings in new selectors raises version by one and
   * stamps those selectors with it. A loader compares the returned version with the version an
   * object was last selected at to decide whether the object must be queried again.
   */
  public class Selectors {

    /**
     * Version incremented on selection
     */
    public int version = 0;
    /**
     * Insertion-ordered, so selectors come out in the order they were first added, defaults first.
     */
    private final Map<String, Integer> privSelectorVersionMap = new LinkedHashMap<>();
    /**
     * Map(selector, version) Good selectors only
     */
    public final Map<String, Integer> selectorVersionMap = Collections.unmodifiableMap(privSelectorVersionMap);

    /**
     * Selectors loaded
     */
    public final Set<String> selectors = selectorVersionMap.keySet();
    /**
     * Version for default selection
     */
    private Integer versionObj = version;

    /**
     * Default selectors that have to be requested and cannot be modified
     */
    public final Set<String> defaultSelectors;

    /**
     * Keyed by the short basic name, with the version at which that basic entered the selection.
     */
    private final Map<String, Integer> privBasics = new HashMap<>();
    /**
     * Map(basic, version) of basics already selected
     */
    public final Map<String, Integer> basicVersion = Collections.unmodifiableMap(privBasics);

    /**
     * Keyed by the bare attribute name, while privSelectorVersionMap holds the wrapped
     * "attribute[...]" form of the same entry.
     */
    private final Map<String, Integer> privAttributes = new HashMap<>();
    /**
     * Map(attribute, version) of attributes already selected
     */
    public final Map<String, Integer> attributeVersion = Collections.unmodifiableMap(privAttributes);

    public Selectors(Collection<String> defaultSelectors) {
      // The LinkedHashSet drops duplicate defaults while keeping their order.
      this.defaultSelectors = Collections.unmodifiableSet(new LinkedHashSet<>(defaultSelectors));
      for (String selector : this.defaultSelectors) {
        // All defaults share version 0, so a request made up only of default selectors returns 0
        // from addBasics.
        privSelectorVersionMap.put(selector, versionObj);
      }
    }
    
    /**
     * Add basics to selection
     * @param selectors  short name of basics
     * @return version of selection
     */
    public int addBasics(Collection<String> selectors) {
      // Copying into a LinkedHashSet removes duplicates from the caller's collection before
      // versions are assigned.
      selectors = new LinkedHashSet<>(selectors);
      // Computed once so every selector new in this call gets the same version. Example: version
      // 0, addBasics([a, b]) stamps both with 1 and returns 1; a repeat of addBasics([a]) returns
      // 1 without a bump; addBasics([a, c]) stamps c with 2 and returns 2.
      Integer newVersion = version + 1;
      int maxVersion = 0;
      for (String selector : selectors) {
        // An existing selector keeps its old version, so a known selector never makes objects
        // reload.
        Integer selectorVersion = this.privSelectorVersionMap.computeIfAbsent(selector, key -> newVersion);
        privBasics.put(selector, selectorVersion);
        if (selectorVersion > maxVersion) {
          maxVersion = selectorVersion;
        }
      }
      // The counter only moves up; when every requested selector was already present, version
      // stays as it was.
      if (maxVersion > version) {
        this.version = maxVersion;
      }
      // Returns 0 for an empty collection.
      return maxVersion;
    }

    /**
     * Add attributes to selection
     * @param selectors  attribute names
     * @return version of selection
     */
    public int addAttributes(Collection<String> selectors) {
      // Same versioning as addBasics, but each name is interned and registered in the selector map
      // wrapped as "attribute[name]".
      selectors = new LinkedHashSet<>(selectors);
      Integer newVersion = version + 1;
      int maxVersion = 0;
      for (String selector : selectors) {
        // Keep unique strings for big caches
        selector = getUniqueString(selector);
        String attribute = "attribute["+ selector +"]";
        // Add attribute to selectors, will be requested if not exists for some objects
        Integer selectorVersion = this.privSelectorVersionMap.computeIfAbsent(attribute, key -> newVersion);
        privAttributes.put(selector, selectorVersion);
        if (selectorVersion > maxVersion) {
          maxVersion = selectorVersion;
        }
      }
      if (maxVersion > version) {
        this.version = maxVersion;
      }
      return maxVersion;
    }

  }

  /**
   * The database context is taken once from the request properties and reused by every query in
   * this cache.
   */
  public GenerationCache(RequestNfo requestInfo) {
    this.requestInfo = requestInfo;
    this.context = requestInfo.getProperty(Context.class);
  }

  private IConfigExpressionsEngineServices configExpressionEngineService = null;
  private IConfigExpressionOperationServices configExpressionOperationService = null;

  /**
   * Created on first use and reused afterwards; when creation throws, the field stays null, so the
   * next call tries again.
   */
  public IConfigExpressionsEngineServices getConfigExpressionService() throws IRGNConnector.ConnectorException {
    if (configExpressionEngineService == null) {
      try {
        configExpressionEngineService = new ConfigurationNavFactory().getIConfigExpressionsEngineServices();
      } catch (Exception e) {
        Logger.error("Cannot get IConfigExpressionsEngineServices instance", e);
        throw new IRGNConnector.ConnectorException("Cannot get IConfigExpressionsEngineServices instance", e);
      }
    }
    return configExpressionEngineService;
  }

  public IConfigExpressionOperationServices getConfigOperationService() throws IRGNConnector.ConnectorException {
    if (configExpressionOperationService == null) {
      try {
        Context ctx = this.requestInfo.getProperty(Context.class);
        // The XSD path and the decoupling flag are both read through the same request context that
        // is passed as the first argument.
        IConfigExpressionOperationServices service = ConfigServicesToolbox.getExpressionOperationServices(ctx,
            ConfigExpressionXMLServices.getXSDPath(ctx),
            ConfigServicesToolbox.getDecouplingParam().isDecouplingActivated(ctx));
        configExpressionOperationService = service;
      } catch (Exception e) {
        Logger.error("Cannot get IConfigExpressionOperationServices instance", e);
        throw new IRGNConnector.ConnectorException("Cannot get IConfigExpressionOperationServices instance", e);
      }
    }
    return configExpressionOperationService;
  }

  /**
   * Converting the id first makes a non-physical id and its physical id resolve to the same cached
   * object. A MatrixException from the conversion is rethrown without its cause.
   */
  public BusinessObject getBusinessObject(String id) throws DatabaseAccessException {
    try {
      var physicalId = getPhysicalId(context, id);
      BusinessObject object = objects.computeIfAbsent(physicalId, key -> new BusinessObject(key, this));
      return object;
    } catch (MatrixException e) {
      throw new DatabaseAccessException("Failed to get business object " + id);
    }
  }

  /**
   * Return the physical id of the object corresponding to the given object id.
   * 
   * @param context
   * @param id of the object
   * @return the physical id
   */
  private static String getPhysicalId(Context context, String id) throws DatabaseAccessException, MatrixException {
    // A null or empty id is an error here, whereas getConnection returns null for it.
    if(StringUtil.nullOrEmpty(id)) {
      throw new DatabaseAccessException("Object id missing");
    }
    // An id already in physical form is returned unchanged without a database call.
    if (PHYSICALID_REGEX.matcher(id).matches()) {
      return id;
    }
    Logger.warn("Physical ID was expected instead of {}", id, Logger.stackTrace());
    String physicalId = MatrixUtils.getPhysicalId(context, id);
    // A conversion result equal to the input is taken as proof that no physical id was found.
    if (id.equals(physicalId)) {
      throw new DatabaseAccessException("Failed to get physicalid for " + id);
    }
    return physicalId;
  }

  /**
   * Returns null for a null or empty id; any other id creates and caches an empty ConnectionObject
   * on first request without a database check.
   */
  public ConnectionObject getConnection(String id) throws DatabaseAccessException {
    if(StringUtil.nullOrEmpty(id)) {
      return null;
    }
    ConnectionObject connection = connections.computeIfAbsent(id, key -> new ConnectionObject(key, this));
    return connection;
  }

  /**
   * Creates the occurrence on first request, with no check on the id.
   */
  public OccurrenceObject getOccurrence(String id) {
    OccurrenceObject occurrence = occurrences.computeIfAbsent(id, key -> new OccurrenceObject(key, this));
    return occurrence;
  }

  public PathObject getPath(String id) {
    PathObject path = paths.computeIfAbsent(id, key -> new PathObject(key, this));
    return path;
  }

  /**
   * The size comparison tells whether computeIfAbsent inserted the string. Example: the first
   * "abc" grows the map and adds 3 to stringLength; a second, distinct "abc" instance leaves the
   * size unchanged and gets back the first instance.
   */
  public String getUniqueString(String string) {
    int size = uniqueStringMap.size();
    // We can get back unique string reference or cache the provided one
    string = uniqueStringMap.computeIfAbsent(string, Function.identity());
    if (uniqueStringMap.size() != size) {
      // identical strings are ignored
      cacheStats.stringLength += string.length();
    }
    return string;
  }

  /**
   * Normalises the set to an immutable empty, singleton or hash set of interned strings and then
   * interns the set itself, so equal inputs return one shared instance. Example: two separate sets
   * {"a","b"} both return the same unmodifiable set object; the caller's set is never stored.
   */
  public Set<String> getUniqueStringSet(Set<String> set) {
    if (set.isEmpty() ) {
      set = Collections.emptySet();
    } else if (set.size() == 1) {
      String string = set.iterator().next();
      string = getUniqueString(string);
      set = Collections.singleton(string);
    }else {
      set = Collections.unmodifiableSet(new HashSet<>(set.stream().map(this::getUniqueString).toList()));
    }
    return uniqueStringSetMap.computeIfAbsent(set, Function.identity());
  }

  @Override
  public String toString() {
    // Path counts are not part of this summary.
    return String.format("bus %d conn %d occ %d", objects.size(), connections.size(), occurrences.size());
  }

  /**
   * Connections are reloaded only when their selected version is below the version the requested
   * attributes received. Example: attributes newly added at version 2 reload every connection
   * selected at 1; if they were already registered at version 1, connections selected at 1 are
   * skipped. An empty connection set returns before any selector registration.
   */
  public void loadAttributes(Set<ConnectionObject> connections, List<String> attributes) throws DatabaseAccessException {
    if(!connections.isEmpty()) {
      int newVersion = connectionSelectors.addAttributes(attributes);
      List<ConnectionObject> connectionList;
      // When no attribute was requested, there is nothing to load, so an empty list is passed to
      // the loader.
      if (newVersion == 0) {
        connectionList = Collections.emptyList();
      }else {
        connectionList = connections.stream().filter(c -> c.getSelectedVersion() < newVersion).toList();
      }
      MqlAccess.INSTANCE.loadConnections(connectionList, this);
    }
  }

  /**
   * Interface types are tried first, and a null result falls through to the relationship or type
   * lookup. Relationship names go through getPLMName while type names use the simple name
   * directly. When no check matches, the error is logged and the bare name serves as both local
   * and qualified name.
   */
  public AttributeQName getAttributeFullName(Type type, String attr) {
    AttributeQName qName = null;
    if (PLMConnectorServices.isInterface(type)) {
      qName = getInterfaceAttributeFullName(PLMConnectorServices.getPLMName(type.getSimpleName()), attr);
    }
    if (qName != null) {
      return qName;
    }
    if (PLMConnectorServices.isRelationship(type)) {
      // Try to get correct attribute in case of conflict with existing interface
      return getAttributeQName("relationship", PLMConnectorServices.getPLMName(type.getSimpleName()), null, attr);
    }else if (PLMConnectorServices.isType(type)) {
      return getAttributeQName("type", type.getSimpleName(), null, attr);
    }
    Logger.error("Unsupported case for get attribute full name {} {}", type, attr);
    return new AttributeQName(attr, attr) ;
  }

  /**
   * Result of one attribute lookup: the registered local name and the type, relationship and
   * interface names that own it, all interned.
   */
  static class AttributeOwners{
    final String localName;
    // Qualified name or unique string
    Collection<String> interfaces = new HashSet<>();
    Collection<String> types = new HashSet<>();
    Collection<String> rels = new HashSet<>();
    
    public AttributeOwners(String name) {
      this.localName = name;
    }

    boolean isEmpty() {
      return types.isEmpty() && interfaces.isEmpty() && rels.isEmpty();
    }
  }

  /**
   * Return attribute registration information
   * @param attributeName
   * @return
   */
  public AttributeOwners getAttributeOwners(String attributeName) {
    // A non-null cached value is returned directly; the containsKey test separates a cached null,
    // which means "already searched, nothing found", from a name never looked up.
    AttributeOwners owners = attributeOwners.get(attributeName);
    if (owners != null) {
      // Already found and cached with unique string
      return owners;
    }
    if (attributeOwners.containsKey(attributeName)) {
      // Already searched and nothing found
      return new AttributeOwners(attributeName);
    }
    try {
      Map<String, AttributeOwners> owners2 = new HashMap<>();
      // The name is passed as a bind parameter; owner.name and owner.admintype come back as
      // parallel lists paired by index.
      try (var itr = MQLExecWithBindParams.getParams().setCmd("list attribute $1").setArgs(attributeName).setSelects("name",
          "owner.name", "owner.admintype").getIterator(context)) {
        for (ObjectWithSelect object : itr) {
          var localName = getUniqueString(object.getSelectData("name"));
          List<String> ownerNames = object.getSelectDataList("owner.name");
          List<String> ownerTypes = object.getSelectDataList("owner.admintype");
          if (ownerTypes == null) {
            ownerTypes = Collections.emptyList();
          }
          // Results are grouped by the local name the database reports, which can differ from the
          // name asked for.
          var owners3 = owners2.computeIfAbsent(localName, name -> new AttributeOwners(localName));
          for (int i = 0; i < ownerTypes.size(); i++) {
            String type = ownerTypes.get(i);
            String name = ownerNames.get(i);
            switch (type) {
            case "type":
              owners3.types.add(getUniqueString(name));
              break;
            case "relationship":
              owners3.rels.add(getUniqueString(name));
              break;
            case "interface":
              owners3.interfaces.add(getUniqueString(name));
              break;
            // Owners of any other admin kind are ignored.
            default:
              // Different case, maybe attribute or role, nothing to do
              break;
            }
          }
        }
      }
      // An empty result is cached as null under the interned name, so later lookups skip the
      // query.
      if (owners2.isEmpty()) {
        // No attribute found by that name cache the empty object
        attributeName = getUniqueString(attributeName);
        attributeOwners.put(attributeName, null);
        return new AttributeOwners(attributeName);
      }else if(owners2.size() > 1) {
        Logger.warn("Multiple attribute local name found for attribute {} {}", attributeName, owners2.keySet());
      }
      // With several local names, the first one from HashMap iteration is used, so the choice is
      // not tied to any defined order.
      owners = owners2.values().iterator().next();
      if (Objects.equals(owners.localName, attributeName)) {
        attributeOwners.put(owners.localName, owners);
      } else {
        // Resolve through the registered local name
        owners = getAttributeOwners(owners.localName);
        // cache the name given as parameter
        String key = getUniqueString(attributeName);
        attributeOwners.put(key, owners);
      }
      // attribute map cache already set
      return owners;
    }catch (MatrixException | RuntimeException e) {
      Logger.error("Failed to get attribute schema properties", e);
      // On failure the name is cached as not found, so the query is not retried for this cache.
      attributeOwners.put(attributeName, null);
      return new AttributeOwners(attributeName);
    }
  }

  /**
   * Get correct interface name of attribute if there is any ambiguity
   * If no complication return null it is safe to assume name is the interface name
   * @param interfaceName define the kind of interface
   * @param attributeName
   * @return qualified name same as interfaceName.attributeName
   */
  public AttributeQName getInterfaceAttributeFullName(String interfaceName, String attributeName) {
    // A null interface name returns null at once, which is what getAttributeFullName relies on
    // when it calls getAttributeQName with a null interface.
    if (interfaceName == null) {
      return null;
    }
    try {
      AttributeOwners owners = this.getAttributeOwners(attributeName);
      if (interfaceName != null) {
        // Priority to name given in interface
        for (String itfName : owners.interfaces) {
          // The first owning interface that is a kind of the requested one wins, in HashSet
          // iteration order; the result is "owner.localName". No match returns null so callers
          // fall back to type or relationship owners.
          if (TypeListCache.itfTypeIsKindOf(context, itfName, interfaceName)) {
            return new AttributeQName(owners.localName, itfName + "." + owners.localName);
          }
        }
      }
      return null;
    }catch (MatrixException e) {
      Logger.error("Failed to retrieve parents for interface {} attribute {}", interfaceName, attributeName);
      // attribute name is assumed to be the good one
      return null;
    }

  }

  /**
   * To get correct attribute in case of conflict with existing interface
   * Define type to avoid getting interface wrong attribute name
   * @param kind "type" or "relationship"
   * @param typeName
   * @param interfaceName
   * @param attributeName
   * @return qualified name same as typeName.attributeName
   */
  public AttributeQName getAttributeQName(String kind, String typeName, String interfaceName, String attributeName) {
    // An interface match takes priority over type and relationship owners.
    AttributeQName qName = getInterfaceAttributeFullName(interfaceName, attributeName);
    if (qName != null) {
      return qName;
    }
    AttributeOwners owners = this.getAttributeOwners(attributeName);
    try {
      Collection<String> parents;
      switch (kind) {
      case "type":
        parents = owners.types;
        for (String parent : parents) {
          // A match yields "owningType.localName"; the owning type must be a kind of typeName, for
          // example an attribute defined on a parent type of typeName.
          if (TypeListCache.busTypeIsKindOf(context, parent, typeName)) {
            return new AttributeQName(owners.localName, parent + "." + owners.localName);
          }
        }
        break;
      case "relationship":
        parents = owners.rels;
        for (String parent : parents) {
          if (TypeListCache.relTypeIsKindOf(context, parent, typeName)) {
            return new AttributeQName(owners.localName, parent + "." + owners.localName);
          }
        }
        break;
      default:
        Logger.error("Unsupported case for {} {} attribute {}", kind, typeName, attributeName);
        return new AttributeQName(owners.localName, attributeName);
      }
      // The default case basic validation expects that attribute is registered under same name
      return new AttributeQName(owners.localName, attributeName);
    }catch (MatrixException e) {
      Logger.error("Failed to retrieve parents for {} {} attribute {} local name {}", kind, typeName, attributeName, owners.localName);
      // attribute local name is assumed to be the good one
      return new AttributeQName(owners.localName, attributeName);
    }

  }

  private Set<String> effectivityRelationships = null;

  /**
   * Built on first call from the defaults plus the pipe-separated list returned by TypeServices; a
   * response "A|B" adds A and B after the defaults. If loading fails, only the defaults are kept
   * and cached, and the call is not retried.
   */
  public Set<String> getEffectivityRelationships() {
    if (effectivityRelationships == null) {
      effectivityRelationships = new LinkedHashSet<>(DEFAULT_EFFECTIVITY_REL_TYPES);
      try {
        String ersListWithPipe = TypeServices.getListOfERFilterableRelationships(this.requestInfo.getProperty(Context.class));
        effectivityRelationships.addAll(Arrays.asList(ersListWithPipe.split("\\|")));
      } catch (Exception e) {
        Logger.error( "Failed to load more effectivity relationships", e);
      }
    }
    return effectivityRelationships ;
  }

  private Set<String> implementLinkTypes = null;

  /**
   * Union of the base types and relationships with every derivative the admin list reports for
   * them, built on first call and reused afterwards.
   */
  public Set<String> getImplementLinksTypes() throws DatabaseAccessException {
    if (implementLinkTypes == null) {
      implementLinkTypes = new HashSet<>();
      implementLinkTypes.addAll(IMPLEMENT_LINKS_TYPES);
      implementLinkTypes.addAll(IMPLEMENT_LINKS_RELS);
      Context ctx =  requestInfo.getProperty(Context.class);
      try {
        // Only array results are read; the "derivative" group of each holds subtype names, which
        // are added to the same set as the relationship derivatives.
        MQLServices.tclListAdmin(ctx, "type", IMPLEMENT_LINKS_TYPES_STR, "derivative")
            .stream()
            .filter(TclObject::isArray)
            .map(o -> ((TclArray)o).searchGroupNamed("derivative").collectGroupValues())
            .forEach(implementLinkTypes::addAll);
        MQLServices.tclListAdmin(ctx, "rel", IMPLEMENT_LINKS_RELS_STR, "derivative")
            .stream()
            .filter(TclObject::isArray)
            .map(o -> ((TclArray)o).searchGroupNamed("derivative").collectGroupValues())
            .forEach(implementLinkTypes::addAll);
      } catch (FrameworkException e) {
        String message = e.toString();
        Logger.error(message, e);
        throw new DatabaseAccessException(message);
      } catch (IOException e) {
        String message = e.getMessage();
        Logger.error(message, e);
        throw new DatabaseAccessException(message);
      }
    }
    return implementLinkTypes;
  }

  /**
   * Checks the name against the fixed base lists through TypeListCache, not against the derivative
   * set built by getImplementLinksTypes.
   */
  public boolean isImplementLinkCompatible(boolean isRel, String name) throws DatabaseAccessException {
    try {
      return TypeListCache.typeIsKindOf(context, isRel, isRel ? IMPLEMENT_LINKS_RELS : IMPLEMENT_LINKS_TYPES, name);
    } catch (MatrixException e) {
      Logger.error("Failed to verify if {} type {} is implement link compatible", isRel ? "rel" : "bus", name, e);
      throw new DatabaseAccessException(e);
    }
  }

  /**
   * Three passes read the variant view, the current evolution view and the projected evolution
   * view, each folding its value into the per-connection EffectivityExpressions, so a connection
   * ends with the results of all three passes. firstVariantIdUuidMap is shared across the passes
   * so that equal expression strings keep one instance.
   */
  protected Map<String, EffectivityExpressions> loadEffectivityExpressions(Context context, List<INavBusConnection> connections) throws DatabaseAccessException {
    try {
      var filterables = ConfigFilterablesFactory.getConfigFilterablesFactory(context).createListOfFilterables(context, connections);

      Map<String, String> firstVariantIdUuidMap = new HashMap<>();
      Map<String, EffectivityExpressions> mutableVariantIdMap = new HashMap<>();

      loadExpression(filterables, firstVariantIdUuidMap, IConfigExpressionServices.CfgDomain.CFG_DOMAIN_CONFIG_CHANGE_VARIANT, IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_CURRENT, mutableVariantIdMap, (variantId, expressions) -> expressions.withVariant(variantId));
      loadExpression(filterables, firstVariantIdUuidMap, IConfigExpressionServices.CfgDomain.CFG_DOMAIN_CONFIG_CHANGE_EVOLUTION, IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_CURRENT, mutableVariantIdMap, (variantId, expressions) -> expressions.withEvolution(variantId));
      loadExpression(filterables, firstVariantIdUuidMap, IConfigExpressionServices.CfgDomain.CFG_DOMAIN_CONFIG_CHANGE_EVOLUTION, IConfigExpressionServices.CfgExpressionView.CFG_EXPRVIEW_PROJECTED, mutableVariantIdMap, (variantId, expressions) -> expressions.withEvolutionProjected(variantId));

      return mutableVariantIdMap;
    } catch (Exception e) {
      throw new DatabaseAccessException(e);
    }
  }

  /**
   * Only the first string of each connection's expression list is used. The compute call starts
   * from EMPTY for a connection not seen in an earlier pass and stores the result both in the
   * returned map and on the cached ConnectionObject.
   */
  protected void loadExpression(IConfigNavListOfFilterables filterables, Map<String, String> firstVariantIdUuidMap, IConfigExpressionServices.CfgDomain domain, IConfigExpressionServices.CfgExpressionView view,
      Map<String, EffectivityExpressions> mutableVariantIdMap, BiFunction<String, EffectivityExpressions, EffectivityExpressions> functionAdd) throws Exception {

    Map<String, List<String>> connectionVariantsUuidMap = filterables.getExpressions(context, domain, EnumTypeExpr.TypeXML, view, true, true, true);
    for (var entry : connectionVariantsUuidMap.entrySet()) {
      String variantId = entry.getValue().get(0);
      String uniqueVariantId = firstVariantIdUuidMap.computeIfAbsent(variantId, Function.identity());
      ConnectionObject connection = getConnection(entry.getKey());
      connection.expressions = mutableVariantIdMap.compute(entry.getKey(),
          (connection_id, variantIds) -> functionAdd.apply(uniqueVariantId, variantIds == null ? EffectivityExpressions.EMPTY : variantIds));

    }
  }

  /**
   * On a miss, expressions are loaded in one batch for every instance under the "from" object of
   * the path's first occurrence connection that has none yet, plus the requested connection if it
   * is not among them, so later calls for sibling instances need no database access.
   */
  public EffectivityExpressions getExpressions(ConnectionObject connection, EffectivityObject path) throws IRGNConnector.ConnectorException, DatabaseAccessException {
    try {
      if (connection.expressions == null) {
        Logger.info("Load effectivity expressions for instance {} path {}", connection.id, path.getOccurrenceIds());
        // Object have to be fully loaded (expand with to rel to rel) in order to get all possible instances
        ConnectionObject connection2 = getConnection(path.getFirstOccurrenceConnectionId());
        BusinessObject from = getBusinessObject(connection2.getFrom().id);
        Map<ConnectionObject, INavBusConnection> connectionMap = new HashMap<>();
        for (OccurrenceObject occurrence : from.getRFLPOccurrences()) {
          for (ConnectionObject instance : occurrence.instances) {
            if (instance.expressions == null) {
              connectionMap.put(instance, null);
            }
          }
        }
        if(!connectionMap.containsKey(connection)) {
          Logger.warn("Load effectivity expressions instance {} not found under root {}", connection.id, from.id);
          connectionMap.put(connection, null);
        }
        var physicalids = connectionMap.keySet().stream().map(c -> c.id).collect(Collectors.toList());
        // Physical ids are turned into oxids and then into navigation connections, the form the
        // config filterables factory accepts.
        List<Oxid> oxids = IdentificationServicesProvider.getOxidService().getOxidsFromPids(context, physicalids);
        Set<Map.Entry<Oxid, INavBusConnection>> connectionEntrySet = NavigationServicesProvider.getNavBusProvider().createNavBusConnections(context, oxids).entrySet();
        for(var entry : connectionEntrySet) {
          ConnectionObject effectivityInstance = getConnection(entry.getKey().getPhysicalid());
          connectionMap.put(effectivityInstance, entry.getValue());
        }
        List<INavBusConnection> nav = connectionMap.values().stream().collect(Collectors.toList());
        loadEffectivityExpressions(context, nav);
        // Instances left without expressions get the shared EMPTY value, which marks them as
        // loaded so the batch is not repeated for them.
        for (ConnectionObject effectivityInstance : connectionMap.keySet()) {
          if (effectivityInstance.expressions == null) {
            // Set a common object for objects
            effectivityInstance.expressions = EffectivityExpressions.EMPTY;
          }
        }
      }
      return connection.expressions;

    } catch (CommonWebException | IRGNConnector.ConnectorException | DatabaseAccessException | MatrixException e) {
      Logger.error("Failed to get expressions from {}", connection.id, e);
      throw new DatabaseAccessException(e);
    }
  }

  /**
   * Replaces the map with a new one; the object, connection, path and occurrence caches are left
   * untouched.
   */
  public void clearTemporaryCache() {
    this.bigStringTempMap = new HashMap<>();
  }

  /**
   * Logs at debug level, tagged with the identity hash so that lines from concurrent caches can be
   * told apart.
   */
  public void traceStats() {
    int hash = System.identityHashCode(this);
    Logger.debug("GenerationCache {} Cache stats {} {}", hash, this, cacheStats);
    Logger.debug("GenerationCache {} Matrix DB stats {}", hash, matrixStats);

  }


  /**
   * Logs the final stats at info level, then drops only the temporary big-string map.
   */
  public void afterReportGeneration() {
    int hash = System.identityHashCode(this);
    Logger.info("GenerationCache {} Final cache stats {} {}", hash, this, cacheStats);
    Logger.info("GenerationCache {} Final Matrix DB stats {}", hash, matrixStats);
    this.clearTemporaryCache();
  }

}
