/*
 * Turns RDF URIs into connector names and declares matching types in a TypeStructure. A URI is
 * shortened by replacing the first matching namespace with its short key, then cached in static
 * two-way maps so names can be turned back into URIs. getOrDeclareRdfType reuses a type found by
 * name or declares it, declaring ontology supertypes recursively and then relationship types for
 * the class's statements. A relationship type inherits from the relationship types that the same
 * predicate has on the class's ontology supertypes. Static helpers reduce XML Schema datatypes to
 * standard primitive types.
 */
package com.lanvebex.catrgn.connector.smm;

import static com.lanvebex.catrgn.connector.utils.DataModelFactory.newType;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_BOOLEAN;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_INTEGER;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_REAL;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_RICHTEXT;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_STRING;
import static com.lanvebex.catrgn.report.datamodel.Util.STANDARD_UNKNOWN;
import static java.util.Collections.singleton;
import static java.util.Collections.synchronizedMap;
import static java.util.Collections.unmodifiableMap;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.smm.rdf.RdfOntology;
import com.lanvebex.catrgn.connector.smm.rdf.RdfRelationship;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SMMTypeHelper {

    /**
     * Insertion order matters because getBasicRgnName takes the first namespace that prefixes the
     * URI.
     */
    public static final Map<String, String> TYPE_NAMESPACES = unmodifiableMap(initTypeNamespaces(new LinkedHashMap()));
    public static final Map<String, String> METH_NAMESPACES = unmodifiableMap(initMethNamespaces(new LinkedHashMap()));

    static Map<String, String> initTypeNamespaces(Map<String, String> map) {
        // The "Syc." URI is a prefix of the "SycType." URI, so "SycType." must come first.
        // Reversed, ".../syc/type/Preview" would become "SMM.Syc.type/Preview".
        map.put("SycType.", "http://www.3ds.com/vocabularies/syc/type/");
        map.put("Syc.", "http://www.3ds.com/vocabularies/syc/");
        map.put("Dc.", "http://purl.org/dc/terms/");
        map.put("Rdfs.", "http://www.w3.org/2000/01/rdf-schema#");
        map.put("Rdf.", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        map.put("Foaf.", "http://xmlns.com/foaf/0.1/");
        map.put("Owl.", "http://www.w3.org/2002/07/owl#");

        return map;
    }

    static Map<String, String> initMethNamespaces(Map<String, String> map) {
        map.put("syctype:", "http://www.3ds.com/vocabularies/syc/type/");
        map.put("syc:", "http://www.3ds.com/vocabularies/syc/");
        map.put("dc:", "http://purl.org/dc/terms/");
        map.put("rdfs:", "http://www.w3.org/2000/01/rdf-schema#");
        map.put("rdf:", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        map.put("foaf:", "http://xmlns.com/foaf/0.1/");
        map.put("owl:", "http://www.w3.org/2002/07/owl#");

        return map;
    }

    /**
     * Supplies supertypes and forward and reverse statements for every declaration below.
     */
    final RdfOntology rdfOntology;

    final SMMConnector con;

    public SMMTypeHelper(SMMConnector con, RdfOntology rdfOntology) {
        this.con = con;
        this.rdfOntology = rdfOntology;
    }

    /**
     * These caches are static and shared by every helper instance. They are synchronized
     * HashMaps and only grow.
     */
    static final Map<String, String> rgnNames = synchronizedMap(new HashMap()), rdfNames = synchronizedMap(new HashMap()),
            rgnPredNames = synchronizedMap(new HashMap()), rdfPredNames = synchronizedMap(new HashMap());

    static String getRgnName(String rdfUri) {
        return getBasicRgnName("SMM.", rdfUri, TYPE_NAMESPACES, rgnNames, rdfNames);
    }

    static String getRgnPredName(String uri) {
        return getBasicRgnName("", uri, METH_NAMESPACES, rgnPredNames, rdfPredNames);
    }

    /**
     * The result is cached per RdfRelationship key. The predicate is named with the type
     * namespaces, so it is also recorded in the type-name caches. Example: Person in the foaf
     * namespace, creator in the dc namespace, reverse true gives
     * "SMM.Foaf.Person.From.Dc.creator".
     */
    String getRgnRelationshipName(String rdfType, String rdfPred, boolean reverse, RdfRelationship rel) {
        String methName = rgnRelNames.get(rel);
        if (methName == null) {
            String rgnOtherType = getRgnName(rdfType);
            String predBasicName = getRgnName(rdfPred).substring("SMM.".length());
            rgnRelNames.put(rel, methName = rgnOtherType + (reverse ? ".From." : ".To.") + predBasicName);
            rdfRelNames.put(methName, rel);
        }
        return methName;
    }

    /**
     * Filled only by getRgnRelationshipName. getRdfRelationship reads the reverse map to turn a
     * relationship type name back into its RDF triple.
     */
    static final Map<RdfRelationship, String> rgnRelNames = synchronizedMap(new HashMap());
    static final Map<String, RdfRelationship> rdfRelNames = synchronizedMap(new HashMap());

    private static String getBasicRgnName(String prefix, String uri,
            Map<String, String> namespaces, Map<String, String> uriToName,
            Map<String, String> nameToUri) {
        // A cache hit returns at once, so the namespace scan runs only once per URI.
        String rgnName = uriToName.get(uri);
        if (rgnName != null) {
            return rgnName;
        }

        for (Map.Entry<String, String> e : namespaces.entrySet()) {
            if (uri.startsWith(e.getValue())) {
                uriToName.put(uri, rgnName = prefix + e.getKey() + uri.substring(e.getValue().length()));
                nameToUri.put(rgnName, uri);
                return rgnName;
            }
        }

        // The fallback also caches, so unknown URIs get a stable name.
        uriToName.put(uri, rgnName = prefix + uri);
        nameToUri.put(rgnName, uri);
        return rgnName;
    }

    /**
     * Returns null for any name not yet produced by getRgnName in this JVM.
     */
    static String getRdfType(String name) {
        return rdfNames.get(name);
    }

    static RdfRelationship getRdfRelationship(String name) {
        return rdfRelNames.get(name);
    }

    Type declareRdfType(TypeStructure structure, final String rdfType, final String typeName, boolean add) {
        Logger.trace("SMMConnector: declare object type {} - {}", typeName, rdfType);
        Type declaredType
                = newType(typeName, SMMI18n.rdfNls(rdfType), null,
                        structure, con, add);

        // Each supertype is reused or declared with the same add flag. The recursion follows the
        // ontology upward before relationships are declared.
        Collection<String> superTypes = rdfOntology.getSuperTypes(rdfType);
        for (String sup : superTypes) {
            declaredType.addSupertype(getOrDeclareRdfType(structure, sup, add));
        }
        // Relationship types are always created with add set to false, whatever this type's add
        // flag is.
        getOrDeclareRelationships(structure, rdfType);
        return declaredType;
    }

    Type getOrDeclareRdfType(TypeStructure structure, String rdfType, boolean add) {
        String typeName = getRgnName(rdfType);
        Type type = structure.getTypeNamed(typeName);
        if (type == null) {
            type = declareRdfType(structure, rdfType, typeName, add);
        }
        return type;
    }

    void getOrDeclareRelationships(TypeStructure structure, String rdfType) {
        // Forward statements are handled first, then reverse ones, each keyed by predicate with
        // its value types.
        for (boolean reverse : Arrays.asList(false, true)) {
            Map<String, Collection<String>> rels = reverse ? rdfOntology.getReverseStatements(rdfType)
                    : rdfOntology.getStatements(rdfType);
            for (Map.Entry<String, Collection<String>> en : rels.entrySet()) {
                getOrDeclareRelationship(structure, rdfType, en.getKey(), reverse, en.getValue());
            }
        }
    }

    Type getOrDeclareRelationship(TypeStructure structure, String classType, String predicateType,
            boolean reverse, Collection<String> valueTypes) {
        // Reverse statements always count as unknown, so they always get a relationship type.
        // Forward statements get one only when their value types reduce to STANDARD_UNKNOWN. For
        // example, {string, XMLLiteral} reduces to RICHTEXT and returns null, while {string, a
        // class URI} reduces to UNKNOWN and is declared. An empty value set yields null and is
        // skipped.
        if (getReturnKind(reverse ? singleton(STANDARD_UNKNOWN) : getPrimitiveTypes(valueTypes))
                == STANDARD_UNKNOWN) {
            return getOrDeclareRelationship(structure, classType, predicateType, reverse);
        }

        return null;
    }

    void inheritRelationshipTypes(TypeStructure structure, Type containingType, String selfClassType,
            String predicateType, boolean reverse) {
        // On a branch where the supertype has no statements for this predicate, the walk keeps
        // climbing. Once a supertype declares it, that branch stops here, because that
        // relationship type handles its own inheritance when it is declared.
        for (String superSelfClassType : rdfOntology.getSuperTypes(selfClassType)) {
            Collection<String> otherTypes = (reverse ? rdfOntology.getReverseStatements(superSelfClassType)
                    : rdfOntology.getStatements(superSelfClassType)).get(predicateType);
            if (otherTypes == null || otherTypes.isEmpty()) {
                inheritRelationshipTypes(structure, containingType, superSelfClassType, predicateType, reverse);
            } else {
                Type relType = getOrDeclareRelationship(structure, superSelfClassType, predicateType, reverse,
                        otherTypes);
                if (relType != null) {
                    Logger.trace("SMMConnector: inherit rel type {} - {}", containingType.getName(),
                            relType.getName());
                    containingType.addSupertype(relType);
                }
            }
        }
    }

    /**
     * Builds the name from the triple and reuses an existing type with that name. Otherwise it
     * declares the type and links it to inherited relationship types.
     */
    Type getOrDeclareRelationship(TypeStructure structure, final String rdfType, final String rdfPred, final boolean reverse) {
        RdfRelationship rel = new RdfRelationship(rdfType, rdfPred, reverse);

        String relTypeName = getRgnRelationshipName(rdfType, rdfPred, reverse, rel);

        Type relType = structure.getTypeNamed(relTypeName);

        if (relType == null) {
            Logger.trace("SMMConnector: declare rel type {} - {} {}", relTypeName, rdfType, rdfPred, reverse ? "reverse" : "forward");

            Type declaredType
                    = newType(relTypeName, SMMI18n.rdfRelNls(rdfType, reverse, rdfPred), null,
                            structure, con, false);
            inheritRelationshipTypes(structure, declaredType, rdfType, rdfPred, reverse);
            relType = declaredType;
        }

        return relType;
    }

    /**
     * True when supType is rdfs:Resource, when both URIs are equal, or when any ontology supertype
     * of subType inherits from supType, checked recursively.
     */
    public boolean inheritsFromRdfType(String subType, String supType) {
        return supType.equals("http://www.w3.org/2000/01/rdf-schema#Resource") || subType.equals(supType)
                || rdfOntology.getSuperTypes(subType).stream()
                        .anyMatch(t -> inheritsFromRdfType(t, supType));
    }

    public static Type getPrimitiveType(String rdfType) {
        switch (rdfType) {
            case "http://www.w3.org/2001/XMLSchema#boolean":
                return STANDARD_BOOLEAN;
            case "http://www.w3.org/2001/XMLSchema#integer":
                return STANDARD_INTEGER;
            case "http://www.w3.org/2001/XMLSchema#double":
                return STANDARD_REAL;
            case "http://www.w3.org/2001/XMLSchema#string":
                return STANDARD_STRING;
            // dateTime values are exposed as strings. Every URI not listed here, including class
            // URIs, becomes STANDARD_UNKNOWN.
            case "http://www.w3.org/2001/XMLSchema#dateTime":
                return STANDARD_STRING;
            case "http://www.w3.org/1999/02/22-rdf-syntax-ns#XMLLiteral":
                return STANDARD_RICHTEXT;
            default:
                return STANDARD_UNKNOWN;
        }
    }

    public static Set<Type> getPrimitiveTypes(Collection<String> rdfTypes) {
        Set<Type> result = new HashSet<>();
        for (String t : rdfTypes) {
            result.add(getPrimitiveType(t));
        }
        return result;
    }

    /**
     * Empty input gives null, and a single known type is returned as is. Exactly {STRING,
     * RICHTEXT} gives RICHTEXT. Anything else, for example {INTEGER, REAL}, gives
     * STANDARD_UNKNOWN.
     */
    public static Type getReturnKind(Set<Type> primitiveTypes) {
        if (primitiveTypes.isEmpty()) {
            return null;
        }
        if (primitiveTypes.size() == 1 && !primitiveTypes.equals(singleton(STANDARD_UNKNOWN))) {
            return primitiveTypes.iterator().next();
        } else if (primitiveTypes.size() == 2 && primitiveTypes.containsAll(Arrays.asList(STANDARD_STRING, STANDARD_RICHTEXT))) {
            return STANDARD_RICHTEXT;
        } else {
            return STANDARD_UNKNOWN;
        }
    }

}
