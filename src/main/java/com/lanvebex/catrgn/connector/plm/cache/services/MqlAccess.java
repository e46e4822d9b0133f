package com.lanvebex.catrgn.connector.plm.cache.services;

import com.lanvebex.catrgn.connector.plm.cache.generation.BusinessObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.ConnectionObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.DbObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.GenerationCache;
import com.lanvebex.catrgn.connector.plm.cache.generation.PathObject;
import com.lanvebex.catrgn.connector.plm.cache.services.mql.Expand;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.ExpansionIterator;
import matrix.db.ObjectWithSelect;
import matrix.db.PathWithSelect;
import matrix.db.PathWithSelectList;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.Relationship;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipQueryParams;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class MqlAccess implements DatabaseAccess {
    /**
     * Shared instance, typed as the DatabaseAccess interface, so callers depend only on that
     * contract.
     */
    public static DatabaseAccess INSTANCE = new MqlAccess();
    /**
     * Matches a select key that is exactly attribute[Name] and captures Name; for example
     * attribute[Weight] yields Weight, while attribute[Weight].value or a name containing ']' does
     * not match and is skipped.
     */
    private static final Pattern ATTRIBUTE_NAME_VALUE_PATTERN = Pattern.compile("^attribute\\[([^\\]]+)\\]$");

    /**
     * Fills the given object in place (it is not looked up in the cache) from one select using
     * every object selector; the load counter rises before the call, so failed loads are counted
     * too.
     */
    @Override
    public void loadBusinessObject(BusinessObject o, GenerationCache cache) throws DatabaseAccessException {
        Context context = getContext(cache);
        cache.matrixStats.objects.individualLoadCount += 1;
        String operation = "load business object";

        Logger.trace("MatrixDB - start {} {}", operation, o.id);
        try {
            fillFromData(o, new matrix.db.BusinessObject(o.id).select(context, StringList.create(cache.objectSelectors.selectors)), cache);
            Logger.trace("MatrixDB - end {} {}", operation, o.id);
        } catch (MatrixException e) {
            Logger.error("Failed to {} {}", operation, o.id, e);
            throw new DatabaseAccessException(e);
        } finally {
            cache.traceStats();
        }
    }

    /**
     * An empty id set returns an immutable empty map before getContext runs, so the temporary
     * cache is not cleared and no statistics change.
     */
    @Override
    public Map<String, BusinessObject> loadBusinessObjects(Set<String> ids, GenerationCache cache) throws DatabaseAccessException {
        if (ids.isEmpty()) {
            return Collections.emptyMap();
        }

        Context context = getContext(cache);
        cache.matrixStats.objects.batchLoadCount += 1;
        Map<String, BusinessObject> objects = new HashMap<>();
        String operation = "load business objects";

        Logger.trace("MatrixDB - start {} - count {}", operation, ids.size());
        // One batch query for all ids with the object selectors; those selectors need to include
        // physicalid, type, name and revision, because the fill steps read those keys from each
        // row.
        try (QueryIterator boItr = QueryParams.getParams().setIds(StringList.create(ids)).setSelectStatements(StringList.create(cache.objectSelectors.selectors)).exec(context)) {
            for (Object o : boItr) {
                BusinessObjectWithSelect objectWithData = (BusinessObjectWithSelect) o;

                BusinessObject bo = getAndFillBusinessObject(objectWithData, cache);
                // The key is the id of the cached instance resolved from the row's physicalid, not
                // necessarily the string the caller passed in.
                objects.put(bo.id, bo);
            }
            Logger.trace("MatrixDB - end {} - count {}", operation, ids.size());
            return objects;
        } catch (MatrixException | RuntimeException e) {
            Logger.error("Failed to {} - count {}", operation, ids.size(), e);
            throw new DatabaseAccessException(e);
        } catch (DatabaseAccessException e) {
            Logger.error("Failed to {} - count {}", operation, ids.size(), e);
            throw e;
        } finally {
            cache.traceStats();
        }
    }

    /**
     * Collects the objects' ids into a set, so duplicates are queried once, then delegates to the
     * id-set overload; an empty collection therefore yields an empty map.
     */
    @Override
    public Map<String, BusinessObject> loadBusinessObjects(Collection<BusinessObject> objects, GenerationCache cache) throws DatabaseAccessException {
        Set<String> ids = new HashSet<>();
        for (BusinessObject o : objects) {
            ids.add(o.id);
        }
        return loadBusinessObjects(ids, cache);
    }

    /**
     * Fills the given connection in place; relSelect throws DatabaseAccessException unless exactly
     * one row comes back, and the fill can throw it too, hence the second catch.
     */
    @Override
    public void loadConnection(ConnectionObject o, GenerationCache cache) throws DatabaseAccessException {
        Context context = getContext(cache);
        cache.matrixStats.connections.individualLoadCount += 1;
        String operation = "load connection";

        Logger.trace("MatrixDB - start {} {}", operation, o.id);
        try {
            fillFromData(o, relSelect(context, o.id, StringList.create(cache.connectionSelectors.selectors)), cache);
            Logger.trace("MatrixDB - end {} {}", operation, o.id);
        } catch (MatrixException e) {
            Logger.error("Failed to {} {}", operation, o.id, e);
            throw new DatabaseAccessException(e);
        } catch (DatabaseAccessException e) {
            Logger.error("Failed to {} {}", operation, o.id, e);
            throw e;
        } finally {
            cache.traceStats();
        }
    }

    /**
     * Same flow as the business-object batch load, with the connection selectors; those need
     * physicalid and the from, to, fromrel and torel physicalid keys read by fillFromData.
     */
    @Override
    public Map<String, ConnectionObject> loadConnections(Set<String> ids, GenerationCache cache) throws DatabaseAccessException {
        if (ids.isEmpty()) {
            return Collections.emptyMap();
        }

        Context context = getContext(cache);
        cache.matrixStats.connections.batchLoadCount += 1;
        String operation = "load connections";

        Logger.trace("MatrixDB - start {} - count {}", operation, ids.size());
        try (RelationshipQueryIterator connItr = RelationshipQueryParams.getParams().setIds(StringList.create(ids)).setSelectStatements(StringList.create(cache.connectionSelectors.selectors)).exec(context)) {
            Map<String, ConnectionObject> connections = new HashMap<>();
            for (Object o : connItr) {
                RelationshipWithSelect connectionWithSelect = (RelationshipWithSelect) o;
                ConnectionObject conn = getAndFillConnection(connectionWithSelect, cache);
                connections.put(conn.id, conn);
            }
            Logger.trace("MatrixDB - end {} - count {}", operation, ids.size());
            return connections;
        } catch (MatrixException | RuntimeException e) {
            Logger.error("Failed to {} - count {}", operation, ids.size(), e);
            throw new DatabaseAccessException(e);
        } catch (DatabaseAccessException e) {
            Logger.error("Failed to {} - count {}", operation, ids.size(), e);
            throw e;
        } finally {
            cache.traceStats();
        }
    }

    /**
     * Only sets attributes from the path selectors, without basics, statistics or traceStats; a
     * DatabaseAccessException from getContext or pathSelect passes through without logging here.
     */
    @Override
    public void loadPathAttributes(PathObject path, GenerationCache cache) throws DatabaseAccessException {
        try {
            final Context context = getContext(cache);
            final PathWithSelect connectionWithSelect = pathSelect(context, path.id, StringList.create(cache.pathSelectors.selectors));
            setAttributes(path, connectionWithSelect);
        } catch (MatrixException e) {
            Logger.error("Failed to load path {}", path.id, e);
            throw new DatabaseAccessException(e);
        }
    }

    /**
     * Deduplicates by id and delegates to the id-set overload.
     */
    @Override
    public Map<String, ConnectionObject> loadConnections(Collection<ConnectionObject> objects, GenerationCache cache) throws DatabaseAccessException {
        Set<String> ids = new HashSet<>();
        for (ConnectionObject o : objects) {
            ids.add(o.id);
        }
        return loadConnections(ids, cache);
    }

    /**
     * Returns one list per expanded relationship row, each holding the whole chain of connections
     * from the start object down to that row; a negative depth is passed to recurse as 0.
     */
    @Override
    public List<List<ConnectionObject>> expand(BusinessObject bo, Set<String> relTypes, boolean from, String configuration, int depth, GenerationCache cache) throws DatabaseAccessException {
        Context context = getContext(cache);
        cache.matrixStats.expandCount += 1;
        String operation = "expand";

        Logger.trace("MatrixDB - start {} {}", operation, bo.id);
        try {
            Expand expand = new Expand(bo.id);
            if (from) {
                expand.from();
            } else {
                expand.to();
            }
            expand.rel(relTypes);
            expand.recurse(depth < 0 ? 0: depth);
            expand.selectBus(cache.objectSelectors.selectors).selectRel(cache.connectionSelectors.selectors);
            expand.setConfiguration(configuration);
            // Both the result and its iterator are closed by try-with-resources; IOException from
            // closing is wrapped below.
            try (Expand.ExpandResult rs = expand.exec(context); ExpansionIterator itr = rs.iterator()) {
                List<ConnectionObject> prevConnPath = null;
                short prevLevel = 0;
                // Stays an immutable empty list when the expansion returns no rows, and is
                // replaced by a mutable list on the first row.
                List<List<ConnectionObject>> connPaths = Collections.emptyList();
                for (Object o : itr) {
                    RelationshipWithSelect connectionWithSelect = (RelationshipWithSelect) o;
                    short level = connectionWithSelect.getLevel();

                    List<ConnectionObject>connPath;
                    // Rebuilds the chain from the previous row using the level: first row starts
                    // fresh, a deeper level extends the previous chain, an equal or shallower
                    // level keeps its first level-1 entries. Levels 1,2,3,2 with connections
                    // a,b,c,d give [a], [a,b], [a,b,c], [a,d].
                    if (prevLevel == 0) {
                        connPath = new ArrayList<>(1);
                    } else if (level > prevLevel) {
                        // Copies instead of sharing so that adding the new connection does not
                        // change the list already stored for the previous row.
                        connPath = new ArrayList<>(prevConnPath);
                    } else {
                        // Assumes levels start at 1 from the first row, so level-1 is the count of
                        // ancestors to keep.
                        connPath = new ArrayList<>(prevConnPath.subList(0, level - 1));
                    }

                    // Called for its side effect of filling the cached target object; the return
                    // value is not needed here.
                    getAndFillBusinessObject(connectionWithSelect.getTarget(), cache);
                    connPath.add(getAndFillConnection(connectionWithSelect, cache));

                    if (connPaths.isEmpty()) {
                        connPaths = new ArrayList<>();
                    }

                    connPaths.add(connPath);
                    prevConnPath = connPath;
                    prevLevel = level;
                }
                Logger.trace("MatrixDB - end {} {}", operation, bo.id);
                return connPaths;
            }
        } catch (MatrixException | IOException | RuntimeException e) {
            Logger.error("Failed to {} {}", operation, bo.id, e);
            throw new DatabaseAccessException(e);
        } catch (DatabaseAccessException e) {
            Logger.error("Failed to {} {}", operation, bo.id, e);
            throw e;
        } finally {
            cache.traceStats();
        }
    }

    /**
     * Returns the raw result of a single select on the object, updating nothing in the cache.
     */
    @Override
    public String getBasicValue(BusinessObject o, String selector, GenerationCache cache) throws DatabaseAccessException {
        Context context = getContext(cache);
        cache.matrixStats.objects.individualBasicsLoaded += 1;
        String operation = "get business object basic " + selector + " for";

        Logger.trace("MatrixDB - start {} {}", operation, o.id);
        try {
            matrix.db.BusinessObject bo = new matrix.db.BusinessObject(o.id);
            String value = bo.select(context, selector);
            Logger.trace("MatrixDB - end {} {}", operation, o.id);
            return value;
        } catch (MatrixException e) {
            Logger.error("Failed to {} {}", operation, o.id, e);
            throw new DatabaseAccessException(e);
        } finally {
            cache.traceStats();
        }
    }

    /**
     * Selects just attribute[name], stores every attribute key returned on the object, and returns
     * the value of the first returned key with multiple values joined by commas, for example a,b.
     */
    @Override
    public String getAttributeValue(BusinessObject o, String name, GenerationCache cache) throws DatabaseAccessException {
        Context context = getContext(cache);
        cache.matrixStats.objects.individualAttributesLoaded += 1;
        String operation = "get business object attribute " + name + " for";

        Logger.trace("MatrixDB - start {} {}", operation, o.id);
        try {
            String attrSelector = String.format("attribute[%s]", name);
            BusinessObjectWithSelect objectWithData = MatrixUtils.boSelect(context, o.id, new String[]{attrSelector});
            // Only logs a warning if the returned keys lack the requested selector; loading
            // continues.
            checkSelector(attrSelector, objectWithData);
            setAttributes(o, objectWithData);
            Logger.trace("MatrixDB - end {} {}", operation, o.id);
            return getSelectDataValuesJoined(objectWithData, objectWithData.getSelectKeys().isEmpty() ? null: objectWithData.getSelectKeys().firstElement());
        } catch (MatrixException e) {
            Logger.error("Failed to {} {}", operation, o.id, e);
            throw new DatabaseAccessException(e);
        } finally {
            cache.traceStats();
        }
    }

    /**
     * Unlike the business-object variant, a null select result is turned into an empty string.
     */
    @Override
    public String getBasicValue(ConnectionObject o, String selector, GenerationCache cache) throws DatabaseAccessException {
        Context context = getContext(cache);
        cache.matrixStats.connections.individualBasicsLoaded += 1;
        String operation = "get connection basic " + selector + " for";

        Logger.trace("MatrixDB - start {} {}", operation, o.id);
        try {
            Relationship conn = new Relationship(o.id);
            String value = conn.select(context, selector);
            Logger.trace("MatrixDB - end {} {}", operation, o.id);
            return value != null ? value : "";
        } catch (MatrixException e) {
            Logger.error("Failed to {} {}", operation, o.id, e);
            throw new DatabaseAccessException(e);
        } finally {
            cache.traceStats();
        }
    }

    /**
     * Same flow as the business-object attribute lookup, but via relSelect, which throws when the
     * id does not give exactly one relationship.
     */
    @Override
    public String getAttributeValue(ConnectionObject o, String name, GenerationCache cache) throws DatabaseAccessException {
        Context context = getContext(cache);
        cache.matrixStats.connections.individualAttributesLoaded += 1;
        String operation = "get connection attribute " + name + " for";

        Logger.trace("MatrixDB - start {} {}", operation, o.id);
        try {
            String attrSelector = String.format("attribute[%s]", name);
            RelationshipWithSelect connectionWithSelect = relSelect(context, o.id, StringList.create(attrSelector));
            checkSelector(attrSelector, connectionWithSelect);
            setAttributes(o, connectionWithSelect);
            Logger.trace("MatrixDB - end {} {}", operation, o.id);
            return getSelectDataValuesJoined(connectionWithSelect, connectionWithSelect.getSelectKeys().isEmpty() ? null: connectionWithSelect.getSelectKeys().firstElement());
        } catch (MatrixException e) {
            Logger.error("Failed to {} {}", operation, o.id, e);
            throw new DatabaseAccessException(e);
        } catch (DatabaseAccessException e) {
            Logger.error("Failed to {} {}", operation, o.id, e);
            throw e;
        } finally {
            cache.traceStats();
        }
    }

    /**
     * Counted under the connection statistics; uses pathSelect, which likewise requires exactly
     * one row.
     */
    @Override
    public String getAttributeValue(PathObject o, String name, GenerationCache cache) throws DatabaseAccessException {
        Context context = getContext(cache);
        cache.matrixStats.connections.individualAttributesLoaded += 1;
        String operation = "get path attribute " + name + " for";

        Logger.trace("MatrixDB - start {} {}", operation, o.id);
        try {
            String attrSelector = String.format("attribute[%s]", name);
            PathWithSelect pathWithSelect = pathSelect(context, o.id, StringList.create(attrSelector));
            checkSelector(attrSelector, pathWithSelect);
            setAttributes(o, pathWithSelect);
            Logger.trace("MatrixDB - end {} {}", operation, o.id);
            return getSelectDataValuesJoined(pathWithSelect, pathWithSelect.getSelectKeys().isEmpty() ? null: pathWithSelect.getSelectKeys().firstElement());
        } catch (MatrixException e) {
            Logger.error("Failed to {} {}", operation, o.id, e);
            throw new DatabaseAccessException(e);
        } catch (DatabaseAccessException e) {
            Logger.error("Failed to {} {}", operation, o.id, e);
            throw e;
        } finally {
            cache.traceStats();
        }
    }

    /**
     * Finds connections attached to the object's relationships, that is relationships whose other
     * end is a relationship rather than an object, then batch-loads them with the connection
     * selectors.
     */
    @Override
    public List<ConnectionObject> expandRelToRel(BusinessObject o, boolean to, String type, String direction, GenerationCache cache) throws DatabaseAccessException {
        Context context = getContext(cache);
        cache.matrixStats.expandRelToRelCount += 1;
        // The object side and the relationship side are opposites: when to is true the object is
        // queried on to[...] and the filter is on fromrel.
        String dir = to ? "to" : "from";
        String rel = to ? "from": "to";

        String operation = "expand rel to rel " + type + (direction == null ? "" : " to " + direction) + " for";
        Logger.trace("MatrixDB - start {} {}", operation, o.id);
        try {
            // With to true, type T and direction D this builds
            // to[T|fromrel[D].physicalid!=''].physicalid; with to false and no direction it builds
            // from[T|torel.physicalid!=''].physicalid.
            StringBuilder query = new StringBuilder();
            query.append(dir).append('[').append(type).append('|');
            query.append(rel).append("rel");
            if (direction != null) {
                query.append('[').append(direction).append(']');
            }
            query.append(".physicalid!=''].physicalid");

            BusinessObjectWithSelect objectWithData = MatrixUtils.boSelect(context, o.id, new String[]{query.toString()});
            // Keeps only keys starting with the direction word and flattens all their values, so
            // several matching keys all contribute ids.
            List <String> relIds = objectWithData.getSelectKeys().stream().filter(
                    key -> key.startsWith(dir)).flatMap(field -> objectWithData.getSelectDataList(field).stream()).toList();
            StringList selectStatements = StringList.create(cache.connectionSelectors.selectors);

            try (RelationshipQueryIterator relItr = RelationshipQueryParams.getParams().setIds(StringList.create(relIds)).setSelectStatements(selectStatements).exec(context)) {
                List<ConnectionObject> intermediateRels = new ArrayList<>();
                for (Object oRel : relItr) {
                    RelationshipWithSelect connectionWithSelect = (RelationshipWithSelect) oRel;
                    ConnectionObject intermediateRel = getAndFillConnection(connectionWithSelect, cache);
                    intermediateRels.add(intermediateRel);
                }
                Logger.trace("MatrixDB - end {} {}", operation, o.id);
                return intermediateRels;
            }
        } catch (MatrixException | RuntimeException e) {
            Logger.error("Failed to {} {}", operation, o.id, e);
            throw new DatabaseAccessException(e);
        } finally {
            cache.traceStats();
        }

    }

    /**
     * Clears the temporary cache on every call, before the null check, so it is cleared even when
     * no Context is present and the call fails.
     */
    private static Context getContext(GenerationCache cache) throws DatabaseAccessException {
        Context context = cache.requestInfo.getProperty(Context.class);
        cache.clearTemporaryCache();

        if (context == null) {
            throw new DatabaseAccessException("No Matrix Context");
        }
        return context;
    }

    /**
     * Obtains the cache entry for the row's physicalid and fills it, so repeated rows for one id
     * update the same instance.
     */
    private static BusinessObject getAndFillBusinessObject(BusinessObjectWithSelect objectWithData, GenerationCache cache) throws DatabaseAccessException {
        BusinessObject bo = cache.getBusinessObject(objectWithData.getSelectData("physicalid"));
        fillFromData(bo, objectWithData, cache);
        return bo;
    }

    private static ConnectionObject getAndFillConnection(RelationshipWithSelect connectionWithSelect, GenerationCache cache) throws DatabaseAccessException {
        ConnectionObject connection = cache.getConnection(connectionWithSelect.getSelectData("physicalid"));
        fillFromData(connection, connectionWithSelect, cache);
        return connection;
    }

    /**
     * Adds revision and records which object selector version the data was loaded with.
     */
    private static void fillFromData(BusinessObject o, BusinessObjectWithSelect objectWithData, GenerationCache cache) {
        fillFromCommonData(o, objectWithData);
        o.setRevision(objectWithData.getSelectData("revision"));
        o.setSelectedVersion(cache.objectSelectors.version);
    }

    /**
     * Each end is set either as another connection, when the fromrel or torel physicalid is
     * non-empty, or as a business object; for example an empty fromrel.physicalid leads to setFrom
     * with the object for from.physicalid.
     */
    private static void fillFromData(ConnectionObject o, RelationshipWithSelect connectionWithSelect, GenerationCache cache) throws DatabaseAccessException {
        fillFromCommonData(o, connectionWithSelect);
        String fromId = connectionWithSelect.getSelectData("from.physicalid");
        String fromRelId = connectionWithSelect.getSelectData("fromrel.physicalid");
        String toId = connectionWithSelect.getSelectData("to.physicalid");
        String toRelId = connectionWithSelect.getSelectData("torel.physicalid");

        if (!StringUtil.nullOrEmpty(fromRelId)) {
            o.setFromRel(cache.getConnection(fromRelId));
        } else {
            o.setFrom(cache.getBusinessObject(fromId));
        }

        if (!StringUtil.nullOrEmpty(toRelId)) {
            o.setToRel(cache.getConnection(toRelId));
        } else {
            o.setTo(cache.getBusinessObject(toId));
        }
        // Records the connection selector version used for this load.
        o.setSelectedVersion(cache.connectionSelectors.version);
    }

    private static void fillFromCommonData(DbObject o, ObjectWithSelect objectWithData) {
        o.setType(objectWithData.getSelectData("type"));
        o.setName(objectWithData.getSelectData("name"));

        // Copied into a hash set so the repeated contains checks in setBasics are constant-time.
        Set<String> selectKeys = new HashSet<>(objectWithData.getSelectKeys());

        setBasics(o, objectWithData, selectKeys);
        setAttributes(o, objectWithData, selectKeys);
        setInterfaces(o, objectWithData);
    }

    /**
     * Two-argument variants build the key set and delegate; used when only attributes are
     * refreshed.
     */
    private static void setAttributes(DbObject o, ObjectWithSelect objectWithData) {
        Set<String> selectKeys = new HashSet<>(objectWithData.getSelectKeys());
        setAttributes(o, objectWithData, selectKeys);
    }

    private static void setAttributes(PathObject o, PathWithSelect pathWithData) {
        Set<String> selectKeys = new HashSet<>(pathWithData.getSelectKeys());
        setAttributes(o, pathWithData, selectKeys);
    }

    private static void setAttributes(DbObject o, ObjectWithSelect objectWithData, Set<String> selectKeys) {
        for (String key : selectKeys) {
            Matcher m = ATTRIBUTE_NAME_VALUE_PATTERN.matcher(key);
            if (m.matches()) {
                o.addAttribute(m.group(1), getSelectDataValuesJoined(objectWithData, key));
            }
        }
    }

    private static void setAttributes(PathObject o, PathWithSelect pathWithData, Set<String> selectKeys) {
        for (String key : selectKeys) {
            Matcher m = ATTRIBUTE_NAME_VALUE_PATTERN.matcher(key);
            if (m.matches()) {
                o.addAttribute(m.group(1), getSelectDataValuesJoined(pathWithData, key));
            }
        }
    }

    /**
     * Only basics named in the object's selector version map are set; a name absent from the row
     * is logged at debug and skipped, and multi-valued basics keep only their first value.
     */
    private static void setBasics(DbObject o, ObjectWithSelect objectWithData, Set<String> selectKeys) {
        for (String name : o.getSelectors().basicVersion.keySet()) {
            if (!selectKeys.contains(name)) {
                Logger.debug("Basic {} not found", name);
            } else {
                o.addBasic(name, getFirstSelectDataValue(objectWithData, name));
            }
        }
    }

    /**
     * Returns null when the key has no values or no list.
     */
    public static String getFirstSelectDataValue(ObjectWithSelect objectWithData, String name) {
        List<String> list = objectWithData.getSelectDataList(name);
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * Returns an empty string for no values, the single value as is, or all values joined with
     * commas; values that themselves contain commas cannot be told apart after joining.
     */
    public static String getSelectDataValuesJoined(ObjectWithSelect o, String name) {
        List<String> list = o.getSelectDataList(name);
        if (list == null || list.isEmpty()) {
            return "";
        }
        return list.size() == 1 ? list.get(0): String.join(",", list);
    }

    private static <T> List<T> ensureNotNull(List<T> value) {
        return value == null ? Collections.emptyList() : value;
    }

    /**
     * Null or empty interface entries are skipped.
     */
    private static void setInterfaces(DbObject o, ObjectWithSelect objectWithData) {
        List<String> bits = ensureNotNull(objectWithData.getSelectDataList("interface"));
        for (String value : bits) {
            if (value != null && !value.isEmpty()) {
                o.addInterface(value);
            }
        }
    }

    /**
     * Any count other than one, including zero, raises DatabaseAccessException with the id in the
     * message.
     */
    private static RelationshipWithSelect relSelect(Context context, String id, StringList selectStatements) throws MatrixException, DatabaseAccessException {
        RelationshipWithSelectList connectionListWithSelect = RelationshipWithSelect.getSelectRelationshipData(context, StringList.create(id), selectStatements);
        if (connectionListWithSelect.size() != 1) {
            throw new DatabaseAccessException("Connection " + id + " not found");
        }
        return connectionListWithSelect.get(0);
    }

    /**
     * Same single-row rule as relSelect for paths; the message uses the word Connection.
     */
    private static PathWithSelect pathSelect(Context context, String id, StringList selectStatements) throws MatrixException, DatabaseAccessException {
        PathWithSelectList pathListWithSelect = PathWithSelect.getSelectPathData(context, new String[]{ id }, selectStatements);
        if (pathListWithSelect.size() != 1) {
            throw new DatabaseAccessException("Connection " + id + " not found");
        }
        return pathListWithSelect.get(0);
    }

    /**
     * Warns with a stack trace when the returned keys are non-empty and lack the expected
     * selector; an empty key set is not reported, and nothing is thrown.
     */
    public static void checkSelector(String name, ObjectWithSelect objectWithData) {
        Collection<String> selectKeys = objectWithData.getSelectKeys();
        if (!selectKeys.isEmpty() && !selectKeys.contains(name)) {
            final String error = "Selector passed {} while {} was expected";
            Logger.warn(error, name, selectKeys, Logger.stackTrace());
        }
    }
}
