/*
 * Holds one triple with its object's type and interns the URIs through a shared map, so equal
 * strings from many statements share one instance. The object is interned only when the type is
 * the rdf-schema Resource marker, that is when it names a resource rather than a literal.
 */
package com.lanvebex.catrgn.connector.smm.rdf;

import java.util.Arrays;
import java.util.Map;

public class Statement {

    public final String subject;
    public final String predicate;
    public final String object;

    public final String objectType;

    public final boolean isResourceObject;

    public Statement(Map<String, String> uriRepository, String subject, String predicate, String object, String objectType) {
        this.subject = unique(uriRepository, subject);
        this.predicate = unique(uriRepository, predicate);
        this.objectType = unique(uriRepository, objectType);
        this.isResourceObject = "http://www.w3.org/2000/01/rdf-schema#Resource".equals(objectType);
        this.object = isResourceObject ? unique(uriRepository, object) : object;
    }

    Object[] fields() {
        return new Object[]{isResourceObject, subject, predicate, object, objectType};
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Statement && Arrays.equals(this.fields(), ((Statement) obj).fields());
    }

    /**
     * Returns the instance already registered for an equal string, or registers and returns uri
     * itself.
     */
    public static String unique(Map<String, String> uriRepository, String uri) {
        String old = uriRepository.get(uri);
        if (old == null) {
            old = uri;
            uriRepository.put(uri, uri);
        }
        return old;
    }
}
