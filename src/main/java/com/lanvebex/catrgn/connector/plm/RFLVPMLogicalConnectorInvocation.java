/*
 * Answers report method calls about logical components, their ports and their system types.
 * doInvoke maps the integer kind of a report Method to one public method. That method asks the FL
 * navigation services for connection points, exposed ports or logical connections, then turns the
 * physical ids it finds into EnoviaObject, PortEntityObject or RelationshipObject results through
 * bulk database queries. Port and system type results carry additional data under L_DIRECTION,
 * L_OWNER and L_PORTOWNER, which later calls on those same objects read back, so those calls
 * expect objects built here. initialize must run first, since it sets the services and connector
 * configuration every other method uses, and helpers wrap checked failures in RuntimeException,
 * which doInvoke turns back into ConnectorException.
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

/**
 * Diese Klasse stellt Methoden für Logical Instanzen, deren Ports und
 * System Types zur Verfügung
 *
 */
public abstract class RFLVPMLogicalConnectorInvocation extends AbstractPLMConnector {

  /**
   * Selects the physical ids of the RFLVPMLogicalInstance relationships that point to a business
   * object; getPortExposingPorts uses it to find every instance of a reference owner.
   */
  private static final String FROM_LOGICAL_INSTANCE_ID_SELECTOR = "to[RFLVPMLogicalInstance].physicalid";
  /**
   * Direction attribute of a system type held as a connection; getSystemTypes reads it when the
   * found oxid is not a business object.
   */
  private static final String SYSTEM_TYPE_EXPOSITION_INSTANCE_V_DIRECTION = "attribute[RFLVPMSystemTypeExpositionInstance.V_Direction]";

  /**
   * Direction attribute of a port entity, selected in getPorts and, for system types held as
   * business objects, in getSystemTypes; its value is compared with the IN, OUT, INOUT and NODIR
   * codes.
   */
  private static final String PORT_V_DIRECTION = "attribute[LPAbstractPort.V_Direction]";

  /**
   * The same attribute reached through the owner of a semantic relation path; getSystemTypes falls
   * back to it when a system type carries no direction of its own.
   */
  private static final String OWNER_PORT_V_DIRECTION = "owner." + PORT_V_DIRECTION;

  /**
   * Translation keys getDirection looks up in getI18nCtx() to turn a stored direction code into
   * readable text.
   */
  private static final I18nString I18N_PORT_NODIR = new I18nString("Method.PortDirection.NoDirection");

  private static final I18nString I18N_PORT_OUT = new I18nString("Method.PortDirection.Out");

  private static final I18nString I18N_PORT_INOUT = new I18nString("Method.PortDirection.InOut");

  private static final I18nString I18N_PORT_IN = new I18nString("Method.PortDirection.In");

  // Relation Types
  static final String LPORT_EXPOSING_PORTS = "L_ExposingPorts";

  static final String LPORT_EXPOSED_PORTS = "L_ExposedPorts";

  static final String LPORT_EXPOSED_CONNECTIONS = "L_ExposedConnections";

  static final String LPORT_CONNECTED_COMPONENTS = "L_ConnectedComponents";

  static final String LPORT_CONNECTED_PORTS = "L_ConnectedPorts";

  static final String LPORT_CONNECTED_CONNECTIONS = "L_ConnectedConnections";

  // Additional Data keys
  static final String L_DIRECTION = "L_Direction";

  /**
   * Key for the object whose ports or system types were listed; getPorts and getSystemTypes set
   * it, and the port and system type report methods read it to know where navigation starts.
   * L_DIRECTION above holds the raw direction code next to it.
   */
  static final String L_OWNER = "L_Owner";

  /**
   * Key for the object at the from end of a port's VPLMrel/PLMPort/V_Owner relationship, set only
   * by getPorts and read by getPortOwner and getPortConnectedComponents.
   */
  static final String L_PORTOWNER = "L_PortOwner";

  // Report Method Kinds
  static final int SUB_COMPONENTS = 1;

  /**
   * Kind values compared with Method.getKind() in doInvoke; each of the 24 values from 1 to 24 has
   * exactly one case there, and any other value raises a ConnectorException.
   */
  static final int LOGICAL_PORTS = 2;

  static final int LOGICAL_NODIR_PORTS = 3;

  static final int LOGICAL_INOUT_PORTS = 4;

  static final int LOGICAL_OUT_PORTS = 5;

  static final int LOGICAL_IN_PORTS = 6;

  static final int LOGICAL_SYSTEMTYPES = 7;

  static final int LOGICAL_IN_SYSTEMTYPES = 8;

  static final int LOGICAL_OUT_SYSTEMTYPES = 9;

  static final int LOGICAL_INOUT_SYSTEMTYPES = 10;

  static final int LOGICAL_NODIR_SYSTEMTYPES = 11;

  /**
   * Shares getDirection with LOGICAL_PORT_DIRECTION, so a port and a system type holding the same
   * code give the same text.
   */
  static final int LOGICAL_SYSTEMTYPE_DIRECTION = 12;

  static final int LOGICAL_SYSTEMTYPE_CONNECTED_SYSTEMTYPES = 13;

  static final int LOGICAL_SYSTEMTYPE_OWNER = 14;

  static final int LOGICAL_SYSTEMTYPE_CONNECTED_COMPONENTS = 15;

  static final int LOGICAL_PORT_DIRECTION = 16;

  static final int LOGICAL_PORT_CONNECTED_COMPONENTS = 17;

  static final int LOGICAL_PORT_EXPOSED_COMPONENTS = 18;

  static final int LOGICAL_PORT_CONNECTED_PORTS = 19;

  static final int LOGICAL_PORT_EXPOSED_PORTS = 20;

  static final int LOGICAL_PORT_EXPOSING_PORTS = 21;

  static final int PORT_OWNER = 22;

  static final int REP_REFERENCES = 23;

  /**
   * Besides selecting getMainView, this value is passed on as the kind argument of
   * FLConnectorServices.getMainViewImage.
   */
  static final int FL_2D_MAIN_VIEW = 24;

  // FL Services
  protected IFLNavigationServices flNavServices;

  /**
   * Set by initialize; builds nav bus objects and connections from oxids for the FL navigation
   * calls.
   */
  protected INavBusProvider navBusProvider;

  /**
   * Set by initialize; converts physical ids into oxids, whose kind tells business objects from
   * connections.
   */
  protected IOxidService oxidService;

  /**
   * Taken from the request in initialize and handed to every object this class creates.
   */
  private ConnectorConfigurationItf connectorConfig;

  /**
   * Filled only by getConnectedElements: for each owner oxid it keeps, per logical connection, the
   * oxid lists at each end of that connection. The field is private and only computeIfAbsent
   * writes it, so entries last as long as the connector instance and later navigation for the same
   * owner reuses the first result.
   */
  private Map<Oxid, Map<INavBusObject, List<List<Oxid>>>> connectedElementForLogicalConnection = new HashMap<>();

  // Direction values
  private static final String IN = "1";

  /**
   * Raw V_Direction values, compared as strings in getPorts and getSystemTypes, so "2" selects OUT
   * ports; getDirection turns them into translated text.
   */
  private static final String OUT = "2";

  private static final String INOUT = "3";

  private static final String NODIR = "4";

  /**
   * {@inheritDoc}
   *
   * @see com.lanvebex.catrgn.connector.plm.AbstractPLMConnector#initialize(com.lanvebex.catrgn.pervasive.server.RequestNfo)
   */
  @Override
  public void initialize(final RequestNfo nfo) throws ConnectorException {
    // Base initialization runs first; each of the three service lookups below turns a
    // CommonWebException into a ConnectorException with its own message, so initialization stops
    // at the first service that cannot be obtained.
    super.initialize(nfo);
    try {
      flNavServices = FLServicesProvider.getFLNavigationServices();
    } catch (final CommonWebException e) {
      throw new ConnectorException("Cannot get FL Navigation Services", e);
    }

    try {
      navBusProvider = NavigationServicesProvider.getNavBusProvider();
    } catch (final CommonWebException e) {
      throw new ConnectorException("Cannot get Nav Bus Provider", e);
    }

    try {
      oxidService = IdentificationServicesProvider.getOxidService();
    } catch (final CommonWebException e) {
      throw new ConnectorException("Cannot get Oxid Service", e);
    }

    // Read from the request rather than from a service provider, and kept for passing into every
    // created object.
    connectorConfig = nfo.getProperty(ConnectorConfigurationItf.class);
  }

  /**
   * Dispatches a report method call to the implementation matching the
   * method kind.
   *
   * @param object
   *          the object to query for
   * @param method
   * @param args
   * @return the result of the report method
   * @throws ConnectorException
   */
  public Object doInvoke(final EnoviaObject object, final Method method, final Object... args) throws ConnectorException {
    try {
      // Each kind selects one report method; for example kind 5 calls getOutPorts, which lists the
      // ports whose direction attribute equals "2".
      switch (method.getKind()) {
      case SUB_COMPONENTS:
        return getSubComponents(object, method, args);
      case LOGICAL_PORTS:
        return getLogicalPorts(object, method, args);
      case LOGICAL_NODIR_PORTS:
        return getNoDirPorts(object, method, args);
      case LOGICAL_INOUT_PORTS:
        return getInOutPorts(object, method, args);
      case LOGICAL_OUT_PORTS:
        return getOutPorts(object, method, args);
      case LOGICAL_IN_PORTS:
        return getInPorts(object, method, args);
      case LOGICAL_SYSTEMTYPES:
        return getSystemTypes(object, method, args);
      case LOGICAL_OUT_SYSTEMTYPES:
        return getOutSystemTypes(object, method, args);
      case LOGICAL_INOUT_SYSTEMTYPES:
        return getInOutSystemTypes(object, method, args);
      case LOGICAL_NODIR_SYSTEMTYPES:
        return getNoDirSystemTypes(object, method, args);
      case LOGICAL_IN_SYSTEMTYPES:
        return getInSystemTypes(object, method, args);
      case LOGICAL_SYSTEMTYPE_DIRECTION:
        return getSystemTypeDirection(object, method, args);
      case LOGICAL_SYSTEMTYPE_CONNECTED_SYSTEMTYPES:
        return getSystemTypeConnectedSystemTypes(object, method, args);
      case LOGICAL_SYSTEMTYPE_OWNER:
        return getSystemTypeOwner(object, method, args);
      case LOGICAL_SYSTEMTYPE_CONNECTED_COMPONENTS:
        return getSystemTypeConnectedComponents(object, method, args);
      case LOGICAL_PORT_DIRECTION:
        return getPortDirection(object, method, args);
      case LOGICAL_PORT_CONNECTED_COMPONENTS:
        return getPortConnectedComponents(object, method, args);
      case LOGICAL_PORT_EXPOSED_COMPONENTS:
        return getPortExposedComponents(object, method, args);
      case LOGICAL_PORT_CONNECTED_PORTS:
        return getPortConnectedPorts(object, method, args);
      case LOGICAL_PORT_EXPOSED_PORTS:
        return getPortExposedPorts(object, method, args);
      case LOGICAL_PORT_EXPOSING_PORTS:
        return getPortExposingPorts(object, method, args);
      case PORT_OWNER:
        return getPortOwner(object, method, args);
      case REP_REFERENCES:
        return getRepReferences(object, method, args);
      case FL_2D_MAIN_VIEW:
        return getMainView(object, method, args);
      default:
        // Any kind without a case raises ConnectorException carrying the method's text.
        throw new ConnectorException("Unknown Method Kind: " + method.toString());
      }
    } catch (RuntimeException e) {
      // Helpers wrap checked failures as RuntimeException with the failure as cause; taking the
      // cause hands the underlying MatrixException, CommonWebException or ConnectorException to
      // the caller, while a runtime exception without a cause is wrapped itself.
      Throwable cause = e.getCause();
      if (cause == null) {
        cause = e;
      }
      throw new ConnectorException(cause);
    }
  }

  /**
   * Report Method getSubcomponents
   *
   * @param object
   *          the object to query for
   * @param method
   * @param args
   * @return the list of logical subcomponents or an empty list if none found
   * @throws ConnectorException
   */
  public List<EnoviaObject> getSubComponents (EnoviaObject object, Method method, Object... args)
      throws ConnectorException {
    // Expands along rel_RFLVPMLogicalInstance relationships, passing -1 as the last expand
    // argument; a failed type lookup propagates as ConnectorException.
    return object.expand(context, DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLVPMLogicalInstance"), -1);
  }

  /**
   *
   * Report Method getPortExposingPorts
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the list of ports or an empty list if none found
   */
  public List<EnoviaObject> getPortExposingPorts (EnoviaObject object, Method method, Object... args) {
    try {
      // L_OWNER is set by getPorts, so the object must be a port built there.
      final EnoviaObject ownerObject = (EnoviaObject) object.getAdditionalData(L_OWNER);
      final Set<String> idStrings = new HashSet<>();
      // An owner that is a relationship is itself the instance connection to start from; a
      // reference owner instead contributes every RFLVPMLogicalInstance relationship pointing to
      // it, and the set drops ids that repeat.
      if (ownerObject.isRelationshipObject()) {
        idStrings.add(ownerObject.getPhysicalID());
      } else {
        // All values of the last group of the print result are taken, one per instance
        // relationship.
        final TclArray result = MQLServices.tclPrintBusSelect(context, ownerObject.getPhysicalID(), new String[] { FROM_LOGICAL_INSTANCE_ID_SELECTOR });
        final List<String> relIds = result.searchLastGroupNamed(FROM_LOGICAL_INSTANCE_ID_SELECTOR).collectGroupValues();
        idStrings.addAll(relIds);
      }

      // Each found instance becomes a nav bus connection, and every one is paired with the same
      // port, so the bulk call asks for the exposing port of this port in each instance.
      final Collection<INavBusConnection> connections = navBusProvider.createNavBusConnections(context, oxidService.getOxidsFromPids(context, new ArrayList<>(idStrings))).values();
      final INavBusObject portObject = navBusProvider.createNavBusObject(context, oxidService.getOxidFromPid(context, object.getPhysicalID()));

      final Map<INavBusConnection, INavBusObject> connectionObjMap = new HashMap<>();
      for (final INavBusConnection connection : connections) {
        connectionObjMap.put(connection, portObject);
      }

      // With no instance connections there is nothing to ask, so the bulk service is skipped.
      if (connectionObjMap.isEmpty()) {
        return Collections.emptyList();
      }

      // getExposingFLPort can throw the checked MatrixException, which a stream lambda cannot
      // throw, so it is wrapped and later unwrapped by doInvoke.
      final List<String> exposingPortIds = flNavServices.getExposingFLPort_bulk(context, connectionObjMap)
          .stream()
          .map(exposingPort -> {
            try {
              return ((IOxIdentifiable) exposingPort.getExposingFLPort()).getOxid().getPhysicalid();
            } catch (MatrixException e) {
              throw new RuntimeException("Cannot get exposing port", e);
            }
          })
          .collect(Collectors.toList());

      // No direction filter is applied, and the returned ports get this port, not its owner, as
      // their L_OWNER.
      return getPorts (exposingPortIds, object, null);
    } catch (CommonWebException | MatrixException | IOException e) {
      throw new RuntimeException("Cannot get port exposing ports", e);
    }
  }

  /**
   *
   * Report Method getPortConnectedComponents
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the list of components connected to port object or an empty list if
   *         none found
   */
  public List<EnoviaObject> getPortConnectedComponents (EnoviaObject object, Method method, Object... args) {
    // The requested type decides the result: a relationship type yields the connections on the
    // other end of the logical connection, any other type yields the owners of the connected
    // ports.
    if (PLMConnectorServices.isRelationship(method.getType())) {
      return getPortConnectedInstances(object, method, args);
    } else {
      // One owner entry is produced per connected port, so a component with two connected ports
      // appears twice.
      return getPortConnectedPorts(object, method, args).stream()
          .map(p -> (EnoviaObject) p.getAdditionalData(L_PORTOWNER))
          .collect(Collectors.toList());
    }
  }

  /**
   *
   * Report Method getPortConnectedPorts
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the list of ports or an empty list if none found
   */
  public List<EnoviaObject> getPortConnectedPorts (EnoviaObject object, Method method, Object... args) {
    try {
      // Requires L_OWNER on the port; whether that owner is a relationship decides the shape of
      // the start items.
      final EnoviaObject ownerObject = (EnoviaObject) object.getAdditionalData(L_OWNER);
      final boolean ownerIsRel = ownerObject.isRelationshipObject();
      final Oxid ownerOxid = oxidService.getOxidFromPid(context, ownerObject.getPhysicalID());

      // The start items must equal one end of a logical connection in length and order: [owner id,
      // port id] when the owner is a relationship, [port id] otherwise. For example, ends [[I1,
      // P1], [I2, P2]] with start items [I1, P1] give back I2 and P2, and the filter keeps only
      // business-object oxids, so with I2 a connection only P2 remains.
      List<String> startItems = new ArrayList<>();
      if (ownerIsRel) {
        startItems.add(ownerOxid.getPhysicalid());
      }
      startItems.add(object.getPhysicalID());
      List<String> connectedObjects = getConnectedElements(ownerOxid, startItems).stream()
          .filter(oxid -> oxid.getKind() == BaseKind.businessobject)
          .map(Oxid::getPhysicalid)
          .collect(Collectors.toList());

      // Ports are fetched with no direction filter and get this port as L_OWNER.
      return getPorts(connectedObjects, object, null);

    } catch (CommonWebException | MatrixException e) {
      throw new RuntimeException("Cannot get connected elements", e);
    }
  }

  /**
   * Report Method getlogicalPorts
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the list of ports or an empty list if none found
   */
  public List<EnoviaObject> getLogicalPorts (EnoviaObject object, Method method, Object... args) {
    // A null direction keeps every logical port, whatever its direction attribute.
    return getLRPortObjects(object, null, method.getType());
  }

  /**
   *
   * @param object
   *          the Object representing an Instance
   * @param method
   * @return the list of ports of the object without direction
   */
  public List<EnoviaObject> getNoDirPorts (EnoviaObject object, Method method, Object... args) {
    // Only ports whose direction attribute is exactly "4" are kept; the three methods below differ
    // only in the code they pass.
    return getLRPortObjects(object, NODIR, method.getType());
  }

  /**
   *
   * @param object
   *          the Object representing an Instance
   * @param method
   * @return the list of in/out ports of the object
   */
  public List<EnoviaObject> getInOutPorts (EnoviaObject object, Method method, Object... args) {
    return getLRPortObjects(object, INOUT, method.getType());
  }

  /**
   *
   * @param object
   *          the Object representing an Instance
   * @param method
   * @return the list of out ports of the object
   */
  public List<EnoviaObject> getOutPorts (EnoviaObject object, Method method, Object... args) {
    return getLRPortObjects(object, OUT, method.getType());
  }

  /**
   *
   * @param object
   *          the Object representing an Instance
   * @param method
   * @return the list of in ports of the object
   */
  public List<EnoviaObject> getInPorts (EnoviaObject object, Method method, Object... args) {
    return getLRPortObjects(object, IN, method.getType());
  }

  /**
   * Report Method getPortDirection
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the port direction
   */
  public String getPortDirection (EnoviaObject object, Method method, Object... args) {
    // Reads the L_DIRECTION code stored by getPorts; an object without it gives an empty string.
    return getDirection(object, method, args);
  }

  /**
   * Report Method getPortOwner
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the owner of the port or null if none of the wanted type found
   */
  public EnoviaObject getPortOwner (EnoviaObject object, Method method, Object... args) {
    // Set by getPorts from the V_Owner relationship; the owner is returned only when its type is
    // the requested type or derives from it, otherwise null.
    final EnoviaObject portOwner = (EnoviaObject) object.getAdditionalData(L_PORTOWNER);
    if (portOwner == null) {
      return null;
    } else {
      if (portOwner.getType().isKindOf(method.getType())) {
        return portOwner;
      } else {
        return null;
      }
    }
  }

  /**
   *
   * Report Method getPortExposedPorts
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the list of exposed ports or an empty list if none found
   */
  public List<EnoviaObject> getPortExposedPorts (EnoviaObject object, Method method, Object... args) {
    try {
      // Lists the core connections exposed by this port, turns each one's exposed port into a
      // physical id and runs one bulk port query with no direction filter.
      List<IFLPLMCoreConnection> connections = loadLogicalExposedConnections(object);

      return getPorts (connections.stream().map(connection -> {
        try {
          return connection.getExposedFLPort();
        } catch (MatrixException e) {
          throw new RuntimeException("Cannot get connection exposed ports", e);
        }
      }).map(port -> ((IOxIdentifiable) port).getOxid().getPhysicalid()).collect(Collectors.toList()), object, null);

    } catch (MatrixException e) {
      throw new RuntimeException("Cannot get Port exposed ports of object " + object.getName(), e);
    }
  }

  /**
   *
   * Report Method getPortExposedComponents
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the list of exposed components or an empty list if none found
   */
  public List<EnoviaObject> getPortExposedComponents (EnoviaObject object, Method method, Object... args) {
    try {
      List<IFLPLMCoreConnection> connections = loadLogicalExposedConnections(object);

      // Uses the same exposed connections as getPortExposedPorts but takes the exposed instance of
      // each, and getLogicalInstances drops those not of the requested type.
      return getLogicalInstances(connections.stream().map(connection -> {
        try {
          return connection.getExposedFLInstance();
        } catch (MatrixException e) {
          throw new RuntimeException("Cannot get connection exposed instances", e);
        }
      }).map(instance -> ((IOxIdentifiable) instance).getOxid().getPhysicalid()).collect(Collectors.toList()),
          object.getConfigurationContext(reqInfo), method.getType());

    } catch (MatrixException e) {
      throw new RuntimeException("Cannot get Port exposed components of object " + object.getName(), e);
    }
  }

  /**
   * Report Method getSystemTypes
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the list of logical System Types or an empty list if none found
   */
  public List<EnoviaObject> getSystemTypes (EnoviaObject object, Method method, Object... args) {
    // A null direction keeps system types of every direction, including those with no direction at
    // all.
    return getSystemTypes(object, null);
  }

  /**
   *
   * @param object
   *          the Object representing an Instance
   * @param method
   * @return the list of in system types of the object
   */
  public List<EnoviaObject> getInSystemTypes (EnoviaObject object, Method method, Object... args) {
    return getSystemTypes(object, IN);
  }

  /**
   *
   * @param object
   *          the Object representing an Instance
   * @param method
   * @return the list of out system types of the object
   */
  public List<EnoviaObject> getOutSystemTypes (EnoviaObject object, Method method, Object... args) {
    return getSystemTypes(object, OUT);
  }

  /**
   *
   * @param object
   *          the Object representing an Instance
   * @param method
   * @return the list of in/out system types of the object
   */
  public List<EnoviaObject> getInOutSystemTypes (EnoviaObject object, Method method, Object... args) {
    return getSystemTypes(object, INOUT);
  }

  /**
   *
   * @param object
   *          the Object representing an Instance
   * @param method
   * @return the list of system types of the object without direction
   */
  public List<EnoviaObject> getNoDirSystemTypes (EnoviaObject object, Method method, Object... args) {
    return getSystemTypes(object, NODIR);
  }

  /**
   * Report Method getSystemTypeConnectedSystemTypes
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the list of logical system types or an empty list if none found
   */
  public List<EnoviaObject> getSystemTypeConnectedSystemTypes (EnoviaObject object, Method method, Object... args) {
    try {
      // The type lookup can fail with ConnectorException, which is wrapped here and unwrapped
      // again by doInvoke.
      return getSystemTypeConnectedInstances(object, DataModelServices.getPLMTypeNamed(reqInfo, "rel_LogicalAbstractSystemTypeInstance"));
    } catch (ConnectorException e) {
      throw new RuntimeException("Cannot get 'rel_LogicalAbstractSystemTypeInstance' from data model", e);
    }
  }

  /**
   * Report Method getSystemTypeConnectedComponents
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the list of components connected to system type object or an empty
   *         list if none found
   */
  public List<EnoviaObject> getSystemTypeConnectedComponents (EnoviaObject object, Method method, Object... args) {
    // A relationship type yields the connected system type instances themselves; any other type
    // yields the objects at the from end of those instances.
    if (PLMConnectorServices.isRelationship(method.getType())) {
      return getSystemTypeConnectedInstances(object, method.getType());
    } else {
      return getSystemTypeConnectedSystemTypesOwner(object, method);
    }
  }

  /**
   * Report Method getSystemTypeDirection
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the system type direction
   */
  public String getSystemTypeDirection (EnoviaObject object, Method method, Object... args) {
    return getDirection(object, method, args);
  }

  /**
   * Report Method getSystemTypeOwner
   *
   * @param object
   *          the object to query for
   * @param method
   * @return the owner or null if no owner of the wanted type found
   */
  public Object getSystemTypeOwner (EnoviaObject object, Method method, Object... args) {
    // Objects made by getSystemTypes already carry L_OWNER; for other relationship objects the
    // owner is looked up from the from end for the requested type and stored, so later calls reuse
    // it. A failed lookup is only logged, and the method then returns null.
    EnoviaObject owner = (EnoviaObject) object.getAdditionalData(L_OWNER);
    if (owner == null) {
      if (object.isRelationshipObject()) {
        try {
          owner = ((RelationshipObject) object).getFromLinkedObject(reqInfo, method.getType());
          object.addAdditionalData(L_OWNER, owner);
        } catch (ConnectorException e) {
          Logger.error("No owner found for flow " + object.getId(), e);
        }
      }
    }
    if (owner == null) {
      return null;
    } else {
      // Even a stored owner is returned only when its type is the requested type or derives from
      // it.
      if (owner.getType().isKindOf(method.getType())) {
        return owner;
      } else {
        return null;
      }
    }
  }

  /**
   * Report Method getMainView
   *
   * @param object
   * @param method
   * @param args
   *          optional wanted image format as first value, default: svg
   * @return the picture as
   *         {@link com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject}
   *         or null if it cannot be created
   *
   */
  protected ImageObject getMainView (EnoviaObject object, Method method, Object... args) {
    try {
      // The first argument picks the image format, lowercased, so "PNG" becomes "png"; with no
      // arguments or a null first argument "svg" is used. A non-String first argument throws
      // ClassCastException, which like any other failure is logged and yields null.
      return FLConnectorServices.getMainViewImage(reqInfo, object, method.getKind(), args.length > 0 && args[0] != null ? ((String) args[0]).toLowerCase() : "svg");
    } catch (final Exception e) {
      Logger.error("Cannot get main view image", e);
    }
    return null;
  }

  /**
   * @param ownerOxid
   * @param startItems
   * @return list of oxids that could be found in connected network
   */
  private List<Oxid> getConnectedElements (final Oxid ownerOxid, final List<String> startItems) {
    // Results are cached per owner oxid, so the navigation below runs once per owner. A connection
    // oxid is navigated from its from object, a business object from itself, and the core
    // connections of that object are resolved into the oxid lists at each end of every logical
    // connection. If navigation fails, computeIfAbsent stores nothing and the RuntimeException
    // reaches the caller.
    final Map<INavBusObject, List<List<Oxid>>> allConnections = connectedElementForLogicalConnection.computeIfAbsent(ownerOxid, oxid -> {
      try {
        final INavBusObject ownerNavBusObj;
        if (oxid.getKind() == BaseKind.connection) {
          final INavBusConnection logicalConnection = navBusProvider.createNavBusConnection(context, oxid);
          ownerNavBusObj = logicalConnection.getFrom();
        } else {
          ownerNavBusObj = navBusProvider.createNavBusObject(context, oxid);
        }
        final List<INavBusObject> objList = new ArrayList<>();
        objList.add(ownerNavBusObj);
        final Map<INavBusObject, List<IFLPLMCoreConnection>> flCoreMap = flNavServices.getFLPLMCoreConnections_bulk(context, objList);
        final List<IFLPLMCoreConnection> flCoreList = flCoreMap.get(ownerNavBusObj);

        return flNavServices.getConnectedObjectsForLogicalConnections(context, flCoreList);
      } catch (CommonWebException | MatrixException e) {
        throw new RuntimeException("Cannot get connected elements", e);
      }
    });

    // The shared empty list stands for no match and is replaced by a new list only on the first
    // match.
    List<Oxid> startPoint = Collections.emptyList();

    // Every logical connection is checked, so matches from several connections are concatenated
    // and duplicates are kept.
    for (final List<List<Oxid>> connectedOxids : allConnections.values()) {
      final List<List<String>> connectedPhysIds = connectedOxids.stream()
          .map(list -> list.stream()
              .map(Oxid::getPhysicalid)
              .collect(Collectors.toList()))
          .collect(Collectors.toList());
      // Connections with fewer than two ends are skipped, and indexOf relies on List.equals, so
      // the start items must equal an end exactly. Example: ends [[A], [I, P]] with start items
      // [I, P] give index 1, and end 0, [A], is added. With three or more ends, a match at index 2
      // or later still adds end 0.
      if (connectedPhysIds.size() >= 2) {
        final int indexStart = connectedPhysIds.indexOf(startItems);
        if (indexStart >= 0) {
          if (startPoint.isEmpty()) {
            startPoint = new ArrayList<>();
          }
          // collect the elements on the other side of the connection
          startPoint.addAll(connectedOxids.get(indexStart == 0 ? 1 : 0));
        }
      }
    }

    return startPoint;
  }

  private String getDirection (EnoviaObject object, @SuppressWarnings("unused") Method method, @SuppressWarnings("unused") Object... args) {
    // Reads the raw code stored under L_DIRECTION; a missing code or one outside "1" to "4" yields
    // an empty string rather than an error, while "3", for example, yields the translated in/out
    // text.
    final String direction = (String) object.getAdditionalData(L_DIRECTION);
    if (direction == null) {
      return "";
    } else if (IN.equals(direction)) {
      return getI18nCtx().get(I18N_PORT_IN);
    } else if (INOUT.equals(direction)) {
      return getI18nCtx().get(I18N_PORT_INOUT);
    } else if (OUT.equals(direction)) {
      return getI18nCtx().get(I18N_PORT_OUT);
    } else if (NODIR.equals(direction)) {
      return getI18nCtx().get(I18N_PORT_NODIR);
    } else {
      return "";
    }

  }

  // Helper Methods
  private List<EnoviaObject> getLogicalInstances (final List<String> connectedInstPhysIds,
      ConfigurationContext context, final Type desiredType) throws MatrixException {
    // Fill child list
    final List<EnoviaObject> instances = new ArrayList<>(connectedInstPhysIds.size());
    // One bulk query fetches all relationships by physical id; exec uses this.context, the field,
    // because the parameter named context is the ConfigurationContext handed to the created
    // objects.
    try (RelationshipQueryIterator qItr = RelationshipQueryParams.getParams()
        .setIds(new StringList(connectedInstPhysIds))
        .setSelectStatements(new String[] {
            "physicalid",
            "type",
            "name",
            "attribute[PLMInstance.PLM_ExternalID]" })
        .exec(this.context)) {

      qItr.forEach(rel -> {
        final String subInstPhysId = rel.getSelectData("physicalid");
        final String subTypeName = rel.getSelectData("type");
        // The PLM external id serves as the display name; the relationship name is used only when
        // that attribute is empty.
        String subName = rel.getSelectData("attribute[PLMInstance.PLM_ExternalID]");
        if (subName.isEmpty()) {
          subName = rel.getSelectData("name");
        }
        try {
          // Relationship type names go through getRelationFormattedName before the data model
          // lookup, and only instances of the desired type or a subtype are kept; other ids drop
          // out without an error.
          final Type subInstType = DataModelServices.getPLMTypeNamed(reqInfo,
              PLMConnectorServices.getRelationFormattedName(subTypeName));
          // check extends
          if (subInstType.isKindOf(desiredType)) {
            instances.add(new RelationshipObject(reqInfo,
                subInstType,
                subInstPhysId,
                subName,
                connectorConfig,
                this,
                context));
          }
        } catch (final ConnectorException e) {
          // ConnectorException cannot leave the forEach lambda, so it is wrapped and later
          // unwrapped by doInvoke.
          throw new RuntimeException("Cannot get PLM type" + subTypeName, e);
        }
      });
    }
    return instances;
  }

  private List<EnoviaObject> getPorts (final List<String> portPhysIds, EnoviaObject ownerObj, String direction) throws MatrixException {
    // Every port built here shares the owner's configuration context.
    final ConfigurationContext configCtx = ownerObj.getConfigurationContext(reqInfo);
    // Fill child list
    final List<EnoviaObject> portObjs = new ArrayList<>(portPhysIds.size());
    // One query fetches each port's direction, external id and the from end of its
    // VPLMrel/PLMPort/V_Owner relationship, which becomes L_PORTOWNER.
    try (QueryIterator qItr = QueryParams.getParams()
        .setIds(new StringList(portPhysIds))
        .setSelectStatements(new String[] {
            "physicalid",
            "type",
            PORT_V_DIRECTION,
            "attribute[PLMEntity.PLM_ExternalID]",
            "to[VPLMrel/PLMPort/V_Owner].from.physicalid",
            "to[VPLMrel/PLMPort/V_Owner].from.type",
            "to[VPLMrel/PLMPort/V_Owner].from.name"
        })
        .exec(context)) {

      qItr.forEach(q -> {
        final String portPhysId = q.getSelectData("physicalid");
        final String portTypeName = q.getSelectData("type");
        final String portName = q.getSelectData("attribute[PLMEntity.PLM_ExternalID]");
        final String portDirection = q.getSelectData(PORT_V_DIRECTION);
        final String portOwnerPhysId = q.getSelectData("to[VPLMrel/PLMPort/V_Owner].from.physicalid");
        final String portOwnerType = q.getSelectData("to[VPLMrel/PLMPort/V_Owner].from.type");
        final String portOwnerName = q.getSelectData("to[VPLMrel/PLMPort/V_Owner].from.name");
        try {
          // A null direction keeps every port; otherwise the attribute must equal the code
          // exactly, so with direction "1" a port whose attribute is "1" is kept and one with an
          // empty attribute is dropped. Only kept ports cost a type lookup.
          if (direction == null || direction.equals(portDirection)) {
            final Type portType = DataModelServices.getPLMTypeNamed(reqInfo, portTypeName);
            final PortEntityObject portObj = new PortEntityObject(reqInfo,
                portType,
                portPhysId,
                portName,
                connectorConfig,
                this,
                configCtx);
            // These entries are what later report calls on the port read: its raw direction code,
            // the object the ports were requested for, and the V_Owner object.
            portObj.addAdditionalData(L_DIRECTION, portDirection);
            portObj.addAdditionalData(L_OWNER, ownerObj);
            portObj.addAdditionalData(L_PORTOWNER,
                new EnoviaObject(reqInfo, DataModelServices.getPLMTypeNamed(reqInfo, portOwnerType), portOwnerPhysId, portOwnerName, connectorConfig, this, configCtx),
                portOwnerPhysId);

            // A port listed for a relationship owner takes over that owner's occurrence ids.
            if (ownerObj.isRelationshipObject()) {
              portObj.setOccurrenceFromIds(ownerObj.getOccurrenceIds());
            }
            portObjs.add(portObj);
          }
        } catch (final ConnectorException e) {
          throw new RuntimeException("Cannot get PLM type" + portTypeName, e);
        }
      });
    }
    return portObjs;

  }

  /**
   * Builds the same start items as getPortConnectedPorts but keeps only connection oxids from the
   * other end, then filters them by the requested type.
   */
  private List<EnoviaObject> getPortConnectedInstances (EnoviaObject object, Method method, Object... args) {
    try {
      final EnoviaObject ownerObject = (EnoviaObject) object.getAdditionalData(L_OWNER);
      final boolean ownerIsRel = ownerObject.isRelationshipObject();
      final Oxid ownerOxid = oxidService.getOxidFromPid(context, ownerObject.getPhysicalID());

      List<String> startItems = new ArrayList<>();
      if (ownerIsRel) {
        startItems.add(ownerOxid.getPhysicalid());
      }
      startItems.add(object.getPhysicalID());
      List<String> connectedObjects = getConnectedElements(ownerOxid, startItems).stream()
          .filter(oxid -> oxid.getKind() == BaseKind.connection)
          .map(Oxid::getPhysicalid)
          .collect(Collectors.toList());

      return getLogicalInstances(connectedObjects, object.getConfigurationContext(reqInfo), method.getType());

    } catch (CommonWebException | MatrixException e) {
      throw new RuntimeException("Cannot get connected elements", e);
    }
  }

  private List<EnoviaObject> getLRPortObjects (final EnoviaObject object, final String direction, Type desiredType) {
    // Stays the shared empty list until the first port is found.
    List<String> portPhysIds = Collections.emptyList();
    Oxid ownerOxid;
    try {
      ownerOxid = oxidService.getOxidFromPid(context, object.getPhysicalID());
    } catch (CommonWebException | MatrixException e) {
      throw new RuntimeException("Cannot get oxid of object: " + object.getPhysicalID(), e);
    }
    Map<INavBusObject, List<FLNavBusContainer>> connectionPoints;
    try {
      // A relationship is navigated as a nav bus connection and a business object as a nav bus
      // object; either way the bulk call receives a single-element list.
      if (object.isRelationshipObject()) {
        INavBusConnection logicalConnection = navBusProvider.createNavBusConnection(context, ownerOxid);
        connectionPoints = flNavServices.getConnectionPoints_bulk(context, Arrays.asList(new INavBus[] { logicalConnection }));
      } else {
        INavBusObject ownerNavBusObj = navBusProvider.createNavBusObject(context, ownerOxid);
        connectionPoints = flNavServices.getConnectionPoints_bulk(context, Arrays.asList(new INavBus[] { ownerNavBusObj }));
      }
    } catch (CommonWebException e) {
      throw new RuntimeException("Cannot get FL Connection Points from oxid: " + ownerOxid, e);
    }
    try {
      for (List<FLNavBusContainer> containerList : connectionPoints.values()) {
        for (FLNavBusContainer flNavBusContainer : containerList) {
          // Every nav bus entry of every connection point is examined, but only business objects
          // whose type is RFLVPMLogicalPort or a subtype become port ids.
          for (INavBus navBusObject : flNavBusContainer.getNavBusList()) {
            Oxid oxid = ((IOxIdentifiable) navBusObject).getOxid();
            if (oxid.getKind() == BaseKind.businessobject) {
              String type = oxid.getType();
              if (DataModelServices.getPLMTypeNamed(reqInfo, type).isKindOf(DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMLogicalPort"))) {
                if (portPhysIds.isEmpty()) {
                  portPhysIds = new ArrayList<>();
                }
                portPhysIds.add(oxid.getPhysicalid());
              }
            }
          }
        }
      }
      // Direction filtering happens in getPorts, and the result is sorted by the natural order of
      // EnoviaObject.
      final List<EnoviaObject> ports = getPorts(portPhysIds, object, direction);
      Collections.sort(ports);
      return ports;
    } catch (CommonWebException | MatrixException | ConnectorException e) {
      throw new RuntimeException("Cannot get ports of : " + object.getPhysicalID(), e);
    }
  }

  private List<EnoviaObject> getSystemTypes (final EnoviaObject object, final String direction) {
    // Constant empty list until the first match, so an object without matching system types
    // returns it unchanged.
    List<EnoviaObject> portObjs = PLMConnectorConstants.NO_ENOVIAOBJECTS;
    Oxid ownerOxid;
    try {
      ownerOxid = oxidService.getOxidFromPid(context, object.getPhysicalID());
    } catch (CommonWebException | MatrixException e) {
      throw new RuntimeException("Cannot get oxid of object: " + object.getPhysicalID(), e);
    }
    Map<INavBusObject, List<FLNavBusContainer>> connectionPoints;
    try {
      if (object.isRelationshipObject()) {
        INavBusConnection logicalConnection = navBusProvider.createNavBusConnection(context, ownerOxid);
        connectionPoints = flNavServices.getConnectionPoints_bulk(context, Arrays.asList(new INavBus[] { logicalConnection }));
      } else {
        INavBusObject ownerNavBusObj = navBusProvider.createNavBusObject(context, ownerOxid);
        connectionPoints = flNavServices.getConnectionPoints_bulk(context, Arrays.asList(new INavBus[] { ownerNavBusObj }));
      }
    } catch (CommonWebException e) {
      throw new RuntimeException("Cannot get FL Connection Points from oxid: " + ownerOxid, e);
    }
    try {
      final Type logicalSTIType = DataModelServices.getPLMTypeNamed(reqInfo, "rel_LogicalAbstractSystemTypeInstance");
      for (List<FLNavBusContainer> containerList : connectionPoints.values()) {
        for (FLNavBusContainer flNavBusContainer : containerList) {
          for (INavBus connectedObject : flNavBusContainer.getNavBusList()) {
            final Oxid oxid = ((IOxIdentifiable) connectedObject).getOxid();
            // A system type may be found as a business object or as a connection; connection type
            // names need getRelationFormattedName before the data model lookup.
            final boolean isHostingObject = oxid.getKind() == BaseKind.businessobject;
            final String connectedObjectType = isHostingObject ? oxid.getType() : PLMConnectorServices.getRelationFormattedName(oxid.getType());
            final Type objectType = DataModelServices.getPLMTypeNamed(reqInfo, connectedObjectType);
            // Only types that are rel_LogicalAbstractSystemTypeInstance or derive from it pass.
            if (objectType.isKindOf(logicalSTIType)) {
              final String physicalid = oxid.getPhysicalid();
              TclArray result;
              // Business objects and connections are printed with different commands and keep name
              // and direction in different attributes, so the selectors differ per case.
              if (isHostingObject) {
                result = MQLServices.tclPrintBusSelect(context, physicalid, new String[] { "name", "attribute[PLMEntity.PLM_ExternalID]", PORT_V_DIRECTION });
              } else {
                result = MQLServices.tclPrintConnectionSelect(context, physicalid, new String[] { "name", "attribute[PLMInstance.PLM_ExternalID]", SYSTEM_TYPE_EXPOSITION_INSTANCE_V_DIRECTION });
              }
              // The first value of the last group with the matching selector is taken as the
              // direction code.
              String portDirection = isHostingObject
                  ? result.searchLastGroupNamed(PORT_V_DIRECTION).collectGroupValues().get(0)
                  : result.searchLastGroupNamed(SYSTEM_TYPE_EXPOSITION_INSTANCE_V_DIRECTION).collectGroupValues().get(0);
              final ConfigurationContext configCtx = object.getConfigurationContext(reqInfo);
              final EnoviaObject owner = object;
              // Without its own direction, the code comes from the port owning the first
              // SemanticRelation path that ends at this system type, if such a path exists;
              // otherwise it stays empty.
              if (portDirection.isEmpty()) {
                // take the direction of the port owning the semantic relation
                TclArray semanticResult = MQLServices.tclQueryPathWithOptions(context, "SemanticRelation", Collections.singletonMap("ending with", physicalid), null, new String[] { OWNER_PORT_V_DIRECTION });
                if (!semanticResult.isEmpty() && semanticResult.get(0).isArray()) {
                  portDirection = semanticResult.getArray(0).searchGroupNamed(OWNER_PORT_V_DIRECTION).collectGroupValues().get(0);
                }
              }

              // A null filter keeps everything, empty directions included; any other filter drops
              // empty directions and needs an exact match, e.g. filter "2" keeps only a system
              // type whose own or fallback code is "2".
              if (null == direction || (!portDirection.isEmpty() && direction.equals(portDirection))) {
                // The occurrence consists of the system type's own physical id alone.
                final List<String> occurrenceIds = new ArrayList<>();
                occurrenceIds.add(physicalid);
                EnoviaObject portObj;
                if (isHostingObject) {
                  // The external id names the result; the plain name is the fallback when it is
                  // empty.
                  String objectName = result.searchLastGroupNamed("attribute[PLMEntity.PLM_ExternalID]").collectGroupValues().get(0);
                  if (objectName.isEmpty()) {
                    objectName = result.searchLastGroupNamed("name").collectGroupValues().get(0);
                  }
                  portObj = new EnoviaObject(reqInfo, objectType, physicalid, objectName, connectorConfig, this, configCtx);
                } else {
                  String relName = result.searchLastGroupNamed("attribute[PLMInstance.PLM_ExternalID]").collectGroupValues().get(0);
                  if (relName.isEmpty()) {
                    relName = result.searchLastGroupNamed("name").collectGroupValues().get(0);
                  }
                  portObj = new RelationshipObject(reqInfo, objectType, physicalid, relName, connectorConfig, this, configCtx);
                }
                portObj.setRealType(objectType);
                portObj.setOccurrenceFromIds(occurrenceIds);
                portObj.addAdditionalData(L_DIRECTION, portDirection);
                // The listed object becomes L_OWNER, which getSystemTypeOwner and the
                // connected-element methods read later.
                portObj.addAdditionalData(L_OWNER, owner, owner.getPhysicalID());
                if (portObjs.isEmpty()) {
                  portObjs = new ArrayList<>();
                }
                portObjs.add(portObj);
              }
            }
          }
        }
      }
    } catch (CommonWebException | MatrixException | IOException | ConnectorException e) {
      throw new RuntimeException("Cannot get system types of : " + object.getPhysicalID(), e);
    }
    // Sorted by the natural order of EnoviaObject, as in getLRPortObjects.
    Collections.sort(portObjs);
    return portObjs;
  }

  /**
   * The Type parameter, though named method, is the type to filter by. Start items are built as in
   * getPortConnectedPorts, so a system type listed for a relationship owner matches an end [owner
   * id, system type id], and only connection oxids from the other end are kept.
   */
  private List<EnoviaObject> getSystemTypeConnectedInstances (EnoviaObject object, Type method) {
    try {
      final EnoviaObject ownerObject = (EnoviaObject) object.getAdditionalData(L_OWNER);
      final boolean ownerIsRel = ownerObject.isRelationshipObject();
      final Oxid ownerOxid = oxidService.getOxidFromPid(context, ownerObject.getPhysicalID());

      List<String> startItems = new ArrayList<>();
      if (ownerIsRel) {
        startItems.add(ownerOxid.getPhysicalid());
      }
      startItems.add(object.getPhysicalID());
      List<String> connectedObjects = getConnectedElements(ownerOxid, startItems).stream()
          .filter(oxid -> oxid.getKind() == BaseKind.connection)
          .map(Oxid::getPhysicalid)
          .collect(Collectors.toList());

      return getLogicalInstances(connectedObjects, object.getConfigurationContext(reqInfo), method);

    } catch (CommonWebException | MatrixException e) {
      throw new RuntimeException("Cannot get connected elements", e);
    }
  }

  /**
   * Finds the system type instances on the other end of the logical connection, then returns the
   * object at the from end of each one, kept only when its type is the requested type or derives
   * from it.
   */
  private List<EnoviaObject> getSystemTypeConnectedSystemTypesOwner (EnoviaObject object, Method method) {
    try {
      final EnoviaObject ownerObject = (EnoviaObject) object.getAdditionalData(L_OWNER);
      final boolean ownerIsRel = ownerObject.isRelationshipObject();
      final Oxid ownerOxid = oxidService.getOxidFromPid(context, ownerObject.getPhysicalID());

      List<String> startItems = new ArrayList<>();
      if (ownerIsRel) {
        startItems.add(ownerOxid.getPhysicalid());
      }
      startItems.add(object.getPhysicalID());
      List<String> connectedObjects = getConnectedElements(ownerOxid, startItems).stream()
          .filter(oxid -> oxid.getKind() == BaseKind.connection)
          .map(Oxid::getPhysicalid)
          .collect(Collectors.toList());

      final ConfigurationContext configCtx = object.getConfigurationContext(reqInfo);
      // Only instances of rel_LogicalAbstractSystemTypeInstance are kept before their from ends
      // are queried.
      final List<String> instances = getLogicalInstances(connectedObjects, configCtx, DataModelServices.getPLMTypeNamed(reqInfo, "rel_LogicalAbstractSystemTypeInstance")).stream()
          .map(EnoviaObject::getPhysicalID).collect(Collectors.toList());

      final Type objType = method.getType();

      // Create Object List
      final List<EnoviaObject> objects = new ArrayList<>(instances.size());
      // One bulk relationship query reads the from end of every kept instance.
      try (RelationshipQueryIterator qItr = RelationshipQueryParams.getParams()
          .setIds(new StringList(instances))
          .setSelectStatements(new String[] {
              "from.physicalid",
              "from.type",
              "from.name" })
          .exec(context)) {
        qItr.forEach(q -> {
          final String objPhysId = q.getSelectData("from.physicalid");
          final String objType1 = q.getSelectData("from.type");
          final String objName = q.getSelectData("from.name");
          try {
            final Type type = DataModelServices.getPLMTypeNamed(reqInfo, objType1);
            if (type.isKindOf(objType)) {
              objects.add(new EnoviaObject(
                  reqInfo,
                  type,
                  objPhysId,
                  objName,
                  connectorConfig,
                  this,
                  configCtx));
            }
          } catch (final ConnectorException e) {
            throw new RuntimeException("Cannot get PLM type" + objType1, e);
          }
        });
      }
      return objects;
    } catch (CommonWebException | MatrixException | ConnectorException e) {
      throw new RuntimeException("Cannot get connected elements", e);
    }
  }

  /**
   * Builds a single nav bus object for the port and asks for its exposed FL ports.
   */
  private List<IFLPLMCoreConnection> loadLogicalExposedConnections (EnoviaObject object) {
    INavBusObject portObject;
    try {
      portObject = navBusProvider.createNavBusObject(context, oxidService.getOxidFromPid(context, object.getPhysicalID()));
    } catch (CommonWebException | MatrixException e1) {
      throw new RuntimeException("Cannot create port object", e1);
    }

    List<List<IFLPLMCoreConnection>> exposedConnections;
    try {
      List<INavBusObject> objectList = new ArrayList<>(1);
      objectList.add(portObject);
      exposedConnections = flNavServices.getExposedFLPorts_bulk(context, objectList);
    } catch (CommonWebException e) {
      throw new RuntimeException("Cannot get exposed ports", e);
    }

    // The bulk call returns one list per input object; with a single input, entry 0 belongs to
    // this port, and an empty result means no exposed connections.
    if (exposedConnections.size() > 0) {
      return exposedConnections.get(0);
    }

    return Collections.emptyList();

  }

}
