/*
 * Adds queries over the class hierarchy, and over statements by subject or by object, to the
 * OntologyBuilder calls, plus two class URIs.
 */
package com.lanvebex.catrgn.connector.smm.rdf;

import java.util.Collection;
import java.util.Map;

public interface RdfOntology extends OntologyBuilder {
	/**
	 * Spelled out in full, this URI lies in NS_SYC itself, not in the type namespace.
	 */
	public static final String C_TRA_PATTERNS = "http://www.3ds.com/vocabularies/syc/TraPatterns";
	/**
	 * Equals RdfConstants.C_TRA_SCOPE followed by ".Root".
	 */
	public static final String C_TRA_ROOT = RdfConstants.NS_SYC_TYPE + "Scope.Root";

	void autoInheritResourceType();

	Collection<String> getSubTypes(String typePath);

	Collection<String> getSuperTypes(String typePath);

	Map<String, Collection<String>> getReverseStatements(String objectPath);

	Map<String, Collection<String>> getStatements(String subjectPath);
}
