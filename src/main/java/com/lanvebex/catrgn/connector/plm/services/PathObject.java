package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.cache.services.DatabaseAccessException;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipQueryParams;
import matrix.util.MatrixException;

/**
 * PathObject provides {@link EnoviaObject} implementation for 3DPath. It just extends the ENOVIA object with path
 * related information.
 */
public class PathObject extends EnoviaObject {

    /**
     * Both are set once by the constructor. The setters are package-private, so only classes in
     * this package can change them later.
     */
    private String ownerId, ownerType;

    /** list of BusinessObject ids in path */
    private Set<String> busIds = Collections.emptySet();

    /** list of Connection ids in path */
    private Set<String> connIds = Collections.emptySet();

    /** list of element in path */
    private Map<String, PathElement> idElements;

    /**
     * Constructor
     * @param requestNfo         the parent request Nfo
     * @param configuration         Connector's configuration
     * @param physicalId         physicalId
     * @param type               PathObject's type
     * @param physicalType       Type's physical name
     * @param name               PathObject's name
     * @param ownerId            Owner's physicalId
     * @param ownerType          Owner's type
     * @param ids                ids of elements in path
     * @param kinds              kinds of elements in path
     * @param pConnector          connector
     * @param filterConfigurationContext configuration context
     * @throws IRGNConnector.ConnectorException if the object can't be created
     */
    public PathObject(RequestNfo requestNfo, ConnectorConfigurationItf configuration, String physicalId, Type type, String physicalType, String name, 
            String ownerId, String ownerType, List<String> ids, List<String> kinds, IRGNConnector pConnector, ConfigurationContext filterConfigurationContext) 
                    throws IRGNConnector.ConnectorException {
        // The name passed up is the physical type, a dot, then the name (for example
        // "VPMReference" and "P1" give "VPMReference.P1"). With a null physicalType the name is
        // used alone.
        super(requestNfo, type, physicalId, physicalType == null ? name : physicalType + "." + name, configuration,
        		pConnector, filterConfigurationContext);
        setOwnerId(ownerId);
        setOwnerType(ownerType);

        // A LinkedHashMap keeps the path order of the ids. A duplicate id keeps its first position
        // and is stored only once.
        idElements = new LinkedHashMap<>();
        // kinds is read at the same index as ids, so it must be at least as long as ids, or get(i)
        // throws. Elements are added with a null value; getPathElements treats null as "not loaded
        // yet".
        for (int i = 0; i < ids.size(); i++) {
            String elementId = ids.get(i);
            idElements.put(elementId, null);
            String kind = kinds.get(i);
            // Only "businessobject" and "connection" are sorted into an id set. Any other kind
            // stays in idElements with a null value and is never queried.
            switch (kind) {
                case "businessobject":
                    // Both sets start as the shared immutable empty set. A real HashSet is created
                    // only on the first add, so paths without that kind allocate nothing.
                    if (busIds.isEmpty())
                        busIds = new HashSet<>();
                    busIds.add(elementId);
                    break;
                case "connection":
                    if (connIds.isEmpty())
                        connIds = new HashSet<>();
                    connIds.add(elementId);
                    break;
            }
        }
    }

    /**
     * Deprecated constructor.
     * Constructor
     * @param configuration         Connector's configuration
     * @param physicalId         physicalId
     * @param type               PathObject's type
     * @param physicalType       Type's physical name
     * @param name               PathObject's name
     * @param ownerId            Owner's physicalId
     * @param ownerType          Owner's type
     * @param ids                ids of elements in path
     * @param kinds              kinds of elements in path
     * @param pConnector          connector
     * @param filters            filters
     * @throws IRGNConnector.ConnectorException if the object can't be created
     */
    @Deprecated
    public PathObject(ConnectorConfigurationItf configuration, String physicalId, Type type, String physicalType, String name, String ownerId, String ownerType,
            List<String> ids, List<String> kinds, IRGNConnector pConnector, String[] filters) throws IRGNConnector.ConnectorException {
        // Starts with the default configuration context. Only the first filter string, if any,
        // replaces it afterwards.
        this(configuration.getRequestInfo(), configuration, physicalId, type, physicalType, name, ownerId, ownerType, ids, kinds, pConnector,
                ConfigurationContext.DEFAULT_CONFIGURATION);
        if (filters.length > 0) {
            setConfigurationFilter(configuration.getRequestInfo(), filters[0]);
        }
    }

    /**
     * <p>getPathElements.</p>
     * Loads the path elements from the database when some of them are not yet initialized.
     * @param context the user context
     * @return the path elements
     */
    public Map<String, PathElement> getPathElements(Context context) {
        // Retrieve data only if there is at least one new id.
        if (idElements.values().contains(null) ) {
            // Business objects and connections need separate queries, one for objects and one for
            // relationships. Each query runs only when its id set is not empty.
            if (!busIds.isEmpty()) {
                QueryParams query = QueryParams.getParams()
                        .setSelectStatements("physicalid", "name", "type")
                        .setIds(busIds.toArray(new String[0]));
                try (QueryIterator itQuery = query.exec(context)){

                    itQuery.forEach((item) -> {
                        // Replacing the map here only happens when it is empty. A path built with
                        // ids is never empty, so this does not fire for such paths.
                        if (idElements.isEmpty())
                            idElements = new HashMap<>();

                        String physicalId = item.getSelectData("physicalid");
                        // Results are keyed by the physicalid the database returns. If that
                        // differs from the id given at construction, the original entry stays null
                        // and both queries run again on the next call.
                        idElements.put(physicalId, new PathElement(physicalId, item.getSelectData("name"), item.getSelectData("type")));
                    });

                } catch (MatrixException e) {
                    // Failures are logged and not rethrown. The caller still gets the map, and
                    // entries that could not be loaded stay null.
                    Logger.error(e.toString(), e);
                } catch (Throwable e) {
                    Logger.error(e.getMessage(), e);
                }
            }

            if (!connIds.isEmpty()) {
                RelationshipQueryParams query = RelationshipQueryParams.getParams()
                        .setSelectStatements("physicalid", "name", "type")
                        .setIds(connIds.toArray(new String[0]));
                // try-with-resources closes the iterator even when a row fails, so the query
                // resources are released on the error path too.
                try (RelationshipQueryIterator itQuery = query.exec(context)){

                    itQuery.forEach((item) -> {
                        if (idElements.isEmpty())
                            idElements = new HashMap<>();

                        String physicalId = item.getSelectData("physicalid");
                        idElements.put(physicalId, new PathElement(physicalId, item.getSelectData("name"), item.getSelectData("type")));
                    });
                } catch (MatrixException e) {
                    Logger.error(e.toString(), e);
                } catch (Throwable e) {
                    Logger.error(e.getMessage(), e);
                }
            }
        }

        // This returns the internal map itself, not a copy. Changes made by a caller are seen by
        // this object.
        return idElements;
    }

    /**
     * <p>Getter for the field <code>ownerId</code>.</p>
     *
     * @return the ownerId
     */
    public String getOwnerId() {
        return ownerId;
    }

    /**
     * <p>Setter for the field <code>ownerId</code>.</p>
     *
     * @param ownerId the ownerId to set
     */
    void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * <p>Getter for the field <code>ownerType</code>.</p>
     *
     * @return the ownerType
     */
    public String getOwnerType() {
        return ownerType;
    }

    /**
     * <p>Setter for the field <code>ownerType</code>.</p>
     *
     * @param ownerType the ownerType to set
     */
    void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    /** {@inheritDoc} */
    @Override
    public String getAttributeValue(String attribute) throws IRGNConnector.ConnectorException {
        try {
            // Attributes come from the cache entry for this path's physicalId, not from the loaded
            // PathElement values.
            return getCache().getPath(physicalId).getAttribute(attribute);
        } catch (DatabaseAccessException e) {
            // A cache access failure is rethrown as a ConnectorException, so callers handle one
            // exception type.
            throw new IRGNConnector.ConnectorException("Failed to load path attribute", e);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isKindOfImplementLinkReference() {
        // A path is never treated as an implement-link reference.
        return false;
    }

    /**
     * PathElement is the representation of one element of a path.
     *
     */
    public static class PathElement {
        /** Element's type */
        public final String type;
        /** Element's name */
        public final String name;
        /** Element's physicalId */
        public final String physicalid;

        /**
         * <p>Constructor for PathElement.</p>
         *
         * @param physicalid a {@link java.lang.String} object
         * @param name a {@link java.lang.String} object
         * @param type a {@link java.lang.String} object
         */
        PathElement(String physicalid, String name, String type) {
            this.physicalid = physicalid;
            this.name = name;
            this.type = type;
        }
    }
}
