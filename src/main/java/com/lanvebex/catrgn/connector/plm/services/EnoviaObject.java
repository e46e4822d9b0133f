/*
 * Wraps one PLM database item, either a reference business object or a relationship instance, so
 * that the reporting layer can read its identifiers, attributes, basic values, states and
 * interfaces, and can expand it into related objects. Reads go through the per-request
 * GenerationCache. isRelationshipObject decides whether the cache is asked for a connection (keyed
 * by the instance id) or a business object (keyed by the reference physical id). Expansion
 * collects cache connections, sorts them by RELATIONSHIP_ORDERS, and wraps each one as a
 * RelationshipObject whose ends carry the occurrence path and configuration context of this
 * object. The additionalData map also caches derived values such as the entity path, the oxid path
 * and the resolved reference. Equality and hashing are built from basicFields.
 */
package com.lanvebex.catrgn.connector.plm.services;

import static java.util.Map.entry;
import static java.util.stream.Collectors.toMap;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext.FilterView;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContextFactory;
import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationExpressionException;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.CacheKey;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.PLMConnector;
import com.lanvebex.catrgn.connector.plm.PLMConnectorInvocation;
import com.lanvebex.catrgn.connector.plm.cache.generation.BusinessObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.ConnectionObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.DbObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.GenerationCache;
import com.lanvebex.catrgn.connector.plm.cache.services.DatabaseAccessException;
import com.lanvebex.catrgn.connector.plm.cache.services.MqlAccess;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.factory.ReportNavFactoryServices;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRepInstanceEntity;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Ordering compares names only, while equals compares basicFields, so two objects with the same
 * name compare as 0 even when they are not equal.
 */
public class EnoviaObject implements UniObject, Comparable<EnoviaObject>
{
    /**
     * Supplies the request info, type lookup and connector lookup; most methods dereference it, so
     * it must not be null.
     */
    public final ConnectorConfigurationItf config;
    protected final IRGNConnector connector;

    /**
     * The type the object was requested as; dbType, once resolved, takes precedence over it when
     * deciding whether this is a relationship.
     */
    protected final Type type;

    private final String objectName;
    /**
     * additionalData key under which the list of PLM ids for the occurrence path is stored.
     */
    public static final String ENTITYPATH = "EntityPath";

    @Deprecated
    public static final String PLMREF = "PLMxReference";

    @Deprecated
    public static final String PLMREFINST = "PLMxRefInstance";
    @Deprecated
    public static final String CONFIGURATIONID = "ConfigurationID";
    /**
     * additionalData key under which buildOxidPath stores the Oxid list for the occurrence path.
     */
    private static final String OXID_PATH = "OxidPath";
    /**
     * additionalData key that caches the reference object built by basicGetPLMReference.
     */
    private static final String PLM_REFERENCE = "PLM_REFERENCE";
    /**
     * Maps each connection attribute used for sorting to the way it is compared ("real", "integer"
     * or "string"); the iteration order is the tie-break order.
     */
    private static final Map<String, String> RELATIONSHIP_ORDERS;
    private static final List<EnoviaObject> NO_ENOVIAOBJECTS = Collections.emptyList();

    /**
     * LinkedHashMap keeps insertion order, so connections are compared by TreeOrder first and by
     * PLM_ExternalID last; the merge function keeps the later value if a key were repeated.
     */
    static
    {
        final Stream<Entry<String, String>> orders = Stream.of(entry("TreeOrder", "real"), //
        		entry("Sequence Order", "integer"), //
        		entry("VV_Order", "real"), //
        		entry("V_TreeOrder", "real"), //
        		entry("PLM_ExternalID", "string") //
        );
        RELATIONSHIP_ORDERS = orders.collect(toMap(Entry::getKey, Map.Entry::getValue, (s, s1) -> s1, LinkedHashMap::new));
    }

    /**
     * Additional data map
     */
    public Map<String, Object> additionalData = Collections.emptyMap();

    /**
     * Non-null after the main constructor, which falls back to the request's context or
     * NO_CONFIGURATION; copied objects and expansion results share the same instance.
     */
    protected ConfigurationContext configurationContext;
    // these fields are filled so we don't get the info if available
    protected String physicalId;
    protected String plmId;
    protected String instPhysicalId;
    protected String instPlmId;
    /**
     * Instance ids from the root down, kept with this object's own instance id as the last entry;
     * the immutable empty list is swapped for an ArrayList on the first write.
     */
    protected List<String> occurrenceIds = Collections.emptyList();

    protected Set<String> interfaces = null;
    /**
     * define the exact type.<br>
     * Ex of usage
     * <li>We search CATAFF and we have a part. The exact type is VPMReference and it's used to get attributes
     * <li>We search VPMReference and we have a CATProduct. The same
     *
     */
    private Type dbType;
    /**
     * Null until isKindOfImplementLinkReference() computes and memoizes the answer.
     */
    private Boolean isKindOfImplementLinkReference;

    /**
     * An id starting with "PLMID" is stored as a PLM id and also converted to a physical id; any
     * other id is taken as a physical id. Relationship status is judged from the proxy type here,
     * because dbType is still null at this point.
     */
    public EnoviaObject( RequestNfo requestInfo, final Type type, final String physicalId, final String name, final ConnectorConfigurationItf config,
            final IRGNConnector connector, ConfigurationContext configurationContext)
    {
        this.type = type;
        objectName = name;
        this.config = config;
        this.connector = connector;
        // config is assigned first because getRequestInfo dereferences it; a null context falls
        // back to the request's report context, or to NO_CONFIGURATION.
        this.configurationContext = configurationContext == null ? getConfigurationContext(getRequestInfo()) : configurationContext;

        // physicalId must not be null, since startsWith is called on it.
        if (physicalId.startsWith("PLMID"))
        {
            if (isRelationshipObject())
            {
                setInstPlmID(physicalId);
                // setInstPlmID has already set the instance id from the same PLM id, so this call
                // finds that id at the end of occurrenceIds and adds nothing; the list holds one
                // entry.
                setInstID(PLMConnectorServices.getPhysicalID(physicalId));
            }
            else
            {
                setRefPlmID(physicalId);
                this.physicalId = PLMConnectorServices.getPhysicalID(physicalId);
            }
        }
        else
        {
            if (isRelationshipObject())
            {
                setInstID(physicalId);
            }
            else
            {
                this.physicalId = physicalId;
            }
        }
    }

    /**
     * @param physicalId
     *            : Oxid, or PLMID (for references)
     */
    @Deprecated
    public EnoviaObject( final Type type, final String physicalId, final String name, final ConnectorConfigurationItf config, final IRGNConnector connector,
            final String configurationId)
    {
        // Replaces the context built by the delegate: a null or empty id gives NO_CONFIGURATION,
        // and a different id gives a new context.
        this( type, physicalId, name, config, connector );
        setConfigurationFilter(getRequestInfo(), configurationId );
    }

    /**
     * @param physicalId
     *            : Oxid, or PLMID (for references)
     */
    @Deprecated
    public EnoviaObject(final Type type, final String physicalId, final String name, final ConnectorConfigurationItf config,
    					final IRGNConnector connector, final String[] configurationIds)
    {
        this( type, physicalId, name, config, connector );
        // Only the first id is used; an empty array keeps the request's report context.
        if (configurationIds.length > 0)
        {
            setConfigurationFilter(getRequestInfo(), configurationIds[0]);
        }
    }

    @Deprecated
    protected EnoviaObject(final Type type, final String physicalId, final String name, final ConnectorConfigurationItf config, final IRGNConnector connector)
    {
        // The report context may be null, and the main constructor then falls back to
        // NO_CONFIGURATION.
        this(config.getRequestInfo(), type, physicalId, name, config, connector,
        		ConfigurationContextFactory.getReportConfigurationContext(config.getRequestInfo()));
    }
    
    public RequestNfo getRequestInfo() {
    	return this.config.getRequestInfo(); 
    }
    /**
     * Clone constructor
     */
    public EnoviaObject( final Type type, final EnoviaObject obj )
    {
        // Copies identity and cached data onto a new proxy type; dbType, interfaces and
        // configurationContext are shared, while the collections are copied.
        this.type = type;
        this.objectName = obj.objectName;
        this.connector = obj.getConnector();
        this.config = obj.config;
        this.physicalId = obj.physicalId;
        // Runs while occurrenceIds is still the empty default; the assignment below replaces
        // whatever this builds.
        this.setInstID(obj.instPhysicalId);
        this.plmId = obj.plmId;
        this.instPlmId = obj.instPlmId;
        // Fresh lists, so later setInstID or addAdditionalData calls on the copy do not change the
        // source object's collections.
        this.occurrenceIds = new ArrayList<>(obj.getOccurrenceIds());
        this.additionalData = new HashMap<>(obj.additionalData);
        this.dbType = obj.dbType;
        this.interfaces = obj.interfaces;
        this.configurationContext = obj.configurationContext;
    }

    protected GenerationCache getCache() throws ConnectorException {
    	return getCache(getRequestInfo());
    }
    /**
     * One GenerationCache per request, shared by every object created for that request.
     */
    private static GenerationCache getCache(RequestNfo reqInfo) throws ConnectorException
    {
        return PLMConnectorInvocation.getCache(reqInfo);
    }

    public static EnoviaObject newObject(Type type, final String physicalId, final String name, final ConnectorConfigurationItf config,
            final IRGNConnector connector)
    {
        return new EnoviaObject(type, physicalId, name, config, connector);
    }
    public static EnoviaObject newObject(Type type, final BusinessObject obj, final ConnectorConfigurationItf config,
            final IRGNConnector connector) throws ConnectorException
    {
        try {
			return new EnoviaObject(type, obj.id, obj.getName(), config, connector);
		} catch (DatabaseAccessException e) {
			throw new ConnectorException(e);
		}
    }

    /**
     * The framework type is looked up as "PLM." followed by the database type name, for example
     * "PLM.VPMReference" for a VPMReference business object.
     */
    public static EnoviaObject newObject(BusinessObject obj, ConnectorConfigurationItf config,
            IRGNConnector connector) throws ConnectorException
    {
        try {
			return newObject(config.getTypeNamed("PLM."+obj.getType()), obj, config, connector);
		} catch (DatabaseAccessException e) {
			throw new ConnectorException(e);
		}
    }
    
    
    @Deprecated
    public static EnoviaObject newReferenceObject( final Type type, final String physicalId, final String name,
                                                   final ConnectorConfigurationItf config, final IRGNConnector connector )
    {
        return new EnoviaObject( type, physicalId, name, config, connector );
    }

    @Deprecated
    static EnoviaObject newInstanceObject( final Type type, final String physicalId, final String name,
                                           final ConnectorConfigurationItf config, final IRGNConnector connector )
    {
    	// Returns a RelationshipObject for whatever type is passed in.
    	return new RelationshipObject(type,physicalId,name,config,connector, new String[0]);
    }
    /**
     * Retrieves the physical identifier for this object.
     *
     * @return the physical ID associated with this object.
     */
    public String getPhysicalID()
    {
        // A relationship answers with its instance id, and anything else answers with its
        // reference id; setRealType can therefore change which field this returns.
        if(isRelationshipObject()){
        	return instPhysicalId;
        }else{
        	return physicalId;
        }
    }
    /**
     * To be use with parcimounie, We should prefer to use the {@link #getId()}
     */
    @Deprecated
    public void setPhysicalID( String physicalId )
    {
        if(isRelationshipObject()){
        	setInstID(physicalId);
        }else{
        	this.physicalId = physicalId;
        }
    }

    /**
     * Retrieves the reference identifier.
     *
     * @return the reference identifier as a String.
     */
    @Deprecated
    public String getRefID()
    {
        // Returns the reference id field even for relationship objects, where it may be null when
        // the object was built from an instance id.
        return physicalId;
    }

    /**
     * 
     * @param refPlmID the PLM identifier of the reference
     */
    @Deprecated
    public void setRefPlmID( final String refPlmID )
    {
        this.plmId = refPlmID;
    }

    @Deprecated
    public String getRefPlmID( Context ctx ) throws Exception
    {
        // Computed once and then reused. A relationship takes the reference PLM id from its
        // instance entity; otherwise the physical id is resolved to an Oxid and then to a PLM id.
        if ( plmId == null )
        {
            plmId = isRelationshipObject() ? getPLMxRefInstance(ctx).getRefPLMIdentifier() : PLMConnectorServices.getPLMID(ctx, PLMConnectorServices.getOxid(ctx, getPhysicalID()));
        }
        return plmId;
    }

    public String getInstID()
    {
        return instPhysicalId;
    }
    /**
     * 
     * @param instID the physical identifier of the instance
     */
    public void setInstID( final String instID )
    {
        // Example: with [a, b], setInstID(b) leaves the list unchanged and setInstID(c) gives [a,
        // b, c]; only the last entry is checked, so an id elsewhere in the list can appear again.
        this.instPhysicalId = instID;

        // We do maintain the main occurrence as the last occurrence in the list, we do not add multiple times
        if ( occurrenceIds.isEmpty() ) {
        	// A new ArrayList is required, because the default list and Arrays.asList do not
        	// support add.
        	occurrenceIds = new ArrayList<>(Arrays.asList(instID));
        } else if (!instID.equals(occurrenceIds.get(occurrenceIds.size()-1))) {
        	occurrenceIds.add(instID);
        }
    }
    @Deprecated
    public void setInstPlmID( final String instPlmID )
    {
        this.instPlmId = instPlmID;
        // The instance id is derived from the PLM id only when none was set before, so an existing
        // physical instance id wins.
        if ( getInstID() == null )
        {
            this.setInstID(PLMConnectorServices.getPhysicalID( instPlmID ));
        }
    }


    @Deprecated
    public String getInstPlmID( final Context context ) throws ConnectorException
    {
        if ( instPlmId == null )
        {
            try
            {
                // A missing instance id yields null without a database call; the result is cached
                // only when it is non-null.
                instPlmId = instPhysicalId == null ? null : PLMConnectorServices.getPLMID(context, instPhysicalId, true);
            }
            catch ( final MatrixException me )
            {
                throw new ConnectorException(me);
            }
        }
        return instPlmId;
    }

    /**
     * {@inheritDoc}
     * @see com.lanvebex.catrgn.connector.interfaces.UniObject#getId()
     */
    @Override
    public String getId()
    {
        return getPhysicalID();
    }
    

    /**
     * {@inheritDoc}
     * 
     * @see com.lanvebex.catrgn.connector.interfaces.UniObject#getType()
     */
    @Override
    public Type getType()
    {
        return type;
    }
    /**
     * define the exact type.<br>
     * Ex of usage
     * <li>We search CATAFF and we have a part. The exact type is VPMReference and it's used to get attributes
     * <li>We search VPMReference and we have a CATProduct. The same
     */
    public Type getRealType(RequestNfo reqInfo) throws ConnectorException {
    // The exact database type is resolved once from the cache entry (connection or business
    // object) and memoized; later calls ignore reqInfo.
    try {
        if(dbType!=null){
            return this.dbType;
        }else{
            if(isRelationshipObject()){
                dbType = DataModelServices.getPLMTypeNamed(reqInfo, getCache().getConnection(getInstID()).getType());
            }else{
                this.dbType= DataModelServices.getPLMTypeNamed(reqInfo, getCache().getBusinessObject(physicalId).getType());
            }
            return dbType;
        }
    } catch (DatabaseAccessException e) {
       throw new ConnectorException("Cannot load exact type", e);
    }
    }
    
    @Deprecated
    public void setRealType(Type dbType){
        this.dbType=dbType;
    }

    public Set<String> getInterfaces() throws ConnectorException {
    	try {
			// A relationship passes its instance id to this lookup.
			if (isRelationshipObject()) {
				// For a relationship, the interfaces are looked up through the instance id rather
				// than the reference id.
				return RelationshipObject.getInterfaces(getCache(), getInstID());
			}{
				return getCache().getBusinessObject(physicalId).getInterfaces();
			}
		} catch (DatabaseAccessException e) {
			throw new ConnectorException("Failed to get interfaces", e);
		}
    }
    
    /**
     * Dispatches to the connector that the configuration registered for the method, not to
     * this.connector. Start and elapsed time are traced in the finally block, even when the call
     * fails. ConnectorException is rethrown as InvocationException.
     */
    public Object invoke( final Method method, final Object... parameters ) throws InvocationException
    {
    	StringBuilder infos = new StringBuilder(">>>>>>>>>> ").append("{}[{}]").append(" start method invocation on object type: ")
                .append("{}").append(", name: ").append("{}").append(", id: ").append("{} ");
    	Logger.trace(infos.toString(), method.getName(), method.getKind(), getType().getName(), getName(), getId());
        long start = System.currentTimeMillis();
        try
        {
            final ConnectorConfigurationItf myConfig = config;
            if ( myConfig == null )
            {
                throw new ConnectorException( "The Connector Configuration is not available in the enovia object: " + this.toString() );
            }
            // A missing configuration or an unregistered method fails before any connector runs.
            final IRGNConnector conn = myConfig.getConnectorDefiningMethod(method);
            if ( conn == null )
            {
                throw new ConnectorException( "No connector found for method " + getType().getName() + "." + method.getName() );
            }
            // Call the correct method of the right connector, given when the configuration was loaded
            return Logger.exit( conn.invoke( this, method, parameters ) );
        }
        catch ( final ConnectorException ce )
        {
            throw new InvocationException( ce );
        }
        finally{
        	Logger.trace(">>>>>>>>>> {}[{}] method invoke took {} milliseconds", method.getName(), method.getKind(), System.currentTimeMillis() - start);
        }
    }

    public String getName()
    {
        return objectName;
    }

    @Override
    public IRGNConnector getConnector()
    {
        return connector;
    }

    /**
     * Add specific values for this object. The content depends on the implementation.
     * It can be for a perl valued to be added to the hashcode and equals and only discriminate
     * objects with the same identifier, or the full value
     *
     */
    public void addAdditionalData( final String key, final Object value, final String... evaluatedFields)
    {
        // CONFIGURATIONID is not stored: its value, which must be a String, replaces the
        // configuration filter instead.
        switch( key )
        {
            case CONFIGURATIONID:
            	setConfigurationFilter(getRequestInfo(), (String)value );
                break;
            default:
            {
                // The default map is immutable, so a HashMap is allocated on the first insert.
                if ( additionalData.isEmpty() )
                {
                    additionalData = new HashMap<>();
                }
                additionalData.put( key, value );
                // Evaluated fields are appended, duplicates included, to additionalBasicFields,
                // which takes part in equals and hashCode; adding them after the hash is cached
                // does not change the cached hash.
                if(evaluatedFields.length > 0) {
                	if(additionalBasicFields.isEmpty()) {
                		additionalBasicFields = new ArrayList<>();
                	}
                	additionalBasicFields.addAll( Arrays.asList(evaluatedFields));
                }
            }
        }
    }

    /**
     * CONFIGURATIONID is answered from the current configuration context. Other keys return the
     * stored value, or null when the key is absent; the lookup also allocates the map if it is
     * still empty.
     */
    @SuppressWarnings("unchecked")
    public Object getAdditionalData( final String key )
    {
        switch( key )
        {
            case CONFIGURATIONID:
                return getConfigurationId(getRequestInfo());

            default:
                if ( additionalData.isEmpty() )
                {
                    additionalData = new HashMap<>();
                }
                return additionalData.get( key );
        }
    }

    @Deprecated
    public PLMxReferenceEntity getPLMxReference( final Context context ) throws Exception
    {
        return VPLMModelerServices.getPLMReferenceEntity( context, getRefPlmID( context ) );
    }

    @Deprecated
    public PLMxRefInstanceEntity getPLMxRefInstance( final Context context ) throws Exception
    {
        final String idInstance = getInstPlmID( context );
        return idInstance == null ? null : VPLMModelerServices.getPLMInstanceEntity( context, idInstance );
    }

    /**
     * Returns the PLM ID entity path
     */

    public List<String> getEntityPath()
    {
        // Computed only when absent. Without an Oxid path, buildOxidPath runs first and its own
        // result is then overwritten with PLM ids converted directly from occurrenceIds. With a
        // stored Oxid path, that path is converted instead. A failed conversion in that branch is
        // logged and leaves the result null.
        if(getAdditionalData(EnoviaObject.ENTITYPATH) == null)
        {
        	Context ctx = getRequestInfo().getProperty(Context.class);
            if(getAdditionalData(OXID_PATH) == null)
            {
                try
                {
                    buildOxidPath(ctx);
                }
                catch(ConnectorException e)
                {
                	// A failed Oxid lookup is only logged; the direct conversion below still runs.
                	Logger.error(e.getMessage(), e);
                }
                addAdditionalData(EnoviaObject.ENTITYPATH, this.occurrenceIds.stream().map(oc -> {
                    try
                    {
                        return PLMConnectorServices.getPLMID(ctx, oc, true);
                    }
                    catch(MatrixException e)
                    {
                        // The lambda cannot throw MatrixException, so it is wrapped; in this
                        // branch the wrapper escapes the method.
                        throw new RuntimeException(e);
                    }
                }
                ).collect(Collectors.toList()));
            }
            else
            {
                try
                {
                    List<Oxid> path = (List<Oxid>)getAdditionalData(OXID_PATH);
                    addAdditionalData(EnoviaObject.ENTITYPATH, path.stream().map(oc -> {
                        try
                        {
                            return PLMConnectorServices.getPLMID(ctx, oc);
                        }
                        catch(MatrixException e)
                        {
                            throw new RuntimeException(e);
                        }
                    }
                    ).collect(Collectors.toList()));
                    Logger.trace("PLMID entity path computed from oxids. nb of ids: {}", path.size());
                }
                catch(RuntimeException e)
                {
                	// Logs the cause, which for the wrapped case is the original MatrixException;
                	// ENTITYPATH stays unset and the method returns null.
                	Logger.error("Cannot convert Oxid path to PLMID path", e.getCause());
                }
            }

        }

        return (List<String>) getAdditionalData(EnoviaObject.ENTITYPATH);
    }

    /**
     * Puts the given ids first and then the remaining ids of the current path. Example: current
     * [A, B, C] with [C, D] gives [C, D, A, B]. The occurrence ids are rebuilt from the converted
     * physical ids, and the new path is stored.
     */
    @Deprecated
    public void addAllEntitiesPathFirst(List<String> entityPath)
    {
        List<String> res = getEntityPath();
        List<String> fullPath = new ArrayList<>();
        for(String id : entityPath)
        {
            if(res.contains(id))
            {
                // Removes only the first equal entry from the current path.
                res.remove(id);
            }

            fullPath.add(id);
        }
        fullPath.addAll(res);

        try
        {
            // setOccurrenceFromIds changes nothing unless the type is implement-link compatible,
            // but the entity path below is stored in either case.
            this.setOccurrenceFromIds(fullPath.stream().map(newId -> {
                return PLMConnectorServices.getPhysicalID(newId);
            }
            ).collect(Collectors.toList()));
        }
        catch(ConnectorException e)
        {
            throw new RuntimeException(e);
        }

        this.addAdditionalData(EnoviaObject.ENTITYPATH, fullPath);
    }

    /**
     * Converts every occurrence id to an Oxid and records both the Oxid path and, if needed, the
     * PLM-id path.
     */
    public List<Oxid> buildOxidPath(Context ctx) throws ConnectorException
    {
        List<Oxid> oxidPath = PLMConnectorServices.getOxids(ctx, occurrenceIds);
        setOxidPath(ctx, oxidPath);
        return oxidPath;
    }

    private void setOxidPath(Context ctx, List<Oxid> oxidPath)
    {
        addAdditionalData(OXID_PATH, new ArrayList<>(oxidPath));
        // Example: a stored entity path of 2 ids with 3 Oxids is recomputed, while a path of equal
        // length is kept even if its entries differ.
        if ((getAdditionalData(EnoviaObject.ENTITYPATH) == null) || (((List<String>)getAdditionalData(EnoviaObject.ENTITYPATH)).size() != oxidPath.size()))
        {
            try
            {
                this.addAdditionalData(EnoviaObject.ENTITYPATH, oxidPath.stream().map(oc -> {
                    try
                    {
                        return PLMConnectorServices.getPLMID(ctx, oc);
                    }
                    catch(MatrixException e)
                    {
                        throw new RuntimeException(e);
                    }
                }
                ).collect(Collectors.toList()));
                Logger.trace("PLMID entity path computed from oxids. nb of ids: {}", oxidPath.size());
            }
            catch(RuntimeException e)
            {
               Logger.error("Cannot convert Oxid path to PLMID path", e.getCause());
            }
        }
    }

    /**
     * Takes effect only for implement-link compatible types; for others the call is silently
     * ignored. Example: ids [a, b] with instance c gives [a, b, c], and with instance b stays [a,
     * b].
     */
    public void setOccurrenceFromIds(List<String> ids) throws ConnectorException
    {
        try
        {
            if(isKindOfImplementLinkReference()) {
                this.occurrenceIds = new ArrayList<String>(ids);
                // The own instance id is appended only when it is known and not already last,
                // which keeps the invariant from setInstID.
                if (instPhysicalId != null && (occurrenceIds.isEmpty() || !instPhysicalId.equals(occurrenceIds.get(occurrenceIds.size()-1)))) {
                    occurrenceIds.add(instPhysicalId);
                }

            }
        }
        catch(DatabaseAccessException e)
        {
            throw new ConnectorException(e);
        }
    }

    /**
     * Returns the live list, so changes made by a caller affect this object, including the
     * occurrence part of equals.
     */
    public List<String> getOccurrenceIds()
    {
        return occurrenceIds;
    }

    /**
     * Returns the first entry of the occurrence path, or null when the path is empty.
     */
    public String getFirstOccurrenceConnectionId() throws ConnectorException{
    	return occurrenceIds.isEmpty() ? null : occurrenceIds.get(0);
    }

    public ConfigurationContext getConfigurationContext(RequestNfo reqInfo)  {
        // The fallback context is returned but not stored, so each call without an own context
        // asks the factory again.
        return configurationContext != null
                ? configurationContext
                : Optional.ofNullable(ConfigurationContextFactory.getReportConfigurationContext(reqInfo)).orElse(
                        ConfigurationContext.NO_CONFIGURATION);
    }

    public String getConfigurationId(RequestNfo reqInfo) {
        return getConfigurationContext(reqInfo).getConfigurationId();
    }

    /**
     * A null or empty id clears filtering to NO_CONFIGURATION. An id equal to the current one
     * keeps the existing context, together with any filter view or variant change already applied
     * to it. Any other id builds a new context.
     */
    public void setConfigurationFilter(RequestNfo reqInfo, String configurationId) {
    	if ( StringUtil.nullOrEmpty( configurationId)) {
            configurationContext = ConfigurationContext.NO_CONFIGURATION;
        } else if (configurationContext == null || !configurationId.equals(configurationContext.getConfigurationId())) {
            configurationContext = ReportNavFactoryServices.newInstance().getConfigurationContextFactory().newConfigurationContext(reqInfo, configurationId);
        }
    }

    @Deprecated
    public void setModelVersionConfigurationFilter(RequestNfo reqInfo, String configurationId) {
        if ( StringUtil.nullOrEmpty( configurationId)) {
            configurationContext = ConfigurationContext.NO_CONFIGURATION;
        }
        else if ( configurationContext == null || !configurationId.equals( configurationContext.getConfigurationId()))
        {
            // Same rules as setConfigurationFilter, but it builds a model-version context.
            configurationContext = ReportNavFactoryServices.newInstance().getConfigurationContextFactory().newModelVersionConfigurationContext(reqInfo,configurationId);
        }
    }

    public void setFilterView(FilterView filterView) {
    	changeFilter(context -> context.withFilterView(filterView));
    }


    public void considerAllVariants() {
    	changeFilter(context -> context.withAllVariants());
    }

    /**
     * Applies the transformation only when a context exists.
     */
    private void changeFilter(Function<ConfigurationContext, ConfigurationContext> updater) {
        // in some case old ENOVIA filter was just set to remove config filter
        if(configurationContext != null )
        	configurationContext = updater.apply(configurationContext);
    }

    /**
     * @deprecated Use {@link #setConfigurationFilter(RequestNfo, String)} indeed
     */
    @Deprecated
    public void setConfigurationFilter(Context context, String configurationId) throws ConnectorException {
		// The Context argument is ignored.
		setConfigurationFilter(getRequestInfo(), configurationId);
	}

    /**
     * Retrieves the volatile value of an attribute from this object.
     *
     * @param attributeName the name of the attribute to retrieve
     * @return the volatile value of the specified attribute as a String
     */
    public String getVolatileValue( Context context, String attributeName )
    {
        // Reads through the knowledge interfaces by getPhysicalID, so a relationship uses its
        // instance id; a missing value gives "".
        IKweValue kwe = KweInterfacesServices.getAttributeValueForReport(context, getPhysicalID(), attributeName);
        return kwe!=null ? kwe.asString() : "";
    }


    /**
     * Retrieves the value of an attribute from this object.
     *
     * @param name the name of the attribute to retrieve the value for
     * @return the value associated with the specified attribute as a String
     */
    @Deprecated
    public final String getAttributeValue( Context context, String name ) throws ConnectorException
    {
    	// Both Context and cache arguments are ignored; the value comes from the request's
    	// generation cache.
    	return getAttributeValue(name);
    }

    /**
     * Retrieves the value of an attribute from this object.
     *
     * @param name the name of the attribute to retrieve the value for
     * @return the value associated with the specified attribute as a String
     */
    @Deprecated
    public final String getAttributeValue( Context context, String name, final Map<String, String> cache ) throws ConnectorException
    {
    	return getAttributeValue(name);
    }

    /**
     * Retrieves the value of an attribute from this object.
     *
     * @param name the name of the attribute to retrieve the value for
     * @return the value associated with the specified attribute as a String
     */
    public String getAttributeValue( String name ) throws ConnectorException
    {
    	GenerationCache cache = PLMConnectorInvocation.getCache(getRequestInfo());
    	return loadAttributes(cache, name);
    }

    /**
     * When the proxy type is an interface type, its PLM name scopes the attribute lookup;
     * otherwise null is passed. Relationships read from the connection, and references from the
     * business object.
     */
    private String loadAttributes(GenerationCache cache, String name) throws ConnectorException {
        try {
        	String interfaceName=PLMConnectorServices.isInterface(type)?PLMConnectorServices.getPLMName(type):null;
        	if(isRelationshipObject()) {
        		return cache.getConnection(getInstID()).getAttribute(name, interfaceName);
	        }else{
	            return cache.getBusinessObject(physicalId).getAttribute(name, interfaceName);
	        }
		} catch (DatabaseAccessException e) {
			throw new ConnectorException("Failed to load attributes", e);
		}
	}

    /**
     * Interns strings through the map: the first equal string seen is stored and returned for
     * later equal inputs; a null map returns the input unchanged.
     */
    protected String getUniqueString( String s, Map<String, String> cache  ) {
        if ( cache == null ) {
            return s;
        }
        return cache.computeIfAbsent( s, Function.identity());
    }

    protected String attributeFormattedName( String name ) {
        // Example: "Title" becomes "attribute[Title]".
        return String.format("attribute[%s]", name);
    }

    @Deprecated
    public final String getBasicValue( Context context, String name, final Map<String, String> cache ) throws ConnectorException
    {
    	return getBasicValue(name);
    }
    
    /**
     * Relationships read the basic value from their connection; other objects read it from the
     * business object with the reference id.
     */
    public String getBasicValue( String name ) throws ConnectorException
    {
    	try {
    		if(isRelationshipObject()){
    			return getCache().getConnection(getInstID()).getBasic(name);
    		}else{
	    		return getCache().getBusinessObject(getRefID()).getBasic(name);
	    	}
		} catch (DatabaseAccessException e) {
			throw new ConnectorException(e);
		}
    }
    
    
    /**
     * Uses the resolved database type when known, and the proxy type otherwise; this choice steers
     * every id and cache lookup in the class.
     */
    public boolean isRelationshipObject() {
    	Type type = getDbTypeIfAvailableOrProxyType();
    	return PLMConnectorServices.isRelationship(type);
    }
    
    protected Type getDbTypeIfAvailableOrProxyType() {
		return dbType != null ? dbType : type;
	}


	/**
	 * The direction argument is passed on as the relationship type name, and exposedDirection
	 * chooses the expansion direction and which end is wrapped. Expansion is one level deep. Ends
	 * that are not business objects are skipped, as are ends whose type is unknown or not a kind
	 * of resultType.
	 */
	@Deprecated
    public List<EnoviaObject> getRelatedObjects( final Context context, final String direction, final Type resultType, final String exposedDirection ) throws ConnectorException
	{
        try {
        	List<ConnectionObject> connections = 
        			getSortedRelationshipsAndObjects(context, direction, resultType, exposedDirection, 1 );
        	final List<EnoviaObject> ret = new ArrayList<>( connections.size() );
        	boolean isTo="to".equals(exposedDirection);
			for ( final ConnectionObject conn: connections) {
	        	String connId = conn.id;
	        	// For "to" the object on the to end is exposed, and otherwise the object on the
	        	// from end.
	        	final BusinessObject newDbObj = isTo ? conn.getTo() : conn.getFrom();
	        	if(newDbObj==null) {
	        		continue;
	        	}
	            Type realType = config.getTypeNamed("PLM."+newDbObj.getType());
				if ( realType != null && realType.isKindOf(resultType) ) {
	                final EnoviaObject newObj = newObject(resultType, newDbObj.id, newDbObj.getName(), config, connector);
	                // The result keeps resultType as its proxy type but records the exact type and
	                // uses the connection id as its instance id.
	                newObj.setRealType(realType);
	                newObj.setInstID(connId);
	                if ("to".equals(exposedDirection)) {
	                	// Example: a parent path [a, b] and connection c give [a, b, c] for
	                	// implement-link types; otherwise the path stays [c] from setInstID.
	                	newObj.setOccurrenceFromIds(getOccurrenceIds());
	                }
	                newObj.configurationContext = configurationContext ;
	                ret.add( newObj );
	            }
	
	        }
			return ret;
		} catch (DatabaseAccessException e) {
			throw new ConnectorException("Failed to get related objects", e);
		}
    }
    /**
     * Missing attributes count as "". Numeric kinds: both empty or both unparseable give 0, both
     * parseable compare numerically, and a single parseable value sorts first. Example: "2.5"
     * against "" gives -1.
     */
    private static int compare(ConnectionObject conn1, ConnectionObject conn2, String propertyName, String type) throws DatabaseAccessException
    {
        String[] values = new String[] { conn1.getAttribute(propertyName), conn2.getAttribute(propertyName)};
        for (int i=0;i<2;i++) {
        	if (values[i]==null) {
        		values[i]="";
        	}
        }
        NumberFormatException[] errors = new NumberFormatException[]{null,null};
        switch(type)
        {
        case "real":
        	if (values[0].isEmpty() && values[1].isEmpty()) {
        		return 0;
        	}
            double[] doubles = new double[2];
            for(int i = 0; i < 2; i++)
            {
                try
                {
                   doubles[i] = Double.parseDouble(values[i]);
                }
                catch(NumberFormatException e)
                {
                	errors[i]=e;
                }
            }
            long errorCount = Arrays.asList(errors).stream().filter(Objects::nonNull).count();
            if(errorCount == 0)
            {
                return Double.compare(doubles[0], doubles[1]);
            }
            else if (errorCount == 2) {
            	return 0;
            }
            else
            {
            	return (errors[0]==null)?-1:1;
            }
        // Example: "10" against "9" gives 1 here, whereas the string comparison below would give a
        // negative result; a value such as "1.0" fails to parse and is treated like a missing
        // value.
        case "integer":
        	if (values[0].isEmpty() && values[1].isEmpty()) {
        		return 0;
        	}
            int[] ints = new int[2];
            for(int i = 0; i < 2; i++)
            {
                try
                {
                    ints[i] = Integer.parseInt(values[i]);
                }
                catch(NumberFormatException e)
                {
                	errors[i]=e;
                }
            }
            errorCount = Arrays.asList(errors).stream().filter(Objects::nonNull).count();
            if(errorCount == 0)
            {
                return Integer.compare(ints[0], ints[1]);
            }
            else if (errorCount == 2) {
            	return 0;
            }
            else
            {
            	return (errors[0]==null)?-1:1;
            }
        case "string":
        default:
            // Plain lexicographic order, in which "" sorts before any non-empty value.
            return values[0].compareTo(values[1]);
        }
    }

    /**
     * Compares the properties in map order, and the first non-zero result decides.
     */
    private static int compare(ConnectionObject s1, ConnectionObject s2, Map<String, String> properties)
    {
        try {
			for(Entry<String,String> prop : properties.entrySet()) {
				int val = compare( s1, s2, prop.getKey(), prop.getValue() );
				if ( val != 0 )
				{
					return val;
				}
			}
		} catch (DatabaseAccessException e) {
			// A read failure is logged and the pair is treated as equal, without checking the
			// remaining properties.
			Logger.warn("Cannot compare objects {} and {} for sort", s1, s2, e);
		}
        return 0;
    }
    /**
     * Retrieves the connections of this object based on the specified parameters, sorted by the relationship orders.
     *
     * @param context the context for the operation
     * @param typeName the name of the type to filter the related objects
     * @param resultType the type of the resulting objects
     * @param direction the direction to traverse (e.g., "from" or "to")
     * @param level the expand level
     * @return a sorted list of connections of this object
     */
 	private List<ConnectionObject> getSortedRelationshipsAndObjects(Context context, String typeName, Type resultType,
 			String direction, Integer level) throws ConnectorException {
 		// Merges the normal expansion in the requested direction with the
 		// relationship-to-relationship expansion, which gets the negated direction flag, and sorts
 		// the result. The Context argument is not used. Runtime failures are also wrapped as
 		// ConnectorException.
 		try {
 			boolean isTo = direction.equalsIgnoreCase("to");
 			List<ConnectionObject> res = basicExpand(getRequestInfo(), isTo, typeName, level);
 			GenerationCache cache = PLMConnectorInvocation.getCache(getRequestInfo());
 			BusinessObject obj = cache.getBusinessObject(getPhysicalID());
 			// A null resultType passes no type name for the target-type filter.
 			res.addAll(MqlAccess.INSTANCE.expandRelToRel(obj, !isTo, typeName, resultType == null ? null : PLMConnectorServices.getPLMName(resultType), cache));
 			res.sort((a, b) -> compare(a, b, RELATIONSHIP_ORDERS));
 			return res;
 		} catch (DatabaseAccessException | RuntimeException e) {
 			throw new ConnectorException(e);
 		}
    }

	/**
	 * Expands this object's business object in the shared request cache for the given relationship
	 * type and depth. The returned connections are unsorted.
	 */
	private List<ConnectionObject> basicExpand(RequestNfo reqInfo, boolean isTo, String typeName, int level) throws ConnectorException {
		try {
			GenerationCache cache = getCache(reqInfo);
			
			Logger.trace("Start expand in cache {}", cache);
			// Selectors are registered on the shared cache before expanding, so the fetched
			// objects and connections carry the name attributes and the order attributes that
			// compare reads; registrations accumulate for the whole request.
			cache.objectSelectors.addAttributes(Arrays.asList("Title","PLM_ExternalID","V_Name"));
			cache.expandObjectSelectors.addAttributes(Arrays.asList("Title","PLM_ExternalID","V_Name"));
			cache.connectionSelectors.addAttributes(Arrays.asList("PLM_ExternalID"));
			cache.expandConnectionSelectors.addAttributes(Arrays.asList("PLM_ExternalID"));
			// The order attributes are added to connectionSelectors only, not to
			// expandConnectionSelectors.
			cache.connectionSelectors.addAttributes(RELATIONSHIP_ORDERS.keySet());
			BusinessObject obj = cache.getBusinessObject(getPhysicalID());
			// The containedIn flag is set only for unlimited or non-positive depth (expand passes
			// -1) and only when the relationship type is implement-link compatible.
			boolean containedIn = (level<=0) &&  isKindOfImplementLinkReference(true, typeName, getRequestInfo());
			List<ConnectionObject> res = obj.expandOn(Collections.singletonList(typeName),isTo, level, containedIn, getConfigurationContext(reqInfo));
			Logger.trace("Completed expand in cache {}", cache);
			return res;
		} catch (DatabaseAccessException | ConfigurationExpressionException e) {
			throw new ConnectorException(e);
		}
	}

	/**
	 * Memoized on the first call from the type known at that moment; a later setRealType does not
	 * refresh it.
	 */
	protected boolean isKindOfImplementLinkReference() throws DatabaseAccessException, ConnectorException {
		if(isKindOfImplementLinkReference==null) {
			isKindOfImplementLinkReference = isKindOfImplementLinkReference(isRelationshipObject(), PLMConnectorServices.getPLMName(getDbTypeIfAvailableOrProxyType()), getRequestInfo());
		}
		return isKindOfImplementLinkReference;
	}
	private static boolean isKindOfImplementLinkReference(boolean isRelationship, String typeName, RequestNfo reqInfo) throws DatabaseAccessException, ConnectorException {
    	return getCache(reqInfo).isImplementLinkCompatible(isRelationship, typeName);
    }
	public List<RelationshipObject> getRelationships( final Context context, final Type type, boolean fromSide ) throws ConnectorException
    {
		// Strips the first four characters, for example "rel_Foo" becomes "Foo", to get the
		// relationship name; a simple name shorter than four characters throws.
		String name = type.getSimpleName().substring(4);
		// Relationship objects delegate to RelationshipObject; references expand one level, toward
		// "from" when fromSide is true and toward "to" otherwise.
		if(isRelationshipObject()) {
			return RelationshipObject.getRelationships(getRequestInfo(),context, type, fromSide, this);
		}else {
			List<ConnectionObject> res = getSortedRelationshipsAndObjects(context, name,null, fromSide ? "from" : "to", 1);
			List<RelationshipObject> list = new ArrayList<RelationshipObject>(res.size());
			for(ConnectionObject conn : res) {
				list.add(basicNewRelationship(context, type, fromSide, conn));
			}
			return list;
		}
    }

	/**
	 * Builds the RelationshipObject for one connection and the object on its other end, and links
	 * them to this object on the side given by fromSide.
	 */
	private RelationshipObject basicNewRelationship(final Context context, final Type type, boolean fromSide, ConnectionObject conn)
			throws ConnectorException {
		try {
			String connId = conn.id;
			String name = conn.getAttribute("PLMInstance.PLM_ExternalID");
			// The instance external id is used as the name, with the type's simple name as the
			// fallback when it is missing or empty.
			name = name == null || name.isEmpty() ? type.getSimpleName() : name;
			RelationshipObject relObj = new RelationshipObject(getRequestInfo(), type, connId, name, config, connector,configurationContext);
			relObj.setRealType(config.getTypeNamed("rel_" + conn.getType(), connector));
			
			BusinessObject bo = fromSide ? conn.getFrom() : conn.getTo();
			
			// When that end is not a business object, the end is another relationship, and it
			// becomes the other side.
			DbObject obj = bo != null ? bo
					: (fromSide ? conn.getFromRel() : conn.getToRel());
			
			Type objType = bo == null ? config.getTypeNamed("rel_"+obj.getType(), connector) : config.getTypeNamed(bo.getType(), connector);
			
			EnoviaObject otherSide=null;
			if(bo == null) {
				String externalId=bo == null ? obj.getAttribute("PLMInstance.PLM_ExternalID") : bo.getAttribute("PLMEntity.PLM_ExternalID");
				// A relationship end is named by its external id, or by its database name when the
				// external id is empty.
				name = StringUtil.nullOrEmpty(externalId) ? obj.getName() : externalId;
				otherSide = newObject(objType, obj.id, name, config, connector);
			}else {
				otherSide= newObject(bo, config, connector);
			}
			otherSide.setRealType(objType);
			if(bo!=null) {
				// A business-object end takes the relationship id as its instance id, so it is
				// addressed through that connection.
				otherSide.setInstID(relObj.getPhysicalID());
			}
			otherSide.configurationContext = relObj.configurationContext ;
			if(fromSide) {
				relObj.fromObject=otherSide;
				relObj.toObject= this;
			}else {
				// Example: this path [a] with relationship r gives r the path [a, r], and the
				// other side then copies [a, r], since r is already last; this applies only to
				// implement-link compatible types.
				relObj.setOccurrenceFromIds(getOccurrenceIds());
                otherSide.setOccurrenceFromIds(relObj.getOccurrenceIds());
				relObj.fromObject=this;
				relObj.toObject= otherSide;
			}
			return relObj;
		} catch (DatabaseAccessException e) {
			throw new ConnectorException(e);
		}
	}
	
	@Deprecated
    public List<EnoviaObject> expand( final Context context, final Type type, final String typeName, final Method method, final Map<CacheKey, Object> cacheMap, final Object... parameters )
            throws ConnectorException
    {
		// Every argument except context and type is ignored, and depth -1 is used.
		return expand(context, type, -1);
	}
		
	public List<EnoviaObject> expand( final Context context, final Type type, int level)
			throws ConnectorException {
		if (isRelationshipObject()) {
			// A relationship expands its reference instead; if the reference cannot be built, the
			// expansion fails.
			EnoviaObject reference = getPLMReference(context);
			if (reference == null) {
				throw new ConnectorException("Failed to expand " + getPhysicalID());
			}
			return reference.expand(context, type, level);
		} else {
			try {
				String typeName = PLMConnectorServices.getPLMName(type);
				List<ConnectionObject> res = basicExpand(getRequestInfo(), true, typeName, level);
				// Connections are sorted before wrapping, so the returned list follows
				// RELATIONSHIP_ORDERS, and this object is the from end of each relationship.
				res.sort((a, b) -> compare(a, b, RELATIONSHIP_ORDERS));
				Logger.trace("+ Create relationships");
				List<EnoviaObject> objs = new ArrayList<EnoviaObject>(res.size());
				for (ConnectionObject conn : res) {
					objs.add(basicNewRelationship(context, type, false, conn));
				}
				Logger.trace("- Create relationships");
				return objs;
			} catch (ConnectorException e) {
				throw new ConnectorException("Failed to expand " + getPhysicalID(), e);
			}
		}

	}


    /**
     * Retrieves the enovia representative instances for this object.<br>
     * They are not returned by {@link #expand(Context, Type, int)}.
     *
     * @param ctx the context for the operation
     * @param instanceType the type of the instance to retrieve
     * @return a list of representative instances for this object
     * @throws Exception if an error occurs during the retrieval
     */
    public List<EnoviaObject> getRepInstances(final Context ctx, final Type instanceType) throws Exception {

        // Goes through the PLM reference entity. A missing reference, or one with no
        // representation instances, returns the shared immutable empty list, so callers cannot add
        // to that result.
        final PLMxReferenceEntity plmRef = VPLMModelerServices.getPLMReferenceEntity( ctx, getRefPlmID(ctx) );

        if ( plmRef == null ) {
            return NO_ENOVIAOBJECTS;
        }

        final PLMxRepInstanceEntity[] repInstances = VPLMModelerServices.getCoreAccess(ctx).getChildrenInstances( plmRef, true ).getRepInstances();

        if ( repInstances == null || repInstances.length == 0 ) {
           return NO_ENOVIAOBJECTS;
        }

        final List<EnoviaObject> retList = new ArrayList<>(  );
        for ( final PLMxRepInstanceEntity repInst : repInstances ) {
            final String repPLMId = repInst.getRepPLMIdentifier();
            // Each element is built from the representation's PLM id, which the constructor
            // converts to a physical id, and its name is resolved with one lookup per element.
            retList.add( new EnoviaObject( instanceType, repPLMId, PLMConnectorServices.getNameFromPLMID( ctx, repPLMId ), config, connector ) );
        }

        return retList;

    }

    @Override
    public int compareTo( EnoviaObject o )
    {
        // Throws if either name is null.
        return this.getName().compareTo( o.getName() );
    }

    @Override
    public String toString()
    {
        final StringBuilder sbuf = new StringBuilder();
        sbuf.append( "Object name: " );
        sbuf.append( getName() );
        sbuf.append( "Object type: " );
        sbuf.append( getType() );
        sbuf.append( "Object IDs: " );
        sbuf.append(Arrays.asList(physicalId, instPhysicalId, plmId, instPlmId));

        return sbuf.toString();
    }

    /**
     * Extra values registered through addAdditionalData that extend identity; a copied object
     * starts with this list empty.
     */
    private List<String> additionalBasicFields= Collections.emptyList();
    @Deprecated
    protected List<Object> basicFields() {
    	ConfigurationContext context = getConfigurationContext(getRequestInfo());
    	try {
			return isKindOfImplementLinkReference() ? Arrays.asList(getId(), getName(), getOccurrenceIds(), additionalBasicFields, context) : Arrays.asList(getId(), getName(), additionalBasicFields, context);
		} catch (DatabaseAccessException | ConnectorException e) {
			Logger.error("Cannot check if type is for implement link functionalities, we return the full information", e);
			return Arrays.asList(getId(), getName(), getOccurrenceIds(), additionalBasicFields, context);
		}
    }
    /**
     * Cached value for hashCode
     */
    private int hash = 0;

    @Override
    public int hashCode()
    {
        // 0 marks an uncomputed hash, so a real hash of 0 is recomputed on each call; otherwise
        // later changes to identity fields do not change the cached value.
        if ( this.hash == 0 )
        {
            this.hash = basicFields().hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals( final Object o )
    {
        // Each side evaluates its own basicFields, so subclasses that override it take part in the
        // comparison.
        return o == this || o instanceof EnoviaObject && ( (EnoviaObject) o ).basicFields().equals(basicFields());
    }

    /**
     * Gets all configuration filter IDs applied to this representation element.
     *
     * @return The list (empty if none) of configuration filter IDs.
     */
    @Deprecated
    public String[] getConfigurationFilterIds()
    {
        String filterId = getConfigurationFilterId();
        // Returns a single-element array, or an empty array when the context has no configuration
        // id.
        return filterId == null ? new String[0] : new String[] { filterId };
    }

    @Deprecated
    public String getConfigurationFilterId()
    {
        return getConfigurationId(getRequestInfo());
    }
    
	public List<EnumObject> getStates() throws ConnectorException {
		// States are listed from the policy named in the object's basic "policy" value.
		return basicGetStates(getBasicValue("policy"));
	}

    private List<EnumObject> basicGetStates(final String policy) throws ConnectorException {
    	
        try {
        	final RequestNfo reqInfo = getRequestInfo();
        	final Context context = reqInfo.getProperty(Context.class);
			// Asks the database for the policy's states, one string per state.
			String[] valStr = PLMConnectorServices.mqlPrintSelects(context, "policy", policy, "state");
			List<EnumObject> list = new ArrayList<EnumObject>(valStr.length);
			Type type = DataModelServices.getTypeNamed(reqInfo, "EnumValue", "com.lanvebex.catrgn.connector.plm.CommonConnector");
			for (String val:valStr) {
				// Each string is split on "=" followed by whitespace, and the last piece is the
				// state name; for example "a = b" gives "b".
				String[] vals = val.split("\\=\\s+");
				String state=vals[vals.length-1];
				// Each state shares this object's id and overrides getDisplay with the localized
				// state name for the policy; when the lookup fails, it falls back to the raw state
				// name.
				list.add(new EnumObject(type, getPhysicalID(), state, this.config, this.connector) {
					@Override
					public String getDisplay(String lang) {
						try {
							return EnoviaResourceBundle.getStateI18NString(context, policy, state, lang);
						} catch (MatrixException e) {
							Logger.error("Failed to get state NLS for {}", policy, e);
							return getName();
						}
					}
				});
			}
			return list;
		} catch (MatrixException e) {
			throw new ConnectorException(e);
		}
		
	}
    
	public String getCurrentStateDisplay() throws ConnectorException {
		final String currentStateName = getBasicValue("current");
		// Matches the current state by name and shows its localized text in the request language;
		// if no state matches, the raw current name is returned.
		return getStates().stream().filter(d -> d.getName().equals(currentStateName)).findFirst().map(o -> o.getDisplay(getRequestInfo().getLanguage())).orElse(currentStateName);
	}

	public EnoviaObject getPLMReference(RequestNfo requestInfo) {
		final Context context = requestInfo.getProperty(Context.class);
		return basicGetPLMReference(context, this.config , this);
	}
	public EnoviaObject getPLMReference(final Context context) {
		return basicGetPLMReference(context, this.config , this);
	}
	private static EnoviaObject basicGetPLMReference(final Context context, ConnectorConfigurationItf config, EnoviaObject obj) {
		// The result is cached on the source object, so later calls return the same reference
		// object.
		if(obj.getAdditionalData(PLM_REFERENCE)!=null) {
			return (EnoviaObject)obj.getAdditionalData(PLM_REFERENCE);
		}
		try {
			String plmId = obj.getRefPlmID(context);
			final PLMConnector connector = (PLMConnector) config.getConnectorNamed( PLMConnector.class.getName() );
			final Type type =  config.getTypeNamed(PLMConnectorServices.getTypeFromPLMID(context, plmId), connector);
			// The reference takes over the source's exact type, instance id, occurrence path and
			// configuration context, and the configuration filter ids passed to the factory come
			// from that same context.
			EnoviaObject ret= UniObjectFactory.makeEnoviaObjectFromReferencePLMID( context, type, plmId, connector,  config, obj.getConfigurationFilterIds() );
			ret.setRealType(type);
			ret.setInstID(obj.getInstID());
			ret.setOccurrenceFromIds(obj.getOccurrenceIds());
			ret.configurationContext = obj.configurationContext ;
			obj.addAdditionalData(PLM_REFERENCE, ret);
			return ret;
		}catch(Exception e) {
			Logger.error(e.getMessage(), e);
			return null;
		}
	}
}
