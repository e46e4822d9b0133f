/*
 * Immutable pair of an RDF value, either URI or literal text, and its type URI.
 */
package com.lanvebex.catrgn.connector.smm.rdf;

public class RdfObject {
	public final String object;
	public final String objectType;

	public RdfObject(String object, String objectType) {
		this.object = object;
		this.objectType = objectType;
	}
}
