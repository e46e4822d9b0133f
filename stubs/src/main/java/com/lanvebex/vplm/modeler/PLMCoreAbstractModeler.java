// Stand-in for the PLM platform's PLMCoreAbstractModeler: the base of modelers, reading and
// writing PLM entities in the kernel stand-in's store. Store writes take effect at once, so the
// modification log is not kept (putModificationsInLog does nothing). Navigation follows stored
// connections step by step: each step keeps the elements at the other end of a connection whose
// type is (or derives from) the last segment of the step's target; ownership steps ("ISOWNEDBY")
// are not followed. A search reads the type after FROM and answers every object of that type.
package com.lanvebex.vplm.modeler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lanvebex.PLMJCoreData.data.error.PLMCoreOperationError;
import com.lanvebex.PLMJCoreData.data.query.PLMQuerySelect;
import com.lanvebex.platform.model.services.KernelStore;
import com.lanvebex.vplm.commit.CommitReport;
import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.PLMxJResultSet;
import com.lanvebex.vplm.data.PLMxNavigateRelation;
import com.lanvebex.vplm.data.interfaces.IPLMSecurityToken;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxEntityPath;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxSemanticRelation;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.lanvebex.vplm.operation.PLMxOperationAutoName;

import matrix.db.Context;
import matrix.util.MatrixException;

public abstract class PLMCoreAbstractModeler {
	private static final Pattern FROM = Pattern.compile("(?i)\\bFROM\\s+\"?([^\\s\"]+)\"?");
	private Context context;

	public abstract String getModelerName();

	public abstract String getModelerPackageName();

	protected abstract IPLMSecurityToken getSecurityToken();

	void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	protected PLMxJResultSet search(String query, boolean withInstances, int start, int max) throws PLMxModelerException {
		Matcher m = FROM.matcher(query);
		if (!m.find()) {
			throw new PLMxModelerException("search", "No FROM in query");
		}
		List<PLMxEntityDef> rows = new ArrayList<>();
		for (KernelStore.Obj o : KernelStore.objectsOfType(context, KernelStore.simpleType(m.group(1)))) {
			rows.add(PLMxEntityDef.open(context, o.physicalId()));
		}
		if (rows.isEmpty()) {
			for (KernelStore.Obj o : KernelStore.objectsOfType(context, m.group(1))) {
				rows.add(PLMxEntityDef.open(context, o.physicalId()));
			}
		}
		List<PLMxEntityDef> page = rows.subList(Math.min(start, rows.size()), max < 0 ? rows.size() : Math.min(rows.size(), start + max));
		return new PLMxJResultSet(new ArrayList<>(page));
	}

	protected PLMxJResultSet getProperties(String[] plmIds, String[] attributes) throws PLMxModelerException {
		List<PLMxEntityDef> rows = new ArrayList<>();
		for (String id : plmIds) {
			PLMxEntityDef e = PLMxEntityDef.open(context, id);
			if (e != null) {
				rows.add(e);
			}
		}
		return new PLMxJResultSet(rows);
	}

	protected PLMxJExpandSet navigate(String plmId, PLMQuerySelect[] selects, PLMxNavigateRelation[] relations, int depth) {
		PLMxJExpandSet.Node root = new PLMxJExpandSet.Node(plmId);
		Set<String> current = new LinkedHashSet<>();
		current.add(PLMIDAnalyser.getPhysicalID(plmId));
		for (PLMxNavigateRelation rel : relations) {
			if (rel == null || rel.getTo() == null || "ISOWNEDBY".equals(rel.getFrom())) {
				continue;
			}
			String target = KernelStore.simpleType(rel.getTo().replace("\"", ""));
			Set<String> next = new LinkedHashSet<>();
			for (String id : current) {
				for (KernelStore.Rel r : KernelStore.relationships(context, id)) {
					String other = id.equals(r.fromId()) ? r.toId() : r.fromId();
					KernelStore.Obj o = KernelStore.findObject(context, other);
					if (o != null && (KernelStore.isKindOf(context, o.type(), target) || KernelStore.isKindOf(context, r.type(), target))) {
						next.add(other);
					}
				}
			}
			current = next;
		}
		for (String id : current) {
			PLMxEntityDef e = PLMxEntityDef.open(context, id);
			if (e != null) {
				root.add(new PLMxJExpandSet.Node(e.getPLMIdentifier()));
			}
		}
		return new PLMxJExpandSet(root);
	}

	protected PLMxEntityDef getConnections(PLMxEntityDef entity, String[] types) throws PLMxModelerException {
		return entity;
	}

	protected PLMxReferenceEntity createPLMReferenceEntity(PLMxReferenceTemplate template) throws PLMxModelerException {
		try {
			Map<String, String> attrs = new LinkedHashMap<>(template.attributes);
			String name = attrs.getOrDefault("PLM_ExternalID", matrix.db.KernelStore.STORE.newId());
			KernelStore.Obj o = KernelStore.createObject(context, template.type, name, "", attrs);
			return (PLMxReferenceEntity) PLMxEntityDef.open(context, o.physicalId());
		} catch (MatrixException e) {
			throw new PLMxModelerException(e, getModelerName(), "createPLMReferenceEntity");
		}
	}

	protected PLMxConnectionEntity createPLMConnectionEntity(PLMxConnectionTemplate template, String ownerId)
			throws PLMxModelerException {
		try {
			String owner = template.owner != null ? template.owner.getPhysicalId() : PLMIDAnalyser.getPhysicalID(ownerId);
			Map<String, String> attrs = new LinkedHashMap<>(template.attributes);
			String name = attrs.getOrDefault("PLM_ExternalID", matrix.db.KernelStore.STORE.newId());
			KernelStore.Obj c = KernelStore.createObject(context, template.type, name, "", attrs);
			KernelStore.createRelationship(context, PLMxReferenceEntity.CONNECTION_OWNER, owner, c.physicalId(), null);
			PLMxConnectionEntity connection = new PLMxConnectionEntity(context, c.physicalId(), c.type());
			addRelationsOnExistingConnection(connection.getPLMIdentifier(),
					template.relations.toArray(new PLMxSemanticRelation[0]));
			return connection;
		} catch (MatrixException e) {
			throw new PLMxModelerException(e, getModelerName(), "createPLMConnectionEntity");
		}
	}

	protected void addRelationsOnExistingConnection(String connectionId, PLMxSemanticRelation[] relations)
			throws PLMxModelerException {
		String cnx = PLMIDAnalyser.getPhysicalID(connectionId);
		try {
			for (PLMxSemanticRelation rel : relations) {
				PLMxEntityPath path = rel.getEntityPath();
				if (path == null || path.getTarget() == null) {
					continue;
				}
				Map<String, String> attrs = new LinkedHashMap<>();
				attrs.put(PLMxConnectionEntity.ROLE, rel.getRole());
				if (rel.getKind() != null) {
					attrs.put(PLMxConnectionEntity.KIND, rel.getKind());
				}
				KernelStore.createRelationship(context, rel.getRole(), cnx, PLMIDAnalyser.getPhysicalID(path.getTarget()), attrs);
			}
		} catch (MatrixException e) {
			throw new PLMxModelerException(e, getModelerName(), "addRelationsOnExistingConnection");
		}
	}

	protected void deleteRelationsOnExistingConnection(String connectionId, PLMxSemanticRelation[] relations)
			throws PLMxModelerException {
		try {
			for (PLMxSemanticRelation rel : relations) {
				if (rel.getStoredId() != null) {
					KernelStore.delete(context, rel.getStoredId());
				}
			}
		} catch (MatrixException e) {
			throw new PLMxModelerException(e, getModelerName(), "deleteRelationsOnExistingConnection");
		}
	}

	protected void delete(PLMxEntityDef entity) throws PLMxModelerException {
		try {
			KernelStore.delete(context, entity.getPhysicalId());
		} catch (MatrixException e) {
			throw new PLMxModelerException(e, getModelerName(), "delete");
		}
	}

	protected void putModificationsInLog(PLMxReferenceEntity reference) throws PLMxModelerException {
	}

	protected CommitReport commitShortTrans(PLMxOperationAutoName operation) throws PLMCoreOperationError, PLMxModelerException {
		CommitReport report = new CommitReport();
		operation.run(report);
		return report;
	}

	protected String[] M1ID2PLMID(List<String> ids) throws PLMxModelerException {
		String[] result = new String[ids.size()];
		for (int i = 0; i < result.length; i++) {
			PLMxEntityDef e = PLMxEntityDef.open(context, ids.get(i));
			if (e == null) {
				throw new PLMxModelerException("M1ID2PLMID", "Unknown id " + ids.get(i));
			}
			result[i] = e.getPLMIdentifier();
		}
		return result;
	}

	protected String[] M1ID2PLMID(List<String> ids, int kind) throws PLMxModelerException {
		return M1ID2PLMID(ids);
	}

	protected String[] PLMID2M1ID(List<String> plmIds) throws PLMxModelerException {
		String[] result = new String[plmIds.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = PLMIDAnalyser.getPhysicalID(plmIds.get(i));
		}
		return result;
	}
}
