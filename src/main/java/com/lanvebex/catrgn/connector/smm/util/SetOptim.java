/*
 * Holds a set in the cheapest form for its size: empty, then a singleton on first add, then a
 * HashSet once a second distinct element arrives.
 */
package com.lanvebex.catrgn.connector.smm.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Provide efficient implementation for set with at most one element. */
public class SetOptim<V> extends CollectionWrapper<Set<V>,V> implements Set<V> {

    SetOptim(Set<V> map) {
        super(map);
    }

    public static <V> Set<V> create() {
        return new SetOptim<V>(Collections.emptySet());
    }

    public boolean add(V v) {
        int size= size();
        switch (size) {
            case 0:
                col= Collections.singleton(v);
                return true;
            case 1:
                if (col.contains(v))
                    return false;
                // Singleton sets cannot be modified, so the element is copied into a HashSet
                // before adding.
                col= new HashSet<V>(col);
                col.add(v);
                return true;
            default:
                return col.add(v);
        }
    }
}
