/*
 * Answers report method calls on functional objects (functions, ports and flows) for an abstract
 * PLM connector. doInvoke picks a getter from the method kind. Each getter turns physical ids into
 * Oxids, asks the FL navigation services for connection points, connections or exposures, and then
 * batch-selects attributes to build EnoviaObject, PortEntityObject or RelationshipObject results.
 * Those results carry additional data (F_DIRECTION, F_OWNER, F_PORTOWNER), and later getters read
 * it back, so connected-port and flow getters expect objects built by getPorts or getFlows.
 * initialize must run before any getter because it fills the service fields, and owner lookups
 * share the connectedElementForFunctionalConnection cache for the life of the instance.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.previewimpl.FLConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorConstants;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.PortEntityObject;
import com.lanvebex.catrgn.connector.plm.services.RelationshipObject;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.fl.FLNavBusContainer;
import com.lanvebex.platform.model.fl.IFLPLMCoreConnection;
import com.lanvebex.platform.model.fl.itf.IFLNavigationServices;
import com.lanvebex.platform.model.fl.services.FLServicesProvider;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipQueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

public abstract class RFLPLMFunctionalConnectorInvocation extends AbstractPLMConnector {

	/**
	 * Select path read with tclPrintBusSelect in getPortExposingPorts to collect the physical ids
	 * of RFLPLMFunctionalInstance relationships that point to a business-object owner.
	 */
	private static final String FROM_FUNCTIONAL_INSTANCE_ID_SELECTOR = "to[RFLPLMFunctionalInstance].physicalid";

	/**
	 * Direction attribute read on a connection element in getFlows; compared with CONSUMPTION and
	 * EMISSION.
	 */
	private static final String FLOW_EXPOSITION_INSTANCE_V_DIRECTION = 
			"attribute[RFLPLMFlowExpositionInstance.V_Direction]";

	/**
	 * Read through a SemanticRelation path query in getFlows when the element's own direction is
	 * empty, so the flow takes the direction of its owner.
	 */
	private static final String OWNER_PORT_V_DIRECTION = 
			"owner.attribute[RFLPLMFunctionalConnector.V_Direction]"; 

	/**
	 * Direction select used on business objects in getPorts and getFlows; its value is matched as
	 * a string against "1" or "2".
	 */
	private static final String PORT_V_DIRECTION = 
			"attribute[RFLPLMFunctionalConnector.V_Direction]";

	/**
	 * Resolved by getDirection through the i18n context when F_DIRECTION equals EMISSION.
	 */
	private static final I18nString I18N_PORT_EMISSION = 
			new I18nString("Method.PortDirection.Emission");

	/**
	 * Resolved by getDirection when F_DIRECTION equals CONSUMPTION.
	 */
	private static final I18nString I18N_PORT_CONSUMPTION = 
			new I18nString("Method.PortDirection.Consumption");

	/** F_ExposingPorts */
	static final String FPORT_EXPOSING_PORTS = "F_ExposingPorts";

	/** F_ConnectedFunctions */
	static final String FPORT_CONNECTED_FUNCTIONS = "F_ConnectedFunctions";

	/** F_ConnectedPorts */
	static final String FPORT_CONNECTED_PORTS = "F_ConnectedPorts";

	/** F_ConnectedConnections */
	static final String FPORT_CONNECTED_CONNECTIONS = "F_ConnectedConnections";

	/** F_ExposedFunctions */
	static final String FPORT_EXPOSED_FUNCTIONS = "F_ExposedFunctions";

	/** F_ExposedPorts */
	static final String FPORT_EXPOSED_PORTS = "F_ExposedPorts";

	/** F_ExposedConnections */
	static final String FPORT_EXPOSED_CONNECTIONS = "F_ExposedConnections";

	/**
	 * F_Direction
	 */
	static final String F_DIRECTION = "F_Direction";

	/**
	 * F_ConnectionPoint
	 */
	static final String F_CONNECTIONPOINT = "F_ConnectionPoint";

	/**
	 * F_Owner
	 */
	static final String F_OWNER = "F_Owner";

	/**
	 * F_PortOwner
	 */
	static final String F_PORTOWNER = "F_PortOwner";

	/**
	 * F_ConnectionPoints
	 */
	static final String CONNECTIONPOINTS = "F_ConnectionPoints";

	/**
	 * Sub Functions
	 */
	static final int SUB_FUNCTIONS = 1;

	/**
	 * Method kind codes, each matched against Method.getKind() in doInvoke. The values 1 to 19
	 * must stay distinct, because each one selects exactly one getter.
	 */
	static final int CONSUMED_PORTS = 2;

	static final int EMITTED_PORT = 3;

	static final int FLOW_DIRECTION = 4;

	static final int FLOW_CONNECTED_FLOWS = 5;

	static final int FLOW_OWNER = 6;

	static final int FLOW_CONNECTED_FUNCTIONS = 7;

	static final int PORT_DIRECTION = 8;

	static final int PORT_CONNECTED_FUNCTIONS = 9;

	static final int PORT_EXPOSED_FUNCTIONS = 10;

	static final int PORT_CONNECTED_PORTS = 11;

	static final int PORT_EXPOSED_PORTS = 12;

	static final int PORT_EXPOSING_PORTS = 13;

	static final int PORT_OWNER = 14;

	static final int ALL_KIND_FLOWS = 15;

	static final int CONSUMED_FLOWS = 16;

	static final int EMITTED_FLOWS = 17;
	
	static final int REP_REFERENCES = 18;
	
	/**
	 * This kind value also reaches FLConnectorServices.getMainViewImage, because getMainView
	 * passes method.getKind() through.
	 */
	static final int FL_2D_MAIN_VIEW  = 19;

	/**
	 * F&L NavBusService
	 */
	protected IFLNavigationServices flNavServices;
	
	/**
	 * Builds nav bus objects and connections from Oxids; set in initialize.
	 */
	protected INavBusProvider navBusProvider;
	
	/**
	 * Converts physical ids to Oxids; every getter that navigates starts with it.
	 */
	protected IOxidService oxidService;

	/**
	 * Read from the request in initialize and handed to every object this class builds.
	 */
	private ConnectorConfigurationItf connectorConfig;

	/**
	 * Cache filled by getConnectedElements through computeIfAbsent and keyed by the owner's Oxid.
	 * Each value maps nav bus objects to lists of element lists, one list per connection end.
	 * Entries persist for this instance, so repeated lookups on the same owner reuse one
	 * navigation query.
	 */
	private Map<Oxid, Map<INavBusObject, List<List<Oxid>>>> connectedElementForFunctionalConnection = new HashMap<>();

	/** Consumption direction value */
	private static final String CONSUMPTION = "1";

	/** Emission direction value */
	private static final String EMISSION = "2";
	
	/**
	 * Calls super.initialize before acquiring services. Each service failure is rethrown as a
	 * ConnectorException with its own message, and a failure stops the later services from being
	 * fetched. This method must complete before doInvoke, because every getter dereferences these
	 * fields.
	 */
	@Override
	public void initialize(RequestNfo req) throws IRGNConnector.ConnectorException {
		super.initialize(req);
		try {
			flNavServices = FLServicesProvider.getFLNavigationServices();
		} catch (CommonWebException e) {
			throw new IRGNConnector.ConnectorException("Cannot get FL Navigation Services", e);
		}
		try {
			navBusProvider = NavigationServicesProvider.getNavBusProvider();
		} catch (CommonWebException e) {
			throw new IRGNConnector.ConnectorException("Cannot get Nav Bus Provider", e);
		}
		try {
			oxidService = IdentificationServicesProvider.getOxidService();
		} catch (CommonWebException e) {
			throw new IRGNConnector.ConnectorException("Cannot get Oxid Service", e);
		}
		
		// Stored as-is and passed into each constructed EnoviaObject.
		connectorConfig = req.getProperty(ConnectorConfigurationItf.class);
	}

	/**
	 * Dispatch on method.getKind(); rkvpList is forwarded unchanged. The return type depends on
	 * the kind: lists for navigation kinds, a localized String for 4 and 8, a single object or
	 * null for 6 and 14, and an ImageObject for 19. Any other kind throws ConnectorException.
	 */
	public Object doInvoke(EnoviaObject o, Method method,
			Object ... rkvpList ) throws IRGNConnector.ConnectorException {
		switch (method.getKind()) {
		case SUB_FUNCTIONS: return getSubFunctions(o, method, rkvpList);
		case CONSUMED_PORTS: return getConsumedPorts(o, method, rkvpList);
		case EMITTED_PORT: return getEmittedPorts(o, method, rkvpList);
		case FLOW_DIRECTION: return getFlowDirection(o, method, rkvpList);
		case FLOW_CONNECTED_FLOWS: return getFlowConnectedFlows(o, method, rkvpList);
		case FLOW_OWNER: return getFlowOwner(o, method, rkvpList);
		case FLOW_CONNECTED_FUNCTIONS: return getFlowConnectedFunctions(o, method, rkvpList);
		case PORT_DIRECTION: return getPortDirection(o, method, rkvpList);
		case PORT_CONNECTED_FUNCTIONS: return getPortConnectedFunctions(o, method, rkvpList);
		case PORT_EXPOSED_FUNCTIONS: return getPortExposedFunctions(o, method, rkvpList);
		case PORT_CONNECTED_PORTS: return getPortConnectedPorts(o, method, rkvpList);
		case PORT_EXPOSED_PORTS: return getPortExposedPorts(o, method, rkvpList);
		case PORT_EXPOSING_PORTS: return getPortExposingPorts(o, method, rkvpList);
		case PORT_OWNER: return getPortOwner(o, method, rkvpList);
		case ALL_KIND_FLOWS: return getAllKindOfFlows(o, method, rkvpList);
		case CONSUMED_FLOWS:return getConsumedFlows(o, method, rkvpList);
		case EMITTED_FLOWS: return getEmittedFlows(o, method, rkvpList);
		case REP_REFERENCES:return getRepReferences(o, method, rkvpList);
		case FL_2D_MAIN_VIEW: return getMainView(o, method, rkvpList);
		default: throw new IRGNConnector.ConnectorException( "Unknown Method Kind: " + method.toString());
		}

	}



	/**
	 * Get the Sub Functions of a Function.
	 * @param enoviaObject is the Function.
	 * @param method is the method description.
	 * @param params are the optionnal parameters passed to the method.
	 * @return the List of Sub Functions.
	 * @throws IRGNConnector.ConnectorException
	 */
	public List<EnoviaObject> getSubFunctions(EnoviaObject enoviaObject, Method method, 
			Object ... params) throws IRGNConnector.ConnectorException {
		// Delegates to EnoviaObject.expand along the PLM type named rel_RFLPLMFunctionalInstance
		// with depth argument -1; the params are not used.
		return enoviaObject.expand(context, 
				DataModelServices.getPLMTypeNamed(reqInfo, 
						"rel_RFLPLMFunctionalInstance"),
				-1);
	}

	/**
	 * List of connected Ports from the exposed Port 
	 */
	public List<EnoviaObject> getPortExposingPorts(EnoviaObject enoviaObject,
			Method method, Object ... params) {
		/* Expose Port */
		try {
			// F_OWNER is the object this port was listed under, as set by getPorts. A relationship
			// owner is itself the exposed link. For a business object, the ids of its incoming
			// RFLPLMFunctionalInstance relationships are collected instead.
			EnoviaObject exposedLink = (EnoviaObject) enoviaObject.getAdditionalData(F_OWNER);
			
			// A set, so an id reached twice yields a single connection.
			Set<String> connectedExposedLinkIds = new HashSet();
			if (exposedLink.isRelationshipObject()) {
				connectedExposedLinkIds.add(exposedLink.getPhysicalID());
			} else {
				// Prints the selector on the owner and gathers every value of the last group with
				// that name.
				TclArray tclExposedConnections = MQLServices.tclPrintBusSelect(context, exposedLink.getPhysicalID(),
						new String[] { FROM_FUNCTIONAL_INSTANCE_ID_SELECTOR });
				connectedExposedLinkIds.addAll(tclExposedConnections.searchLastGroupNamed(FROM_FUNCTIONAL_INSTANCE_ID_SELECTOR).collectGroupValues());
			}
			
			/* Get Functionnal Connection objects */
			Collection<INavBusConnection> connections = navBusProvider.createNavBusConnections(context, 
				oxidService.getOxidsFromPids(context, new ArrayList<>(connectedExposedLinkIds))).values();
			
			// Pairs each connection with this port's nav bus object, which is the shape
			// getExposingFLPort_bulk takes: per connection, which port exposes this one.
			Map<INavBusConnection, INavBus> connectionNavBus = new HashMap<>();
			INavBusObject exposing = navBusProvider.createNavBusObject(context, oxidService.getOxidFromPid(context, enoviaObject.getPhysicalID()));
			for(INavBusConnection navBusConnection : connections) {
				connectionNavBus.put(navBusConnection, exposing);
			}
			// No connections means nothing to ask the bulk call about, so an empty list is
			// returned early.
			if (connectionNavBus.isEmpty()) {
				return Collections.emptyList();
			}
			
			/* Get exposing Ports */
			List<String> pids = flNavServices.getExposingFLPort_bulk(context,
				connectionNavBus).stream()
					.filter(bo -> bo != null)
					.map(bo -> {	
							// The stream lambda cannot throw the checked MatrixException, so it is
							// wrapped in a RuntimeException that escapes the stream.
							try {
								return ((IOxIdentifiable)bo.getExposingFLPort()).getOxid().getPhysicalid();
							} catch (MatrixException e) {
								throw new RuntimeException("Cannot get exposing port", e);
							}
						})
					.collect(Collectors.toList());
			// get the List of Ports from the id's list
			return getPorts(pids, enoviaObject, null);
		} catch (CommonWebException | MatrixException | IOException e) {
			// Checked failures become unchecked, so callers get a RuntimeException even though the
			// method declares none.
			throw new RuntimeException("Cannot get port exposing ports", e);
		}
	}

	/**
	 * When the goal type is a relationship, the connected functional instances are returned.
	 * Otherwise each connected port is mapped to its F_PORTOWNER, which getPorts sets on every
	 * port it builds.
	 */
	public List<EnoviaObject> getPortConnectedFunctions(EnoviaObject enoviaObject, Method method, Object... params) {
		// Decided from the method's type, not from the input object.
		boolean isRelGoal = PLMConnectorServices.isRelationship(method.getType());
		if(isRelGoal) {
			return getPortConnectedInstances(enoviaObject, method, params);
		}
		return getPortConnectedPorts(enoviaObject, method, params)
				.stream()
				.map(po -> {
					return (EnoviaObject) po.getAdditionalData(F_PORTOWNER);
				})
				.collect(Collectors.toList());
	}

	/**
	 * Builds the key that getConnectedElements matches against connection ends. With a
	 * relationship owner R and port P the key is [R, P]; with a business-object owner it is [P].
	 * The ends on the opposite side of each matching connection are returned as ports.
	 */
	public List<EnoviaObject> getPortConnectedPorts(EnoviaObject enoviaObject, Method method, Object... params) {
		try {
			EnoviaObject owner = (EnoviaObject) enoviaObject.getAdditionalData(F_OWNER);
			boolean isOwnerRelationship = owner.isRelationshipObject();
			
			Oxid ownerOxid = oxidService.getOxidFromPid(context, owner.getPhysicalID());
			
			List<String> relatedObjectIds = new ArrayList<>();
			if(isOwnerRelationship) {
				relatedObjectIds.add(ownerOxid.getPhysicalid());
			} 
			relatedObjectIds.add(enoviaObject.getPhysicalID());
			List<Oxid> connectedElements = getConnectedElements(ownerOxid, relatedObjectIds);
			
			// Only business-object Oxids are kept, since ports are business objects and connection
			// ends of connection kind are instances.
			List<String> connectedPortsIds = connectedElements
					.stream()
					.filter(oxid -> oxid.getKind() == BaseKind.businessobject)
					.map(Oxid::getPhysicalid)
					.collect(Collectors.toList());
			
			// A null direction passes every port through getPorts without filtering.
			return getPorts(connectedPortsIds, enoviaObject, null);
		} catch (CommonWebException | MatrixException e) {
			throw new RuntimeException("Cannot get connected elements", e);
		} 
	}

	/**
	 * Passes CONSUMPTION ("1"), so getPorts keeps only ports whose V_Direction equals "1".
	 */
	public List<EnoviaObject> getConsumedPorts(EnoviaObject enoviaObject,
			Method method, Object ... params) {
		// Consumption port direction
		return getFRPortObjects(enoviaObject, CONSUMPTION, method.getType());
	}

	/**
	 * Passes EMISSION ("2") as the required port direction.
	 */
	public List<EnoviaObject> getEmittedPorts(EnoviaObject enoviaObject,
			Method method, Object ... params) {
		// Emission port direction
		return getFRPortObjects(enoviaObject, EMISSION, method.getType());
	}

	/**
	 * Shares getDirection with getFlowDirection; both read F_DIRECTION, which is set by getPorts
	 * or getFlows.
	 */
	public String getPortDirection(EnoviaObject enoviaObject, Method method, 
			Object ... params) {
		return getDirection(enoviaObject, method, params);
	}

	/**
	 * Returns the F_PORTOWNER recorded by getPorts only when its type is a kind of the method's
	 * goal type; otherwise it returns null.
	 */
	public EnoviaObject getPortOwner(EnoviaObject enoviaObject, Method method,
			Object ... params) {
		EnoviaObject owner = (EnoviaObject) enoviaObject.getAdditionalData(F_PORTOWNER);
		if (owner != null && owner.getType().isKindOf(method.getType())) {
			return owner;
		}
		return null;
	}

	/**
	 * Loads this port's exposed connections and maps each to the physical id of its exposed port.
	 * The ports are then built with this port as their F_OWNER.
	 */
	public List<EnoviaObject> getPortExposedPorts(EnoviaObject enoviaObject, Method method,
			Object ... params) {
		try {
			List<IFLPLMCoreConnection> exposedConnections = loadFunctionalExposedConnections(enoviaObject);
			List<EnoviaObject> exposedPorts = 
					getPorts(exposedConnections.stream()
							.map(c -> {
								try {
									return c.getExposedFLPort();
								} catch (MatrixException e) {
									throw new RuntimeException("Cannot get connection exposed ports", e);
								}
							})
							.map(c -> {
								// Assumes every exposed port implements IOxIdentifiable; any other
								// type throws ClassCastException.
								return ((IOxIdentifiable)c).getOxid().getPhysicalid();
							})
							.collect(Collectors.toList()),
							enoviaObject,
							null);
			return exposedPorts;
		} catch (MatrixException e) {
			throw new RuntimeException("Cannot get Port exposed ports of object " + enoviaObject.getName(), e);
		}
	}

	/**
	 * Uses the same exposed connections as getPortExposedPorts but takes the exposed instance of
	 * each. Results are built as RelationshipObjects and filtered by the method's goal type.
	 */
	public List<EnoviaObject> getPortExposedFunctions(EnoviaObject enoviaObject, Method method,
			Object ... params) {
		try {
			List<IFLPLMCoreConnection> exposedConnections = loadFunctionalExposedConnections(enoviaObject);
			List<EnoviaObject> exposedFunctions = 
					getFunctionalInstances(
							exposedConnections.stream()
								.map(c -> {
									try {
										return c.getExposedFLInstance();
									} catch (MatrixException e) {
										throw new RuntimeException("Cannot get connection exposed instances", e);
									}
								})
								.map(c -> {
									return ((IOxIdentifiable)c).getOxid().getPhysicalid();
								})
								.collect(Collectors.toList()),
							enoviaObject.getConfigurationContext(reqInfo),
							method.getType());
			return exposedFunctions;
		} catch (MatrixException e) {
			throw new RuntimeException("Cannot get Port exposed fucntions of object " + enoviaObject.getName(), e);
		}
	}

	/**
	 * A null direction makes getFlows accept every flow, including flows whose direction could not
	 * be resolved.
	 */
	public List<EnoviaObject> getAllKindOfFlows(EnoviaObject enoviaObject, Method method, Object ... params) throws IRGNConnector.ConnectorException {
		return getFlows(enoviaObject, null);
	}


	/**
	 * Keeps only flows whose resolved direction is exactly "1".
	 */
	public List<EnoviaObject> getConsumedFlows(EnoviaObject enoviaObject, Method method, Object ... params) throws IRGNConnector.ConnectorException {
		// Consumption flow direction
		return getFlows(enoviaObject, CONSUMPTION);
	}

	/**
	 * Keeps only flows whose resolved direction is exactly "2".
	 */
	public List<EnoviaObject> getEmittedFlows(EnoviaObject enoviaObject, Method method, Object ... params) throws IRGNConnector.ConnectorException {
		// Emission flow direction
		return getFlows(enoviaObject, EMISSION);
	}

	/**
	 * The flow direction comes from F_DIRECTION, as set by getFlows.
	 */
	public String getFlowDirection(EnoviaObject enoviaObject, Method method,
			Object ... params) {
		return getDirection(enoviaObject, method, params);
	}

	/**
	 * Connected flows are the connected instances of the flow instance type. A failed type lookup
	 * is rethrown unchecked.
	 */
	public List<EnoviaObject> getFlowConnectedFlows(EnoviaObject enoviaObject, Method method,
			Object ... params) {
		try {
			Type targetType = DataModelServices.getPLMTypeNamed(reqInfo, "rel_FunctionalAbstractFlowInstance");
			return getFlowConnectedInstances(enoviaObject, targetType);
		} catch (IRGNConnector.ConnectorException e) {
			throw new RuntimeException("Cannot get 'rel_FunctionalAbstractFlowInstance' from data model", e); 
		}
	}

	/**
	 * When the goal type is a relationship, connected instances of that type are returned.
	 * Otherwise the method returns the from-side objects of the connected flow instances.
	 */
	public List<EnoviaObject> getFlowConnectedFunctions(EnoviaObject enoviaObject, Method method,
			Object ... params) {
		boolean isRelGoal = PLMConnectorServices.isRelationship(method.getType());
		if(isRelGoal) {
			return getFlowConnectedInstances(enoviaObject, method.getType());
		}
		return getFlowConnectedFlowsOwner(enoviaObject, method);
	}

	/**
	 * Uses F_OWNER when it is present. For a relationship flow without it, the method resolves the
	 * from-linked object and stores it as F_OWNER, so later calls skip the lookup. A lookup
	 * failure is logged and the method yields null.
	 */
	public Object getFlowOwner(EnoviaObject enoviaObject, Method method, Object ... params) {
		EnoviaObject owner = (EnoviaObject) enoviaObject.getAdditionalData(F_OWNER);
		if(owner == null && enoviaObject.isRelationshipObject()) {
			RelationshipObject rel = (RelationshipObject)enoviaObject;
			try {
				owner = rel.getFromLinkedObject(reqInfo, method.getType());
				enoviaObject.addAdditionalData(F_OWNER, owner);
			} catch (IRGNConnector.ConnectorException e) {
				Logger.error("No owner found for flow " + enoviaObject.getId(), e);
			}
		}
		// The owner is returned only when its type is a kind of the goal type, so a type mismatch
		// returns null rather than throwing.
		if (owner != null && owner.getType().isKindOf(method.getType())) {
			return owner;
		}
		return null;
	}

	/**
	 * The image format comes from the first parameter, lower-cased, so "PNG" becomes "png"; it
	 * falls back to "svg" when there is no parameter or it is null. Any exception, including a
	 * non-String parameter, is logged and the method returns null.
	 */
	public ImageObject getMainView(EnoviaObject enoviaObject, Method method, Object ... params) {
		try {
			return FLConnectorServices.getMainViewImage(reqInfo, enoviaObject, method.getKind(), 
					params.length > 0 && (params[0] != null) ? ((String)params[0]).toLowerCase() : "svg");
		} catch (Exception e) {
			Logger.error("Cannot get main view image", e);
		}
		return null;
	}

	private List<Oxid> getConnectedElements(Oxid oxid, List<String> relatedObjectIds) {
		// The value is computed once per owner Oxid. A connection-kind Oxid is replaced by the
		// object at its from end, whose FL core connections are then resolved into element lists.
		// If the lambda throws, HashMap stores no mapping, so the next call retries.
		Map<INavBusObject, List<List<Oxid>>> connectedElementConnections = connectedElementForFunctionalConnection.computeIfAbsent(oxid, id -> {
			try {
				INavBusObject object = oxid.getKind() == BaseKind.connection ?
						navBusProvider.createNavBusConnection(context, id).getFrom() :
						navBusProvider.createNavBusObject(context, id);
				List<INavBusObject> arg1 = new ArrayList<>();
				arg1.add(object);
				Map<INavBusObject, List<IFLPLMCoreConnection>> connectionsPerObject = flNavServices.getFLPLMCoreConnections_bulk(context, arg1);
				
				return flNavServices.getConnectedObjectsForFunctionalConnections(context, connectionsPerObject.get(object));
			} catch (CommonWebException | MatrixException e) {
				throw new RuntimeException("Cannot get connected elements", e);
			} 
		});
		
		// Immutable empty list, replaced by an ArrayList on the first match, so a search with no
		// match allocates nothing.
		List<Oxid> result = Collections.emptyList();
		for(List<List<Oxid>> connections : connectedElementConnections.values()) {
			// Each connection's element lists are converted to physical-id lists, so they can be
			// compared with relatedObjectIds.
			List<List<String>> check = connections.stream()
				.map(l -> {
					return l
							.stream()
							.map(Oxid::getPhysicalid)
							.collect(Collectors.toList());
				})
				.collect(Collectors.toList());
			// With fewer than two lists there is no opposite side to return, so the connection is
			// skipped.
			if(check.size() < 2) {
				// isolated connection, shouldn't happen
			} else {
				// indexOf relies on List.equals, so the key must match one side exactly in order
				// and length. With check [[R, P], [Q]] and key [R, P] the index is 0, and list 1
				// (Q's Oxid) is added. A match at any other index adds list 0.
				int connectedElementListnIndex = check.indexOf(relatedObjectIds);
				if(connectedElementListnIndex >= 0) {
					if(result.isEmpty()) {
						result = new ArrayList<>();
					}
					result.addAll(connections.get(connectedElementListnIndex == 0 ? 1 : 0));
				}
			}
		}
		
		return result;
		
	}



	/**
	 * Maps F_DIRECTION to display text: "1" gives the consumption label, "2" the emission label,
	 * and null or any other value gives an empty string.
	 */
	private String getDirection(EnoviaObject enoviaObject, Method method, Object... params) {
		String direction = (String) enoviaObject.getAdditionalData(F_DIRECTION);
		if (direction == null) {
			return ""; //$NON-NLS-1$
		}
		if (CONSUMPTION.equals(direction)) {
			return getI18nCtx().get(I18N_PORT_CONSUMPTION);
		}
		if (EMISSION.equals(direction)) {
			return getI18nCtx().get(I18N_PORT_EMISSION);
		}
		return ""; //$NON-NLS-1$

	}

	private List<EnoviaObject> getFunctionalInstances(List<String> ids, ConfigurationContext configurationContext, Type typeGoal) throws MatrixException {
		// The capacity is ids.size(), but the result can be shorter, because ids whose type is not
		// a kind of typeGoal are dropped.
		ArrayList<EnoviaObject> functionalInstances = new ArrayList<EnoviaObject>(ids.size());
		// A single relationship query selects id, type, name and external id for every id at once.
		// Try-with-resources closes the iterator, including when the lambda throws.
		try (RelationshipQueryIterator i = RelationshipQueryParams.getParams()
				.setIds(new StringList(ids))
				.setSelectStatements(new String [] {
						"physicalid",
						"type",
						"name",
						"attribute[PLMInstance.PLM_ExternalID]"
				}).exec(context)) {
			i.forEach(rswselect -> {
				String physicalid = rswselect.getSelectData("physicalid");
				String type = rswselect.getSelectData("type");
				String plmExternalID = rswselect.getSelectData("attribute[PLMInstance.PLM_ExternalID]");

				String name = null;
				// The external id is preferred as the display name; the plain name is used only
				// when the external id is empty.
				if(plmExternalID.isEmpty()) {
					name = rswselect.getSelectData("name");
				} else {
					name = plmExternalID;
				}
				try {
					// Relationship type names go through getRelationFormattedName before the
					// data-model lookup.
					Type t = DataModelServices.getPLMTypeNamed(reqInfo, 
							PLMConnectorServices.getRelationFormattedName(type));
					if (t.isKindOf(typeGoal)) {
						EnoviaObject eo = new RelationshipObject(reqInfo, t, physicalid, name, connectorConfig, 
								this, configurationContext);
						functionalInstances.add(eo);
					}
				} catch (IRGNConnector.ConnectorException e) {
					// The checked ConnectorException is rethrown unchecked from inside the forEach
					// lambda.
					throw new RuntimeException("Cannot get PLM type" + type, e);
				}
			});
		}
		return functionalInstances;
	}

	/**
	 * One bus query covers all ids. A null direction keeps every port; otherwise only an exact
	 * V_Direction match survives, so "1" keeps consumption ports only. Each port records its
	 * direction, its F_OWNER (the object it was listed under) and its F_PORTOWNER, the object at
	 * the from end of its VPLMrel/PLMPort/V_Owner relationship.
	 */
	private List<EnoviaObject> getPorts(List<String> ids, EnoviaObject enoviaOwnerObject, String direction) throws MatrixException {
		ConfigurationContext configurationContext = enoviaOwnerObject.getConfigurationContext(reqInfo);
		ArrayList<EnoviaObject> ports = new ArrayList<EnoviaObject>(ids.size());
		try (QueryIterator i = QueryParams.getParams()
				.setIds(new StringList(ids))
				.setSelectStatements(new String [] {
						"physicalid",
						"type",
						PORT_V_DIRECTION,
						"attribute[PLMEntity.PLM_ExternalID]",
						"to[VPLMrel/PLMPort/V_Owner].from.physicalid",
						"to[VPLMrel/PLMPort/V_Owner].from.type",
						"to[VPLMrel/PLMPort/V_Owner].from.name",
				}).exec(context)) {
			i.forEach(qswselect -> {
				String physicalid = qswselect.getSelectData("physicalid");
				String type = qswselect.getSelectData("type");
				String plmExternalID = qswselect.getSelectData("attribute[PLMEntity.PLM_ExternalID]");
				String V_Direction = qswselect.getSelectData(PORT_V_DIRECTION);
				String ownerId = qswselect.getSelectData("to[VPLMrel/PLMPort/V_Owner].from.physicalid");
				String ownerType = qswselect.getSelectData("to[VPLMrel/PLMPort/V_Owner].from.type");
				String ownerName = qswselect.getSelectData("to[VPLMrel/PLMPort/V_Owner].from.name");

				try {
					if (direction == null || direction.equals(V_Direction)) {
						Type t = DataModelServices.getPLMTypeNamed(reqInfo, type);
						// The name passed is the PLM_ExternalID as selected, with no fallback to
						// the plain name.
						EnoviaObject eo = new PortEntityObject(reqInfo, t, physicalid, plmExternalID, connectorConfig, 
								this, configurationContext);
						// Add the direction of the port on the fly
						eo.addAdditionalData(F_DIRECTION, V_Direction);
						// Add the owner of the port on the fly
						eo.addAdditionalData(F_OWNER, enoviaOwnerObject);

						Type ownerT = DataModelServices.getPLMTypeNamed(reqInfo, ownerType);
						EnoviaObject ownerEo = new EnoviaObject(reqInfo, ownerT, ownerId, ownerName, connectorConfig, 
								this, configurationContext);

						// Also records the owner id together with the owner object.
						eo.addAdditionalData(F_PORTOWNER, ownerEo, ownerId);
						
						// Ports listed under a relationship inherit its occurrence ids.
						if (enoviaOwnerObject.isRelationshipObject()) {
							eo.setOccurrenceFromIds(enoviaOwnerObject.getOccurrenceIds());
						}
						
						ports.add(eo);
					}
				} catch (IRGNConnector.ConnectorException e) {
					throw new RuntimeException("Cannot get PLM type" + type, e);
				}
			});
		}
		return ports;
	}

	/**
	 * Uses the same key building as getPortConnectedPorts, but keeps connection-kind ends. Those
	 * ends are built into functional instances filtered by the method's goal type.
	 */
	private List<EnoviaObject> getPortConnectedInstances(EnoviaObject enoviaObject, Method method, Object... params) {
		try {
			EnoviaObject owner = (EnoviaObject) enoviaObject.getAdditionalData(F_OWNER);
			boolean isOwnerRelationship = owner.isRelationshipObject();
			
			Oxid ownerOxid = oxidService.getOxidFromPid(context, owner.getPhysicalID());
			List<String> relatedObjectIds = new ArrayList<>();
			if(isOwnerRelationship) {
				relatedObjectIds.add(ownerOxid.getPhysicalid());
			} 
			relatedObjectIds.add(enoviaObject.getPhysicalID());
			List<Oxid> connectedElements = getConnectedElements(ownerOxid, relatedObjectIds);
			
			List<String> connectedPortsIds = connectedElements
					.stream()
					.filter(oxid -> oxid.getKind() == BaseKind.connection)
					.map(Oxid::getPhysicalid)
					.collect(Collectors.toList());
			
			// get the functional instances from the connected ids
			return getFunctionalInstances(connectedPortsIds, enoviaObject.getConfigurationContext(reqInfo), method.getType());
		} catch (CommonWebException | MatrixException e) {
			throw new RuntimeException("Cannot get connected elements", e);
		} 
	}

	/**
	 * Gets the connection points of a function object or relationship and keeps the business
	 * objects whose type is a kind of RFLPLMFunctionalConnector. It then builds those as ports
	 * filtered by direction and returns them sorted.
	 */
	private List<EnoviaObject> getFRPortObjects(EnoviaObject enoviaObject, String direction, Type method) {
		// Replaced by an ArrayList only when the first port id is found.
		List<String> portsIds = Collections.emptyList();
		Oxid oxid;
		try {
			oxid = oxidService.getOxidFromPid(context, enoviaObject.getPhysicalID());
		} catch (CommonWebException | MatrixException e) {
			throw new RuntimeException("Cannot get oxid of object: " + enoviaObject.getPhysicalID(), e);
		};

		Map<INavBusObject, List<INavBus>> connectionPoints;
		try {
			// A relationship needs a nav bus connection and an object needs a nav bus object; both
			// go through the same bulk call as a one-element list.
			if(enoviaObject.isRelationshipObject()) {
				INavBusConnection navBusConnection = navBusProvider.createNavBusConnection(context, oxid);
				connectionPoints = flNavServices.getConnectionPoints_bulk(context, Arrays.asList(navBusConnection));
			} else {
				INavBusObject connectableOject = navBusProvider.createNavBusObject(context, oxid);
				connectionPoints = flNavServices.getConnectionPoints_bulk(context, Arrays.asList(connectableOject));
			}
		} catch (CommonWebException e) {
			throw new RuntimeException("Cannot get FL Connection Points from oxid: " + oxid, e);
		}
		

		try {
			for(List<INavBus> navBusContainers : connectionPoints.values()) {
				for(INavBus navBusContainer : navBusContainers) {
					// Each connection point is an FLNavBusContainer whose inner list holds the
					// actual elements.
					for(INavBus connectionPortNavbus : ((FLNavBusContainer)navBusContainer).getNavBusList()) {
						Oxid oxidPort = ((IOxIdentifiable)connectionPortNavbus).getOxid();
						// Connection-kind elements are skipped; only business objects can be ports
						// here.
						if(oxidPort.getKind() != BaseKind.businessobject) {
							continue;
						}
						String portType = oxidPort.getType();
						Type portRecType = DataModelServices.getPLMTypeNamed(reqInfo, portType);
						if( ! portRecType.isKindOf(DataModelServices.getPLMTypeNamed(reqInfo, "RFLPLMFunctionalConnector"))) {
							continue;
						}
						
						if (portsIds.isEmpty()) {
							portsIds = new ArrayList<>();
						}
						portsIds.add(oxidPort.getPhysicalid());
					}
				}
			}
			
			List<EnoviaObject> ports = getPorts(portsIds, enoviaObject, direction);
			// Sorted with EnoviaObject's natural ordering, so callers see a stable order whatever
			// order navigation returns.
			Collections.sort(ports);
			return ports;
		} catch (CommonWebException | MatrixException | IRGNConnector.ConnectorException e) {
			throw new RuntimeException("Cannot get ports of : " + enoviaObject.getPhysicalID(), e);
		}
	}

	/**
	 * Walks the object's connection points and keeps every element whose type is a kind of
	 * rel_FunctionalAbstractFlowInstance, whether that element is a business object or a
	 * connection. For each one it reads the name, external id and direction, filters by direction,
	 * and builds a flow. Each flow is tagged with its direction and with the queried object as
	 * F_OWNER.
	 */
	private List<EnoviaObject> getFlows(EnoviaObject enoviaObject, String direction) {
		// Shared empty constant, replaced by a new list once the first flow is accepted.
		List<EnoviaObject> flows = PLMConnectorConstants.NO_ENOVIAOBJECTS;
		Oxid oxid;
		try {
			oxid = oxidService.getOxidFromPid(context, enoviaObject.getPhysicalID());
		} catch (CommonWebException | MatrixException e) {
			throw new RuntimeException("Cannot get oxid of object: " + enoviaObject.getPhysicalID(), e);
		};

		Map<INavBusObject, List<INavBus>> connectionPoints;
		try {
			if(enoviaObject.isRelationshipObject()) {
				INavBusConnection navBusConnection = navBusProvider.createNavBusConnection(context, oxid);
				connectionPoints = flNavServices.getConnectionPoints_bulk(context, Arrays.asList(navBusConnection));
			} else {
				INavBusObject connectableOject = navBusProvider.createNavBusObject(context, oxid);
				connectionPoints = flNavServices.getConnectionPoints_bulk(context, Arrays.asList(connectableOject));
			}
		} catch (CommonWebException e) {
			throw new RuntimeException("Cannot get FL Connection Points from oxid: " + oxid, e);
		}
		

		try {
			Type flowType = DataModelServices.getPLMTypeNamed(reqInfo, "rel_FunctionalAbstractFlowInstance");
			for(List<INavBus> navBusContainers : connectionPoints.values()) {
				for(INavBus navBusContainer : navBusContainers) {
					for(INavBus connectionPortNavbus : ((FLNavBusContainer)navBusContainer).getNavBusList()) {
						Oxid oxidPort = ((IOxIdentifiable)connectionPortNavbus).getOxid();
						boolean isObject = oxidPort.getKind() == BaseKind.businessobject;
						String portId = oxidPort.getPhysicalid();
						// Connection types are reformatted before the lookup, as in
						// getFunctionalInstances.
						String portType = isObject ? oxidPort.getType() : PLMConnectorServices.getRelationFormattedName(oxidPort.getType());
						Type portRecType = DataModelServices.getPLMTypeNamed(reqInfo, portType);
						
						if( ! portRecType.isKindOf(flowType)) {
							continue;
						}
						
						// Business objects are printed with a bus select and connections with a
						// connection select; each uses the direction attribute that fits its kind.
						TclArray tclArray;
						if(isObject) {
							tclArray = MQLServices.tclPrintBusSelect(context, 
									portId, 
									new String [] {
										"name",
										"attribute[PLMEntity.PLM_ExternalID]",
										PORT_V_DIRECTION });
								
						} else {
							String [] tclFlowExpositionSelect = {
									"name",
									"attribute[PLMInstance.PLM_ExternalID]",
									FLOW_EXPOSITION_INSTANCE_V_DIRECTION
							};
							tclArray =  MQLServices.tclPrintConnectionSelect(context, portId, tclFlowExpositionSelect);
						}
						// Takes the first value of the last group named after the chosen direction
						// select.
						String selectDirection = isObject ? 
								tclArray.searchLastGroupNamed(PORT_V_DIRECTION)
										.collectGroupValues().get(0)
								: 
								tclArray.searchLastGroupNamed(FLOW_EXPOSITION_INSTANCE_V_DIRECTION)
										.collectGroupValues().get(0);

						// Case of exposition flow, retrieve the owner flow direction
						
						if (selectDirection.isEmpty()) {
							// When the element has no direction of its own, the method follows
							// SemanticRelation paths ending at the element and reads the direction
							// from the owner.
							TclArray ownerTclArray = MQLServices.tclQueryPathWithOptions(context, 
									"SemanticRelation", 
									Collections.singletonMap("ending with", portId), 
									null,
									new String [] {
										OWNER_PORT_V_DIRECTION
									});
							// The owner direction is taken only when the result is non-empty and
							// its first entry is an array; otherwise the direction stays empty.
							if( ! ownerTclArray.isEmpty() && ownerTclArray.get(0).isArray()) {
								List<String> selectableDirection = ownerTclArray
										.getArray(0)
										.searchGroupNamed(OWNER_PORT_V_DIRECTION)
										.collectGroupValues();
										
								selectDirection = selectableDirection.get(0);
							}
						}

						// With a direction of "2", a flow whose direction is still empty is
						// rejected, so such flows appear only through getAllKindOfFlows.
						if (null == direction) {
							// Accept any V_Direction
						} else {
							// Reject V_Direction that do not match the direction
							if (selectDirection.isEmpty() || ! direction.equals(selectDirection)) {
								continue;
							}
						}
						
						// The occurrence path of each flow holds only the flow element's own id.
						List<String> parents = new ArrayList<>();
						parents.add(portId);

						EnoviaObject flow;

						ConfigurationContext configurationContext = enoviaObject.getConfigurationContext(reqInfo);
						if(isObject) {
							String name;
							String plmExternalID = tclArray.searchLastGroupNamed("attribute[PLMEntity.PLM_ExternalID]")
									.collectGroupValues().get(0);
							if(plmExternalID.isEmpty()) {
								name = tclArray.searchLastGroupNamed("name")
									.collectGroupValues().get(0);
							} else {
								name = plmExternalID;
							}
							flow = new EnoviaObject(reqInfo, portRecType, portId, name, connectorConfig, 
									this, configurationContext);
						} else {
							String name;
							String plmExternalID = tclArray.searchLastGroupNamed("attribute[PLMInstance.PLM_ExternalID]")
									.collectGroupValues().get(0);
							if(plmExternalID.isEmpty()) {
								name = tclArray.searchLastGroupNamed("name")
									.collectGroupValues().get(0);
							} else {
								name = plmExternalID;
							}
							flow = new RelationshipObject(reqInfo, portRecType, portId, name, connectorConfig, 
									this, configurationContext);
						}
						
						// The real type is the resolved flow-kind type found by the filter above.
						flow.setRealType(portRecType);
						flow.setOccurrenceFromIds(parents);
						// Add the direction of the flow on the fly
						flow.addAdditionalData(F_DIRECTION, selectDirection);
						// F_OWNER (with its id) is what getFlowOwner, getFlowConnectedInstances
						// and getFlowConnectedFlowsOwner read later.
						flow.addAdditionalData(F_OWNER, enoviaObject, enoviaObject.getPhysicalID());
						if (flows.isEmpty()) {
							flows = new ArrayList<>();
						}
						flows.add(flow);
					}
				}
			}
		} catch (CommonWebException | MatrixException | IOException | IRGNConnector.ConnectorException e) {
			throw new RuntimeException("Cannot get system types of : " + enoviaObject.getPhysicalID(), e);
		}
		Collections.sort(flows);
		return flows;
	}

	/**
	 * Builds the same [owner, flow] or [flow] key as for ports, keeps the connection-kind ends
	 * that match, and returns them as instances of type func.
	 */
	private List<EnoviaObject> getFlowConnectedInstances(EnoviaObject enoviaObject, Type func) {
		try {
			EnoviaObject owner = (EnoviaObject) enoviaObject.getAdditionalData(F_OWNER);
			boolean isOwnerRelationship = owner.isRelationshipObject();
			
			Oxid ownerOxid = oxidService.getOxidFromPid(context, owner.getPhysicalID());
			List<String> relatedObjectIds = new ArrayList<>();
			if(isOwnerRelationship) {
				relatedObjectIds.add(ownerOxid.getPhysicalid());
			} 
			relatedObjectIds.add(enoviaObject.getPhysicalID());
			List<Oxid> connectedElements = getConnectedElements(ownerOxid, relatedObjectIds);
			List<String> connectedPortsIds = connectedElements
					.stream()
					.filter(oxid -> oxid.getKind() == BaseKind.connection)
					.map(Oxid::getPhysicalid)
					.collect(Collectors.toList());
			// get the functional instances from the connected ids
			return getFunctionalInstances(connectedPortsIds, enoviaObject.getConfigurationContext(reqInfo), func);
		} catch (CommonWebException | MatrixException e) {
			throw new RuntimeException("Cannot get connected elements", e);
		} 
		
	}

	/**
	 * Works in two steps. First, the connected connection ends are narrowed to flow instances.
	 * Second, one relationship query fetches the from end of each flow, and the from objects whose
	 * type is a kind of the method's goal type are kept.
	 */
	private List<EnoviaObject> getFlowConnectedFlowsOwner(EnoviaObject enoviaObject, Method method) {
		try {
			EnoviaObject owner = (EnoviaObject) enoviaObject.getAdditionalData(F_OWNER);
			boolean isOwnerRelationship = owner.isRelationshipObject();
			
			Oxid ownerOxid = oxidService.getOxidFromPid(context, owner.getPhysicalID());
			List<String> relatedObjectIds = new ArrayList<>();
			if(isOwnerRelationship) {
				relatedObjectIds.add(ownerOxid.getPhysicalid());
			} 
			relatedObjectIds.add(enoviaObject.getPhysicalID());
			
			ConfigurationContext configurationContext = enoviaObject.getConfigurationContext(reqInfo);

			List<String> functionalInstanceTypeIds = getFunctionalInstances(
					getConnectedElements(ownerOxid, relatedObjectIds).stream()
						.filter(oxid -> oxid.getKind() == BaseKind.connection)
						.map(Oxid::getPhysicalid)
						.collect(Collectors.toList()),
					configurationContext,
					DataModelServices.getPLMTypeNamed(reqInfo, "rel_FunctionalAbstractFlowInstance"))
					.stream()
					.map(instance -> instance.getPhysicalID())
					.collect(Collectors.toList());
			
			Type methodGoal = method.getType();
			
			ArrayList<EnoviaObject> fromObjects = new ArrayList<EnoviaObject>(functionalInstanceTypeIds.size());
			// A single query selects the physical id, type and name of the from end for all flow
			// ids.
			try (RelationshipQueryIterator i = RelationshipQueryParams.getParams()
					.setIds(new StringList(functionalInstanceTypeIds))
					.setSelectStatements(new String [] {
							"from.physicalid",
							"from.type",
							"from.name"
					}).exec(context)) {
				i.forEach(rswselect -> {
					String physicalid = rswselect.getSelectData("from.physicalid");
					String type = rswselect.getSelectData("from.type");
					String name = rswselect.getSelectData("from.name");
					try {
						Type t = DataModelServices.getPLMTypeNamed(reqInfo, type);
						if (t.isKindOf(methodGoal)) {
							EnoviaObject eo = new EnoviaObject(reqInfo, t, physicalid, name, connectorConfig, 
									this, configurationContext);
							fromObjects.add(eo);
						}
					} catch (IRGNConnector.ConnectorException e) {
						throw new RuntimeException("Cannot get PLM type" + type, e);
					}
				});
			}
			return fromObjects;
		} catch (CommonWebException | MatrixException | IRGNConnector.ConnectorException e) {
			throw new RuntimeException("Cannot get connected elements", e);
		} 
		
	}

	/**
	 * Wraps the object in a one-element list for the bulk call and returns the first result list,
	 * which belongs to that object. An empty bulk result gives an empty list.
	 */
	private List<IFLPLMCoreConnection> loadFunctionalExposedConnections(EnoviaObject o) {
		INavBusObject oNavBus;
		try {
			oNavBus = navBusProvider.createNavBusObject(context, 
					oxidService.getOxidFromPid(context, o.getPhysicalID()));
		} catch (CommonWebException | MatrixException e) {
			throw new RuntimeException("Cannot create port object", e);
		}
		List<List<IFLPLMCoreConnection>> connections;
		try {

			List<INavBusObject> list = new ArrayList<INavBusObject>(1);
			list.add(oNavBus);
			connections = flNavServices.getExposedFLPorts_bulk(context,list);
		} catch (CommonWebException e) {
			throw new RuntimeException("Cannot get exposed ports", e);
		}
		if (connections.size() > 0) {
			return connections.get(0);
		}
		return Collections.emptyList();
	}
}
