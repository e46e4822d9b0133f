/*
 * Answers navigation queries on electrical logical objects by walking PLM connections and wrapping
 * each physical ID it finds as an EnoviaObject. These queries cover group owners and members,
 * allocated nets and wires, harnesses and connector ports. doInvoke routes a Method by its kind to
 * one of the public handlers. Group queries follow PLMEleGroup connections through their from and
 * to semantic roles, while net, wire and harness queries follow PLMElecLogicalAllocation
 * connections. Each handler turns a physical ID into a PLM id, reads type and name from it, builds
 * the object through UniObjectFactory and in most cases keeps it only if its type is a kind of the
 * Method's type; navigation runs in transactions on the inherited context, and allocation lookups
 * report through the shared isHarness flag.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.UniObjectFactory;
import com.lanvebex.catrgn.connector.plm.services.VPLMModelerServices;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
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
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

/**
 * Implements common RGN connector operations for all Electrical objects. It is therefore suitable for the proper
 * handling of each electrical type provided that it redefines this interface and specific ids assigned to these methods
 * to perform these operations.
 */
public abstract class ElectricalConnectorInvocation extends AbstractPLMConnector {

	/**
	 * defined attribut of Displayed Name
	 *
	 */
	public enum DisplayNameAttribute {
		/**
		 * external id
		 */
		PLM_ExternalID,
		/**
		 * vname
		 */
		V_Name
	}

	/**
	 * defined display format for Dispaly Name attribute
	 *
	 */
	public enum DisplayNameFormat {
		/**
		 * Full
		 */
		Full,
		/**
		 * Reference
		 */
		Reference,
		/**
		 * instance
		 */
		Instance
	}

	/**
	 * Mutable flag shared by the allocation helpers and their callers.
	 * returnSourcePhysicalIDFromAllocation and its pin variant set it to true when the source came
	 * from an owner reference rather than a pointed instance. As an instance field its value
	 * survives between calls, so GetNetFromWire clears it before its lookup and reads it right
	 * after.
	 */
	protected Boolean isHarness = new Boolean();

	/**
	 * Within this class the name Boolean means this holder, not java.lang.Boolean. It lets helpers
	 * that return a physical ID also hand back a second result through isHarness.
	 */
	protected class Boolean {
		private boolean val;

		public boolean getVal() {
			return val;
		}

		public void setVal(boolean val) {
			this.val = val;
		}
	}

	// method kinds dispatched by doInvoke
	static final int GET_CABLE_CONTENT = 0;
	/**
	 * Several kinds share handlers in doInvoke. Conductor owner, net group and owner terminal
	 * board all go to GetSourceFromGroupConnection. Cable content, net group content and terminal
	 * board members all go to GetMemberListUnderGroupConnection.
	 */
	static final int GET_CONDUCTOR_OWNER = 1;
	static final int GET_HARNESS = 2;

	static final int GET_HARNESS_CONTENT = 3;
	static final int GET_NETGROUP = 4;
	static final int GET_NETGROUP_CONTENT = 5;
	static final int GET_NET_FROM_WIRE = 6;
	static final int GET_WIRE_LIST_FROM_NET = 7;
	static final int GET_OWNER_TERMINALBOARD = 8;
	static final int LIST_TERMINALBOARD_MEMBER = 9;
	static final int GET_CONNECTOR_PORT = 10;
	static final int GET_PORT_CONTENT = 11;

	/**
	 * Finds the object that owns this instance through a PLMEleGroup connection, with the same
	 * steps as GetSourceFromGroupConnection: instance ID, owner physical ID, PLM id, relation type
	 * and instance name. From these it builds an EnoviaObject typed from the formatted relation
	 * name and carrying the source's configuration filters. It returns null when any step yields
	 * nothing, applies no filter on the Method's type, and throws for any UniObject that is not an
	 * EnoviaObject.
	 */
	private EnoviaObject GetTerminalBlockFromGroupConnection(UniObject uniObject, Method method, Object... inputs)
			throws IRGNConnector.ConnectorException {
		if (uniObject instanceof EnoviaObject) {
			EnoviaObject enoviaObject = (EnoviaObject) uniObject;
			String instancePhysicalID = null;
			try {
				instancePhysicalID = enoviaObject.getInstID();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String sourcePhysicalID = "";
			try {
				// The owner lookup runs in a transaction. If it throws, the transaction is
				// aborted, sourcePhysicalID stays empty and the method returns null just below.
				ContextUtil.startTransaction(context, false);
				sourcePhysicalID = returnOwnerPhysicalIDWithPLMEleGroup(instancePhysicalID);
				ContextUtil.commitTransaction(context);
			} catch (Exception e) {
				ContextUtil.abortTransaction(context);
				e.printStackTrace();
			}
			if ("".equals(sourcePhysicalID)) {
				return null;
			}

			String PLMid = null;
			String formatedRelationName = "";
			try {
				PLMid = PLMConnectorServices.M1ID2PLMID(context, sourcePhysicalID);
				if (PLMid == null)
					return null;
				String relationName = PLMConnectorServices.getTypeFromInstPLMID(context, PLMid);
				formatedRelationName = PLMConnectorServices.getRelationFormattedName(relationName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String instanceName = "";
			try {
				instanceName = PLMConnectorServices.getNameFromInstPLMID(context, PLMid);
				if (instanceName == null || ("".equals(instanceName)))
					return null;
				return UniObjectFactory.makeEnoviaObject(reqInfo,
						DataModelServices.getPLMTypeNamed(reqInfo, formatedRelationName), sourcePhysicalID, instanceName,
						this, enoviaObject.getConfigurationFilterIds());
			} catch (FrameworkException e) {
				throw new IRGNConnector.ConnectorException(e.toString(), e);
			}
		}

		throw new IRGNConnector.ConnectorException("Unsupported uniobject");
	}

	/**
	 * Returns the owner of a grouped object, such as the cable of a conductor or the net group of
	 * a net. It looks for PLMEleGroup connections whose to-role points at this object's instance
	 * and reads their from-role. The result is typed from the owner's own relation name, so it is
	 * not filtered against the Method's type. Null means no owner, no PLM id or no instance name
	 * was found.
	 */
	public EnoviaObject GetSourceFromGroupConnection(UniObject uniObject, Method method, Object... inputs)
			throws IRGNConnector.ConnectorException {
		if (uniObject instanceof EnoviaObject) {
			EnoviaObject enoviaObject = (EnoviaObject) uniObject;
			String instancePhysicalID = null;
			try {
				// The group lookup starts from the instance ID rather than the physical ID. If
				// reading it fails, the error is printed and null is passed on to the lookup.
				instancePhysicalID = enoviaObject.getInstID();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String sourcePhysicalID = "";
			try {
				// The transaction is committed on success and aborted on any exception. In the
				// failure case sourcePhysicalID keeps its empty default.
				ContextUtil.startTransaction(context, false);
				sourcePhysicalID = returnOwnerPhysicalIDWithPLMEleGroup(instancePhysicalID);
				ContextUtil.commitTransaction(context);
			} catch (Exception e) {
				ContextUtil.abortTransaction(context);
				e.printStackTrace();
			}
			// An empty ID means no PLMEleGroup connection named this instance in its to-role, so
			// there is nothing to wrap.
			if ("".equals(sourcePhysicalID)) {
				return null;
			}

			String PLMid = null;
			String formatedRelationName = "";
			try {
				// The physical ID is converted to a PLM id because the type and name lookups below
				// take PLM ids. A null PLM id ends the call with null.
				PLMid = PLMConnectorServices.M1ID2PLMID(context, sourcePhysicalID);
				if (PLMid == null)
					return null;
				String relationName = PLMConnectorServices.getTypeFromInstPLMID(context, PLMid);
				// The raw relation type read from the PLM id is formatted so that getPLMTypeNamed
				// can look it up as a data-model type name below.
				formatedRelationName = PLMConnectorServices.getRelationFormattedName(relationName);
			} catch (Exception e) {
				// A failure here is only printed. formatedRelationName then stays empty, and the
				// type lookup below receives an empty name.
				e.printStackTrace();
			}

			String instanceName = "";
			try {
				instanceName = PLMConnectorServices.getNameFromInstPLMID(context, PLMid);
				// A missing or empty instance name is treated like a missing owner.
				if (instanceName == null || ("".equals(instanceName)))
					return null;
				return UniObjectFactory.makeEnoviaObject(reqInfo,
						DataModelServices.getPLMTypeNamed(reqInfo, formatedRelationName), sourcePhysicalID, instanceName,
						this, enoviaObject.getConfigurationFilterIds());
			} catch (FrameworkException e) {
				// Only a FrameworkException from the name lookup or object creation is rethrown,
				// wrapped as a ConnectorException with the original as cause.
				throw new IRGNConnector.ConnectorException(e.toString(), e);
			}
		}

		// Any other UniObject implementation is rejected with an exception rather than a null
		// result.
		throw new IRGNConnector.ConnectorException("Unsupported uniobject");
	}

	/**
	 * Lists the members of a group, that is cable content, net group content or terminal board
	 * members. It finds PLMEleGroup connections whose from-role points at this object's instance
	 * and reads their to-role. Each member physical ID is wrapped as an EnoviaObject typed from
	 * its relation name, and it is kept only if that type is a kind of the Method's type.
	 */
	public List<EnoviaObject> GetMemberListUnderGroupConnection(UniObject uniObject, Method method,
			Object... inputs) throws IRGNConnector.ConnectorException {
		if (uniObject instanceof EnoviaObject) {
			EnoviaObject enoviaObject = (EnoviaObject) uniObject;
			String instancePhysicalID = null;
			try {
				instancePhysicalID = enoviaObject.getInstID();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			List<String> members = null;
			List<EnoviaObject> result = new ArrayList<>();
			String PLMid = "";

			try {
				ContextUtil.startTransaction(context, false);
				members = returnListOfMemberPhysicalIDWithPLMEleGroup(instancePhysicalID);
				ContextUtil.commitTransaction(context);
			} catch (Exception e) {
				ContextUtil.abortTransaction(context);
				e.printStackTrace();
			}
			try {
				// members is null when the member lookup threw before assigning it. A group with
				// no connection gives an empty list instead, and the call then returns an empty
				// result.
				if (members == null)
					return null;

				for (int i = 0; i < members.size(); i++) // parcours tous les oid pour créer les objects id qui
															// permettent de communiquer avec le PLM
				{
					String oid = members.get(i);
					try {
						PLMid = PLMConnectorServices.M1ID2PLMID(context, oid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A member without a PLM id ends the whole call with null, and members already
					// collected are dropped.
					if (PLMid == null)
						return null;

					String relationName = "";
					try {
						relationName = PLMConnectorServices.getTypeFromInstPLMID(context, PLMid);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String formatedRelationName = PLMConnectorServices.getRelationFormattedName(relationName);
					String instanceName = PLMConnectorServices.getNameFromInstPLMID(context, PLMid);
					// The same holds for a missing name. For example, with three members whose
					// second has an empty name, the caller gets null rather than a list of one.
					if (instanceName == null || ("".equals(instanceName)))
						return null;
					EnoviaObject allocationInstance = UniObjectFactory.makeEnoviaObject(reqInfo,
							DataModelServices.getPLMTypeNamed(reqInfo, formatedRelationName), members.get(i),
							instanceName, this, enoviaObject.getConfigurationFilterIds());
					if (allocationInstance != null) {
						// Perform filtering on the type expected by the method.
						if (allocationInstance.getType().isKindOf(method.getType())) {
							// If the Method asks for type T, a member of an unrelated type is left
							// out, while members of T or its subtypes are added in list order.
							result.add(allocationInstance);
						}
					}
				}
				return result;
			} catch (FrameworkException e) {
				throw new IRGNConnector.ConnectorException(e.toString(), e);
			}
		}
		throw new IRGNConnector.ConnectorException("is not supported uniobject");
	}

	/**
	 * Returns the Net this Wire is allocated to, or null if none is found or the source is a harness.
	 */
	public EnoviaObject GetNetFromWire(UniObject uniObject, Method method, Object... inputs)
			throws IRGNConnector.ConnectorException {
		if (uniObject instanceof EnoviaObject) {
			EnoviaObject enoviaObject = (EnoviaObject) uniObject;

			String sourcePhysicalID = "";
			String instancePhysicalID = null;
			try {
				// The lookup starts from the wire's instance ID, which is matched against the
				// to-role of allocation connections.
				instancePhysicalID = enoviaObject.getInstID();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				ContextUtil.startTransaction(context, false);
				// The helper only ever sets the flag to true and never resets it. The flag is
				// cleared here so that a value left by an earlier call cannot make this call
				// return null.
				isHarness.setVal(false);

				// The helper opens and commits its own transaction. Through isHarness it reports
				// whether the ID came from a connection's owner reference.
				sourcePhysicalID = returnSourcePhysicalIDFromAllocation(instancePhysicalID);

				ContextUtil.commitTransaction(context);
			} catch (Exception e) {
				ContextUtil.abortTransaction(context);
				e.printStackTrace();
			}
			// A source found only through an owner reference counts as a harness and is not
			// returned as a net.
			if ("".equals(sourcePhysicalID) || isHarness.getVal()) {
				return null;
			}

			String PLMid = null;
			String formatedRelationName = "";
			try {
				PLMid = PLMConnectorServices.M1ID2PLMID(context, sourcePhysicalID);
				if (PLMid == null)
					return null;
				String relationName = PLMConnectorServices.getTypeFromInstPLMID(context, PLMid);
				formatedRelationName = PLMConnectorServices.getRelationFormattedName(relationName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String instanceName = "";
			try {
				instanceName = PLMConnectorServices.getNameFromInstPLMID(context, PLMid);
				if (instanceName == null || ("".equals(instanceName)))
					return null;
				EnoviaObject netInstance = UniObjectFactory.makeEnoviaObject(reqInfo,
						DataModelServices.getPLMTypeNamed(reqInfo, formatedRelationName), sourcePhysicalID, instanceName,
						this, enoviaObject.getConfigurationFilterIds());
				// The net is returned only if its type is a kind of the Method's type. Otherwise
				// execution falls through to the final return of null.
				if (netInstance != null) {
					if (netInstance.getType().isKindOf(method.getType())) {
						return netInstance;
					}
				}
			} catch (FrameworkException e) {
				throw new IRGNConnector.ConnectorException(e.toString(), e);
			}
			return null;
		}

		throw new IRGNConnector.ConnectorException("Unsupported uniobject");
	}

	/**
	 * Lists the wires allocated to a net. It finds PLMElecLogicalAllocation connections whose
	 * from-role points at the net's instance, reads their to-role members, then wraps and
	 * type-filters each one as GetMemberListUnderGroupConnection does. An empty list means no
	 * allocation was found. Null means the lookup threw or a member lacked a PLM id or name.
	 */
	public List<EnoviaObject> GetWireListFromNet(UniObject uniObject, Method method, Object... inputs)
			throws IRGNConnector.ConnectorException {
		if (uniObject instanceof EnoviaObject) {
			EnoviaObject enoviaObject = (EnoviaObject) uniObject;
			String instancePhysicalID = null;
			try {
				instancePhysicalID = enoviaObject.getInstID();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			List<String> members = null;
			List<EnoviaObject> result = new ArrayList<>();
			String PLMid = "";

			try {
				ContextUtil.startTransaction(context, false);
				// The net's instance ID is matched against the from-role of allocation
				// connections, the reverse direction of GetNetFromWire.
				members = returnListOfMemberPhysicalIDFromAllocationIfNotHarness(instancePhysicalID);
				ContextUtil.commitTransaction(context);
			} catch (Exception e) {
				ContextUtil.abortTransaction(context);
				e.printStackTrace();
			}
			try {
				if (members == null)
					return null;

				for (int i = 0; i < members.size(); i++) // parcours tous les oid pour créer les objects id qui
															// permettent de communiquer avec le PLM
				{
					String oid = members.get(i);
					try {
						PLMid = PLMConnectorServices.M1ID2PLMID(context, oid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (PLMid == null)
						return null;

					String relationName = "";
					try {
						relationName = PLMConnectorServices.getTypeFromInstPLMID(context, PLMid);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String formatedRelationName = PLMConnectorServices.getRelationFormattedName(relationName);
					String instanceName = PLMConnectorServices.getNameFromInstPLMID(context, PLMid);
					if (instanceName == null || ("".equals(instanceName)))
						return null;
					EnoviaObject allocationInstance = UniObjectFactory.makeEnoviaObject(reqInfo,
							DataModelServices.getPLMTypeNamed(reqInfo, formatedRelationName), members.get(i),
							instanceName, this, enoviaObject.getConfigurationFilterIds());
					if (allocationInstance != null) {
						// Perform filtering on the type expected by the method.
						if (allocationInstance.getType().isKindOf(method.getType())) {
							result.add(allocationInstance);
						}
					}
				}
				return result;
			} catch (FrameworkException e) {
				throw new IRGNConnector.ConnectorException(e.toString(), e);
			}
		}
		throw new IRGNConnector.ConnectorException("is not supported uniobject");
	}

	/**
	 * Returns the object that owns this element through a PLMEleGroup connection, starting from
	 * the element's physical ID instead of its instance ID. The result takes the Method's type
	 * directly and the name from getNameFromPLMID, so no relation type is read and no type filter
	 * is applied. When the UniObject is not an EnoviaObject it returns null instead of throwing.
	 */
	public EnoviaObject GetConnectorPort(UniObject uniObject, Method method, Object... inputs)
			throws IRGNConnector.ConnectorException {
		EnoviaObject enoviaObject = null;
		if (uniObject instanceof EnoviaObject) {
			EnoviaObject ele = (EnoviaObject) uniObject;
			String eleM1ID = null;
			try {
				eleM1ID = ele.getPhysicalID();
				ele.getType();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			String sourceM1ID = "";
			// No transaction is started around this lookup here; the helper opens and commits its
			// own.
			sourceM1ID = returnOwnerPhysicalIDWithPLMEleGroup(eleM1ID);
			String PLMid = null;

			try {
				// An empty owner ID leaves PLMid null, and the check below then ends the call with
				// null.
				if (!sourceM1ID.isEmpty())
					PLMid = PLMConnectorServices.M1ID2PLMID(context, sourceM1ID);
				if (PLMid == null)
					return null;
			} catch (Exception e) {
				e.printStackTrace();
			}

			String instanceName = "";
			try {
				instanceName = PLMConnectorServices.getNameFromPLMID(context, PLMid);
			} catch (MatrixException e) {
				e.printStackTrace();
			}

			// If the name lookup failed, instanceName stays empty and the object is still built
			// with that empty name.
			enoviaObject = UniObjectFactory.makeEnoviaObject(reqInfo, method.getType(), sourceM1ID, instanceName, this,
					ele.getConfigurationFilterIds());
		}
		return enoviaObject;
	}

	/**
	 * Lists the members of the group this object owns, matching the from-role against the object's
	 * physical ID. Each member is built with the Method's type and its getNameFromPLMID name.
	 * Every non-null object is added without a type check. An owner with no group connection
	 * yields an empty list.
	 */
	public List<EnoviaObject> GetPortContent(UniObject uniObject, Method method, Object... inputs)
			throws IRGNConnector.ConnectorException {
		if (uniObject instanceof EnoviaObject) {
			EnoviaObject enoviaObject = (EnoviaObject) uniObject;
			String instancePhysicalID = null;
			try {
				instancePhysicalID = enoviaObject.getPhysicalID();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			List<String> members = null;
			List<EnoviaObject> result = new ArrayList<>();

			try {
				ContextUtil.startTransaction(context, false);

				members = returnListOfMemberPhysicalIDWithPLMEleGroup(instancePhysicalID);
				ContextUtil.commitTransaction(context);
			} catch (Exception e) {
				ContextUtil.abortTransaction(context);
				e.printStackTrace();
			}

			if (members == null)
				return null;

			for (int i = 0; i < members.size(); i++) // parcours tous les oid pour créer les objects id qui permettent
														// de communiquer avec le PLM
			{
				String PLMid = "";
				String instanceName = "";
				try {
					PLMid = PLMConnectorServices.M1ID2PLMID(context, members.get(i));
					// A member whose physical ID has no PLM id ends the call with null, discarding
					// members already added.
					if (PLMid == null)
						return null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					instanceName = PLMConnectorServices.getNameFromPLMID(context, PLMid);
				} catch (MatrixException e) {
					e.printStackTrace();
				}
				EnoviaObject eleTerminalvertex = UniObjectFactory.makeEnoviaObject(reqInfo, method.getType(),
						members.get(i), instanceName, this, enoviaObject.getConfigurationFilterIds());
				if (eleTerminalvertex != null)
					result.add(eleTerminalvertex);
			}

			return result;

		} else {
			throw new IRGNConnector.ConnectorException("is not supported uniobject");
		}
	}

	/**
	 * Finds the harness an electrical object belongs to, trying three sources in order. First it
	 * uses the allocation connection pointing at its instance. For an implicit element it then
	 * tries the reference owning its instance, and for a logical conductor instance the harness
	 * reached through its connected ports. The ID found is wrapped and returned only if its type
	 * is a kind of the Method's type. Null results come back for missing data or non-EnoviaObject
	 * input.
	 */
	public EnoviaObject GetHarness(UniObject uniObject, Method method, Object... inputs)
			throws IRGNConnector.ConnectorException {
		EnoviaObject enoviaObject = null;
		if (uniObject instanceof EnoviaObject) {
			EnoviaObject ele = (EnoviaObject) uniObject;
			PLMxRefInstanceEntity PLMxRefInstanceEntity = null;
			String sourcePhysicalID = null;

			String instancePhysicalID = null;
			Type instanceType = null;
			try {
				instancePhysicalID = ele.getInstID();
				instanceType = ele.getType();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// The helper opens and commits its own transaction. This method does not read the
			// isHarness flag that the helper may set.
			sourcePhysicalID = returnSourcePhysicalIDFromAllocation(instancePhysicalID);

			if ("".equals(sourcePhysicalID)) {
				try {// Cas où il s'agit d'une implicite
					// The reference owning the element's instance becomes the source unless its
					// PLM type is RFLVPMLogicalReference. In that case sourcePhysicalID stays
					// empty and the port-based fallback below may run.
					PLMxRefInstanceEntity = ele.getPLMxRefInstance(context);
					if (PLMxRefInstanceEntity != null) {
						PLMxReferenceEntity PLMxReferenceEntity = VPLMModelerServices.getPLMReferenceEntity(context,
								PLMxRefInstanceEntity.getOwnerPLMIdentifier());
						if (PLMxReferenceEntity != null && !PLMxReferenceEntity.getPLMType()
								.equals("RFLVPMLogical/RFLVPMLogicalReference")) {
							sourcePhysicalID = PLMConnectorServices
									.getPhysicalID(PLMxReferenceEntity.getPLMIdentifier());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The port-based fallback applies only when the element's type is a kind of
				// rel_EleLogicalConductorInst. For other types an empty ID is passed on, and it
				// leads to null below unless the instance-reference lookup replaces it.
				if ("".equals(sourcePhysicalID) && instanceType.isKindOf(DataModelServices
						.getPLMTypeNamed(reqInfo, "rel_EleLogicalConductorInst"))) {
					sourcePhysicalID = GetHarnessIfImplicite(ele);
					// GetHarnessIfImplicite returns an empty string when no connected instance led
					// to an allocation source, and that ends the call.
					if ("".equals(sourcePhysicalID))
						return null;
				}
			}

			// Lookup physical IDs of the referenced instances; the first one is used
			List<String> listOfInstanceReferenceConnexion = NavigConnectionServices.returnListOfInstanceReference(context,
					sourcePhysicalID);
			if (listOfInstanceReferenceConnexion != null && listOfInstanceReferenceConnexion.size() > 0) {
				String specificReferencedHarnessOid = listOfInstanceReferenceConnexion.get(0);
				sourcePhysicalID = specificReferencedHarnessOid;
			}
			String PLMid = null;
			String formatedRelationName = "";
			try {
				if (!sourcePhysicalID.isEmpty())
					PLMid = PLMConnectorServices.M1ID2PLMID(context, sourcePhysicalID);
				if (PLMid == null)
					return null;
				String relationName = PLMConnectorServices.getTypeFromInstPLMID(context, PLMid);
				formatedRelationName = PLMConnectorServices.getRelationFormattedName(relationName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String instanceName = "";

			try {
				instanceName = PLMConnectorServices.getNameFromInstPLMID(context, PLMid);
				if ("".equals(instanceName))
					return null;
				EnoviaObject eleHarness = UniObjectFactory.makeEnoviaObject(reqInfo,
						DataModelServices.getPLMTypeNamed(reqInfo, formatedRelationName), sourcePhysicalID, instanceName,
						this, ele.getConfigurationFilterIds());
				// eleHarness is typed from its relation name and returned only when that type is a
				// kind of the Method's type. Otherwise enoviaObject, which is still null, is
				// returned.
				if (eleHarness != null) {
					if (eleHarness.getType().isKindOf(method.getType())) {
						return eleHarness;
					}
				}
			} catch (FrameworkException e) {
				throw new IRGNConnector.ConnectorException(e.toString(), e);
			}
		}
		return enoviaObject;
	}

	/**
	 * For an implicit conductor, it collects the allocation sources of the instances reached
	 * through its logical ports. Each connected instance's PLM identifier is turned into a
	 * physical ID and passed to returnSourcePhysicalIDFromAllocation, and only non-empty results
	 * are kept. It returns the first one, an empty string when none is found, and null for null
	 * input.
	 */
	private String GetHarnessIfImplicite(EnoviaObject object) {
		if (object == null)
			return null;

		PLMxReferenceEntity implicitePLMxReferenceEntity = null;
		try {
			implicitePLMxReferenceEntity = object.getPLMxReference(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		PLMxRefInstanceEntity implicitePLMxRefInstanceEntity = null;
		try {
			implicitePLMxRefInstanceEntity = object.getPLMxRefInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<PLMxRefInstanceEntity> connectedInstancesEntities = null;
		try {
			// A failure while walking the ports is printed and leaves the list null. The method
			// then returns an empty string.
			connectedInstancesEntities = getConnectedInstances(object.getPhysicalID());
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<String> sourceList = new ArrayList<String>();

		if (connectedInstancesEntities != null) {
			for (int index = 0; index < connectedInstancesEntities.size(); index++) {
				PLMxRefInstanceEntity connectedEntity = connectedInstancesEntities.get(index);
				if (connectedEntity != null) {
					String connectedLSBEntityPLMID = connectedEntity.getPLMIdentifier();
					if (!connectedLSBEntityPLMID.isEmpty()) {
						String connectedLSBPhysicalID = PLMConnectorServices
								.getPhysicalID(connectedLSBEntityPLMID);
						if (!connectedLSBPhysicalID.isEmpty()) {
							String connectedAllocationPhysicalID = returnSourcePhysicalIDFromAllocation(
									connectedLSBPhysicalID);
							if (!connectedAllocationPhysicalID.isEmpty()) {
								sourceList.add(connectedAllocationPhysicalID);
							}
						}
					}
				}
			}
		}
		// the first source found is used
		String sourcePhysicalID = "";
		if (sourceList != null && sourceList.size() > 0) {
			sourcePhysicalID = sourceList.get(0);
			sourceList.removeAll(sourceList);
			if (sourceList.size() > 0)
				sourcePhysicalID = "";
		}
		return sourcePhysicalID;

	}

	/**
	 * Follows the FL navigation model from an instance to the instances wired to its logical
	 * ports. It converts the physical ID to an Oxid, opens a nav-bus connection on it, and
	 * collects the business objects of kind RFLVPMLogicalPort among the connection points of the
	 * connection's to end. For each port it then asks which FL objects are connected. It returns
	 * null for a null or empty ID, and an empty list when there are no ports or no port has
	 * exactly one connection.
	 */
	private List<PLMxRefInstanceEntity> getConnectedInstances(String instancePhysicalID) throws Exception {
		if (StringUtil.nullOrEmpty(instancePhysicalID))
			return null;
		// Collections.emptyList() cannot be added to. This list and portList are therefore
		// replaced by an ArrayList just before their first add.
		List<PLMxRefInstanceEntity> list = Collections.emptyList();
		IOxidService oxidService = IdentificationServicesProvider.getOxidService();
		INavBusProvider navPrdt = NavigationServicesProvider.getNavBusProvider();
		IFLNavigationServices nav = FLServicesProvider.getFLNavigationServices();
		Oxid instanceOxid = oxidService.getOxidFromPid(context, instancePhysicalID);
		INavBusConnection nbc = navPrdt.createNavBusConnection(context, instanceOxid);
		List<Oxid> portList = Collections.emptyList();
		// getConnectionPoints_bulk takes a list of buses and returns a map. Only the map's values
		// are used, each a list of FLNavBusContainer objects holding navigation buses.
		for (List conPoints : (Collection<List>) (Collection) nav
				.getConnectionPoints_bulk(context, Arrays.asList(new INavBus[] { nbc.getTo() })).values()) {
			for (Object cps : conPoints) {
				for (INavBus nb : (List<INavBus>) (List) ((FLNavBusContainer) cps).getNavBusList()) {
					Oxid busOxid = ((IOxIdentifiable) nb).getOxid();
					// Only business objects are checked. One is kept when its type name maps to a
					// data-model type that is a kind of RFLVPMLogicalPort.
					if (busOxid.getKind() == BaseKind.businessobject) {
						String type = busOxid.getType();
						if (DataModelServices.getPLMTypeNamed(reqInfo, type)
								.isKindOf(DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMLogicalPort"))) {
							if (portList.isEmpty())
								portList = new ArrayList<Oxid>();
							portList.add(busOxid);
						}
					}
				}
			}
		}
		// The same map is reused for every port. Each put with the same key nbc replaces the
		// previous entry, so each bulk query sees only the current port.
		Map map = new HashMap<>();
		for (Oxid portOid : portList) {
			map.put(nbc, navPrdt.createNavBusObject(context, portOid));
			List connectes = nav.getConnectedObjectsForFLPort_bulk(context, map);
			// A port is used only when exactly one connectivity comes back, and then only the
			// first connected FL object of that connectivity. A port that returns two
			// connectivities adds nothing.
			if (connectes.size() == 1) {
				IFLPLMCoreConnection connectivity = (IFLPLMCoreConnection) connectes.get(0);
				List ccos = connectivity.getConnectedFLObjectsForPorts();
				INavBusConnection connect = (INavBusConnection) ccos.get(0);
				if (list.isEmpty())
					list = new ArrayList<PLMxRefInstanceEntity>();
				// The connected object's Oxid is turned into a PLM id and then into a
				// PLMxRefInstanceEntity. The caller reads PLM identifiers from that entity.
				list.add(VPLMModelerServices.getPLMInstanceEntity(context,
						PLMConnectorServices.getPLMID(context, ((IOxIdentifiable) connect).getOxid())));
			}
		}
		return list;
	}

	/**
	 * Lists what a harness contains: first the members of the allocation connection that belongs
	 * to the harness reference, then the child instances of that reference. Each physical ID is
	 * wrapped and kept only if its type is a kind of the Method's type, as in
	 * GetMemberListUnderGroupConnection.
	 */
	public List<EnoviaObject> GetHarnessContent(UniObject uniObject, Method method, Object... inputs)
			throws IRGNConnector.ConnectorException {
		if (uniObject instanceof EnoviaObject) {
			EnoviaObject enoviaORegObject = (EnoviaObject) uniObject;

			String ownerPhysicalIDS = null;
			try {
				ownerPhysicalIDS = enoviaORegObject.getInstID();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			List<String> members = null;
			List<EnoviaObject> result = new ArrayList<>();
			String PLMid = "";

			try {
				ContextUtil.startTransaction(context, false);

				// The harness is reached through its PLM reference, whose PLM identifier is
				// converted to a physical ID before navigation.
				PLMxReferenceEntity plmEntity = enoviaORegObject.getPLMxReference(context);
				String dName = plmEntity.getPLMIdentifier();
				if (!dName.isEmpty()) {
					String oID = PLMConnectorServices.getPhysicalID(dName);
					if (!oID.isEmpty()) {
						// returnConnexionFromOwnerReference gives a connection ID for the
						// reference. That connection's to-role members become the first entries of
						// the list.
						String connexionStr = NavigConnectionServices.returnConnexionFromOwnerReference(context, oID);
						if (!connexionStr.isEmpty())
							members = returnListOfMemberPhysicalIDFromAllocation(connexionStr);
						// Add the child instances of the harness reference
						PLMxReferenceEntity pointedRef = VPLMModelerServices.getCoreAccess(context)
								.getChildrenInstances(plmEntity, false);
						// getChildrenInstances returns the reference filled with its child
						// instances. Each child's PLM identifier is converted to a physical ID and
						// appended, and the list is created first if the allocation gave none.
						if (pointedRef != null) {
							PLMxRefInstanceEntity[] pointedRefInstances = pointedRef.getRefInstances();
							if (pointedRefInstances != null) {
								for (int index = 0; index < pointedRefInstances.length; index++) {
									PLMxRefInstanceEntity pointedInstance = pointedRefInstances[index];
									if (pointedInstance != null) {
										String connectedRefPLMID = pointedInstance.getPLMIdentifier();
										if (!connectedRefPLMID.isEmpty()) {
											String connectedRefPhysicalID = PLMConnectorServices
													.getPhysicalID(connectedRefPLMID);
											if (!connectedRefPhysicalID.isEmpty()) {
												if (members == null)
													members = new ArrayList<>();
												members.add(connectedRefPhysicalID);
											}
										}
									}
								}
							}
						}
					}
				}
				ContextUtil.commitTransaction(context);
			} catch (Exception e) {
				// Any exception aborts the transaction. members keeps whatever was gathered before
				// the failure, and if it is still null the method returns null.
				ContextUtil.abortTransaction(context);
				e.printStackTrace();
			}
			try {
				if (members == null)
					return null;

				for (int i = 0; i < members.size(); i++) // parcours tous les oid pour créer les objects id qui
															// permettent de communiquer avec le PLM
				{
					String oid = members.get(i);
					try {
						PLMid = PLMConnectorServices.M1ID2PLMID(context, oid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// As in the other list handlers, one member without a PLM id or name makes the
					// whole call return null.
					if (PLMid == null)
						return null;

					String relationName = "";
					try {
						relationName = PLMConnectorServices.getTypeFromInstPLMID(context, PLMid);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String formatedRelationName = PLMConnectorServices.getRelationFormattedName(relationName);
					String instanceName = PLMConnectorServices.getNameFromInstPLMID(context, PLMid);
					if (instanceName == null || ("".equals(instanceName)))
						return null;
					EnoviaObject eleElementInstance = UniObjectFactory.makeEnoviaObject(reqInfo,
							DataModelServices.getPLMTypeNamed(reqInfo, formatedRelationName), members.get(i),
							instanceName, this, enoviaORegObject.getConfigurationFilterIds());
					if (eleElementInstance != null)
						// Perform filtering on the type expected by the method.
						if ((eleElementInstance).getType().isKindOf(method.getType())) {
							result.add(eleElementInstance);
						}
				}
				return result;
			} catch (FrameworkException e) {
				throw new IRGNConnector.ConnectorException(e.toString(), e);
			}
		}
		throw new IRGNConnector.ConnectorException("is not supported uniobject");
	}

	/**
	 * Finds the source an instance is allocated from. It looks for PLMElecLogicalAllocation
	 * connections whose ElelLogical_AllocToReference role points at the instance and reads each
	 * one's EleLogical_AllocFromReference7 role. If a connection's from-role is empty, it falls
	 * back to that connection's owner reference and sets isHarness. If no connection list comes
	 * back, the input ID itself is passed as a connection to get its owner reference, again with
	 * isHarness set. It returns an empty string when nothing is found or on FrameworkException.
	 */
	private String returnSourcePhysicalIDFromAllocation(String instancePhysicalID) {
		String sourcePhysicalID = "";
		try {
			ContextUtil.startTransaction(context, false);

			String SemanticName = "EleLogical_AllocFromReference7";
			List<String> connexionList = NavigConnectionServices
					.returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(context, instancePhysicalID,
							"PLMElecLogicalAllocation", "ElelLogical_AllocToReference");
			if (connexionList != null) {
				for (int index = 0; index < connexionList.size(); index++) {
					List<String> pointedInstance = NavigConnectionServices
							.returnPointedInstanceOfAConnectionBySemanticRole(context, connexionList.get(index),
									SemanticName);
					if (!pointedInstance.isEmpty()) {
						sourcePhysicalID = pointedInstance.get(0);
					} else { // fall back to the owner reference of the connection
						isHarness.setVal(true);
						sourcePhysicalID = NavigConnectionServices.returnOwnerReferenceOfAConnexion(context,
								connexionList.get(index));
					}

				}
			} else { // a harness is passed
				sourcePhysicalID = NavigConnectionServices.returnOwnerReferenceOfAConnexion(context,
						instancePhysicalID);
				isHarness.setVal(true);
			}

			ContextUtil.commitTransaction(context);
		} catch (FrameworkException e1) {

			e1.printStackTrace();
			ContextUtil.abortTransaction(context);
		}

		return sourcePhysicalID;
	}

	/**
	 * Finds the owner of a grouped instance from PLMEleGroup connections whose
	 * PLM_ElectricalLogical_ToReference role points at the instance. The owner is read through
	 * their PLM_ElectricalLogical_FromReference7 role. It returns an empty string when no
	 * connection or no pointed instance is found, or on FrameworkException.
	 */
	private String returnOwnerPhysicalIDWithPLMEleGroup(String instancePhysicalID) {
		String sourcePhysicalID = "";
		try {
			ContextUtil.startTransaction(context, false);

			List<String> connexionList = NavigConnectionServices
					.returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(context, instancePhysicalID,
							"PLMEleGroup", "PLM_ElectricalLogical_ToReference");
			if (connexionList != null) {
				String SemanticName = "PLM_ElectricalLogical_FromReference7";
				for (int index = 0; index < connexionList.size(); index++) {
					List<String> pointedInstance = NavigConnectionServices
							.returnPointedInstanceOfAConnectionBySemanticRole(context, connexionList.get(index),
									SemanticName);
					// Only non-empty results overwrite sourcePhysicalID. With two connections
					// where only the first points at an owner, that owner is kept; if both do, the
					// second one's owner is returned.
					if (pointedInstance != null && !pointedInstance.isEmpty())
						sourcePhysicalID = pointedInstance.get(0);
				}
			}
			ContextUtil.commitTransaction(context);
		} catch (FrameworkException e1) {

			e1.printStackTrace();
			ContextUtil.abortTransaction(context);
		}

		return sourcePhysicalID;
	}

	/**
	 * Works as the reverse of returnOwnerPhysicalIDWithPLMEleGroup. It finds PLMEleGroup
	 * connections whose from-role points at the given owner and returns the instances in their
	 * to-role. It starts from an empty list, so an owner with no group connection gives an empty
	 * list rather than null.
	 */
	private List<String> returnListOfMemberPhysicalIDWithPLMEleGroup(String sourcePhysicalID) {
		List<String> sourcePhysicalIDList = new ArrayList<>();
		try {
			ContextUtil.startTransaction(context, false);
			String SemanticName2 = "PLM_ElectricalLogical_ToReference";
			// Locate all connections the source belongs to.
			List<String> connexionList = NavigConnectionServices
					.returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(context, sourcePhysicalID,
							"PLMEleGroup", "PLM_ElectricalLogical_FromReference7");
			if (connexionList != null) {
				for (int index = 0; index < connexionList.size(); index++) {
					sourcePhysicalIDList = NavigConnectionServices
							.returnPointedInstanceOfAConnectionBySemanticRole(context, connexionList.get(index),
									SemanticName2);
				}
			}
			ContextUtil.commitTransaction(context);
		} catch (FrameworkException e1) {

			e1.printStackTrace();
			ContextUtil.abortTransaction(context);
		}

		return sourcePhysicalIDList;
	}

	/**
	 * Runs the same navigation as returnListOfMemberPhysicalIDWithPLMEleGroup, but over
	 * PLMElecLogicalAllocation connections. The owner is matched on the
	 * EleLogical_AllocFromReference7 role and the members are read from
	 * ElelLogical_AllocToReference.
	 */
	private List<String> returnListOfMemberPhysicalIDFromAllocationIfNotHarness(String sourcePhysicalID) {
		List<String> sourcePhysicalIDList = new ArrayList<>();
		try {
			ContextUtil.startTransaction(context, false);
			String SemanticName2 = "ElelLogical_AllocToReference";
			// Locate all connections the source belongs to.
			List<String> connexionList = NavigConnectionServices
					.returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(context, sourcePhysicalID,
							"PLMElecLogicalAllocation", "EleLogical_AllocFromReference7");
			if (connexionList != null) {
				for (int index = 0; index < connexionList.size(); index++) {
					sourcePhysicalIDList = NavigConnectionServices
							.returnPointedInstanceOfAConnectionBySemanticRole(context, connexionList.get(index),
									SemanticName2);
				}
			}
			ContextUtil.commitTransaction(context);
		} catch (FrameworkException e1) {

			e1.printStackTrace();
			ContextUtil.abortTransaction(context);
		}

		return sourcePhysicalIDList;
	}

	/**
	 * Reads the members of one known allocation connection directly through its
	 * ElelLogical_AllocToReference role, without searching for connections first. An empty
	 * connection ID skips navigation and gives an empty list.
	 */
	private List<String> returnListOfMemberPhysicalIDFromAllocation(String AllocationOID) {
		List<String> sourcePhysicalIDList = new ArrayList<>();
		try {
			ContextUtil.startTransaction(context, false);
			String SemanticNameFrom = "EleLogical_AllocFromReference7";
			String SemanticNameTo = "ElelLogical_AllocToReference";
			String connexionName = "PLMElecLogicalAllocation";
			if (!AllocationOID.isEmpty())
				sourcePhysicalIDList = NavigConnectionServices
						.returnPointedInstanceOfAConnectionBySemanticRole(context, AllocationOID, SemanticNameTo);
			ContextUtil.commitTransaction(context);
		} catch (FrameworkException e1) {

			e1.printStackTrace();
			ContextUtil.abortTransaction(context);
		}

		return sourcePhysicalIDList;
	}

	/**
	 * Takes the same steps as returnListOfMemberPhysicalIDFromAllocation. The given connection's
	 * ElelLogical_AllocToReference role is read, and an empty ID gives an empty list.
	 */
	private List<String> returnListOfMemberPhysicalIDFromAllocationPin(String AllocationOID) {
		List<String> sourcePhysicalIDList = new ArrayList<>();
		try {
			ContextUtil.startTransaction(context, false);
			String SemanticNameFrom = "EleLogical_AllocFromReference7";
			String SemanticNameTo = "ElelLogical_AllocToReference";
			String connexionName = "PLMElecLogicalPinAllocation";
			if (!AllocationOID.isEmpty())
				sourcePhysicalIDList = NavigConnectionServices
						.returnPointedInstanceOfAConnectionBySemanticRole(context, AllocationOID, SemanticNameTo);
			ContextUtil.commitTransaction(context);
		} catch (FrameworkException e1) {

			e1.printStackTrace();
			ContextUtil.abortTransaction(context);
		}

		return sourcePhysicalIDList;
	}

	/**
	 * Works like returnSourcePhysicalIDFromAllocation, except that the search is over
	 * PLMElecLogicalPinAllocation connections. It sets isHarness in the same two fallback cases.
	 */
	private String returnSourcePhysicalIDFromAllocationPin(String instancePhysicalID) {
		String sourcePhysicalID = "";
		try {
			ContextUtil.startTransaction(context, false);

			String SemanticName = "EleLogical_AllocFromReference7";
			List<String> connexionList = NavigConnectionServices
					.returnConnexionPointingAnInstanceFromConnexionTypeAndRelation(context, instancePhysicalID,
							"PLMElecLogicalPinAllocation", "ElelLogical_AllocToReference");
			if (connexionList != null) {
				for (int index = 0; index < connexionList.size(); index++) {
					List<String> pointedInstance = NavigConnectionServices
							.returnPointedInstanceOfAConnectionBySemanticRole(context, connexionList.get(index),
									SemanticName);
					if (!pointedInstance.isEmpty()) {
						sourcePhysicalID = pointedInstance.get(0);
					} else { // fall back to the owner reference of the connection
						isHarness.setVal(true);
						sourcePhysicalID = NavigConnectionServices.returnOwnerReferenceOfAConnexion(context,
								connexionList.get(index));
					}
				}
			} else { // a harness is passed
				sourcePhysicalID = NavigConnectionServices.returnOwnerReferenceOfAConnexion(context,
						instancePhysicalID);
				isHarness.setVal(true);
			}

			ContextUtil.commitTransaction(context);
		} catch (FrameworkException e1) {

			e1.printStackTrace();
			ContextUtil.abortTransaction(context);
		}

		return sourcePhysicalID;
	}

	/**
	 * Routes a Method to its handler by its integer kind: kinds 0 to 11 are handled here. Handlers
	 * may return null, a single EnoviaObject or a list of them, so callers receive a plain Object
	 * and must check which one they got.
	 */
	public Object doInvoke(EnoviaObject obj, Method op, Object... args) throws IRGNConnector.ConnectorException {
		switch (op.getKind()) {
			case GET_CABLE_CONTENT:
				return GetMemberListUnderGroupConnection(obj, op, args);
			case GET_CONDUCTOR_OWNER:
				return GetSourceFromGroupConnection(obj, op, args);
			case GET_HARNESS:
				return GetHarness(obj, op, args);
			case GET_HARNESS_CONTENT:
				return GetHarnessContent(obj, op, args);
			case GET_NETGROUP:
				return GetSourceFromGroupConnection(obj, op, args);
			case GET_NETGROUP_CONTENT:
				return GetMemberListUnderGroupConnection(obj, op, args);
			case GET_NET_FROM_WIRE:
				return GetNetFromWire(obj, op, args);
			case GET_WIRE_LIST_FROM_NET:
				return GetWireListFromNet(obj, op, args);
			case GET_OWNER_TERMINALBOARD:
				return GetSourceFromGroupConnection(obj, op, args);
			case LIST_TERMINALBOARD_MEMBER:
				return GetMemberListUnderGroupConnection(obj, op, args);
			case GET_CONNECTOR_PORT:
				return GetConnectorPort(obj, op, args);
			case GET_PORT_CONTENT:
				return GetPortContent(obj, op, args);
			default:
				// Any kind outside this class's table is passed unchanged to the inherited invoke.
				return super.invoke(obj, op, args);

		}
	}

}
