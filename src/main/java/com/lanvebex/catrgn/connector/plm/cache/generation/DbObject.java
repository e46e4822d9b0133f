/*
 * Keeps a lazily loaded database object's type, name, basics, attributes and interfaces, with its
 * strings held through a shared GenerationCache. Values shorter than MAX_CACHE_STRING_SIZE are
 * interned with cache.getUniqueString and counted in cacheStats. Longer values leave only a
 * BIG_VALUE marker in the local map, and the full text goes into cache.bigStringTempMap. The type,
 * name and interface getters call the subclass load() first while selectedVersion still holds its
 * Integer.MIN_VALUE sentinel. The deprecated getters follow a fixed order: look in the cache, add
 * the name to the selectors, reload, then fetch the single value directly.
 */
package com.lanvebex.catrgn.connector.plm.cache.generation;

import com.lanvebex.catrgn.connector.plm.cache.services.DatabaseAccessException;
import com.lanvebex.catrgn.pervasive.log.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class DbObject {

    /**
     * The single instance of this private class marks an entry whose text lives in the cache's
     * big-string map; it is compared by identity, so no stored String can be taken for it.
     */
    private static class BigValue {
    }

    private static final BigValue BIG_VALUE = new BigValue();

    public final String id;
    protected final GenerationCache cache;
    protected String type;
    protected String name;
    /**
     * Integer.MIN_VALUE means "not loaded": ensureEssentials calls load() while this value is
     * unchanged, so if load() never sets it, every getType, getName or getInterfaces call loads
     * again.
     */
    protected int selectedVersion = Integer.MIN_VALUE;
    /**
     * These start as shared immutable empty collections, and the add methods swap in a HashMap or
     * HashSet on the first insert, so objects without values allocate nothing.
     */
    protected Map<String, Object> basics = Collections.emptyMap();
    protected Map<String, Object> attributes = Collections.emptyMap();
    protected Set<String> interfaces = Collections.emptySet();

    public DbObject(String id, GenerationCache cache) {
        this.id = id;
        this.cache = cache;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() throws DatabaseAccessException {
        ensureEssentials();
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() throws DatabaseAccessException {
        ensureEssentials();
        return name;
    }

    /**
     * A null value is ignored and returned as null. The caller gets back the original string, not
     * the interned copy that is stored.
     */
    public String addBasic(String name, String value) {
        if (value != null) {
            if (this.basics.isEmpty()) {
                this.basics = new HashMap<>();
            }
            if (value.length() < GenerationCache.MAX_CACHE_STRING_SIZE) {
                cache.cacheStats.basicCount += 1;
                this.basics.put(name, cache.getUniqueString(value));
            } else {
                this.basics.put(name, BIG_VALUE);
                cache.bigStringTempMap.put(new GenerationCache.BigBasic(this, name), value);
            }
        }
        return value;
    }

    @Deprecated
    public String getBasic(String name) throws DatabaseAccessException {
        // Registering the name with the selectors before load() is what makes the reload fetch it;
        // the second cache lookup then picks it up.
        String value = getCachedBasic(name);
        if (value != null) {
            return value;
        }
        this.getSelectors().addBasics(Arrays.asList(name));
        this.load();
        value = getCachedBasic(name);
        if (value != null) {
            return value;
        }
        // Reaching here with the marker present means bigStringTempMap no longer holds the text,
        // so it is fetched directly and stored again through addBasic.
        if (basics.get(name) == BIG_VALUE) {
            return addBasic(name, getBasicValue(name));
        } else { // We should always have an uniqueString
            return cache.getUniqueString(getBasicValue(name));
        }
    }

    public String addAttribute(String name, String value) {
        if (value != null) {
            if (this.attributes.isEmpty()) {
                this.attributes = new HashMap<>();
            }
            // Unlike addBasic, the attribute name is interned too, so keys are shared across
            // objects.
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

    @Deprecated
    private String getAttribute(String attributeName, boolean forceLoad, String interfaceName) throws DatabaseAccessException {
        // The qualified name needs the type, so an object whose type is still null is loaded
        // first.
        if (type == null) {
            this.load();
        }
        // fullName keys the local map, and localName is what gets added to the selectors for the
        // reload.
        AttributeQName attrName = cache.getAttributeQName(this.getAdminType(), type, interfaceName, attributeName);
        String value = getCachedAttribute(attrName.fullName());
        if (value != null) {
            return value;
        }
        this.getSelectors().addAttributes(Arrays.asList(attrName.localName()));
        this.load();
        value = getCachedAttribute(attrName.fullName());
        if (value != null) {
            return value;
        }
        if (attributes.get(attrName.fullName()) == BIG_VALUE) {
            return addAttribute(attrName.fullName(), getAttributeValue(attrName.fullName()));
        } else {
            // Without forceLoad a missing attribute yields null. With it, a warning is logged and
            // the value is fetched by the unqualified attributeName, interned but not stored.
            if (forceLoad) {
                Logger.warn("Force load of attribute {} full name {} on {} {} id {} interface {}",
                        attributeName, attrName, this.getAdminType(), type, id, interfaceName);
                return cache.getUniqueString(getAttributeValue(attributeName));
            }
            return null;
        }
    }

    @Deprecated
    public String getAttribute(String attributeName, String interfaceName) throws DatabaseAccessException {
        return getAttribute(attributeName, false, interfaceName);
    }

    @Deprecated
    public String getAttribute(String attributeName) throws DatabaseAccessException {
        return getAttribute(attributeName, null);
    }

    protected abstract String getAdminType();

    public void addInterface(String interfaceName) {
        if (interfaces.isEmpty()) {
            interfaces = new HashSet<>();
        }
        // HashSet.add returns false for a duplicate, so interfacesAssigned counts only interfaces
        // that are new to this object.
        if (interfaces.add(cache.getUniqueString(interfaceName))) {
            cache.cacheStats.interfacesAssigned++;
        }
    }

    public Set<String> getInterfaces() throws DatabaseAccessException {
        ensureEssentials();
        return interfaces;
    }

    protected void ensureEssentials() throws DatabaseAccessException {
        if (selectedVersion == Integer.MIN_VALUE) {
            this.load();
        }
    }

    public abstract DbObject load() throws DatabaseAccessException;

    public GenerationCache getCache() {
        return cache;
    }

    public int getSelectedVersion() {
        return selectedVersion;
    }

    public void setSelectedVersion(int selectedVersion) {
        this.selectedVersion = selectedVersion;
    }

    /**
     * Equality and hashing are final and use only id, so two instances with the same id are equal
     * whatever their subclass or load state; id must be non-null for hashCode.
     */
    @Override
    public final int hashCode() {
        return id.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        return (other == this) || ((other instanceof DbObject) && Objects.equals(this.id, ((DbObject) other).id));
    }

    public abstract GenerationCache.Selectors getSelectors();

    @Deprecated
    protected abstract String getAttributeValue(String name) throws DatabaseAccessException;

    protected abstract String getBasicValue(String name) throws DatabaseAccessException;

    /**
     * A marker with no big-map entry yields null, the same as an absent name.
     */
    private String getCachedBasic(String name) {
        Object objectValue = basics.get(name);
        if (objectValue == BIG_VALUE) {
            objectValue = cache.bigStringTempMap.get(new GenerationCache.BigBasic(this, name));
        }
        return (String) objectValue;
    }

    private String getCachedAttribute(String name) {
        Object objectValue = attributes.get(name);
        if (objectValue == BIG_VALUE) {
            objectValue = cache.bigStringTempMap.get(new GenerationCache.BigAttribute(this, name));
        }
        return (String) objectValue;
    }
}
