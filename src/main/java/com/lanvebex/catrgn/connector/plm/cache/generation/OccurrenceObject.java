/*
 * Links an occurrence id to its root BusinessObject and the ConnectionObjects that form its
 * instances; equality and hashing use only id.
 */
package com.lanvebex.catrgn.connector.plm.cache.generation;

import java.util.List;

public class OccurrenceObject {
    public final String id;
    protected final GenerationCache cache;
    public List<ConnectionObject> instances;
    public BusinessObject rootObject;

    public OccurrenceObject(String id, GenerationCache cache) {
        this.id = id;
        this.cache = cache;
    }

    /**
     * Both fields are set before calling addOccurrence, so rootObject must be non-null or this
     * throws after the fields have already changed.
     */
    public void setInstances(BusinessObject rootObject, List<ConnectionObject> instances) {
        this.rootObject = rootObject;
        this.instances = instances;
        this.rootObject.addOccurrence(this);
    }

    /**
     * This is true once a non-null list has been stored, even if that list is empty.
     */
    public boolean hasInstances() {
        return instances != null;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return (other == this) || ((other instanceof OccurrenceObject) && ((OccurrenceObject) other).id.equals(this.id));
    }
}
