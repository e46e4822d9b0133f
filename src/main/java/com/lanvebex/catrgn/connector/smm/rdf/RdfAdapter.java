/*
 * Puts a fetch-on-demand layer between queries and an RdfModel. Before reading, each lookup asks
 * the SMMConnection to load the needed statements for one resource into the model. For each
 * resource, the adapter remembers as a bit mask which predicate groups it has already requested,
 * so repeated lookups read the model without another fetch. Object lookups keep each value's type,
 * while subject lookups always yield resources.
 */
package com.lanvebex.catrgn.connector.smm.rdf;

import com.lanvebex.catrgn.connector.smm.rdf.model.RdfModel;
import com.lanvebex.catrgn.connector.smm.rest.SMMConnection;
import com.lanvebex.catrgn.connector.smm.util.ListUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This object makes sure the required statements are loaded, before querying
 * them.
 */
public class RdfAdapter {
	static final String BLANK_NODE_PREFIX = "_:";
	final SMMConnection provider;
	final RdfModel rdfModel;
	final RequestNfo reqNfo;
	/**
	 * Maps each resource URI to the OR of every selector mask requested for it. Entries are only
	 * added or widened here, never removed.
	 */
	final Map<String, Integer> providedStatements = new HashMap<>();

	public RdfAdapter(SMMConnection provider, RdfModel rdfModel, RequestNfo reqNfo) {
		this.provider = provider;
		this.rdfModel = rdfModel;
		this.reqNfo = reqNfo;
	}

	void provideStatementsOnce(String what, Collection<String> predicate, boolean reverse) throws IOException {
		// Blank nodes are never fetched here, so queries on them see only what the model already
		// holds.
		if (what.startsWith(BLANK_NODE_PREFIX)) // blank node, we do not handle them like first class citizen objects
			return;
		Integer alreadyProvided = providedStatements.get(what);
		int selector = 0;
		for (String pred : predicate) {
			SelectorBit bit = SelectorBit.guess(pred, reverse);
			// Bits already in the stored mask are dropped, so only new predicate groups are
			// requested.
			if (alreadyProvided != null && bit.getBit(alreadyProvided))
				continue;
			selector = bit.setBit(selector, true);
		}
		// The first request for a resource goes out even when the selector is 0, and it records 0,
		// which stops later empty requests. Example: a first call that needs bit t fetches t and
		// stores t. Repeating that call gives selector 0 and fetches nothing. A later call that
		// needs bit u fetches only u and stores t|u.
		if (alreadyProvided == null || selector != 0) {
			provider.provideStatements(rdfModel, selector, what, reqNfo);
			providedStatements.put(what, alreadyProvided == null ? selector : (alreadyProvided | selector));
		}
	}

	void provideStatementsOnce(String what, String predicate, boolean reverse) throws IOException {
		provideStatementsOnce(what, Collections.singleton(predicate), reverse);
	}

	public RdfObject getSomeObject(String subject, String predicate) throws IOException {
		provideStatementsOnce(subject, predicate, false);
		Statement lStatement = rdfModel.getSomeStatement(subject, predicate);
		return lStatement == null ? null : new RdfObject(lStatement.object, lStatement.objectType);
	}

	/**
	 * A single fetch covers every predicate in the set, and every matching statement is mapped to
	 * an RdfObject with its own type.
	 */
	public Iterable<RdfObject> getObjects(String subject, Set<String> predicate) throws IOException {
		provideStatementsOnce(subject, predicate, false);
		return ListUtil.map(rdfModel.getAllStatements(subject, predicate),
				(stat) -> new RdfObject(stat.object, stat.objectType));
	}

	public Iterable<RdfObject> getObjects(String subject, String predicate) throws IOException {
		provideStatementsOnce(subject, predicate, false);
		return ListUtil.map(rdfModel.getAllStatements(subject, predicate),
				(stat) -> new RdfObject(stat.object, stat.objectType));
	}

	/**
	 * Despite the name, the reverse lookup is given reverse=false, and the first reverse statement
	 * with the given predicate is returned.
	 */
	public RdfObject getSomeSubject(String object, String predicate) throws IOException {
		provideStatementsOnce(object, predicate, false);
		// Subjects are typed rdfs:Resource so that RdfVariant.getResource can navigate them. With
		// no matching statement the result is null.
		Iterator<Statement> iter = rdfModel.getReverseStatements(object, predicate).iterator();
		if (iter.hasNext()) { // return the first
			Statement lStatement = iter.next();
			return new RdfObject(lStatement.subject, RdfConstants.C_RDFS_Resource);
		} else {
			return null;
		}
	}

	public Iterable<RdfObject> getSubjects(String object, Set<String> predicate) throws IOException {
		provideStatementsOnce(object, predicate, false);
		return ListUtil.map(rdfModel.getReverseStatements(object, predicate),
				(stat) -> new RdfObject(stat.subject, RdfConstants.C_RDFS_Resource));
	}

	public Iterable<RdfObject> getSubjects(String object, String predicate) throws IOException {
		provideStatementsOnce(object, predicate, false);
		return ListUtil.map(rdfModel.getReverseStatements(object, predicate),
				(stat) -> new RdfObject(stat.subject, RdfConstants.C_RDFS_Resource));
	}
}
