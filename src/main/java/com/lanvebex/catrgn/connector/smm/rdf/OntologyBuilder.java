/*
 * Receives ontology facts as method calls: subclass links, and the class or datatype that a
 * property's object must have. rdfs:Resource serves as the root class.
 */
package com.lanvebex.catrgn.connector.smm.rdf;

public interface OntologyBuilder {
	static final String rootClass = RdfConstants.C_RDFS_Resource;

	void subClassOf(String subClass, String superClass);

	void constrainObjectProperty(String subjectClass, String property, String objectClass);

	void constrainDataProperty(String subjectClass, String property, String dataType);
}
