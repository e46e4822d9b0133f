/*
 * Builds a GenerationCache on a fresh request in each test and reads objects and connections
 * created in KernelStore.STORE through it. The tests check that each id maps to one cached
 * instance and that attribute names are qualified by an owning type taken from the admin
 * properties. They also check how the object Selectors hand out versions, that strings and string
 * sets are interned, and that an empty id is refused.
 */
package com.lanvebex.catrgn.connector.plm.cache.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.catrgn.connector.plm.cache.services.DatabaseAccessException;
import com.lanvebex.catrgn.factory.RequestNfoFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;

/** The generation cache loads objects and connections of the kernel stand-in once, and its selector rules. */
class GenerationCacheTest {

    @Test
    void loadsObjectsAttributesAndConnectionEnds() throws Exception {
        Context context = new Context("cacher");
        KernelStore store = KernelStore.STORE;
        // from carries Weight 7, and the CacheLink from it to to carries Quantity 2.
        KernelStore.Obj from = store.create(context, "CacheItem", "C-1", "A", "Design", null, Map.of("Weight", "7"));
        KernelStore.Obj to = store.create(context, "CacheItem", "C-2", "B", "Design", null, Map.of());
        KernelStore.Rel rel = store.connect("CacheLink", from.id, to.id, Map.of("Quantity", "2"));

        GenerationCache cache = new GenerationCache(RequestNfoFactory.newInstance().createRequest(context, null));
        BusinessObject object = cache.getBusinessObject(from.id);
        assertEquals("C-1", object.getName());
        assertEquals("CacheItem", object.getType());
        assertEquals("A", object.getRevision());
        // A second lookup returns the same instance, so the cache holds one object per id.
        assertSame(object, cache.getBusinessObject(from.id));
        // attributes are loaded on demand under their qualified name
        assertEquals("7", object.getAttribute("Weight"));

        ConnectionObject connection = cache.getConnection(rel.id);
        assertEquals("CacheLink", connection.getType());
        // The connection's from end is that cached object, not a second copy.
        assertSame(object, connection.getFrom());
        assertEquals("C-2", connection.getTo().getName());
        assertEquals("2", connection.getAttribute("Quantity"));
    }

    @Test
    void attributesOwnedByATypeAreQualifiedByIt() {
        // The owner entry on "attribute CacheMass" makes CacheOwned its qualifier.
        KernelStore.STORE.adminProperties.put("attribute CacheMass", new HashMap<>(Map.of("owner", "CacheOwned")));
        GenerationCache cache = new GenerationCache(RequestNfoFactory.newInstance().createRequest(new Context("cacher"), null));
        AttributeQName owned = cache.getAttributeQName("type", "CacheOwned", null, "CacheMass");
        assertEquals("CacheMass", owned.localName());
        assertEquals("CacheOwned.CacheMass", owned.fullName());
        // attributes without an owner keep their own name
        assertEquals("CacheColor", cache.getAttributeQName("type", "CacheOwned", null, "CacheColor").fullName());
    }

    @Test
    void selectorsShareOneVersionPerAddition() {
        GenerationCache cache = new GenerationCache(RequestNfoFactory.newInstance().createRequest(new Context("cacher"), null));
        GenerationCache.Selectors selectors = cache.objectSelectors;
        assertEquals(0, selectors.version);
        // The duplicate owner counts once, and the two new selectors raise the version from 0 to
        // 1.
        assertEquals(1, selectors.addBasics(List.of("owner", "owner", "current")));
        // known selectors keep their version; only new ones get the next one
        assertEquals(2, selectors.addBasics(List.of("owner", "policy")));
        assertEquals(1, selectors.basicVersion.get("owner"));
        // all known: the answer is their own highest version, and the selection version stays
        assertEquals(1, selectors.addBasics(List.of("owner")));
        assertEquals(2, selectors.version);
        // Attributes are keyed as "attribute[Weight]" and take the next version, 3; an empty list
        // then returns 0 and leaves the version at 3.
        assertEquals(3, selectors.addAttributes(List.of("Weight")));
        assertEquals(3, selectors.selectorVersionMap.get("attribute[Weight]"));
        assertEquals(0, selectors.addAttributes(List.of()));
        assertEquals(3, selectors.version);
        // the default selectors are there from the start, at version 0
        assertEquals(0, selectors.selectorVersionMap.get("physicalid"));
    }

    @Test
    void stringsAndSetsAreShared() {
        GenerationCache cache = new GenerationCache(RequestNfoFactory.newInstance().createRequest(new Context("cacher"), null));
        String a = cache.getUniqueString(new String("rel"));
        assertSame(a, cache.getUniqueString(new String("rel")));
        // Both calls pass a three-character string, yet the count is 3: the second returns the
        // interned copy and adds nothing.
        assertEquals(3, cache.cacheStats.stringLength);

        Set<String> set = cache.getUniqueStringSet(new HashSet<>(Set.of("x", "y")));
        // Equal sets in any order resolve to one instance, and an empty set comes back empty.
        assertSame(set, cache.getUniqueStringSet(new HashSet<>(Set.of("y", "x"))));
        assertEquals(Set.of(), cache.getUniqueStringSet(new HashSet<>()));
    }

    @Test
    void missingIdsAreRefused() throws Exception {
        GenerationCache cache = new GenerationCache(RequestNfoFactory.newInstance().createRequest(new Context("cacher"), null));
        // An empty id gives a null connection but an exception for a business object.
        assertNull(cache.getConnection(""));
        assertThrows(DatabaseAccessException.class, () -> cache.getBusinessObject(""));
    }
}
