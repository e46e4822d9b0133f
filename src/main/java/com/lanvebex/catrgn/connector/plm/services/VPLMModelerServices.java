/*
 * Static helpers that obtain VPLM modeler objects for a database context: a core access handle,
 * entity definitions looked up by name, and navigation or DMT modelers loaded by implementation
 * class name. Each session-based accessor gets the modeler session attached to the context, opens
 * it, fetches its object, closes the session with true and then returns the object. Entity lookups
 * call getProperties and take the entity from the first row of the result set.
 * getPLMReferenceEntity and getPLMInstanceEntity then narrow that entity by its runtime class.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catia.difModelerNav.interfaces.ICATDifLayoutNav;
import com.lanvebex.catia.difModelerNav.interfaces.ICATDifSheetNav;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.snapshotNav.interfaces.ICATSnapshotNav;
import com.lanvebex.vplm.data.PLMxJResultSet;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.PLMCoreAccess;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.dmt.interfaces.IDMTOperations;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.matrixone.apps.domain.util.ContextUtil;

import matrix.db.Context;

public class VPLMModelerServices {
	public VPLMModelerServices() {
		// Empty constructor
	}

	/**
	 * Opens the session bound to the context and takes its VPLM access handle while it is open.
	 * The session is closed with true before the handle is returned.
	 */
	public static PLMCoreAccess getCoreAccess(Context context) throws Exception {
        PLMCoreModelerSession sessionModeler = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);
        sessionModeler.openSession();
        PLMCoreAccess plmAccess = sessionModeler.getVPLMAccess();
        sessionModeler.closeSession(true);
        return plmAccess;
	}	
	
	/**
	 * Takes the first row of the properties result for entityName through the given access handle.
	 * Returns null when there is no result set, no row, or any exception.
	 */
	public static PLMxEntityDef openEntity(IPLMxCoreAccess plmAccess, String entityName)
			throws PLMxModelerException {
		PLMxEntityDef entity = null;

		try {
			PLMxJResultSet rs = plmAccess.getProperties(entityName);

			if ((rs != null) && rs.next()) {
				entity = rs.extractEntityFromRow();
			}
		} catch (Exception ex) {
			// Exceptions are only printed here, so callers get null both for an unknown name and
			// for a failed lookup.
			ex.printStackTrace();
		}

		return entity;
	}

	/**
	 * Open a PLM entity.
	 * 
	 * @param context Context.
	 * @param typeName Name of the entity to open (type or relationship).
	 * @return PLMxEntityDefKeyWord data object from the input parameters.
	 * @throws Exception If an unexpected exception occurs.
	 */
	public static PLMxEntityDef getPLMxEntityDef(Context context, String typeName) throws Exception {
		// The assert only runs when assertions are enabled; otherwise a null name goes on to
		// getProperties.
		assert typeName != null;
		PLMxEntityDef entity = null;
		PLMxJResultSet rs = null;

		// Both getting access and the property query run inside this transaction. It is committed
		// right after the query; if either step throws, it is aborted and the same exception is
		// rethrown.
		ContextUtil.startTransaction(context, false);
		try {
            PLMCoreAccess plmAccess = VPLMModelerServices.getCoreAccess(context);
            rs = plmAccess.getProperties(typeName);
			ContextUtil.commitTransaction(context);
		} catch (Exception ex) {
			ContextUtil.abortTransaction(context);
			throw ex;
		}

		// The result set is read after the commit; with no rows the method returns null.
		if ((rs != null) && rs.next()) {
			entity = rs.extractEntityFromRow();
		}

		return entity;
	}

	/**
	 * Loads the snapshot navigation modeler by its implementation class name and casts it to
	 * ICATSnapshotNav. Any failure, including a failed cast, is wrapped in a ConnectorException
	 * that carries only the original message text.
	 */
	public static ICATSnapshotNav getSnapshotNavModeler(Context context) throws IRGNConnector.ConnectorException {
		ICATSnapshotNav snapshotsNav = null;
        try {            
            PLMCoreModelerSession sessionModeler = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);            
            sessionModeler.openSession();
            snapshotsNav = (ICATSnapshotNav) sessionModeler.getModeler("com.lanvebex.catrgn.snapshotNav.implementation.CATSnapshotNav");            
            sessionModeler.closeSession(true);
        }catch(Exception e) {
        	throw new IRGNConnector.ConnectorException("Getting CATSnapshotsNav Modeler, " + e.getMessage());
        }
		return snapshotsNav;
	}

	/**
	 * Same pattern as getSnapshotNavModeler, for the layout navigation modeler.
	 */
	public static ICATDifLayoutNav getLayoutNavModeler(Context context) throws IRGNConnector.ConnectorException {
		ICATDifLayoutNav layoutsNav = null;
        try {            
            PLMCoreModelerSession sessionModeler = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);            
            sessionModeler.openSession();
            layoutsNav = (ICATDifLayoutNav) sessionModeler.getModeler("com.lanvebex.catia.difModelerNav.implementation.CATDifLayoutNav");            
            sessionModeler.closeSession(true);
        }catch(Exception e) {
        	throw new IRGNConnector.ConnectorException("Getting ICATDifLayoutNav Modeler, " + e.getMessage());
        }
		return layoutsNav;
	}

	/**
	 * Same pattern as getSnapshotNavModeler, for the sheet navigation modeler.
	 */
	public static ICATDifSheetNav getSheetNavModeler(Context context) throws IRGNConnector.ConnectorException {
		ICATDifSheetNav sheetsNav = null;
        try {            
            PLMCoreModelerSession sessionModeler = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);            
            sessionModeler.openSession();
            sheetsNav = (ICATDifSheetNav) sessionModeler.getModeler("com.lanvebex.catia.difModelerNav.implementation.CATDifSheetNav");            
            sessionModeler.closeSession(true);
        }catch(Exception e) {
        	throw new IRGNConnector.ConnectorException("Getting ICATDifSheetNav Modeler, " + e.getMessage());
        }
		return sheetsNav;
	}
		
	/**
	 * Same pattern as getSnapshotNavModeler, for the DMT operations modeler.
	 */
	public static IDMTOperations getDMTModeler(Context context) throws IRGNConnector.ConnectorException {
		IDMTOperations dmtOperations = null;
        try {            
            PLMCoreModelerSession sessionModeler = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);            
            sessionModeler.openSession();
            dmtOperations = (IDMTOperations) sessionModeler.getModeler("com.lanvebex.vplm.modeler.dmt.implementation.PLMxDMT");            
            sessionModeler.closeSession(true);
        }catch(Exception e) {
        	throw new IRGNConnector.ConnectorException("Getting IDMTOperations Modeler, " + e.getMessage());
        }
		return dmtOperations;
	}	
	
	/**
	 * Returns the entity only when it is a PLMxReferenceEntity. A missing name or an entity of any
	 * other class gives null.
	 */
	public static PLMxReferenceEntity getPLMReferenceEntity(Context context, String entityTypeName) throws Exception {

		PLMxEntityDef entity = getPLMxEntityDef(context, entityTypeName);
		if (entity instanceof PLMxReferenceEntity) {
			return (PLMxReferenceEntity) entity;
		}
		return null;
	}	
	
	/**
	 * Returns the entity only when it is a PLMxRefInstanceEntity, otherwise null.
	 */
	public static PLMxRefInstanceEntity getPLMInstanceEntity(Context context, String entityTypeName) throws Exception {

		PLMxEntityDef entity = getPLMxEntityDef(context, entityTypeName);
		if (entity instanceof PLMxRefInstanceEntity) {
			return (PLMxRefInstanceEntity) entity;
		}
		return null;
	}	
}
