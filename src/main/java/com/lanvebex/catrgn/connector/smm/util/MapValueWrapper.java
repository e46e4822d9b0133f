/*
 * Presents a Map<K,V> as a Map<K,W>: values read out pass through wrapValue, and values written by
 * put or an entry's setValue pass through unwrapValue first. Keys, sizes, key lookups, clear and
 * keySet go straight to the backing map. Subclasses supply the conversions, or wrap builds one
 * from a ValueWrapper.
 */
package com.lanvebex.catrgn.connector.smm.util;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Wrap a map with one (V) value type to make it appear as another (W) type.
 *
 * Wrapping is performed on read. Writes through put and setValue use unwrapValue (UnsupportedOperationException if unwrapValue is not overridden).
 */
public abstract class MapValueWrapper<K,V,W> implements Map<K,W> {

    /** Interface used to dynamically define a MapValueWrapper. */
    public interface ValueWrapper<V,W> {
        W wrapValue(V v);

        /**
         * This default matches the class's own default, so a ValueWrapper that leaves it out gives
         * a map whose put and setValue throw.
         */
        default V unwrapValue(W v) {
            throw new UnsupportedOperationException();
        }
    }

    /** Wrap map to apply the given value wrapper on read and its unwrapValue on write. */
    public static <K,V,W> MapValueWrapper<K,V,W> wrap(Map<K,V> map, ValueWrapper<V,W> wrapper) {
        // The anonymous subclass forwards both conversions to wrapper, so overriding unwrapValue
        // on the ValueWrapper is enough to enable writes.
        return new MapValueWrapper<K,V,W>(map) {
            @Override
            protected W wrapValue(V v) {
                return wrapper.wrapValue(v);
            }

            @Override
            protected V unwrapValue(W v) {
                return wrapper.unwrapValue(v);
            }
        };
    }

    /**
     * Backing store holding unwrapped V values; every operation reads or writes it directly.
     */
    Map<K,V> map;

    public MapValueWrapper(Map<K,V> map) {
        this.map= map;
    }

    /** Convert V to W */
    abstract protected W wrapValue(V v);

    /** Convert W back to V. Unsupported unless overridden. */
    protected V unwrapValue(W value) {
        throw new UnsupportedOperationException();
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

    /**
     * Compare the parameter value with each wrapped value of the map.
     */
    @Override
    public boolean containsValue(Object value) {
        // Full scan with one wrapValue call per entry; a null argument matches an entry whose
        // wrapped value is null.
        for (V e : map.values()) {
            if (Objects.equals(value, wrapValue(e))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public W get(Object key) {
        // An absent key makes map.get return null, so wrapValue must accept null and decides what
        // absent keys read as.
        return wrapValue(map.get(key));
    }

    @Override
    public W put(K key, W value) {
        // unwrapValue runs before the map is touched, so the default exception leaves it
        // unchanged; the previous value, or null, is wrapped.
        return wrapValue(map.put(key, unwrapValue(value)));
    }

    @Override
    public W remove(Object key) {
        return wrapValue(map.remove(key));
    }

    /** Values are stored as is, without unwrapping. */
    @Override
    public void putAll(Map<? extends K, ? extends W> m) {
        for (Entry<? extends K, ? extends W> e : m.entrySet()) {
            map.put(e.getKey(), (V) e.getValue());
        }
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<K> keySet() {
        // Returned directly, so removing a key here removes its entry from the backing map.
        return map.keySet();
    }

    @Override
    public Collection<W> values() {
        return new AbstractCollection<W>() {
            // Captures the value collection of the map held when values() was called; iteration
            // and size then follow changes to that map.
            Collection<V> values= map.values();

            @Override
            public Iterator<W> iterator() {
                return new Iterator<W>() {
                    Iterator<V> it= values.iterator();

                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public W next() {
                        return wrapValue(it.next());
                    }

                    @Override
                    public void remove() {
                        it.remove();
                    }
                };
            }

            @Override
            public int size() {
                return values.size();
            }
        };
    }

    @Override
    public Set<Entry<K, W>> entrySet() {
        return new AbstractSet<Entry<K, W>>() {
            Set<Entry<K, V>> entries= map.entrySet();

            @Override
            public Iterator<Entry<K, W>> iterator() {
                return new Iterator<Entry<K, W>>() {
                    Iterator<Entry<K, V>> it= entries.iterator();

                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Entry<K, W> next() {
                        // Each call returns a new view entry whose field initialiser advances the
                        // backing iterator once.
                        return new Entry<K,W>() {
                            Entry<K,V> entry= it.next();

                            @Override
                            public K getKey() {
                                return entry.getKey();
                            }

                            @Override
                            public W getValue() {
                                return wrapValue(entry.getValue());
                            }

                            @Override
                            public W setValue(W value) {
                                // Unwraps, writes through to the backing entry and returns the old
                                // value wrapped; with the default unwrapValue this throws before
                                // any change.
                                return wrapValue(entry.setValue(unwrapValue(value)));
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        it.remove();
                    }
                };
            }

            @Override
            public int size() {
                return entries.size();
            }
        };
    }
}
