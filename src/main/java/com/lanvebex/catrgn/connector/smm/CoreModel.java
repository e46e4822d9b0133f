/*
 * Constants naming connector types, navigation methods and one argument. Two of the type names are
 * computed by SMMTypeHelper.getRgnName when this interface is initialized, which also records each
 * URI/name pair in that helper's static caches.
 */
package com.lanvebex.catrgn.connector.smm;

public interface CoreModel {
    /**
     * The rdf-schema namespace maps to the key "Rdfs.", so this evaluates to "SMM.Rdfs.Resource".
     */
    static final String TN_RDFS_RESOURCE = SMMTypeHelper.getRgnName("http://www.w3.org/2000/01/rdf-schema#Resource");
    static final String TN_RDF_OBJECT = "SMM.RdfObject";
    /**
     * Resolves to "SMM.SycType.Preview" because the type namespace is matched before the shorter
     * "Syc." namespace.
     */
    static final String TN_SYC_PREVIEW = SMMTypeHelper.getRgnName("http://www.3ds.com/vocabularies/syc/type/Preview");

    static final String M_RDF_TYPE = "rdfType";
    static final String M_PROPERTY = "property";
    static final String M_GET_OBJECT_RESOURCES = "getObjectResources";
    static final String M_GET_SUBJECT_RESOURCES = "getSubjectResources";
    static final String M_GET_OBJECTS = "getObjects";
    static final String M_GET_TREE_CHILDREN = "getTreeChildren";
    static final String M_GET_TREE_PARENTS = "getTreeParents";
    static final String M_GET_PREVIEWS = "getPreviews";
    static final String M_GET_RICH_TEXT = "getRichText";
    static final String M_GET_PICTURE = "getPicture";

    static final String A_PREDICATE = "predicate";
}
