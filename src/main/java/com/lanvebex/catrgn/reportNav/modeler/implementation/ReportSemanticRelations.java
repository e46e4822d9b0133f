/*
 * Writes lists of SemanticRelation descriptions onto an owner object as Matrix paths.
 * createSRelPaths resolves every referenced physical id in one query. For each relation it then
 * builds an AddPathParams whose elements come from that query's selects and whose attributes
 * record the relation's 1-based index, role, semantics and last target. The Role, Semantics and
 * RoleSemantics enums fix the numeric codes and names written into those attributes.
 */
package com.lanvebex.catrgn.reportNav.modeler.implementation;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.reportNav.modeler.interfaces.CATRgnIReportNav.ReportNavException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.AddPathParams;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Path;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;

public class ReportSemanticRelations {

	/**
	 * Create all the semantic relation based on <code>boOwner</code> as owner and <code>relationPathsIn</code>
	 * to describe the relations.
	 *
	 * @param ctx {@link Context}
	 * @param boOwner {@link BusinessObject} owner of the relations
	 * @param relationPathsIn {@link SemanticRelation}
	 */
	public static void createSRelPaths(Context ctx, BusinessObject boOwner, List<SemanticRelation> relationPathsIn)
			throws ReportNavException {

		Logger.trace("Going to add semantic relations {} for owner {}", relationPathsIn, boOwner);

		// Distinct ids, so an object shared by several relations is queried only once.
		String[] idsToResolve = relationPathsIn.stream().flatMap(t -> t.path.stream()).distinct()
				.toArray(String[]::new);

		final String[] selects = new String[] { "type", "physicalid", "majorid",
				"logicalid", "updatestamp" };

		try {
			try (QueryIterator qitr = QueryParams.getParams() //
					.setIds(idsToResolve) //
					.setSelectStatements(selects) //
					.exec(ctx)) {

				// [data A pid] -> businessObject containing data A
				Map<String, BusinessObjectWithSelect> transientInstances = new HashMap<>();

				Iterator<BusinessObjectWithSelect> itr = qitr.iterator();
				while (itr.hasNext()) {
					final BusinessObjectWithSelect boSel = itr.next();
					final String pid = boSel.getSelectData("physicalid");
					// Keyed by the physicalid select. A duplicate is only logged, and the later
					// entry wins.
					if (transientInstances.put(pid, boSel) != null) {
						Logger.warn("ReportSemanticRelations.createSRelPaths: there is already an entry for {} in objectMap", pid);
					}
				}

				for (int i = 0; i < relationPathsIn.size(); i++) {
					SemanticRelation relationPath = relationPathsIn.get(i);

					final AddPathParams relParams = AddPathParams.getParams();
					relParams.setOwningObjectId(boOwner.getObjectId());
					relParams.setPathType("SemanticRelation");

					// The relation's 1-based position becomes its IDRel: the third relation in the
					// list gets 3. Elements inside a path are numbered from 0.
					String lastPid = addPathElements(transientInstances, relationPath, i + 1 /* startAt1 */, relParams);

					relParams.setAttributeList(createSRelPathAttributes(i + 1 /* startAt1 */, relationPath.roleSemantics.role,
							relationPath.roleSemantics.semantics, lastPid));

					// Each relation is added as a separate path on the owner.
					boOwner.addPath(ctx, relParams);
				}
			}
		} catch (MatrixException e) {
			throw new ReportNavException("Failed to create semantic relations", e);
		}
	}

	/**
	 * Throws on the first id that the query did not return, naming the 1-based relation number.
	 * Returns the last element's id, or null for an empty path.
	 */
	private static String addPathElements(Map<String, BusinessObjectWithSelect> objectMap, SemanticRelation path,
			int index, AddPathParams pathParams) throws ReportNavException {
		List<String> list = path.path;
		String lastPid = null;
		for (int i = 0; i < list.size(); i++) {
			String targetPid = list.get(i);
			BusinessObjectWithSelect targetObject = objectMap.get(targetPid);
			if (targetObject == null) {
				throw new ReportNavException(
						"Target object " + targetPid + " not found for semantic relation #" + index + " " + path.roleSemantics);
			}

			pathParams.addPathElement(createPathElement(i, targetObject));
			lastPid = targetPid;
		}
		return lastPid;
	}

	/**
	 * Each element's type and ids are copied from the query's selects, and every element is marked
	 * as in scope.
	 */
	private static Path.Element createPathElement(int index, BusinessObjectWithSelect targetObject)
			throws ReportNavException {

		return new Path.Element(index, // An integer's identifier
				APP_INDEX, // Application index
				targetObject.getSelectData("type"), // Object's type
				targetObject.getSelectData("physicalid"), // Object's physical id
				targetObject.getSelectData("majorid"), // Object's major id
				targetObject.getSelectData("logicalid"), // Object's logical id
				targetObject.getSelectData("updatestamp"), // Object's update stamp
				false // Out of scope
		);

	}

	/**
	 * APP_INDEX is written both on each element and as the path's AppIndex attribute.
	 */
	private final static int APP_INDEX = 1;
	/**
	 * Written as the OutOfScopes attribute.
	 */
	private final static int SOURCE_OBJECT_IDX = 0;

	/**
	 * For a relation ending at p2 with role CATReportInputData, LastPIDAndRole is
	 * "p2|CATReportInputData". RoleSemantics joins the two names, for example "CATReportInputData"
	 * + "Reference3".
	 */
	private static AttributeList createSRelPathAttributes(int start1Idx, Role role, Semantics semantics,
			String finalTargetObjectPid) {
		return AttributeList.create(
				"IDRel", start1Idx, // The path's identifier
				"Role", role.num, // Role
				"Semantics", semantics.num, // Semantics
				"RoleSemantics", role.name() + semantics.name(), // Role / Semantics names
				"AppIndex", APP_INDEX, // Application index
				"PrivateData", "", // Private data
				"OutOfScopes", SOURCE_OBJECT_IDX, // Out of scopes element number
				"LastPIDAndRole", finalTargetObjectPid + "|" + role.name() // Last object in the
																			// path's physical id,
																			// | and role
		);
	}

	//
	// Semantic Relations specs
	//
	public static enum Role {
		/**
		 * Each role's num is written as the path's Role attribute.
		 */
		CATReportInputData(328), CATReportTemplate(329), CATReportModel(330), CATReportInput(331),
		CATReportGeneratedDoc(332);

		public final int num;

		private Role(int num) {
			this.num = num;
		}
	}

	public static enum Semantics {
		/**
		 * Each num is written as the path's Semantics attribute.
		 */
		Reference3(5), Reference6(8);

		public final int num;

		private Semantics(int num) {
			this.num = num;
		}
	}

	//
	// Semantic Relation Definition
	//

	public static enum RoleSemantics {

		/**
		 * Each constant's name equals its role name followed by its semantics name, matching the
		 * RoleSemantics attribute value.
		 */
		CATReportInputDataReference3(Role.CATReportInputData, Semantics.Reference3),
		CATReportTemplateReference3(Role.CATReportTemplate, Semantics.Reference3),
		CATReportModelReference3(Role.CATReportModel, Semantics.Reference3),
		CATReportInputReference3(Role.CATReportInput, Semantics.Reference3),
		CATReportGeneratedDocReference6(Role.CATReportGeneratedDoc, Semantics.Reference6);

		public final Role role;
		public final Semantics semantics;

		private RoleSemantics(Role role, Semantics semantics) {
			this.role = role;
			this.semantics = semantics;
		}
	};

	/**
	 * The order of the path list is the element order. The single-id constructor makes a
	 * one-element path.
	 */
	public static class SemanticRelation {

		final RoleSemantics roleSemantics;
		final List<String> path;

		public SemanticRelation(RoleSemantics roleSemantics, List<String> path) {
			this.roleSemantics = roleSemantics;
			this.path = path;
		}

		public SemanticRelation(RoleSemantics roleSemantics, String physId) {
			this(roleSemantics, Collections.singletonList(physId));
		}

		@Override
		public String toString() {
			return String.format("role %s semantics %s path %s", roleSemantics.role, roleSemantics.semantics, path);
		}
	}
}
