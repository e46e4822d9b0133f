/*
 * Finds the snapshots linked to a PLM object. getSnapshotsAggregatingEntity builds three query
 * selections (the input entity, the snapshot connection and the snapshot reference) from
 * dictionary lookups, plus three navigation relations. It then passes them to the inherited
 * navigate, which returns the expand set. The other overrides supply the name, package and
 * security token that the base modeler uses.
 */
package com.lanvebex.catrgn.snapshotNav.implementation;

import com.lanvebex.PLMJCoreData.data.query.PLMQuerySelect;
import com.lanvebex.catrgn.snapshotNav.interfaces.ICATSnapshotNav;
import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.PLMxNavigateRelation;
import com.lanvebex.vplm.data.interfaces.IPLMSecurityToken;
import com.lanvebex.vplm.data.query.PLMxQuerySelect;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMxSnapshotSecurityToken;

import matrix.db.Context;

public class CATSnapshotNav extends PLMCoreAbstractModeler implements ICATSnapshotNav{
	
/**
 * Customization prefix for the connection and snapshot queries and for the relation type names.
 */
private static String SNAPSHOT_CUSTO =  "CATSnapshot";
	
	public CATSnapshotNav() { }	
	
	@Override
	public String getModelerName() {
		return "CATIA Snapshot Modeler";
	}

	@Override
	public String getModelerPackageName() {
		// Same string as SNAPSHOT_CUSTO; used as the package of the connection and snapshot
		// queries.
		return "CATSnapshot";
	}
	
	@Override
	protected IPLMSecurityToken getSecurityToken() {
		return PLMxSnapshotSecurityToken.token;
	}
	
	@Override
	public PLMxJExpandSet getSnapshotsAggregatingEntity(Object context, String inID) {
		Context ctx = null ;
		// Any other context type leaves ctx null, and that null is passed on to every dictionary
		// lookup.
		if(context instanceof Context) ctx = (Context)context;

		String entityType = PLMIDAnalyser.getTypeName(inID);
		String entityCusto = entityType.substring(0, entityType.indexOf("/"));
		int coreType = PLMDictionaryServices.getCoreType(ctx, entityType);
		// Core types 7 and 8 are drawing and drawing sheet
		boolean inputIsSheet = (coreType == 7 || coreType == 8);
		String entityVPMType = entityType.substring(entityType.indexOf("/")+1, entityType.length());
		String entityPackage = entityVPMType;
		// Sheets keep the suffix after the slash as both type and package. Other entities resolve
		// both from the dictionary by customization and core type.
		if(inputIsSheet == false) {
			entityVPMType = PLMDictionaryServices.getPLMType(ctx, entityCusto, coreType);
			entityPackage = PLMDictionaryServices.getCustoFromType(ctx, entityVPMType);
		}	
		
		// Requested object to get Snapshots from
		PLMxQuerySelect q = null;
		// If a type is unresolved, its query stays null, and that null slot is still placed in the
		// array passed to navigate.
		if (entityVPMType != null) {
			q = new PLMxQuerySelect(entityCusto, entityPackage, "PLMCoreReference");
			q.setVPMType(entityVPMType);
			// Sheets are selected by name, other entities by external ID.
			if (inputIsSheet) 
				q.addAttribute("name");
			else
				q.addAttribute("PLM_ExternalID");
		}

		// Reference of the connection
		PLMxQuerySelect qc = null;
		String connVPMType = PLMDictionaryServices.getPLMType(ctx, SNAPSHOT_CUSTO, 5);
		if (connVPMType != null) {
			qc = new PLMxQuerySelect(SNAPSHOT_CUSTO, getModelerPackageName(), "PLMConnection");
			qc.setVPMType(connVPMType);
			// Each connection returns its PLMID, external ID and V_Owner.
			qc.addAttribute("PLMID");
			qc.addAttribute("PLM_ExternalID");
			qc.addAttribute("V_Owner");
		}

		//Reference of the snapshot
		PLMxQuerySelect qs = null;
		String snapVPMType = PLMDictionaryServices.getPLMType(ctx, SNAPSHOT_CUSTO, 1);
		if (snapVPMType != null) {
			qs = new PLMxQuerySelect(SNAPSHOT_CUSTO, getModelerPackageName(), "PLMCoreReference");
			qs.setVPMType(snapVPMType);
			qs.addAttribute("PLM_ExternalID");
		}

		// Navigation Parameters
		PLMxNavigateRelation rel0 = null;
		PLMxNavigateRelation rel1 = null;
		// The relations below use these indices; they are passed in order with queries q, qc, qs.
		PLMxNavigateRelation rel20 = null;

		// Relation from input object to snapshots connections
		rel0 = new PLMxNavigateRelation(0, 
			    entityCusto +"/"+entityVPMType,
				SNAPSHOT_CUSTO + "/Snapshot2DInputConnection", // CUSTO-Relation BETWEEN DRW and snapshots connections
				10);

		// Relation from snapshots connections to snapshot
		rel1 = new PLMxNavigateRelation(1, 
			SNAPSHOT_CUSTO + "/Snapshot2DInputConnection", // CUSTO-Relation between connections and Snapshots
		    SNAPSHOT_CUSTO + "/SnapshotReference",
				11);			
		
		// Relation from snapshot to organization
		rel20 = new PLMxNavigateRelation(20, 
				"ISOWNEDBY",
				null);						

		// All elements to query are declared 
		PLMQuerySelect soq[] = new PLMxQuerySelect[] { q, qc, qs };

		// Navigate from the input object through the declared relations
		return navigate(inID, soq,new PLMxNavigateRelation[] { rel0, rel1, rel20 },1);
	}
}
