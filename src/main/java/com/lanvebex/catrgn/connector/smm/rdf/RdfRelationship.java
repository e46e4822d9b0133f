package com.lanvebex.catrgn.connector.smm.rdf;

import java.util.Arrays;

/**
 * Value object that identifies a predicate used from a given resource in one direction.
 */
public class RdfRelationship {
    /**
     * Cached hash; 0 means not yet computed, so a hash that really is 0 is recomputed on each
     * call, which is harmless.
     */
    int hash;

    public final String resource;
    public final String predicate;
    /**Reverse means to use it in the reverse direction, so instead of "a hasChild b" the relation is used as "b hasChild a"*/
    public final boolean reverse;

    public RdfRelationship(String resource, String predicate, boolean reverse) {
        this.resource = resource;
        this.predicate = predicate;
        this.reverse = reverse;
    }

    /**
     * Equality and hash both use this same array, which keeps them consistent.
     */
    Object[] properties() {
        return new Object[]{resource, predicate, reverse};
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            hash = Arrays.hashCode(properties());
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RdfRelationship other) {
            return Arrays.equals(this.properties(), other.properties());
        }
        return false;
    }
}
