/*
 * Gives each distinct method, keyed by its declaring type's name and its own name, a stable
 * integer index, and stores the implementation at that index. Callers register once through
 * getOrAdd and later dispatch through get with the returned index. Because extend returns the same
 * instance, indices and implementations are shared across all extended views.
 */
package com.lanvebex.catrgn.connector.smm.proxy;

import com.lanvebex.catrgn.report.datamodel.Method;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyCallRegistry<T> {
    /**
     * Maps a type/method name pair to its position in implementation. The two grow together, so
     * every stored index stays valid for get.
     */
    final Map<MethodEntry, Integer> defined = new HashMap<>();
    final List<ProxyCall<T>> implementation = new ArrayList<>();

    /**
     * Value key compared on both names through fields(), so equal names from different Method
     * objects find the same slot.
     */
    protected static class MethodEntry {
        final String type, method;

        MethodEntry(String type, String method) {
            this.type = type;
            this.method = method;
        }

        Object[] fields() {
            return new Object[] { type, method };
        }

        @Override
        public boolean equals(Object that) {
            return that instanceof MethodEntry && Arrays.equals(fields(), ((MethodEntry) that).fields());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(fields());
        }
    }    

    /**
     * The class argument only fixes the type parameter; nothing is stored.
     */
    public ProxyCallRegistry(Class<T> tag) {
    }

    @SuppressWarnings("unchecked")
    public <R extends T> ProxyCallRegistry<R> extend(Class<R> clazz) {
        // Implemented only as a type cast; the same registry instance is returned
        return (ProxyCallRegistry<R>) this;
    }
    
    public ProxyCall<T> get(int idx) {
        return implementation.get(idx);
    }

    /**
     * The first registration wins. For a key already present, the given provider is ignored and
     * the existing index is returned. On an empty registry, two calls for the same method both
     * return 0.
     */
    public int getOrAdd(Method method, ProxyCall<T> provider) {
        MethodEntry key = new MethodEntry(method.getType().getName(), method.getName());
        Integer idx = defined.get(key);
        if (idx == null) {
            defined.put(key, idx = implementation.size());
            implementation.add(provider);
        }
        return idx;
    }
}
