/*
 * Read-only view of one resource in an RdfModel: its URI, owning model, and filtered or
 * first-match access to its outgoing and incoming statements.
 */
package com.lanvebex.catrgn.connector.smm.rdf.model;

import com.lanvebex.catrgn.connector.smm.rdf.Statement;

import java.util.function.Predicate;

public interface RdfResource {

    String getUri();

    RdfModel getModel();

    Iterable<Statement> getAllStatements(Predicate<Statement> filter);

    Iterable<Statement> getReverseStatements(Predicate<Statement> filter);

    Statement getSomeStatement(String predicateUri);

    String getSomeObject(String predicateUri, String defaultValue);

}
