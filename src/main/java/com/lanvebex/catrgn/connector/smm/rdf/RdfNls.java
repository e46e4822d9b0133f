/*
 * Maps an object URI, together with a context string, to display text.
 */
package com.lanvebex.catrgn.connector.smm.rdf;

public interface RdfNls {
	String getNls(String context, String object);
}
