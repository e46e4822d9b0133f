/*
 * Defines the operations that fill cache objects from the database: single and batch loads of
 * business objects and connections, path attribute loading, deprecated single-value fetches, and
 * expansion along relationships. Every method takes the GenerationCache the objects belong to and
 * reports failure as the checked DatabaseAccessException.
 */
package com.lanvebex.catrgn.connector.plm.cache.services;

import com.lanvebex.catrgn.connector.plm.cache.generation.BusinessObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.ConnectionObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.GenerationCache;
import com.lanvebex.catrgn.connector.plm.cache.generation.PathObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DatabaseAccess {

    void loadBusinessObject(BusinessObject source, GenerationCache cache) throws DatabaseAccessException;
    /**
     * Each batch load accepts either a set of ids or existing objects and returns a String-keyed
     * map of the loaded objects.
     */
    Map<String, BusinessObject> loadBusinessObjects(Set<String> ids, GenerationCache cache) throws DatabaseAccessException;
    Map<String, BusinessObject> loadBusinessObjects(Collection<BusinessObject> collection, GenerationCache cache) throws DatabaseAccessException;
    
    void loadConnection(ConnectionObject connection, GenerationCache cache) throws DatabaseAccessException;
    Map<String, ConnectionObject> loadConnections(Set<String> ids, GenerationCache cache) throws DatabaseAccessException;
    Map<String, ConnectionObject> loadConnections(Collection<ConnectionObject> collection, GenerationCache cache) throws DatabaseAccessException;
    
    void loadPathAttributes(PathObject pathObject, GenerationCache cache) throws DatabaseAccessException;

    @Deprecated
    String getBasicValue(BusinessObject source, String name, GenerationCache cache) throws DatabaseAccessException;
    @Deprecated
    String getAttributeValue(BusinessObject source, String name, GenerationCache cache) throws DatabaseAccessException;
    /**
     * PathObject calls this overload through MqlAccess.INSTANCE when both its cached lookup and
     * its reload miss.
     */
    @Deprecated
    String getAttributeValue(PathObject pathObject, String name, GenerationCache cache) throws DatabaseAccessException;

    @Deprecated
    String getBasicValue(ConnectionObject source, String name, GenerationCache cache) throws DatabaseAccessException;
    @Deprecated
    String getAttributeValue(ConnectionObject source, String name, GenerationCache cache) throws DatabaseAccessException;
    
    /**
     * Results come back as nested lists of ConnectionObject; unlike expandRelToRel, the
     * relationship types are passed as a Set rather than a single String.
     */
    List<List<ConnectionObject>> expand(BusinessObject source, Set<String> relTypes, boolean isRoot, String expandMode, int pathIndex, GenerationCache cache)
            throws DatabaseAccessException;
    List<ConnectionObject> expandRelToRel(BusinessObject source, boolean toCombinedRel, String expandMode, String relTypes, GenerationCache cache)
            throws DatabaseAccessException;

}
