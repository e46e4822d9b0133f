/*
 * Static helpers for a PPR connector that turn PLM identifiers and physical ids into EnoviaObject
 * wrappers and back into PLMxEntityDef paths, and that climb where-used relations to find parent
 * systems, parent references and top-level operations. Creation methods store a root reference id,
 * a core type and a real type on each EnoviaObject, and the path and name helpers read them back.
 * Four static collections hold state shared by all callers: the loaded object ids, each parent's
 * child attributes, a per-parent sorted flag and the dotted sequence numbers computed for each
 * instance. SetListChildObjLoadedInCache has to register a parent's children, and the root must
 * already hold its own sequence entry, before GetStructureSequenceNumber or
 * SetStructureSequenceData can number anything below it.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.MdExpandBaseServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.vplm.data.interfaces.PLMIDInterface;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.service.PLMIDService;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.Relationship;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class PPRConnectorServices {

	private static final XLogger	_log					= XLoggerFactory.getXLogger(PPRConnectorServices.class);
	private static final String		PPR_NLS_SUITE_KEY		= "RGNPPR";

	/**
	 * Keys for the additional data that both Create methods write on an EnoviaObject. IsInstance
	 * and the path helpers read them back, so renaming one means changing every reader as well.
	 */
	private static final String ENTITY_ROOTREF_ID = "WKI.EntityRootRefPlmId";
	private static final String PLMCORETYPE = "WKI.PLMCoreType";
	private static final String PLMREALTYPE = "WKI.PLMRealType";
	
	/**
	 * When this list is non-empty, findFirstParentSystem accepts a system parent only if its
	 * physical id is in the list. GetStructureSequenceNumber takes element 0 as the root to number
	 * from.
	 */
	public static CopyOnWriteArrayList<String> listLoadedObjIDs = new CopyOnWriteArrayList<String>();
	/**
	 * Maps a parent PID to its child attribute list. SetListChildObjLoadedInCache writes it and
	 * the first registration for a key wins. SetStructureSequenceData sorts the list in place and
	 * walks it.
	 */
	public static Map<String, List<DELWKIRGNIndexQueryServicesExpand.ChildObjAttr>> mapInstanceEnoObjs = new HashMap<String, List<DELWKIRGNIndexQueryServicesExpand.ChildObjAttr>>();
	/**
	 * Per-parent flag that keeps the sort to a single run. SetStructureSequenceData unboxes it for
	 * every key found in mapInstanceEnoObjs, so each of those keys needs an entry here too.
	 */
	public static Map<String, Boolean> mapIsSortDone = new HashMap<String, Boolean>();
	/**
	 * Maps an instance PID to its dotted sequence numbers, one for each numbered path that reaches
	 * it; for example ["1.1", "1.3"] for an instance reached through two parent numbers.
	 */
	public static Map<String, List<String>> mapStructureSequenceNumber = new HashMap<String, List<String>>();
	
	
	/**
	 * Fills outPLMxEnityDefList with the entity definitions of the root reference followed by each
	 * id of the object's entity path. The list is left untouched when enoObj or the list is null,
	 * or when no ids exist.
	 */
	public static void GetPLMxEntityPathFromEnoviaObject(EnoviaObject enoObj, Context context, List<PLMxEntityDef> outPLMxEnityDefList)
	{
		_log.debug("[PPRConnectorServices::GetPLMxEntityPathFromEnoviaObject] --> ");
		if(enoObj != null && outPLMxEnityDefList != null)
		{				
			// The copy is required because the root id is inserted at index 0 below. Only the copy
			// changes, not the object's stored path.
			List<String> entityPathIds = GetEntityPath(enoObj,  true); // do not create the list from enoObj.getEntityPath if it is used in the function;

			String sRootRefPlmId = (String)enoObj.getAdditionalData(ENTITY_ROOTREF_ID);

			_log.debug("[PPRConnectorServices::GetPLMxEntityPathFromEnoviaObject] sRootRefPlmId "+sRootRefPlmId);
			if(sRootRefPlmId != null && !sRootRefPlmId.isEmpty())
			{
				entityPathIds.add(0, sRootRefPlmId);
			}
			if(entityPathIds != null && !entityPathIds.isEmpty())
			{

				int pathSize = entityPathIds.size();
				_log.debug("[PPRConnectorServices::GetPLMxEntityPathFromEnoviaObject] pathSize "+pathSize);
		
				// Earlier contents are dropped only once there is at least one id to resolve.
				outPLMxEnityDefList.clear();
				for (String sPLMId : entityPathIds) {
					_log.debug("[PPRConnectorServices::GetPLMxEntityPathFromEnoviaObject] Current sPLMId "+sPLMId);
					
					try
					{
						// A null definition empties the whole list and returns, so callers get
						// either a full path or nothing. An id whose lookup throws is only
						// skipped, which can leave the list shorter than the path.
						PLMxEntityDef entityDef = VPLMModelerServices.getPLMxEntityDef(context, sPLMId);
						if(entityDef != null)
						{
							outPLMxEnityDefList.add(entityDef);
						}
						else
						{
							outPLMxEnityDefList.clear();
							return;
						}
					} 
					catch (Exception e) 
					{
					}
				}
				
			}
		}
		
	}
	
	/**
	 * Resolves each entity-path id, with no root prepended, into an instance entity at the same
	 * index. Returns null when enoObj is null, when the path is empty or when any id resolves to
	 * null.
	 */
	public static PLMxRefInstanceEntity[] GetPLMxEntityPathFromEnoviaObject(EnoviaObject enoObj, Context context)
	{
		PLMxRefInstanceEntity[] outPLMxEntityInstPath = null;
		_log.debug("[PPRConnectorServices::GetPLMxEntityPathFromEnoviaObject] 1 --> ");
		if(enoObj != null)
		{
			// No copy is requested here because the list is only read.
			List<String> entityPathIds = GetEntityPath(enoObj);
			if(entityPathIds != null && !entityPathIds.isEmpty())
			{

				int pathSize = entityPathIds.size();
				_log.debug("[PPRConnectorServices::GetPLMxEntityPathFromEnoviaObject] pathSize "+pathSize);
		
				outPLMxEntityInstPath = new PLMxRefInstanceEntity[pathSize];
				for (int index = 0; index < pathSize; index++) {
					String sPLMId = entityPathIds.get(index);
					_log.debug("[PPRConnectorServices::GetPLMxEntityPathFromEnoviaObject] Current sPLMId "+sPLMId);
					
					try
					{
						PLMxRefInstanceEntity instEntity = VPLMModelerServices.getPLMInstanceEntity(context, sPLMId);
						if(instEntity != null)
						{
							outPLMxEntityInstPath[index] = instEntity;
						}
						else
						{
							outPLMxEntityInstPath =null;
							break;
						}
					} 
					catch (Exception e) 
					{
					}
				}
				
			}
		}
		
		
		return outPLMxEntityInstPath;		
	}
	

	/**
	 * Same resolution as above, but the ids come from the physical ids of the given connections,
	 * converted to PLM ids. An empty or null connection list returns null.
	 */
	public static PLMxRefInstanceEntity[] GetPLMxEntityPathFromConnection(List<INavBusConnection> inNavBusConns, Context context)
	{
		PLMxRefInstanceEntity[] outPLMxEntityInstPath = null;
		
		if(inNavBusConns != null)
		{
			List<String> entityPathIds = new ArrayList<String>(inNavBusConns.size());
			for (INavBusConnection inNavBusConn : inNavBusConns)
			{
				// Each connection must implement IOxIdentifiable; otherwise the cast throws out of
				// this method.
				Oxid oxid = ((IOxIdentifiable)inNavBusConn).getOxid();
				String sPID = oxid.getPhysicalid();		
				try 
				{
					// A failed conversion is printed and skipped, so array positions follow the
					// converted ids rather than the input connections.
					entityPathIds.add(PLMConnectorServices.getPLMID(context, sPID, true));
				} catch (FrameworkException e) 
				{
					e.printStackTrace();
				}
			}
			
			if(entityPathIds != null && !entityPathIds.isEmpty())
			{

				int pathSize = entityPathIds.size();
			
				outPLMxEntityInstPath = new PLMxRefInstanceEntity[pathSize];
				for (int index = 0; index < pathSize; index++) {
					String sPLMId = entityPathIds.get(index);
					
					try
					{
						PLMxRefInstanceEntity instEntity = VPLMModelerServices.getPLMInstanceEntity(context, sPLMId);
						if(instEntity != null)
						{
							outPLMxEntityInstPath[index] = instEntity;
						}
						else
						{
							outPLMxEntityInstPath =null;
							break;
						}
					} 
					catch (Exception e) 
					{
					}
				}
				
			}
		}
		return outPLMxEntityInstPath;		
	}

	
	/*
	 * function to find the first parent system involved in parent-child expansion
	 * @input INavBusObject : existing system
	 * @Output INavBusObject : parent system 
	 */
	public static INavBusObject findFirstParentSystem(INavBusObject navBusObj, Context context, IRGNConnector connector, ConnectorConfigurationItf connectorConfiguration, RequestNfo requestNfo) {
		
		// Walks depth-first up DELLmiOperationPPRInstance where-used links. Example: operation O
		// used by operation P, which is used by system S, gives O, then a recursion on P, then S
		// returned. Any exception yields null.
		_log.debug("[PPRConnectorServices::findFirstParentSystem] --> ");
		INavBusObject firstParentSystemOBJ = null;
		List<INavBusConnection> connectObjs = null;
		
		try
		{
			
			IPLMDictionaryPublicFactory factoryPub = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf pubDictionary = factoryPub.getDictionary();
			String relName = "DELLmiOperationPPRInstance";	
			
			connectObjs = MdExpandBaseServicesProvider.getMdExpandBaseServices().whereUsed(context, navBusObj, pubDictionary.getRelationClass(context, relName));
			int numConnectObjs = connectObjs.size();
			_log.debug("[PPRConnectorServices::findFirstParentSystem] numConnectObjs " +numConnectObjs);

			// The parent is the from-side of each connection. The first acceptable system found,
			// directly or through recursion, ends the search.
			for( INavBusConnection connectObj : connectObjs) {		
				//Parent Object
				INavBusObject connectionParentObj = connectObj.getFrom();
				//PID
				Oxid oxid = ((IOxIdentifiable) connectionParentObj).getOxid();
				String parentPhysicalId = oxid.getPhysicalid();
				//BusType
				String sBusType = oxid.getType();
				_log.debug("[PPRConnectorServices::findFirstParentSystem] parentPhysicalID " +parentPhysicalId +", sBusType " +sBusType);
								
				// The match uses isKindOf, so subtypes of DELLmiPPRSystemReference count as
				// systems.
				if(PLMConnectorServices.isKindOf(requestNfo, sBusType, connectorConfiguration.getTypeNamed("DELLmiPPRSystemReference", connector)))
				{
					_log.debug("[PPRConnectorServices::findFirstParentSystem] Inside isKindof DELLmiPPRSystemReference");
					// With loaded ids present, a system outside the list is passed over without
					// recursing above it, and the next connection is tried.
					if(0<listLoadedObjIDs.size())
					{
						_log.debug("[PPRConnectorServices::findFirstParentSystem] Inside list of loaded objects greater than 0");
						if(listLoadedObjIDs.contains(parentPhysicalId))
						{
							firstParentSystemOBJ = connectionParentObj;
							break;
						}
					}
					else
					{
						firstParentSystemOBJ = connectionParentObj;
						break;
					}					
				}
				else
				{
					// A non-system parent is searched recursively, and a non-null result stops the
					// loop.
					firstParentSystemOBJ = findFirstParentSystem(connectionParentObj, context, connector, connectorConfiguration, requestNfo);
					if(firstParentSystemOBJ != null)
						break;
				}
			
			}
			
		}
		catch(Exception e)
		{
		}
		_log.debug("[PPRConnectorServices::findFirstParentSystem] <-- ");
		return firstParentSystemOBJ;

	}
	
	/*
	 * function to retrieve the PID of the parent connected to the given reference through the given relation
	 */
	public static String GetParentRefPID(String childRefPid, String iSearchType, Context context, IRGNConnector connector, ConnectorConfigurationItf connectorConfiguration, RequestNfo requestNfo) {
		// Stays empty when no where-used connection exists or an exception occurs.
		String parentPhysicalID = "";

		try
		{

			//RefPID
			Oxid currRefOBJ_oxid = IdentificationServicesProvider.getOxidService().getOxidFromPid( context, childRefPid );
			
			//INavBusObject
			_log.debug("[GetParentRefPID] Get the parent system");
			INavBusObject currRefObj = NavigationServicesProvider.getNavBusProvider().createNavBusObject( context, currRefOBJ_oxid );
			IPLMDictionaryPublicFactory factoryPub = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf pubDictionary = factoryPub.getDictionary();	
			
			// iSearchType names the relation class whose where-used links are followed from the
			// child reference.
			List<INavBusConnection> connectObjs = MdExpandBaseServicesProvider.getMdExpandBaseServices().whereUsed(context, currRefObj, pubDictionary.getRelationClass(context, iSearchType));
			int numConnectObjs = connectObjs.size();
			_log.debug("[PPRConnectorServices::GetParentRefPID] numConnectObjs " +numConnectObjs);

			for( INavBusConnection connectObj : connectObjs) {		
				//Parent Object
				INavBusObject connectionParentObj = connectObj.getFrom();
				//PID
				Oxid oxid = ((IOxIdentifiable) connectionParentObj).getOxid();
				// Each iteration overwrites the value, so with several parents the physical id of
				// the last connection is returned.
				parentPhysicalID = oxid.getPhysicalid();
				//BusType
				String sBusType = oxid.getType();
				_log.debug("[PPRConnectorServices::findFirstParentSystem] parentPhysicalID " +parentPhysicalID +", sBusType " +sBusType);
												
			}

		}
		catch(Exception e)
		{
		}
		
		return parentPhysicalID;

	}
	
	/*
	 * function to retrieve the top level operation of the Work Instruction
	 */
	public static String GetTopLevelOperationPIDForWI(String iChildPID, String iSearchType, Context context, IRGNConnector connector, ConnectorConfigurationItf connectorConfiguration, RequestNfo requestNfo) {
		// Climbs parents until one has one of the listed system types, then returns the child just
		// below it. Example: W under operation O1 through iSearchType, O1 under O2, and O2 under a
		// DELLmiGeneralSystemReference gives O1, then O2, then returns O2's PID.
		_log.debug("[PPRConnectorServices::GetTopLevelOperationPIDForWI] --> iChildPID: " + iChildPID +", iSearchType: "+iSearchType);

		String sParentPID = "";
		boolean hasParent = false;
		String sRelType = iSearchType;
		String sCurChildPID = iChildPID;
		
		String sCurChildBusType = "";
		String sParentBusType = "";
		String sParentBusName = "";
				
		try
		{
			
			// The loop ends only when a listed system parent is found or no parent exists; an
			// exception also leaves it, through the catch.
			while(!hasParent)
			{
				//RefPID
				Oxid currRefOBJ_oxid = IdentificationServicesProvider.getOxidService().getOxidFromPid( context, sCurChildPID );
				//BusType
				sCurChildBusType = currRefOBJ_oxid.getType();
				_log.debug("[PPRConnectorServices::GetTopLevelOperationPIDForWI] sCurChildPID: " +sCurChildPID +", sCurChildBusType: " +sCurChildBusType );
				//INavBusObject
				INavBusObject currRefObj = NavigationServicesProvider.getNavBusProvider().createNavBusObject( context, currRefOBJ_oxid );
				IPLMDictionaryPublicFactory factoryPub = new IPLMDictionaryPublicFactory();
				IPLMDictionaryPublicItf pubDictionary = factoryPub.getDictionary();	

				// The first step follows iSearchType. Later steps follow
				// DELLmiOperationPPRInstance because sRelType is reset below.
				List<INavBusConnection> connectObjs = MdExpandBaseServicesProvider.getMdExpandBaseServices().whereUsed(context, currRefObj, pubDictionary.getRelationClass(context, sRelType));
				int numConnectObjs = connectObjs.size();
				_log.debug("[PPRConnectorServices::GetTopLevelOperationPIDForWI] numConnectObjs: " +numConnectObjs);

				// With several connections the last one's PID and type win.
				for( INavBusConnection connectObj : connectObjs) {		
					//Parent Object
					INavBusObject connectionParentObj = connectObj.getFrom();
					//PID
					Oxid oxid = ((IOxIdentifiable) connectionParentObj).getOxid();
					sParentPID = oxid.getPhysicalid();
					//BusType
					sParentBusType = oxid.getType();
					_log.debug("[PPRConnectorServices::GetTopLevelOperationPIDForWI] sParentPID " +sParentPID +", sParentBusType " +sParentBusType);
													
				}
				
				// An empty type means no parent was found this round. sParentPID is then empty
				// too, since it was cleared before the step, so a chain with no system at its top
				// returns "".
				if(!sParentBusType.isEmpty()) 
				{
					// These are exact, case-insensitive type names, not kind-of checks, so
					// subtypes of these systems are not recognised.
					if(sParentBusType.equalsIgnoreCase("DELLmiGeneralSystemReference") ||
					 sParentBusType.equalsIgnoreCase("DELLmiServiceWorkPlanSystemReference") || 
					 sParentBusType.equalsIgnoreCase("DELLmiStorageSystemReference") || sParentBusType.equalsIgnoreCase("DELLmiTransferSystemReference") ||
					 sParentBusType.equalsIgnoreCase("DELLmiTransformationSystemReference") || sParentBusType.equalsIgnoreCase("DELLmiWorkPlanSystemReference") ||
					 sParentBusType.equalsIgnoreCase("DELLmiQtyControlProcessReference"))
					 {
						hasParent = true;
					 	// The child, not the system, is the result, which makes it the operation
					 	// directly under the system.
					 	sParentPID = sCurChildPID;
					 	sParentBusName = "";
					 	sParentBusType = "";
					 	sRelType = "";
					 } 
					 else
					 {
					 	// Moves one level up and clears the parent fields so the emptiness test
					 	// above is valid for the next round.
					 	sCurChildPID =  sParentPID;
						sParentPID = "";
					 	sParentBusName = "";
					 	sParentBusType = "";
						sRelType = "DELLmiOperationPPRInstance";
					 }
				}
				else
				{
					hasParent = true;
					sRelType = "";
				}
			}
			
		}
		catch(Exception e)
		{
			// Any failure along the climb returns an empty PID.
			sParentPID = "";
		}
		
		_log.debug("[PPRConnectorServices::GetTopLevelOperationPIDForWI] <-- parentPhysicalID: " +sParentPID );
		
		
		return sParentPID;

	}
	
	/**
	 * @param inRefPID
	 * @param iSearchType
	 * @param context
	 * This routine returns the physical ids of the instances through which the given reference is used by the given relation
	 */
	public static List<String> getInstanceIDsForRefID(String inRefPID, String iSearchType, Context context)
	{		

		// Keeps the ids collected before any failure, so an exception can return a partial or
		// empty list.
		List<String> outInstancePids = new ArrayList<String>();
		try
		{
			Oxid currRefOBJ_oxid = IdentificationServicesProvider.getOxidService().getOxidFromPid( context, inRefPID );
			INavBusObject currRefObj = NavigationServicesProvider.getNavBusProvider().createNavBusObject( context, currRefOBJ_oxid );
			IPLMDictionaryPublicFactory factoryPub = new IPLMDictionaryPublicFactory();
			IPLMDictionaryPublicItf pubDictionary = factoryPub.getDictionary();				
			// Unlike the parent lookups, the connections themselves are the instances here, so
			// their own oxids are read rather than those of their from-sides.
			List<INavBusConnection> connectObjs = MdExpandBaseServicesProvider.getMdExpandBaseServices().whereUsed(context, currRefObj, pubDictionary.getRelationClass(context, iSearchType));
			int numConnectObjs = connectObjs.size();

			for( INavBusConnection connectObj : connectObjs) {		
				//PID
				Oxid oxid = ((IOxIdentifiable) connectObj).getOxid();
				String instPhysicalID = oxid.getPhysicalid();
				//BusType
				String instBusType = oxid.getType();
				_log.debug("PPRConnectorServices.getInstanceIDsForRefID -  instPhysicalID: " +instPhysicalID);
				outInstancePids.add(instPhysicalID);
			}
		}
		catch(Exception e)
		{
			_log.debug("PPRConnectorServices.getInstanceIDsForRefID -  ERROR");
		}

		return outInstancePids;
	
	}

	/**
	 * @param inInstPID
	 * @param type
	 * @param context
	 * @param connector
	 * @param connectorConfiguration
	 * This routine is used to create the EnoviaObject of the given instance.
	 */
	public static EnoviaObject CreateEnoviaObjectFromInstPID(String inInstPID, Type type, Context context, IRGNConnector connector, ConnectorConfigurationItf connectorConfiguration) {
		// Builds an EnoviaObject for an instance physical id. Its root is the reference on the
		// from-side of the instance connection, and its entity path is just the instance's PLM id.
		// Returns null on any failure.
		_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromInstPID] -->");
		EnoviaObject enoViaObj = null;

		try
		{
			
			INavBusConnection connection = null;
			Oxid oxidObj = null;
			INavBusObject refObj = null;
			
			// The instance physical id is converted with true, while the reference id further down
			// uses false.
			String instPLMID = PLMConnectorServices.getPLMID(context, inInstPID, true);
			_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromInstPID] instPLMID: "+instPLMID);
			String sPlmName = PLMConnectorServices.getNameFromInstPLMID(context, instPLMID);
			_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromInstPID] sPlmName: "+sPlmName);
			String sType = PLMConnectorServices.getTypeFromInstPLMID(context, instPLMID);
			_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromInstPID] sType: " + sType);
			_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromInstPID] get the OXID");
			// The oxid is built as a connection kind, since the instance is a relationship between
			// two objects.
			oxidObj = new Oxid( inInstPID, sType, BaseKind.connection);
			if( null != oxidObj){
				_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromInstPID] got handle to OXID");
				connection = NavigationServicesProvider.getNavBusProvider().createNavBusConnection( context, oxidObj );	
				if( null != connection){
					_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromInstPID] SUCCESSFULLY created navbus connection for Instance");
					//PID
					refObj = connection.getFrom();
					if( null != refObj ){
						oxidObj = ((IOxIdentifiable) refObj ).getOxid();
						_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromInstPID] SUCCESSFULLY created navbus obj for ref");
						String refObjPID = oxidObj.getPhysicalid();
						_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromInstPID] refObjPID: " + refObjPID);
						String sRootRefPlmId = PLMConnectorServices.getPLMID(context, refObjPID, false);
						_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromInstPID] sRootRefPlmId: " + sRootRefPlmId);
						// The object is keyed by the instance PLM id, not the physical id passed
						// in.
						enoViaObj = EnoviaObject.newObject(type, instPLMID, sPlmName, connectorConfiguration, connector);
						if (enoViaObj != null)
						{
							// Core type 2 marks an instance, so IsInstance returns true for
							// objects built here.
							int plmCoreType = 2;
							List<String> entityInstPathIds = new ArrayList<>();
							entityInstPathIds.add(instPLMID);
							for (String sPath : entityInstPathIds) {
								_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromInstPID]	 PathID: "+sPath);
							}
							// With the root and a one-element path,
							// GetPLMxEntityPathFromEnoviaObject later yields [root reference,
							// instance].
							enoViaObj.addAdditionalData(PLMREALTYPE, sType);
							enoViaObj.addAdditionalData(PLMCORETYPE, plmCoreType);
							enoViaObj.addAdditionalData(ENTITY_ROOTREF_ID, sRootRefPlmId);
							if(!entityInstPathIds.isEmpty())
								enoViaObj.addAllEntitiesPathFirst(entityInstPathIds);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		
		return enoViaObj;

	}
	
	/**
	 * @param inInstPID
	 * @param context
	 * This routine is used get the reference object in general for the instance
	 */
	public static String GetPointedRefPIDFromInstPID(String inInstPID, Context context)
	{
		// Same connection lookup as CreateEnoviaObjectFromInstPID, but it returns the physical id
		// of the to-side, the reference the instance points to, or "" on failure.
		_log.debug("[PPRConnectorServices::GetPointedRefPIDFromInstPID] -->");
		String refObjPID = "";
		try
		{
			
			INavBusConnection connection = null;
			Oxid oxidObj = null;
			INavBusObject refObj = null;
			
			String instPLMID = PLMConnectorServices.getPLMID(context, inInstPID, true);
			_log.debug("[PPRConnectorServices::GetPointedRefPIDFromInstPID] instPLMID: "+instPLMID);
			String sPlmName = PLMConnectorServices.getNameFromInstPLMID(context, instPLMID);
			_log.debug("[PPRConnectorServices::GetPointedRefPIDFromInstPID] sPlmName: "+sPlmName);
			String sType = PLMConnectorServices.getTypeFromInstPLMID(context, instPLMID);
			_log.debug("[PPRConnectorServices::GetPointedRefPIDFromInstPID] sType: " + sType);
			_log.debug("[PPRConnectorServices::GetPointedRefPIDFromInstPID] get the OXID");
			oxidObj = new Oxid( inInstPID, sType, BaseKind.connection);
			if( null != oxidObj){
				_log.debug("[PPRConnectorServices::GetPointedRefPIDFromInstPID] got handle to OXID");
				connection = NavigationServicesProvider.getNavBusProvider().createNavBusConnection( context, oxidObj );	
				if( null != connection){
					_log.debug("[PPRConnectorServices::GetPointedRefPIDFromInstPID] SUCCESSFULLY created navbus connection for Instance");
					//PID
					refObj = connection.getTo();
					if( null != refObj ){
						oxidObj = ((IOxIdentifiable) refObj ).getOxid();
						_log.debug("[PPRConnectorServices::GetPointedRefPIDFromInstPID] SUCCESSFULLY created navbus obj for ref");
						refObjPID = oxidObj.getPhysicalid();
						_log.debug("[PPRConnectorServices::GetPointedRefPIDFromInstPID] refObjPID: " + refObjPID);
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		
		return refObjPID;

	}
	
	
	/**
	 * Builds an EnoviaObject for the last entity of a path. Example: path [R, I1, I2] with R a
	 * reference gives target I2, root id of R and stored path [I1, I2]. Returns null for an empty
	 * path, a null last entity, a type mismatch or any exception.
	 */
	public static EnoviaObject CreateEnoviaObjectFromPLMxEntityPath(PLMxEntityDef[] inputEntityPath, Type type,boolean isVPMType, Context context, IRGNConnector connector, ConnectorConfigurationItf connectorConfiguration, RequestNfo requestNfo) {
		_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] -->");
		EnoviaObject enoViaObj = null;
		if(inputEntityPath != null && inputEntityPath.length > 0)
		{
			String sType;
			String sPlmName;
			String sPlmId;
			PLMxEntityDef entity = null;
			int plmCoreType =0;
			String sRootRefPlmId = null;
			entity = inputEntityPath[inputEntityPath.length-1];
			if(entity != null)
			{
				// Only instance entities go into the stored path. Reference entities are dropped,
				// which the root id below compensates for.
				List<String> entityPathIds = new ArrayList<>(inputEntityPath.length);
				for (PLMxEntityDef plMxEntityDef : inputEntityPath) {
					if (plMxEntityDef != null && plMxEntityDef instanceof PLMxRefInstanceEntity) {
						entityPathIds.add(plMxEntityDef.getPLMIdentifier());						
					}
				}
				
				PLMxRefInstanceEntity refInstEntity = null;
	
				// An instance at the start gives its owner's PLM id as root. A reference at the
				// start gives its own id.
				if(inputEntityPath[0] !=null)
				{
					if(inputEntityPath[0] instanceof PLMxRefInstanceEntity)
					{
						refInstEntity = (PLMxRefInstanceEntity) inputEntityPath[0];
						if(refInstEntity != null)
						{
							sRootRefPlmId = refInstEntity.getOwnerPLMIdentifier();
						}
					}
					else if(inputEntityPath[0] instanceof PLMxReferenceEntity) 
					{					
						PLMxReferenceEntity refEntity = (PLMxReferenceEntity) inputEntityPath[0];
						if(refEntity != null)
						{
							sRootRefPlmId = refEntity.getPLMIdentifier();
						}
					}
				}
			
				
				try {
					
					sPlmId = entity.getPLMIdentifier();
					_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] sPlmId "+sPlmId);
					// The PLM id's type name is checked here for the RelationClass case and again
					// when choosing the object kind.
					PLMIDInterface plmIdInt =  PLMIDService.convertToPLMID(sPlmId);
					// In VPM mode the core type stays 0, and name and type come from the plain PLM
					// id lookups.
					if(isVPMType)
					{
						sPlmName = PLMConnectorServices.getNameFromPLMID(context, sPlmId);
						sType = PLMConnectorServices.getTypeFromPLMID(context, sPlmId);
						_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] sPlmName "+sPlmName+", sPlmType "+sType);
					}
					else
					{		
						
						String entityType = entity.getPLMType();
						_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] sEntityType "+entityType);
						plmCoreType = PLMDictionaryServices.getCoreType(context, entityType);
						
						// A RelationClass id names a relationship. sPlmId is replaced by the PLM
						// id of the object on the relationship's to-side, so name and type
						// describe that object.
						if(plmIdInt != null && plmIdInt.getTypeName().startsWith("RelationClass"))
						{
							_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] inside RelationClass ");
							Relationship relationship = new Relationship(plmIdInt.getMid());
							relationship.open(context);

							String connectedObjId = relationship.getTo().getObjectId(context);
							sPlmId = PLMConnectorServices.M1ID2PLMID(context, connectedObjId);
							_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] inside RelationClass sPlmId "+sPlmId);
							relationship.close(context);
						}
							
						// core type 2: reference instance, 1: reference
						if(plmCoreType == 2)
						{
							sPlmName = PLMConnectorServices.getNameFromInstPLMID(context, sPlmId);
							sType = PLMConnectorServices.getTypeFromInstPLMID(context, sPlmId);
							_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] inside REFINSTANCE sPlmName "+sPlmName+", sPlmType "+sType);
						}
						else if(plmCoreType == 1)
						{
							sPlmName = GetTitleFromPLMID(context, sPlmId);
							sType = PLMConnectorServices.getTypeFromPLMID(context, sPlmId);
							_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] inside REFERENCE sPlmName "+sPlmName+", sPlmType "+sType);
						}
						else
						{
							sPlmName = PLMConnectorServices.getNameFromPLMID(context, sPlmId);
							sType = PLMConnectorServices.getTypeFromPLMID(context, sPlmId);
							_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] inside else sPlmName "+sPlmName+", sPlmType "+sType);
						}
	
					}
					
					_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] END sPlmId: "+sPlmId+", sPlmName: "+sPlmName+", sPlmType : "+sType);
		
					
					// The real type must be a kind of the requested type. A reference object is
					// preferred over an instance object, so a RelationClass id of core type 2
					// still yields a reference. Core type 0 outside VPM mode gets no object.
					if(PLMConnectorServices.isKindOf(requestNfo,sType,type)){
						if(plmCoreType == 1 ||isVPMType || (plmIdInt != null && plmIdInt.getTypeName().startsWith("RelationClass"))) {
							_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] Create Ref Obj:");
							enoViaObj = EnoviaObject.newReferenceObject(type, sPlmId, sPlmName, connectorConfiguration, connector);
						} else if(plmCoreType == 2){
							_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] Create Instance Obj:");
							enoViaObj = EnoviaObject.newInstanceObject(type, sPlmId, sPlmName, connectorConfiguration, connector);
						}
					}
					else
					{
						// When the types do not match, a plain object is still made if the
						// requested type is a kind of RGNEntityPathType.
						if(type.isKindOf(connectorConfiguration.getTypeNamed("RGNEntityPathType", connector)))
						{
							_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] Create Occ Obj:");
							enoViaObj = EnoviaObject.newObject(type, sPlmId, sPlmName, connectorConfiguration, connector);
						}						
					}
					
	
					if (enoViaObj != null)
					{
						_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] plmCoreType: "+plmCoreType+", sRootRefPlmId: "+sRootRefPlmId);
						_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] entityInstPathIds: ");
						for (String sPath : entityPathIds) {
							_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] 	 PathID: "+sPath);
						}
						
						// These three entries are what IsInstance and
						// GetPLMxEntityPathFromEnoviaObject rely on later.
						enoViaObj.addAdditionalData(PLMREALTYPE, sType);
						enoViaObj.addAdditionalData(PLMCORETYPE, plmCoreType);
						enoViaObj.addAdditionalData(ENTITY_ROOTREF_ID, sRootRefPlmId);
						if(!entityPathIds.isEmpty()) // Path with Instances only
							enoViaObj.addAllEntitiesPathFirst(entityPathIds);
					}
					
				} 
				catch (Exception e) {
				}
			}
		}
		_log.debug("[PPRConnectorServices::CreateEnoviaObjectFromPLMxEntityPath] <--");
		return enoViaObj;
	}

	

	/*
	 * function to create concatenate Name string for EntityPath from Enovia Object
	 * @input EnoviaObject : enoObj
	 * @Output concatenated String
	 */
	public static String GetEntityPathNameConcatFromEnoviaObject(EnoviaObject enoObj, Context context, String sDelimiter) {
		
		_log.debug("[PPRConnectorServices::GetEntityPathNameConcatFromEnoviaObject] -->");
		// Example: a path [R titled Plant, I1 named Op10, I2 named Op20] with delimiter "/" gives
		// "Plant/Op10/Op20". An empty path gives "".
		String sEntityPathNameConcat = "";
		String sPlmName = "";
		List<PLMxEntityDef> entityPathList = new ArrayList<>();
		// The list form is used so that the root reference stored on the object comes first.
		GetPLMxEntityPathFromEnoviaObject(enoObj, context, entityPathList);
		PLMxEntityDef[] entityPath = new PLMxEntityDef[entityPathList.size()];
		entityPathList.toArray(entityPath);
		
		if(entityPath != null && entityPath.length > 0)
		{
			if(entityPath[0] != null)
			{
				_log.debug("[PPRConnectorServices::GetEntityPathNameConcatFromEnoviaObject] entityPath != null");
				int startIndex = 0;
				PLMxEntityDef rootEntityDef = entityPath[0];
				// A root reference supplies the first name from its title and is skipped by the
				// loop below.
				if(rootEntityDef instanceof PLMxReferenceEntity)
				{
					try
					{
					sPlmName = GetTitleFromPLMID(context, rootEntityDef.getPLMIdentifier());
					sEntityPathNameConcat += sPlmName;
					startIndex++;
					_log.debug("[PPRConnectorServices::GetEntityPathNameConcatFromEnoviaObject] sEntityPathNameConcat "+sEntityPathNameConcat+", startIndex "+startIndex);
					}
					catch (Exception e) {
					}
				}
				else if(rootEntityDef instanceof PLMxRefInstanceEntity)
				{
					// A root instance supplies its owner's title. startIndex stays 0, so the
					// instance's own name is still added by the loop.
					PLMxRefInstanceEntity refInstEntity = (PLMxRefInstanceEntity) rootEntityDef;
					sPlmName = GetTitleFromPLMID(context, refInstEntity.getOwnerPLMIdentifier());
					sEntityPathNameConcat += sPlmName;
					_log.debug("[PPRConnectorServices::GetEntityPathNameConcatFromEnoviaObject] sEntityPathNameConcat "+sEntityPathNameConcat);
				}
				
				// Only instance entities after the start add a name. Each is prefixed with the
				// delimiter, and a failing name lookup is simply left out.
				for (int index = startIndex; index < entityPath.length; index++) 
				{
					PLMxEntityDef entityDef = entityPath[index];
					if(entityDef != null && entityDef instanceof PLMxRefInstanceEntity)
					{
						try
						{
							sPlmName = PLMConnectorServices.getNameFromInstPLMID(context, entityDef.getPLMIdentifier());
							sEntityPathNameConcat += sDelimiter+sPlmName;
							_log.debug("[PPRConnectorServices::GetEntityPathNameConcatFromEnoviaObject] 11 sEntityPathNameConcat "+sEntityPathNameConcat+", startIndex "+startIndex);
						}
						catch (FrameworkException e) {
						}
					}
				}
			}
		}
		
		_log.debug("[PPRConnectorServices::GetEntityPathNameConcatFromEnoviaObject] END sEntityPathNameConcat "+sEntityPathNameConcat);
		return sEntityPathNameConcat;
	}
	
	/**
	 * Returns null instead of throwing when the lookup fails.
	 */
	public static String GetNameFromPLMID(Context context, String sPLMId)
	{
		String sPlmName = null;
		try {
			sPlmName = PLMConnectorServices.getNameFromPLMID(context, sPLMId);
		} catch (Exception e) {
		}
		return sPlmName;
	}
	
	/**
	 * Reads the display name through an MQL select on the physical id. Any failure, including a
	 * null conversion result, yields null.
	 */
	public static String GetTitleFromPLMID(Context context, String sPLMId)
	{
		String sPlmName = null;
		try
		{
			String sPhysicalId = PLMIDAnalyser.getPhysicalID(sPLMId);
			PLMIDInterface plmIdInt =  PLMIDService.convertToPLMID(sPLMId);
			
			// Ids whose type name starts with Class are read through the V_Name select; all others
			// go through the PLMEntity.V_Name attribute.
			if(plmIdInt.getTypeName().startsWith("Class"))
				sPlmName = PLMConnectorServices.MqlPrintBusSelect(context, sPhysicalId, "V_Name");
			else
				sPlmName = PLMConnectorServices.MqlPrintBusSelect(context, sPhysicalId, "attribute[PLMEntity.V_Name]");
		} catch (Exception e) {
		}
		return sPlmName;
	}
	
	/**
	 * True only when the stored core type is 2.
	 */
	public static boolean IsInstance(EnoviaObject enoObj)
	{
		boolean isInstance = false;
		if(enoObj != null)
		{
			// This expects the Integer core-type entry written by the Create methods. The cast and
			// the unboxing depend on it.
			int plmCoreType = (Integer) enoObj.getAdditionalData(PLMCORETYPE);		
			if(plmCoreType == 2)
				isInstance = true;
		}
		
		return isInstance;
	}

	public static I18nString GetNLSValue(Context context, String langCode, String groupKey, String defaultVal)
	{
		// The result carries only groupKey and the fixed resource name emxRGNPPRStringResource.
		I18nString i18nStrVal = new I18nString(groupKey, "emxRGNPPRStringResource");
		return i18nStrVal;
		
	
	}

	/**
	 * Returns whatever getEntityPath returns, with no copy made here. Callers that change the list
	 * should use the overload with true.
	 */
	public static final List<String> GetEntityPath(EnoviaObject iEnoViaObj) {
		return iEnoViaObj.getEntityPath() ;
	}
	
	
	/**
	 * true gives a new ArrayList copy, false delegates to the plain form. A null argument fails
	 * when it is unboxed.
	 */
	public static List<String> GetEntityPath(EnoviaObject iEnoViaObj, Boolean inGetNew) {
		if(inGetNew){
			return new ArrayList<String>(iEnoViaObj.getEntityPath()) ;
		}
		else {
			return GetEntityPath(iEnoViaObj);
		}
	}

	/**
	 * Registers the same child attribute list under every parent PID that is not yet cached and
	 * marks each one unsorted. Null or empty inputs change nothing.
	 */
	public static void SetListChildObjLoadedInCache(List<String> loadedPPRObjPID, List<DELWKIRGNIndexQueryServicesExpand.ChildObjAttr> iChildObjAttributes)
	{
		_log.debug("[PPRConnectorServices::SetListChildObjLoadedInCache] -->");
		if(loadedPPRObjPID != null && !loadedPPRObjPID.isEmpty())
		{
			if(iChildObjAttributes != null && !iChildObjAttributes.isEmpty())
			{
				for (String sParentPID : loadedPPRObjPID) {
					if(!mapInstanceEnoObjs.containsKey(sParentPID))
					{
						// Every newly registered parent receives the same list object. Sorting it
						// for one parent therefore reorders it for all of them.
						mapInstanceEnoObjs.put(sParentPID, iChildObjAttributes);
						mapIsSortDone.put(sParentPID, false);
					}
				}
			}
		}
		_log.debug("[PPRConnectorServices::SetListChildObjLoadedInCache] <--");
	}
	
	/**
	 * Returns the cached sequence numbers for the object's physical id. Otherwise it numbers the
	 * tree from the first loaded id and tries again. It returns null when nothing is found or
	 * anything fails.
	 */
	public static List<String> GetStructureSequenceNumber(EnoviaObject enoViaObj)
	{
		_log.debug("[PPRConnectorServices::GetStructureSequenceNumber] -->");
		try
		{
			String instance_sPhysicalId = enoViaObj.getPhysicalID();
			
			// A cached answer avoids walking the tree again.
			if(mapStructureSequenceNumber.get(instance_sPhysicalId) != null)
			{
				_log.debug("[PPRConnectorServices::GetStructureSequenceNumber] SUCCESSFULLY getting the structureSequenceNumber directly from loaded data");
				return mapStructureSequenceNumber.get(instance_sPhysicalId);
			}
			else
			{
				if(0<listLoadedObjIDs.size())
				{	
					String  sFirstParentSystemPID = listLoadedObjIDs.get(0);
					_log.debug("[PPRConnectorServices::GetStructureSequenceNumber] sFirstParentSystemPID "+sFirstParentSystemPID);
					if(sFirstParentSystemPID != null)
					{
						
						// The root's own entry must already exist. When it is null, numbering any
						// unnumbered child fails on the null list and the method returns null.
						List<String> structureSequenceNumber = mapStructureSequenceNumber.get(sFirstParentSystemPID);
						// The walk fills mapStructureSequenceNumber for every reachable instance,
						// so the lookup below can find this one.
						SetStructureSequenceData(sFirstParentSystemPID,structureSequenceNumber );
						if(mapStructureSequenceNumber.containsKey(instance_sPhysicalId))
						{
							_log.debug("[PPRConnectorServices::GetStructureSequenceNumber] SUCCESSFULLY getting the structureSequenceNumber after setting data");
							return mapStructureSequenceNumber.get(instance_sPhysicalId);
						}
					}
					return null;
				}
				else
				{
					return null;
				}
			}
			
			
		}
		catch (Throwable e) {
			// Throwable is caught, so even errors end in a null result after being printed.
			e.printStackTrace();
			_log.debug("[PPRConnectorServices::GetStructureSequenceNumber] GET STRUCTURE SEQUENCE NUMBER FAILED");
			return null;
		}
	}
	
	public static void SetStructureSequenceData(String parentRootPID, List<String> loadedStructureSequence)
	{
		_log.debug("[PPRConnectorServices::SetStructureSequenceData] -->");
		// A parent without registered children is a leaf, and the call does nothing.
		if(mapInstanceEnoObjs.containsKey(parentRootPID))
		{
			List<DELWKIRGNIndexQueryServicesExpand.ChildObjAttr> currentInstObjs = mapInstanceEnoObjs.get(parentRootPID);
			
			// Sorting by ascending tree-order value fixes sibling order, and therefore the index
			// each sibling receives.
			if(!mapIsSortDone.get(parentRootPID)) // To do sorting first time only
			{
				Collections.sort(currentInstObjs, Comparator.comparingDouble(DELWKIRGNIndexQueryServicesExpand.ChildObjAttr::getTreeOrderValue));
				mapInstanceEnoObjs.put(parentRootPID, currentInstObjs);
				mapIsSortDone.put(parentRootPID, true);
			}
			// childIndex counts only children numbered in this call. Example: parent ["1"] with
			// children A, B, C in order gives A ["1.1"], B ["1.2"] and C ["1.3"], then a second
			// pass that descends into their targets.
			int childIndex = 0;
			for (DELWKIRGNIndexQueryServicesExpand.ChildObjAttr childObjAttr : currentInstObjs) 
			{
				if(mapStructureSequenceNumber.get(childObjAttr.getPID()) == null)
				{
					childIndex++;
					List<String> structureSequenceNumber = new ArrayList<>();
					for (String seqNumber : loadedStructureSequence) 
					{
						// Each of the parent's numbers gains the suffix. Parent ["1.1", "1.3"] and
						// index 2 give ["1.1.2", "1.3.2"].
						seqNumber = seqNumber+"."+childIndex;
						structureSequenceNumber.add(seqNumber);
					}
					// Once set, a child's entry is never overwritten, so later passes only descend
					// into its target.
					mapStructureSequenceNumber.put(childObjAttr.getPID(), structureSequenceNumber);
				}
				else if(mapInstanceEnoObjs.containsKey(childObjAttr.getTargetPID())) // shared data where multiple instances point to the same reference
				{
					final DELWKIRGNIndexQueryServicesExpand.ChildObjAttr objAttr = childObjAttr;
					// Collects the siblings under this parent that point to the same target
					// reference.
					List<DELWKIRGNIndexQueryServicesExpand.ChildObjAttr> currentChildInstObjs = currentInstObjs.stream().filter(p->objAttr.getTargetPID().equals(p.getTargetPID())).collect(Collectors.toList());
					// When several siblings share a target and this one holds a single number, the
					// target is numbered under all of their numbers. Example: A ["1.1"] and C
					// ["1.3"] both pointing to X give X's children ["1.1.n", "1.3.n"].
					if(mapStructureSequenceNumber.get(childObjAttr.getPID()).size() == 1 && currentChildInstObjs.size() > 1)
					{
						List<String> newSequenceNumberList = new ArrayList<>();
						for (DELWKIRGNIndexQueryServicesExpand.ChildObjAttr newChildObjAttr : currentChildInstObjs) {
							newSequenceNumberList.addAll(mapStructureSequenceNumber.get(newChildObjAttr.getPID()));
						}
						SetStructureSequenceData(childObjAttr.getTargetPID(),newSequenceNumberList );
					}
					else
					{
						// Otherwise the target inherits exactly this instance's numbers.
						SetStructureSequenceData(childObjAttr.getTargetPID(),mapStructureSequenceNumber.get(childObjAttr.getPID()) );
					}
				}
			}
			// Once new children are numbered, a second pass descends into their targets.
			if(childIndex > 0)
				SetStructureSequenceData(parentRootPID, loadedStructureSequence);

			
		}	
		_log.debug("[PPRConnectorServices::SetStructureSequenceData] <--");
	}
}
