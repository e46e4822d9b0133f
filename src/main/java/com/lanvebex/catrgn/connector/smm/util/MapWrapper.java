/*
 * Each Map call goes to the map held in the field below, so a subclass in this package can
 * reassign that field, or override put and have putAll follow it. The keySet, values and entrySet
 * views come straight from the wrapped map, so changes made through them skip any overridden put
 * or remove.
 */
package com.lanvebex.catrgn.connector.smm.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** Delegates every map operation to a wrapped map that subclasses may replace. */
public class MapWrapper<K, V> implements Map<K, V> {

    /**
     * Package-visible and non-final, so a subclass in this package can swap the backing map; every
     * method reads the field at call time.
     */
    Map<K, V> map;

    public MapWrapper(Map<K, V> map) {
        this.map= map;
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        // Goes through put so that subclasses overriding put keep control of the backing map.
        for (Entry<? extends K, ? extends V> e : m.entrySet())
            put(e.getKey(), e.getValue());
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<K> keySet() {
        return map.keySet();
    }

    @Override
    public Collection<V> values() {
        return map.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        // The identity check comes first, then the wrapped map's equality, so a wrapper equals any
        // map holding the same entries.
        return o == this || map.equals(o);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
