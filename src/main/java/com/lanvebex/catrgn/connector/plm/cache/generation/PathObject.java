/*
 * Caches the attributes of a path identified by id, in the same way DbObject does. Short values
 * are interned through the cache, while values at or above MAX_CACHE_STRING_SIZE leave a BIG_VALUE
 * marker here and their text in cache.bigStringTempMap under BigAttribute(this, name). On a miss,
 * the attribute name is added to the cache-wide pathSelectors and
 * MqlAccess.INSTANCE.loadPathAttributes reloads. A direct MqlAccess.INSTANCE.getAttributeValue
 * fetch is the final fallback.
 */
package com.lanvebex.catrgn.connector.plm.cache.generation;

import com.lanvebex.catrgn.connector.plm.cache.services.DatabaseAccessException;
import com.lanvebex.catrgn.connector.plm.cache.services.MqlAccess;
import com.lanvebex.catrgn.pervasive.log.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PathObject {
    /**
     * This marker class is separate from DbObject's, so only entries written by PathObject match
     * it.
     */
    private static class BigValue {
    }

    private static final BigValue BIG_VALUE = new BigValue();

    public final String id;
    final GenerationCache cache;
    protected Map<String, Object> attributes = Collections.emptyMap();

    boolean attributesLoaded = false;

    public PathObject(String id, GenerationCache cache) {
        this.id = id;
        this.cache = cache;
    }

    @Override
    public boolean equals(Object other) {
        return (this == other) || ((other instanceof PathObject) && Objects.equals(this.id, ((PathObject) other).id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * The selectors are shared by every PathObject of this cache, not kept per path.
     */
    public GenerationCache.Selectors getSelectors() {
        return cache.pathSelectors;
    }

    private void loadAttributes() throws DatabaseAccessException {
        MqlAccess.INSTANCE.loadPathAttributes(this, cache);
    }

    @Deprecated
    public String getAttribute(String attributeName, boolean forceNonExpandedQueryMode) throws DatabaseAccessException {
        String value = getCachedAttribute(attributeName);
        if (value != null) {
            return value;
        }
        this.getSelectors().addAttributes(Arrays.asList(attributeName));
        this.loadAttributes();
        value = getCachedAttribute(attributeName);
        if (value != null) {
            return value;
        }
        // The marker is present but the cached lookup returned null, so the big-map entry is gone;
        // the value is fetched and stored again.
        if (attributes.get(attributeName) == BIG_VALUE) {
            return addAttribute(attributeName, getAttributeValue(attributeName));
        } else {
            // When forced, the value is fetched, interned and returned without being stored;
            // otherwise a miss returns null.
            if (forceNonExpandedQueryMode) {
                Logger.warn("Force load of attribute {} on path {} interface {}", attributeName, id);
                return cache.getUniqueString(getAttributeValue(attributeName));
            }
            return null;
        }
    }

    @Deprecated
    public String getAttribute(String attributeName) throws DatabaseAccessException {
        return getAttribute(attributeName, false);
    }

    /**
     * The size test is strictly less-than, so a value whose length equals MAX_CACHE_STRING_SIZE
     * already goes to the big-string map.
     */
    public String addAttribute(String name, String value) {
        if (value != null) {
            if (this.attributes.isEmpty()) {
                this.attributes = new HashMap<>();
            }
            String uniqueName = cache.getUniqueString(name);
            if (value.length() < GenerationCache.MAX_CACHE_STRING_SIZE) {
                cache.cacheStats.attributeCount += 1;
                this.attributes.put(uniqueName, cache.getUniqueString(value));
            } else {
                this.attributes.put(uniqueName, BIG_VALUE);
                cache.bigStringTempMap.put(new GenerationCache.BigAttribute(this, uniqueName), value);
            }
        }
        return value;
    }

    private String getCachedAttribute(String name) {
        Object objectValue = attributes.get(name);
        if (objectValue == BIG_VALUE) {
            objectValue = cache.bigStringTempMap.get(new GenerationCache.BigAttribute(this, name));
        }
        return (String) objectValue;
    }

    private String getAttributeValue(String name) throws DatabaseAccessException {
        return MqlAccess.INSTANCE.getAttributeValue(this, name, cache);
    }
}
