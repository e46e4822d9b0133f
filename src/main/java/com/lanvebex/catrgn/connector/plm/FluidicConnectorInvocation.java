/*
 * Resolves data-model method calls on ENOVIA objects for fluidic lines (piping, HVAC and IC loop
 * connection types) by method kind, and passes any other kind to the parent connector. Each
 * handler opens a transaction on the inherited context and navigates connections through
 * NavigConnectionServices to physical IDs. It then turns each ID into a PLMID, reads its type and
 * name, and builds EnoviaObject results through UniObjectFactory with the caller's configuration
 * filters. The navigation helpers open their own nested transactions inside the caller's. A
 * FrameworkException in a helper is printed and yields a partial or null list instead of
 * propagating.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.plm.services.VPLMModelerServices;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.fl.FLNavBusContainer;
import com.lanvebex.platform.model.fl.IFLPLMCoreConnection;
import com.lanvebex.platform.model.fl.itf.IFLNavigationServices;
import com.lanvebex.platform.model.fl.services.FLServicesProvider;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Uses the context and reqInfo fields inherited from AbstractPLMConnector or above; every handler
 * reads them, so they must be set before doInvoke is called.
 */
public abstract class FluidicConnectorInvocation extends AbstractPLMConnector {

	/**
	 * Method kinds doInvoke handles locally; any other value from method.getKind() is delegated to
	 * super.invoke.
	 */
	static final int ENTITY_GET_LINE_ID = 0;
	static final int GET_MEMBER_LIST = 1;
	static final int GET_Connexion_LIST = 2;
	static final int GET_FROM_TO_LIST = 3; 
	

	public enum DisplayNameAttribute {
	    PLM_ExternalID, V_Name;
	}
	
	 public enum DisplayNameFormat {
		 Full, Reference, Instance;
	}

	   
	    /**
	     * Routes by method.getKind(). Kinds 0 to 3 go to the local handlers with the same object,
	     * method and args, and every other kind goes to the parent's invoke. The handler's return
	     * value is passed back unchanged, and it may be null.
	     */
	    public Object doInvoke(EnoviaObject enoviaObject, Method method, Object... args) throws ConnectorException {
	  	Object result = null;
        switch (method.getKind()) {

		case ENTITY_GET_LINE_ID:
			result = GetLineID(enoviaObject, method, args);	
			break;

		case GET_MEMBER_LIST:
			result = GetMemberList(enoviaObject, method, args);	
			break;
			
			
		case GET_Connexion_LIST:
			result = GetConnexionList(enoviaObject, method, args);	
			break;
			
		case GET_FROM_TO_LIST:
			result = GetFromTo(enoviaObject, method, args);	
			break;
		
		default:
			result = super.invoke(enoviaObject, method, args);
		}
		return result;

	}
	
	
	
	/**
     * A method that goes from a line element to all the connectable objects it connects.
     * 
     * @param self  : the UniObject (enovia object)
     * @param method: the method being invoked in the data model
     * @param args  : the args for the method
     */
    
	@SuppressWarnings("unchecked")
	public List <EnoviaObject> GetFromTo(UniObject self, Method method, Object... args) throws ConnectorException {
		// Only EnoviaObject is supported; any other UniObject raises ConnectorException.
		if (self instanceof EnoviaObject) {
			List<EnoviaObject> result = new ArrayList<EnoviaObject>();
			List<EnoviaObject> MemberIDList = new ArrayList<EnoviaObject>();
			EnoviaObject enoviaObject = (EnoviaObject) self;
			// The helper fills memberList with each line member's PLMxRefInstance, so that
			// connected objects which are themselves members of this line can be skipped below.
			List<PLMxRefInstanceEntity> memberList = new ArrayList<PLMxRefInstanceEntity>();

			try
			{
				// All navigation runs in one transaction. On any exception it is aborted, the
				// trace is printed and the objects collected so far are still returned.
				ContextUtil.startTransaction(context, false);
				MemberIDList = returnListOfEnoviaObjectFromLinePhysicalID(enoviaObject,memberList,new ArrayList<PLMxReferenceEntity>());
				for (int i = 0 ; i < MemberIDList.size(); i++)
				{
					EnoviaObject member = MemberIDList.get(i);
					// GetConnectedObjects yields one instance entity for each port of the member
					// that has exactly one connected object, or null for a null member.
					List<PLMxRefInstanceEntity> tmpList = GetConnectedObjects(member);
					if (tmpList != null)
					{
						for (int iterConnectedObject = 0 ; iterConnectedObject < tmpList.size(); iterConnectedObject++)
						{
							// Skips entities that are members of the same line, so only
							// connections leaving the line are reported; the test relies on
							// PLMxRefInstanceEntity equality.
							if (!memberList.contains(tmpList.get(iterConnectedObject)))
							{
								Type memberType = member.getType();
								// Acts only as a guard: if the data model has no type named
								// rel_RFLVPMLogicalInstance, nothing is added for this connection.
								Type relationshipType = DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLVPMLogicalInstance");
								if (relationshipType != null)
								{
									// Built with the invoked method's return type and the member's
									// filters; getConnectableObject gives null when the entity's
									// kind does not match that type, and such entries are dropped.
									EnoviaObject relationship = getConnectableObject(tmpList.get(iterConnectedObject),method.getType(),member.getConfigurationFilterIds());
									String linePipeType = "Piping_Logical_Pipe_Inst";
									String lineDuctType = "HVAC_Logical_Duct_Inst";
									// The line side is never reported. For a member pipe or duct
									// connected to a part, the part is added. For a member part
									// connected to a pipe, the member part is added instead. A
									// member with several pipe ports is added once per such port,
									// because no duplicates are removed.
									if (PLMConnectorServices.isKindOf(reqInfo, linePipeType, memberType) || PLMConnectorServices.isKindOf(reqInfo, lineDuctType, memberType))
									{
										
										if (relationship != null)
											result.add(relationship);
									}
									else
									{
										if (relationship != null)
										{
											Type relationshipPointedType = relationship.getType();
										
											if(PLMConnectorServices.isKindOf(reqInfo, linePipeType, relationshipPointedType) || PLMConnectorServices.isKindOf(reqInfo, lineDuctType, relationshipPointedType))
											{
												result.add(member);
											}
											else
												result.add(relationship);
										}
									}
								}
							}
						}
					}
				}

				ContextUtil.commitTransaction(context);
			}
			catch(Exception e)
			{
				ContextUtil.abortTransaction(context);
				e.printStackTrace();
			}

			return result;
		} else	throw new ConnectorException("not supported uniobject");
    }

  
	
	@SuppressWarnings("unchecked")
	public List <EnoviaObject> GetLineID(UniObject self, Method method, Object... args) throws ConnectorException {
		// Any UniObject that is not an EnoviaObject raises ConnectorException.
		if (self instanceof EnoviaObject) {
			String enoviaID =null;
			EnoviaObject enoviaObject = (EnoviaObject) self;
			try {
				// If getInstID throws, the trace is printed and enoviaID stays null and is still
				// passed to the lookup.
				enoviaID = enoviaObject.getInstID();
			} catch (Exception e1) {e1.printStackTrace();}

			List<String> MemberIDList = null;
			List<EnoviaObject> result = new ArrayList<EnoviaObject>();
			String strPLMID ="";
			try
			{
				// If the lookup throws anything, the transaction is aborted, MemberIDList stays
				// null and the method returns null rather than an empty list.
				ContextUtil.startTransaction(context, false);
				MemberIDList = returnPLOrILFromPartOrPipePhysicalID(enoviaID);
				ContextUtil.commitTransaction(context);
			}
			catch(Exception e)
			{
				ContextUtil.abortTransaction(context);
				e.printStackTrace();
			}
			try {

				if (MemberIDList == null)
					return null;

				// Each line physical ID is converted to a PLMID, and the type and name are then
				// read from that instance PLMID.
				for (int iterMemberList = 0; iterMemberList < MemberIDList.size(); iterMemberList++) {
					String strInfo = "";
					String strMemberID = MemberIDList.get(iterMemberList);
					try {
						// If the conversion throws, strPLMID keeps its value from the previous
						// iteration, or the empty string on the first one.
						strPLMID = PLMConnectorServices.M1ID2PLMID(context, strMemberID);
					} catch (Exception e) {
						e.printStackTrace();

					}
					// A null PLMID here, or a null or empty name below, ends the whole call with
					// null and discards objects already built.
					if (strPLMID == null) {
						return null;
					}

					String strMemberType = "";
					String strMemberName = "";
					try {
						strMemberType = PLMConnectorServices.getTypeFromInstPLMID(context, strPLMID);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The raw type name is reformatted before the data-model lookup, so the Type
					// matches the model's relation naming.
					strMemberType = PLMConnectorServices.getRelationFormattedName(strMemberType);

					strMemberName = PLMConnectorServices.getNameFromInstPLMID(context, strPLMID);

					if (strMemberName == null || "".equals(strMemberName))
						return null;

					Type type = DataModelServices.getPLMTypeNamed(reqInfo, strMemberType);
					// The object is built from the physical ID rather than the PLMID, and it
					// carries the source object's configuration filters.
					result.add(UniObjectFactory.makeEnoviaObject(reqInfo, type, MemberIDList.get(iterMemberList), strMemberName,this,enoviaObject.getConfigurationFilterIds()));	

				}
				return result;

			} catch (FrameworkException e) {
				// A FrameworkException from the name lookup or the factory is wrapped with its
				// text as the message.
				throw new ConnectorException(e.toString(),e);
			}

		}
		else throw new ConnectorException("Not supported uniobject");
	}

	 
	 
	 
	@SuppressWarnings("unchecked")
	public List <EnoviaObject> GetMemberList(UniObject self, Method method, Object... args) throws ConnectorException {
		// Any UniObject that is not an EnoviaObject raises ConnectorException.
		if (self instanceof EnoviaObject) {
			String enoviaID =null;
			EnoviaObject enoviaObject = (EnoviaObject) self;
			try {
				enoviaID = enoviaObject.getInstID();
			} catch (Exception e1) {e1.printStackTrace();}

			List<String> MemberIDList = null;
			List<EnoviaObject> result = new ArrayList<EnoviaObject>();
			String strPLMID ="";
			try
			{
				ContextUtil.startTransaction(context, false);
				// Mirrors GetLineID in the opposite direction. It goes from the line's instance ID
				// to its member IDs and keeps the same rules: null on lookup failure, null PLMID
				// or empty name.
				MemberIDList = returnListOfMemberPhysicalIDFromLine(enoviaID);
				ContextUtil.commitTransaction(context);
			}
			catch(Exception e)
			{
				ContextUtil.abortTransaction(context);
				e.printStackTrace();
			}
			try {

				if (MemberIDList == null)
					return null;

				for (int iterMemberList = 0; iterMemberList < MemberIDList.size(); iterMemberList++) {
					String strInfo = "";
					String strMemberID = MemberIDList.get(iterMemberList);
					try {
						strPLMID = PLMConnectorServices.M1ID2PLMID(context, strMemberID);
					} catch (Exception e) {
						e.printStackTrace();

					}
					if (strPLMID == null) {
						return null;
					}

						String strMemberType = "";
						String strMemberName = "";
						try {
							strMemberType = PLMConnectorServices.getTypeFromInstPLMID(context, strPLMID);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						strMemberType = PLMConnectorServices.getRelationFormattedName(strMemberType);
						
						strMemberName = PLMConnectorServices.getNameFromInstPLMID(context, strPLMID);
						
						if (strMemberName == null || "".equals(strMemberName))
							return null;

						Type type = DataModelServices.getPLMTypeNamed(reqInfo, strMemberType);
						result.add(UniObjectFactory.makeEnoviaObject(reqInfo, type, MemberIDList.get(iterMemberList), strMemberName,this,enoviaObject.getConfigurationFilterIds()));	

				}
				return result;

			} catch (FrameworkException e) {
				// A FrameworkException from the name lookup or the factory is wrapped with its
				// text as the message.
				throw new ConnectorException(e.toString(),e);
			}

		}
		else throw new ConnectorException("is not supported uniobject");
	}

	
	
	/**
	 * Finds, for each of three line connection type names, the connections the service returns for
	 * the part ID under the member role. For each connection it then keeps the first instance
	 * found under the group role. A part that belongs to two lines yields two IDs, and repeats are
	 * not removed.
	 */
	@SuppressWarnings("unchecked")
	private List<String> returnPLOrILFromPartOrPipePhysicalID(String strPartID)
	{
		List<String> listOfLineID = new ArrayList<String>();
		try
		{
			ContextUtil.startTransaction(context, false);
			String strRelationshipName =  "PLM_EnsGrouping_MemberReference";
			String strConnectionTypeNamePiping = "Piping_Line_Cnx";
			String strConnectionTypeNameIL = "ICLoop_Line_Cnx";

			List<String> listOfConnexion = NavigConnectionServices.returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(context,strPartID,strConnectionTypeNamePiping, strRelationshipName);
			// addAll works only if the service returned a modifiable list for the piping query.
			listOfConnexion.addAll(NavigConnectionServices.returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(context,strPartID,strConnectionTypeNameIL, strRelationshipName));
			listOfConnexion.addAll(NavigConnectionServices.returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(context,strPartID,"HVAC_Line_Cnx", strRelationshipName));
			if (listOfConnexion != null)
			{
				String strLineRelationShip = "PLM_EnsGrouping_GroupReference7";
				for (int itListOfConnexion = 0 ; itListOfConnexion < listOfConnexion.size() ; itListOfConnexion++)
				{
					List<String> linePLOrILPhysicalID = NavigConnectionServices.returnPointedInstanceOfAConnectionBySemanticRole(context, listOfConnexion.get(itListOfConnexion), strLineRelationShip);
					// Only the first pointed instance is kept, and connections with none are
					// skipped.
					if (!linePLOrILPhysicalID.isEmpty())
						listOfLineID.add(linePLOrILPhysicalID.get(0));
				}
			}

			ContextUtil.commitTransaction(context);
		}
		catch (FrameworkException fe)
		{
			// On FrameworkException the nested transaction is aborted and the IDs collected so far
			// are returned.
			fe.printStackTrace();
			ContextUtil.abortTransaction(context);
		}
		return listOfLineID;
	}
	
	
	
	/**
	 * Same walk as returnPLOrILFromPartOrPipePhysicalID with the roles swapped. It takes the
	 * connections found for the line under the group role, then the first instance under the
	 * member role for each one. It returns an empty or partial list on FrameworkException, never
	 * null.
	 */
	@SuppressWarnings("unchecked")
	private List<String> returnListOfMemberPhysicalIDFromLine(String strLineID)
	{
		List<String> listOfMemberPhysicalID = new ArrayList<String>();
		try 
		{
			ContextUtil.startTransaction(context, false);
			String strRelationshipName =  "PLM_EnsGrouping_MemberReference";
			String strLineRelationShip = "PLM_EnsGrouping_GroupReference7";
			List<String> listOfConnexion;
			
			//getConnexionFromType
			listOfConnexion = NavigConnectionServices.returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(context,strLineID,"Piping_Line_Cnx", strLineRelationShip);
			listOfConnexion.addAll(NavigConnectionServices.returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(context,strLineID,"ICLoop_Line_Cnx", strLineRelationShip));
			listOfConnexion.addAll(NavigConnectionServices.returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(context,strLineID,"HVAC_Line_Cnx", strLineRelationShip));
			
			if (listOfConnexion != null)
			{

				for (int itListOfConnexion = 0 ; itListOfConnexion < listOfConnexion.size() ; itListOfConnexion++)
				{
					List<String> listOfMemberPoint = NavigConnectionServices.returnPointedInstanceOfAConnectionBySemanticRole(context, listOfConnexion.get(itListOfConnexion), strRelationshipName);
					if (!listOfMemberPoint.isEmpty())
						listOfMemberPhysicalID.add(listOfMemberPoint.get(0));
				}
			}

			ContextUtil.commitTransaction(context);
		}
		catch (FrameworkException fe)
		{
			fe.printStackTrace();
			ContextUtil.abortTransaction(context);
		}
		return listOfMemberPhysicalID;
	}



	/**
	 * Private, but reached through doInvoke for GET_Connexion_LIST; it returns the line
	 * connections of a part as objects.
	 */
	@SuppressWarnings("unchecked")
	private List<EnoviaObject> GetConnexionList(UniObject self, Method method, Object... args) throws ConnectorException {
		if (self instanceof EnoviaObject) {
			String enoviaID = null;
			EnoviaObject enoviaObject = (EnoviaObject) self;
			try {
				enoviaID = enoviaObject.getInstID();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			List<String> MemberIDList = null;
			List<EnoviaObject> result = new ArrayList<EnoviaObject>();
			String strPLMID = "";
			try {
				ContextUtil.startTransaction(context, false);
				Type typePart = enoviaObject.getType();
			
				// A piping logical part instance is looked up with Piping_Line_Cnx, and any other
				// type with HVAC_Line_Cnx; ICLoop_Line_Cnx is never queried here.
				if(PLMConnectorServices.isKindOf(reqInfo, "Piping_Logical_Part_Inst", typePart))
					MemberIDList = returnConnexionPhysicalIDFromPart(enoviaID,"Piping_Line_Cnx");
				
				else
					MemberIDList = returnConnexionPhysicalIDFromPart(enoviaID,"HVAC_Line_Cnx");

				ContextUtil.commitTransaction(context);
			}
			catch (Exception e) {
					ContextUtil.abortTransaction(context);
					e.printStackTrace();
			}

			// MemberIDList is null when the type check or the helper failed, and the caller then
			// gets null.
			if (MemberIDList == null)
				return null;

			for (int iterMemberList = 0; iterMemberList < MemberIDList.size(); iterMemberList++) {
					String strInfo = "";
					String strMemberID = MemberIDList.get(iterMemberList);
					
					try {
							strPLMID = PLMConnectorServices.M1ID2PLMID(context, strMemberID);
					} catch (Exception e) {
							e.printStackTrace();
					}
					
					// A null PLMID or a null or empty name ends the call with null and drops the
					// objects already built.
					if (strPLMID == null)
						return null;

					String strMemberType = "";
					String strMemberName = "";
					
					try {
						// Uses the plain PLMID type and name lookups rather than the instance
						// ones, and applies no relation formatting before the data-model lookup.
						strMemberType = PLMConnectorServices.getTypeFromPLMID( context, strPLMID );
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						strMemberName = PLMConnectorServices.getNameFromPLMID( context, strPLMID );
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (strMemberName == null || "".equals(strMemberName))
						return null;
							
					Type type = DataModelServices.getPLMTypeNamed(reqInfo, strMemberType);
					result.add(UniObjectFactory.makeEnoviaObject(reqInfo, type, MemberIDList.get(iterMemberList), strMemberName,
							this,enoviaObject.getConfigurationFilterIds()));
				
			}
			return result;

		} else
			throw new ConnectorException("Unsupported uniobject");
	}	
	
	
	 
	/**
	 * Returns the connections of the given type found for the part under the member role. It
	 * returns null, not an empty list, when a FrameworkException is caught.
	 */
	@SuppressWarnings("unchecked")
	private List<String> returnConnexionPhysicalIDFromPart(String strPartID,String connexionType)
	{
		List<String> listOfConnexion = null;
		try {
					ContextUtil.startTransaction(context, false);
		
					listOfConnexion = NavigConnectionServices.returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(context,strPartID,connexionType, "PLM_EnsGrouping_MemberReference");
		
			
					ContextUtil.commitTransaction(context);
		}
		catch (FrameworkException fe) {
					fe.printStackTrace();
					ContextUtil.abortTransaction(context);
		}
		return listOfConnexion;
	}
	
	
	
	/**
	 * Returns the instances the connection points at under the group role, or null on
	 * FrameworkException.
	 */
	@SuppressWarnings("unchecked")
	private List<String> returnLineIDFromConnexionPhysicalID(String strConnexionID)
	{
		List<String> listOfLine = null;
		try
		{
			ContextUtil.startTransaction(context, false);
			listOfLine = NavigConnectionServices.returnPointedInstanceOfAConnectionBySemanticRole(context, strConnexionID,"PLM_EnsGrouping_GroupReference7");
			
			ContextUtil.commitTransaction(context);
		}
		catch (FrameworkException fe)
		{
			fe.printStackTrace();
			ContextUtil.abortTransaction(context);
		}
		return listOfLine;
	}
	
	
	

	/**
	 * Builds member objects of a line and fills the two caller-supplied lists in step: each
	 * member's ref-instance and reference are added alongside it, and a null list is skipped.
	 */
	@SuppressWarnings("unchecked")
	private List<EnoviaObject> returnListOfEnoviaObjectFromLinePhysicalID(EnoviaObject enoLineObject, List<PLMxRefInstanceEntity> listOfPLMxRefInstance, List<PLMxReferenceEntity> listOfPLMxReference)
	{
		
		// A null line or an empty instance ID gives null. A null ID from a failed getInstID is not
		// caught by this check and goes on to the lookup.
		if (enoLineObject == null)
			return null;
		String enoviaID =null;
		
		try {
			enoviaID = enoLineObject.getInstID();
		} catch (Exception e1) {e1.printStackTrace();}
		if ("".equals(enoviaID))
			return null;
		
		List<String> MemberIDList = null;
		List<EnoviaObject> result = new ArrayList<EnoviaObject>();

		String strMemberName ="";

		MemberIDList = returnListOfMemberPhysicalIDFromLine(enoviaID);

		if (MemberIDList == null)
			return null;

		for (int iterMemberList = 0; iterMemberList < MemberIDList.size(); iterMemberList++) {
				String strMemberType = "";
				String strInfo = "";
				String strMemberID = MemberIDList.get(iterMemberList);

				try
				{
					String strPLMID = PLMConnectorServices.M1ID2PLMID(context, strMemberID);

					// Returning from inside the try ends the whole call with null, while the side
					// lists keep the entries already added for earlier members.
					if (strPLMID == null)
						return null;

					strMemberType = PLMConnectorServices.getTypeFromInstPLMID(context, strPLMID);
					strMemberType = PLMConnectorServices
							.getRelationFormattedName(strMemberType);

					strMemberName = PLMConnectorServices.getNameFromInstPLMID(context, strPLMID);

					if (strMemberName == null || "".equals(strMemberName))
						return null;

					Type type = DataModelServices.getPLMTypeNamed(reqInfo, strMemberType);

					EnoviaObject memberObject =  UniObjectFactory.makeEnoviaObject(reqInfo, type, MemberIDList.get(iterMemberList), strMemberName,this,enoLineObject.getConfigurationFilterIds());
					
					if (memberObject != null)
					{
						if (listOfPLMxRefInstance != null)
							listOfPLMxRefInstance.add(memberObject.getPLMxRefInstance(context));
						if (listOfPLMxReference != null)
							listOfPLMxReference.add(memberObject.getPLMxReference(context));
						result.add(memberObject);	
					}
				}
				catch(Exception e)
				{e.printStackTrace();}
		}
		return result;
	}
	
	
	
	
	/**
	 * Finds what each port of a member is wired to. It converts the member's physical ID to an
	 * Oxid, opens a nav-bus connection on it, lists its logical ports and queries each port's
	 * connected objects. Example: for three ports, two with a single connection and one
	 * unconnected, two entities are returned.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private  List<PLMxRefInstanceEntity> GetConnectedObjects(EnoviaObject enoMember) throws Exception
    {
		if (enoMember == null)
			return null;
		
		// Starts as an immutable empty list and is replaced by an ArrayList on the first hit, so a
		// member with no connected ports returns that immutable list.
		List<PLMxRefInstanceEntity> PointedObject = Collections.emptyList();
		
		IOxidService oxidFactory = IdentificationServicesProvider.getOxidService();
	    INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();
	    IFLNavigationServices flNavService = FLServicesProvider.getFLNavigationServices();

		
	    String memberPIDToReference = enoMember.getPhysicalID();
	    
	    Oxid memberOxidToReference = oxidFactory.getOxidFromPid(context, memberPIDToReference);
	    
	    INavBusConnection connection = navBusProvider.createNavBusConnection(context, memberOxidToReference);
	    List<Oxid> listofPorts = getPorts(connection, flNavService);
	    
	    INavBusConnection oneConnection;
        Map currentConnections = new HashMap();
        
        for (Oxid port : listofPorts)
        {
        	// The key is the same connection every time, so each put replaces the previous port
        	// and each bulk query covers only the current port.
        	currentConnections.put(connection, navBusProvider.createNavBusObject(context, port));

  		  	List<IFLPLMCoreConnection> connectedConnections = flNavService.getConnectedObjectsForFLPort_bulk(context, currentConnections);
  		  	// Only a port with exactly one connected entry counts; ports with none or several are
  		  	// ignored.
  		  	if (connectedConnections.size() == 1)
  		  	{
  		  		// Takes the first connected FL object of that entry, reads its Oxid through the
  		  		// IOxIdentifiable cast, and resolves it to a PLMID and then to an instance entity.
  		  		oneConnection = (INavBusConnection) connectedConnections.get(0).getConnectedFLObjectsForPorts().get(0);
  		  		
  		  		if (PointedObject.isEmpty())
  		  			PointedObject = new ArrayList<PLMxRefInstanceEntity>();
  		  		
  		  		PLMxRefInstanceEntity refInstance = VPLMModelerServices.getPLMInstanceEntity(context,
							PLMConnectorServices.getPLMID(context, ((IOxIdentifiable) oneConnection).getOxid()));
  		  			

  		  		PointedObject.add(refInstance);	 
  		  		
  		  	}
        }
	    
	    
	    return PointedObject;
    }
	
	/**
	 * Lists the logical ports at the connection's target end. It asks for the connection points of
	 * getTo(), then walks every container and nav bus in the returned map.
	 */
	@SuppressWarnings("unchecked")
	private List<Oxid> getPorts(INavBusConnection connection, IFLNavigationServices flService) throws Exception
    {
		List<Oxid> ports = Collections.emptyList();
    	
    	Collection<?> listOfNavBusContainers = null;
    	
        List<INavBus> listOfInNavBusObjects = new ArrayList<INavBus>();
        listOfInNavBusObjects.add(connection.getTo());

		Map<INavBus, List<FLNavBusContainer>> navBusContainerList = flService.getConnectionPoints_bulk(context, listOfInNavBusObjects);
		
		
		Iterator<?> iter = navBusContainerList.values().iterator();

		while(iter.hasNext())
		{
			listOfNavBusContainers = (Collection<?>) iter.next();
			Iterator<?> navBusContainerIterator = listOfNavBusContainers.iterator();
			while (navBusContainerIterator.hasNext())
			{
				FLNavBusContainer nextNavBusContainer = (FLNavBusContainer) navBusContainerIterator.next();
				List<INavBus> navBusList = nextNavBusContainer.getNavBusList();
				
                for (INavBus nextNavBus : navBusList)
                {
                    Oxid navBusOxid = ((IOxIdentifiable) nextNavBus).getOxid();
                    
                    // Only business-object nav buses are checked, and they are kept only when
                    // their data-model type is a kind of RFLVPMLogicalPort.
                    if (navBusOxid.getKind() == BaseKind.businessobject)
                    {
                    	String oxidType = navBusOxid.getType();
                    	Type type = DataModelServices.getPLMTypeNamed(reqInfo, oxidType); 
                    	Type typeFLVPMLogicalPort = DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMLogicalPort"); 
                    	if (type.isKindOf(typeFLVPMLogicalPort))
                    	{
                    		// With no match the immutable empty list is returned, so callers must
                    		// not add to the result.
                    		if (ports.isEmpty())
                    			ports = new ArrayList<Oxid>();
                    		ports.add(navBusOxid);
                    	}
                    }
                }
			}
		}
		return ports;
    }
	
	
	
	/**
     * Builds the report object for a connected entity: from its instance PLMID when the
     * entity is an instance and the expected type is a relationship, from its reference
     * PLMID when it is a reference and the expected type is a type.
     * 
     * @param member
     * @param relationshipType
     * @param filters
     * @return the created object, or null when the entity does not match the expected type
     */
	protected EnoviaObject getConnectableObject(PLMxEntityDef member,Type relationshipType, String[] filters) {
        boolean isInstance = member instanceof PLMxRefInstanceEntity;
        List<String> pathEntityList=new ArrayList<String>();
        String plmId=member.getPLMIdentifier();

        EnoviaObject relationship = null;

        // Instance entities are paired with relationship types and references with plain types;
        // any other pairing returns null without calling the factory.
        if (isInstance && PLMConnectorServices.isRelationship(relationshipType)) {
            // Relationship
        	pathEntityList.add(plmId);           
        	try 
        	{
        		relationship = UniObjectFactory.makeEnoviaObjectFromInstancePLMID(reqInfo, relationshipType, plmId, this, filters);
        	}
        	catch (ConnectorException e)
        	{
        		// A factory failure is printed and leaves relationship null, so the method returns
        		// null.
        		e.printStackTrace();
        	}        	
        } 
        else if (!isInstance && PLMConnectorServices.isType(relationshipType)) 
        {
        	try 
            {
        		relationship = UniObjectFactory.makeEnoviaObjectFromReferencePLMID(reqInfo, relationshipType, plmId, this, filters);
            }
            catch (ConnectorException e)
            {
            	e.printStackTrace();
            }
        }
        else
        	return null;
        
        // The source entity is attached as additional data under PLMxRefInstance or PLMxReference,
        // matching the branch taken above.
        if (relationship != null)
    	{
    		relationship.addAllEntitiesPathFirst(pathEntityList);
    		if (isInstance)
    			relationship.addAdditionalData("PLMxRefInstance", member, new String[] {});
    		else
    			relationship.addAdditionalData("PLMxReference", member, new String[] {});
    	}

        return relationship;
    }
	
	
	
	
	
}
