/*
 * Keeps a small in-memory ontology: class hierarchy edges in two mirrored maps, and property
 * constraints as subject–predicate–object triples indexed by subject, by object and by predicate.
 * subClassOf writes both hierarchy maps and declareStatement writes all three triple indexes,
 * which keeps each group in step. Readers get read-only views, and unknown keys give empty
 * results. autoInheritResourceType only sees names already recorded, so it belongs after loading.
 */
package com.lanvebex.catrgn.connector.smm.rdf;

import com.lanvebex.catrgn.connector.smm.util.MapOptim;
import com.lanvebex.catrgn.connector.smm.util.MapValueWrapper;
import com.lanvebex.catrgn.connector.smm.util.SetOptim;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Supplier;

public class RdfOntologyImpl implements RdfOntology {

    /**
     * Per-predicate record of the subjects and objects seen with that predicate.
     */
    protected static class ByPredicate {
        Collection<String> bySubject = SetOptim.create();
        Collection<String> byObject = SetOptim.create();

    }

    protected Map<String, Collection<String>> superTypes = new HashMap<>();

    protected Map<String, Collection<String>> subTypes = new HashMap<>();

    protected Map<String, Map<String, Collection<String>>> bySubject = MapOptim.create();

    protected Map<String, Map<String, Collection<String>>> byObject = MapOptim.create();

    protected Map<String, ByPredicate> byPredicate = MapOptim.create();

    /**
     * Get-or-create: returns the stored value, or stores and returns a fresh one from fact when
     * the key is absent or maps to null, so callers mutate the map through the result.
     */
    protected <K, V> V getEntry(Map<K, V> map, K key, Supplier<V> fact) {
        V result = map.get(key);
        if (result == null) {
            map.put(key, result = fact.get());
        }
        return result;
    }

    /**
     * Adds value under map[key1][key2], creating the inner map and collection on first use.
     */
    protected void add(Map<String, Map<String, Collection<String>>> map, String key1, String key2, String value) {
        getEntry(getEntry(map, key1, MapOptim::create), key2, SetOptim::create).add(value);
    }

    /**
     * Indexes one triple three ways: subject→predicate→objects, object→predicate→subjects, and
     * predicate→subjects/objects.
     */
    protected void declareStatement(String subject, String predicate, String object) {
        add(bySubject, subject, predicate, object);
        add(byObject, object, predicate, subject);
        ByPredicate byPred = getEntry(byPredicate, predicate, ByPredicate::new);
        byPred.bySubject.add(subject);
        byPred.byObject.add(object);
    }

    @Override
    public void autoInheritResourceType() {
        // Names seen as a parent, a subject or an object, minus the root and the built-in literal
        // datatypes, minus anything already having a parent, become direct subclasses of Resource.
        // Example: after subClassOf(A, B) and constrainDataProperty(B, p, xsd:string), the set {B,
        // xsd:string} shrinks to {B}, so only B gets Resource as its parent. Excluding Resource
        // stops it becoming its own subclass. The loop runs over this copy, so subClassOf may
        // write the maps.
        HashSet<String> instances = new HashSet<>();
        instances.addAll(subTypes.keySet());
        instances.addAll(bySubject.keySet());
        instances.addAll(byObject.keySet());

        instances.removeAll(Arrays.asList(
                "http://www.w3.org/2000/01/rdf-schema#Resource",
                "http://www.w3.org/2001/XMLSchema#boolean",
                "http://www.w3.org/2001/XMLSchema#string",
                "http://www.w3.org/2001/XMLSchema#integer",
                "http://www.w3.org/2001/XMLSchema#dateTime",
                "http://www.w3.org/1999/02/22-rdf-syntax-ns#XMLLiteral"
        ));

        instances.removeAll(superTypes.keySet());

        for (String instance : instances) {
            subClassOf(instance, "http://www.w3.org/2000/01/rdf-schema#Resource");
        }

    }

    @Override
    public Collection<String> getSubTypes(String resourceType) {
        return emptyOrUnmodifiable(subTypes.get(resourceType));
    }

    @Override
    public Collection<String> getSuperTypes(String resourceType) {
        return emptyOrUnmodifiable(superTypes.get(resourceType));
    }

    /**
     * No entry becomes an empty set; otherwise a read-only view that still shows later writes.
     */
    static Collection<String> emptyOrUnmodifiable(Collection<String> values) {
        return values == null ? Collections.emptySet() : Collections.unmodifiableCollection(values);
    }

    @Override
    public Map<String, Collection<String>> getReverseStatements(String resourceUri) {
        // byObject is keyed by object, so this gives predicate → subjects pointing at resourceUri.
        Map<String, Collection<String>> entry = byObject.get(resourceUri);
        if (entry == null) return Collections.emptyMap();
        return MapValueWrapper.wrap(entry, RdfOntologyImpl::emptyOrUnmodifiable);
    }

    @Override
    public Map<String, Collection<String>> getStatements(String resourceUri) {
        Map<String, Collection<String>> map = bySubject.get(resourceUri);
        if (map == null) return Collections.emptyMap();
        return MapValueWrapper.wrap(map, RdfOntologyImpl::emptyOrUnmodifiable);
    }

    @Override
    public void subClassOf(String derivedResourceType, String baseResourceType) {
        getEntry(superTypes, derivedResourceType, SetOptim::create).add(baseResourceType);
        getEntry(subTypes, baseResourceType, SetOptim::create).add(derivedResourceType);
    }

    @Override
    public void constrainObjectProperty(String resourceType, String objectProperty, String associatedResourceType) {
        // Object and data property constraints land in the same indexes; nothing here tells them
        // apart.
        declareStatement(resourceType, objectProperty, associatedResourceType);
    }

    @Override
    public void constrainDataProperty(String resourceType, String dataProperty, String allowedValueType) {
        declareStatement(resourceType, dataProperty, allowedValueType);
    }
}
