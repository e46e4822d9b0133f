/*
 * Models a database connection as a report object, and finds the objects at its two ends and the
 * connections linked to it. It runs MQL commands through MqlUtil and parses the Tcl or
 * pipe-separated output. It then builds EnoviaObject or RelationshipObject instances that share
 * this object's config, connector and configuration context. The two end objects are fetched
 * lazily and kept in fromObject and toObject. getPLMReference returns the cached toObject once
 * getToLinkedObject has filled it, and otherwise defers to the superclass. Interfaces come from
 * the generation cache, keyed by this connection's physical id.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.cache.generation.ConnectionObject;
import com.lanvebex.catrgn.connector.plm.cache.generation.GenerationCache;
import com.lanvebex.catrgn.connector.plm.cache.services.DatabaseAccessException;
import com.lanvebex.catrgn.constants.RgnConstants;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclParser;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

public class RelationshipObject extends EnoviaObject {

	/**
	 * End object cached by getFromLinkedObject. It stays null when the lookup finds nothing of the
	 * requested kind, so the next call queries again.
	 */
	EnoviaObject	fromObject;
	/**
	 * End object cached by getToLinkedObject. getPLMReference also reads it and, when it is set,
	 * returns it instead of calling the superclass.
	 */
	EnoviaObject	toObject;

	public RelationshipObject(RequestNfo nfo, Type type, String piid, String name, ConnectorConfigurationItf config, IRGNConnector connector, ConfigurationContext configurationContext) {
		super(nfo, type, piid, name, config, connector, configurationContext);
	}

	@Deprecated
	public RelationshipObject(Type type, String piid, String name, ConnectorConfigurationItf config, IRGNConnector connector, String[] argIds) {
		super(type, piid, name, config, connector, argIds);
	}
	
	public RelationshipObject(Type type, EnoviaObject parent) {
		super(type, parent);
	}

	@Override
	public boolean isRelationshipObject() {
		return true;
	}

	@Override
	public String getPhysicalID() {
		// A connection's physical id is its instance id, so both getters give the same value.
		return getInstID();
	}

	@Override
	public List<RelationshipObject> getRelationships(Context context, Type relType, boolean toDirection) throws IRGNConnector.ConnectorException {
		RequestNfo requestNfo = getRequestInfo();
		// Relationships are looked up from this connection itself.
		List<RelationshipObject> result = getRelationships(requestNfo, context, relType, toDirection, this);
		return result;
	}

	/**
	 * Queries connections of relType filtered by torel or fromrel on the source's physical id,
	 * selecting only physicalid. Each non-empty id becomes a new RelationshipObject that copies
	 * the source's config, connector and configuration context.
	 */
	static List<RelationshipObject> getRelationships(RequestNfo nfo, Context context, Type relType, boolean toDirection, EnoviaObject source) throws IRGNConnector.ConnectorException {
		try {
			String pid = source.getPhysicalID();
			// Type names carry a four-character "rel_" prefix that MQL does not use, so "rel_Foo"
			// is queried as "Foo". The name must therefore be at least four characters long.
			String relTypeName = relType.getSimpleName().substring(4); // ignore "rel_"

			List<String> ids = new ArrayList<>();

			String direction = toDirection ? "torel" : "fromrel";

			// Checked before any MQL runs, so a missing id fails with a message that names the
			// source object.
			if (pid == null) {
				throw new IRGNConnector.ConnectorException("physicalId is null for connection object " + source);
			}

			String mqlResult = MqlUtil.mqlCommand(context, "query connection relationship $1 $2 $3 select $4 dump $5", new String[] { relTypeName, direction, pid, "physicalid", "tcl" });
			TclArray tclResult = new TclParser(mqlResult).read_array_elements();

			// Tcl group values are treated as strings through a raw cast, and blank entries are
			// dropped.
			for (String id : (List<String>) (List) tclResult.collectGroupValues()) {
				if (!id.isEmpty()) {
					ids.add(id);
				}
			}

			List<RelationshipObject> result = new ArrayList<>(ids.size());
			for (String id : ids) {
				// Each new object is named after the relationship type, not the connection's own
				// name.
				RelationshipObject newObj = new RelationshipObject(nfo, relType, id, relType.getSimpleName(), source.config, source.connector, source.configurationContext);
				// Occurrence ids are copied from the source only for fromrel queries.
				if (!toDirection) {
					newObj.setOccurrenceFromIds(source.getOccurrenceIds());
				}
				result.add(newObj);
			}

			return result;
		} catch (MatrixException | IOException e) {
			throw new IRGNConnector.ConnectorException(e);
		}
	}

	/**
	 * On the first call it prints to.physicalid, to.name and to.type separated by "|", then caches
	 * the result. The kind check runs on every call against the requested type, so a cached end of
	 * another kind gives null without a new query.
	 */
	public EnoviaObject getToLinkedObject(RequestNfo nfo, Type type) throws IRGNConnector.ConnectorException {
		if (toObject == null) {
			String command = "print connection $1 select $2 $3 $4 dump $5";
			String[] args = new String[] { getPhysicalID(), "to.physicalid", "to.name", "to.type", "|" };
			toObject = basicGetLinkedObject(nfo, type, command, args);
			if (toObject != null) {
				// Only the "to" end receives this connection's occurrence ids; getFromLinkedObject
				// does not set them.
				toObject.setOccurrenceFromIds(getOccurrenceIds());
			}
		}
		if (toObject == null || !toObject.getType().isKindOf(type)) {
			return null;
		}
		return toObject;
	}

	public EnoviaObject getFromLinkedObject(RequestNfo nfo, Type type) throws IRGNConnector.ConnectorException {
		if (fromObject == null) {
			String command = "print connection $1 select $2 $3 $4 dump $5";
			String[] args = new String[] { getPhysicalID(), "from.physicalid", "from.name", "from.type", "|" };
			fromObject = basicGetLinkedObject(nfo, type, command, args);
		}
		if (fromObject == null || !fromObject.getType().isKindOf(type)) {
			return null;
		}
		return fromObject;
	}

	/**
	 * The reply is split on "|" into physical id, name and type, in the order of the select
	 * arguments. For example "p1|n1|t1" yields an object with id p1 and name n1, but only if t1 is
	 * a kind of the requested type; otherwise null is returned.
	 */
	private EnoviaObject basicGetLinkedObject(RequestNfo nfo, Type type, String command, String[] args) throws IRGNConnector.ConnectorException {
		Context context = nfo.getProperty(Context.class);
		try {
			String result = MqlUtil.mqlCommand(context, command, args);
			String[] results = RgnConstants.PIPE_SPLITTER.split(result);
			if (!PLMConnectorServices.isKindOf(nfo, results[2], type)) {
				return null;
			}

			EnoviaObject res = new EnoviaObject(nfo, type, results[0], results[1], this.config, this.connector, this.configurationContext);
			// Links the end object back to this connection by giving it the connection's physical
			// id as its instance id.
			res.setInstID(this.getPhysicalID());

			return res;
		} catch (MatrixException e) {
			// The transaction on the request's context is aborted before the error is rethrown, so
			// callers get no half-open transaction.
			ContextUtil.abortTransaction(context);
			throw new IRGNConnector.ConnectorException(e);
		}
	}

	/**
	 * Selects the torel and frommid physical ids, names and types as Tcl. Every object returned
	 * gets this connection's occurrence ids.
	 */
	public List<EnoviaObject> getToLinkedRelObjects(RequestNfo nfo, Type type) throws IRGNConnector.ConnectorException {
		String command = "print connection $1 select $2 $3 $4 $5 $6 $7 dump $8";
		String[] args = new String[] { getPhysicalID(), "torel.physicalid", "torel.name", "torel.type", "frommid.physicalid", "frommid.name", "frommid.type", "tcl" };
		List<EnoviaObject> result = basicGetLinkedRelObjects(nfo, type, command, args);
		for (EnoviaObject enoviaObject : result) {
			enoviaObject.setOccurrenceFromIds(getOccurrenceIds());
		}
		return result;
	}

	/**
	 * Mirror of getToLinkedRelObjects using fromrel and tomid. The objects it returns get no
	 * occurrence ids.
	 */
	public List<EnoviaObject> getFromLinkedRelObjects(RequestNfo nfo, Type type) throws IRGNConnector.ConnectorException {
		String command = "print connection $1 select $2 $3 $4 $5 $6 $7 dump $8";
		String[] args = new String[] { getPhysicalID(), "fromrel.physicalid", "fromrel.name", "fromrel.type", "tomid.physicalid", "tomid.name", "tomid.type", "tcl" };
		return basicGetLinkedRelObjects(nfo, type, command, args);
	}

	/**
	 * The Tcl reply is read as one group of six lists in select order: three for the rel side
	 * (ids, names, types) and three for the mid side. Each list is indexed in parallel by
	 * position.
	 */
	private List<EnoviaObject> basicGetLinkedRelObjects(RequestNfo nfo, Type type, String command, String[] args) throws IRGNConnector.ConnectorException {
		Context context = nfo.getProperty(Context.class);
		try {
			// Starts as the shared empty list and is swapped for an ArrayList on the first match,
			// so nothing is allocated when no entry matches.
			List<EnoviaObject> result = Collections.emptyList();
			String str = MqlUtil.mqlCommand(context, command, args);
			TclArray tcl = new TclParser(str).read_array_elements();
			if (tcl.size() == 0) {
				// An empty Tcl reply gives an empty list; getToLinkedRelObjects iterates the result.
				return result;
			}
			TclArray results = tcl.getArray(0);

			List<String> relPhysicalIds = results.getArray(0).stream().map(e -> e.asString()).collect(Collectors.toList());
			List<String> relNames = results.getArray(1).stream().map(e -> e.asString()).collect(Collectors.toList());
			List<String> relTypes = results.getArray(2).stream().map(e -> e.asString()).collect(Collectors.toList());

			List<String> fromMidPhysicalIds = results.getArray(3).stream().map(e -> e.asString()).collect(Collectors.toList());
			List<String> fromMidNames = results.getArray(4).stream().map(e -> e.asString()).collect(Collectors.toList());
			List<String> fromMidTypes = results.getArray(5).stream().map(e -> e.asString()).collect(Collectors.toList());

			int count = relPhysicalIds.size();
			for (int i = 0; i < count; i++) {
				// Blank ids mark positions with no linked connection and are skipped.
				if (!relPhysicalIds.get(i).isEmpty()) {
					String typeName = relTypes.get(i);
					if (PLMConnectorServices.isKindOf(nfo, typeName, type)) {
						if (result.isEmpty()) {
							result = new ArrayList<EnoviaObject>();
						}
						this.basicAddRelationship(nfo, type, relPhysicalIds.get(i), relNames.get(i), typeName, result);
					}
				}
			}

			count = fromMidPhysicalIds.size();
			for (int i = 0; i < count; i++) {
				String fromMidPhysicalId = fromMidPhysicalIds.get(i);
				// Mid ids that already appeared among the rel ids are skipped, so each connection
				// is added once. For example, rel ids [a, b] and mid ids [b, c] give a, b, c when
				// all types match.
				if (!fromMidPhysicalId.isEmpty() && !relPhysicalIds.contains(fromMidPhysicalId)) {
					String typeName = fromMidTypes.get(i);
					if (PLMConnectorServices.isKindOf(nfo, typeName, type)) {
						if (result.isEmpty()) {
							result = new ArrayList<EnoviaObject>();
						}
						this.basicAddRelationship(nfo, type, fromMidPhysicalId, fromMidNames.get(i), typeName, result);
					}
				}
			}

			return result;
		} catch (MatrixException | IOException e) {
			// As in basicGetLinkedObject, the transaction is aborted before wrapping, and the
			// message is kept.
			ContextUtil.abortTransaction(context);
			throw new IRGNConnector.ConnectorException(e.getMessage(), e);
		}
	}

	@SuppressWarnings("unused")
	private void basicAddRelationship(RequestNfo nfo, Type type, String physicalId, String name, String relTypeName, List<EnoviaObject> result) throws IRGNConnector.ConnectorException, FrameworkException {
		RelationshipObject newObj = new RelationshipObject(nfo, type, physicalId, name, this.config, this.connector, this.configurationContext);
		result.add(newObj);
	}

	@Override
	public Set<String> getInterfaces() throws IRGNConnector.ConnectorException {
		return getInterfaces(getCache(), getPhysicalID());
	}

	/**
	 * Looks up the cached connection entry by physical id and returns its interface set. A
	 * DatabaseAccessException is wrapped as a ConnectorException.
	 */
	static Set<String> getInterfaces(GenerationCache cache, String physicalId) throws IRGNConnector.ConnectorException {
		try {
			Set<String> result = cache.getConnection(physicalId).getInterfaces();
			return result;
		} catch (DatabaseAccessException e) {
			throw new IRGNConnector.ConnectorException("Failed to get interfaces", e);
		}
	}
	
	@Override
	public EnoviaObject getPLMReference(RequestNfo request) {
		Context context = request.getProperty(Context.class);
		return getPLMReference(context);
	}

	@Override
	public EnoviaObject getPLMReference(Context context) {
		EnoviaObject plmReference = null;
		try {
			if (this.toObject == null) {
				plmReference = super.getPLMReference(context);
			} else {
				plmReference = this.toObject;
				plmReference.setInstID(getInstID());
				plmReference.setOccurrenceFromIds(getOccurrenceIds());
			}
		} catch (Exception e) {
			Logger.error(e.getMessage(), e);
		}
		return plmReference;
	}

	public void setOccurrence(List<ConnectionObject> occurrence) throws IRGNConnector.ConnectorException {
		// Keeps only the id of each ConnectionObject, in list order.
		setOccurrenceFromIds(occurrence.stream().map(e -> e.id).collect(Collectors.toList()));
	}

}
