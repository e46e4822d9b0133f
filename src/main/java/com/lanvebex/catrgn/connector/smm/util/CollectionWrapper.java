package com.lanvebex.catrgn.connector.smm.util;

import java.util.Collection;
import java.util.Iterator;

/** Delegates every collection operation to a wrapped collection that subclasses may replace. */
public class CollectionWrapper<C extends Collection<V>, V> implements Collection<V> {

    /** Package-visible and non-final so that subclasses such as SetOptim can swap the backing collection. */
    C col;

    /**
     * Keeps the given collection by reference, so changes made directly on it show through the
     * wrapper.
     */
    public CollectionWrapper(C col) {
        this.col= col;
    }

    @Override
    public int size() {
        return col.size();
    }

    @Override
    public boolean isEmpty() {
        return col.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return col.contains(o);
    }

    @Override
    public Iterator<V> iterator() {
        // Removal through this iterator goes straight to col and skips an overridden remove.
        return col.iterator();
    }

    @Override
    public Object[] toArray() {
        return col.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return col.toArray(a);
    }

    @Override
    public boolean add(V e) {
        return col.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return col.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return col.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends V> c) {
        boolean changed= false;
        // Goes through add so that subclasses overriding add keep control of the backing collection.
        for (V v : c)
            changed|= add(v);
        return changed;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        // Unlike addAll, removeAll and retainAll call col directly, so an overridden remove is not
        // involved.
        return col.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return col.retainAll(c);
    }

    @Override
    public void clear() {
        col.clear();
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash code come from col, so a wrapper is equal to any collection that col
        // equals.
        return o == this || col.equals(o);
    }

    @Override
    public int hashCode() {
        return col.hashCode();
    }

    @Override
    public String toString() {
        return col.toString();
    }
}
