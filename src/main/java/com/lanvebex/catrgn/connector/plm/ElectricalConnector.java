/*
 * Adds electrical navigation methods to report data-model types. fillMethodsOfType runs the name
 * dispatcher on the requested type and then on each of its supertypes, always attaching the new
 * methods to the requested type, so a type also gets the methods tied to its ancestors' names. The
 * dispatcher compares the simple name case-insensitively with the type-name constants and calls
 * the add method for a match. Each add method looks up its return type by name and registers one
 * or two methods only when that lookup is not null, taking the label, help and category text from
 * a localized resource bundle. Pin and connector-port methods are added only when the
 * SCH_ELECTRICAL_PORTPIN_RGN environment variable equals "1".
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.i18nNow;

import java.util.Collection;
import java.util.List;

/**
 * Passes itself as the last argument of every newMethod call, and reads the context and reqInfo
 * fields, which are not declared in this class.
 */
public class ElectricalConnector extends ElectricalConnectorInvocation {

	/**
	 * Type simple names are used in two ways: basicFillMethodsOfType compares them
	 * case-insensitively with getSimpleName, and the add methods pass them to getPLMTypeNamed to
	 * find a method's return type.
	 */
	public static final String VPLMTYP_ELECTRICAL_LOGICAL_WIRE_INST = "rel_EleLogicalWireInst";
	public static final String VPLMTYP_ELECTRICAL_LOGICAL_WIRE_SHIELD_INST = "rel_EleLogicalWireShieldInst";
	public static final String VPLMTYP_ELECTRICAL_LOGICAL_CABLE_INST = "rel_EleLogicalCableInst";
	public static final String VPLMTYP_ELECTRICAL_LOGICAL_CONDUCTOR_INST = "rel_EleLogicalConductorInst";
	public static final String VPLMTYP_ELECTRICAL_LOGICAL_NET_INST = "rel_EleLogicalNetInst";
	public static final String VPLMTYP_ELECTRICAL_LOGICAL_ROUTABLE_INST = "rel_EleLogicalRoutableInst";
	public static final String VPLMTYP_ELECTRICAL_LOGICAL_NETGROUP_INST = "rel_EleLogicalNetGroupInst";
	
	public static final String VPLMTYP_ELECTRICAL_LOGICAL_HARNESS_INST = "rel_EleLogicalHarnessInst";
	public static final String VPLMTYP_ELECTRICAL_LOGICAL_TERMINALBOARD_INST = "rel_EleLogicalTerminalBoardInst";
	/**
	 * Unlike the instance constants, the port and pin names have no rel_ prefix, and the methods
	 * tied to them are only added when isPortPinEnable returns true.
	 */
	public static final String VPLMTYP_ELECTRICAL_CONNECTOR_PORT = "EleLogicalConnectorPort";
	
	public static final String VPLMTYP_LOGICAL_PIN = "EleLogicalPin";
	public static final String VPLMTYP_ELECTRICAL_PORT_ENTITY = "EleLogicalPortEntity";
	public static final String VPLMTYP_LOGICAL_GROUND_PIN = "EleLogicalGroundPin";
	
	public static final String VPLMTYP_ELECTRICAL_INSTANCE_ENTITY = "rel_EleLogicalInstanceEntity";
	

	/**
	 * Leaves the structure untouched, so this connector adds methods to existing types but
	 * declares no types of its own.
	 */
	@Override
	public void fillTypes(RequestNfo requestNfo, TypeStructure structure)throws ConnectorException {
	}
	
	/**
	 * Makes two passes: first the type's own name, then the name of each supertype, with
	 * targetType kept as the owner. For example, if a supertype is named
	 * rel_EleLogicalHarnessInst, GetHarnessContent is attached to targetType. The requestNfo
	 * argument is not passed on, because the dispatcher reads the reqInfo field instead.
	 */
	@Override
	public void fillMethodsOfType(RequestNfo requestNfo, Type targetType) throws ConnectorException {
		basicFillMethodsOfType(targetType);
        // Despite the variable name, this loop walks the supertypes. The cast through the raw List
        // is unchecked, so any element that is not a Type throws ClassCastException inside the
        // loop.
        for (Type subtypeType : (List<Type>) (List) targetType.getSupertypes()) {
            basicFillMethodsOfType(subtypeType, targetType);
        }
	}
	
	// Port/pin methods can be switched on through the SCH_ELECTRICAL_PORTPIN_RGN environment variable
	private boolean isPortPinEnable(){
		// The variable is read on every call rather than cached, and each dispatch calls this
		// twice, once for pins and once for ports.
		String isEnabledOption = System.getenv("SCH_ELECTRICAL_PORTPIN_RGN");
		// Only the exact string "1" enables the methods. An unset variable gives null, and
		// "1".equals(null) is false, so values such as "true" or " 1" also leave them off.
		return "1".equals(isEnabledOption);
	}

	/**
	 * In the single-argument form, the matched type is also the type that receives the methods.
	 */
	public void basicFillMethodsOfType(Type targetType) throws ConnectorException {
		basicFillMethodsOfType(targetType, targetType);
	}

	/**
	 * targetType decides which methods apply and methodOwner receives them; the two differ only
	 * during the supertype pass. The constants are distinct even when case is ignored, so each
	 * call runs at most one add method.
	 */
	private void basicFillMethodsOfType(Type targetType, Type methodOwner) throws ConnectorException {

		if (targetType.getSimpleName().equalsIgnoreCase(VPLMTYP_ELECTRICAL_LOGICAL_CONDUCTOR_INST)) {
			// Every branch passes the reqInfo field, because this overload receives no request
			// argument.
			addMethodsForConductorType(reqInfo, methodOwner);
		}
		if (targetType.getSimpleName().equalsIgnoreCase(VPLMTYP_ELECTRICAL_LOGICAL_WIRE_INST)) {
			addMethodsForWireType(reqInfo, methodOwner);
		}
		if (targetType.getSimpleName().equalsIgnoreCase(VPLMTYP_ELECTRICAL_LOGICAL_CABLE_INST)) {
			addMethodsForCableType(reqInfo, methodOwner);
		}
		if (targetType.getSimpleName().equalsIgnoreCase(VPLMTYP_ELECTRICAL_LOGICAL_HARNESS_INST)) {
			addMethodsForHarnessType(reqInfo, methodOwner);
		}
		
		if (targetType.getSimpleName().equalsIgnoreCase(VPLMTYP_ELECTRICAL_INSTANCE_ENTITY)) {
			addMethodsForElectricalType(reqInfo, methodOwner);
		}
		
		if (targetType.getSimpleName().equalsIgnoreCase(VPLMTYP_ELECTRICAL_LOGICAL_NET_INST)) {
			addMethodsForNetType(reqInfo, methodOwner);
		}
		
		if (targetType.getSimpleName().equalsIgnoreCase(VPLMTYP_ELECTRICAL_LOGICAL_NETGROUP_INST)) {
			addMethodsForNetGroupType(reqInfo, methodOwner);
		}
		
		if (targetType.getSimpleName().equalsIgnoreCase(VPLMTYP_ELECTRICAL_LOGICAL_TERMINALBOARD_INST)) {
			addMethodsForTerminalBoardType(reqInfo, methodOwner);
		}
		
		// Ordinary pins and ground pins get the same methods.
		if (isPortPinEnable() && (targetType.getSimpleName().equalsIgnoreCase(VPLMTYP_LOGICAL_GROUND_PIN) ||
			targetType.getSimpleName().equalsIgnoreCase(VPLMTYP_LOGICAL_PIN))) {
			addMethodsForPin(reqInfo, methodOwner);
		}
		
		if (isPortPinEnable() && targetType.getSimpleName().equalsIgnoreCase(VPLMTYP_ELECTRICAL_CONNECTOR_PORT)) {
			addMethodsForConnectorPort(reqInfo, methodOwner);
		}
	}

	/**
	 * Gives pin types GetConnectorPort, which returns the connector-port type. If that type cannot
	 * be found for the request, nothing is added and no error is raised.
	 */
	private void addMethodsForPin(RequestNfo requestNfo, Type targetType) throws ConnectorException {
		final Type connectorPortType = DataModelServices.getPLMTypeNamed(requestNfo, VPLMTYP_ELECTRICAL_CONNECTOR_PORT);
		
		if (connectorPortType != null) {
			// The arguments after the owner are the method name, the localized label, help and
			// category (keys Method.Electrical.<name>, the same key with .Help, and
			// Category.Electrical), two integers, the return type and this. All texts come from
			// one bundle in the request language's locale. The first integer is different for each
			// method name, 0 through 11 in this class, and GetNetGroup uses 4 in both places it is
			// registered; keep that pattern when adding a method.
			DataModelFactory.newMethod(targetType,
					"GetConnectorPort",
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetConnectorPort"), 
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetConnectorPort.Help"),
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Category.Electrical"),
					10, 1, connectorPortType, this);
		}
	}
	
	/**
	 * Gives connector ports GetPortContent, which returns the port-entity type, and only when that
	 * type can be found.
	 */
	private void addMethodsForConnectorPort(RequestNfo requestNfo, Type targetType) throws ConnectorException {
		final Type electricalEntityType = DataModelServices.getPLMTypeNamed(requestNfo, VPLMTYP_ELECTRICAL_PORT_ENTITY);
		
		if (electricalEntityType != null) {
			DataModelFactory.newMethod(targetType,
					"GetPortContent",
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetPortContent"), 
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetPortContent.Help"),
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Category.Electrical"),
					11, 2, electricalEntityType, this);
		}
	}
	
	/**
	 * Both terminal-board methods return the terminal-board type itself, so one lookup serves
	 * both, and a failed lookup skips both.
	 */
	private void addMethodsForTerminalBoardType(RequestNfo requestNfo, Type targetType) throws ConnectorException {
		final Type connectorType = DataModelServices.getPLMTypeNamed(requestNfo, VPLMTYP_ELECTRICAL_LOGICAL_TERMINALBOARD_INST);
		
		if (connectorType != null) {
			DataModelFactory.newMethod(targetType,
					"GetOwnerTerminalBoard",
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetOwnerTerminalBoard"), 
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetOwnerTerminalBoard.Help"),
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Category.Electrical"),
					8, 1, connectorType, this);
			
			// Uses the same return type as GetOwnerTerminalBoard, with the next first integer, 9.
			DataModelFactory.newMethod(targetType,
					"GetTerminalBoardMember",
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetTerminalBoardMember"), 
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetTerminalBoardMember.Help"),
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Category.Electrical"),
					9, 2, connectorType, this);
			
		}
	}
	
	/**
	 * Wires get GetNetFromWire, which returns the net instance type.
	 */
	private void addMethodsForWireType(RequestNfo requestNfo, Type targetType) throws ConnectorException {
		final Type connectorType = DataModelServices.getPLMTypeNamed(requestNfo, VPLMTYP_ELECTRICAL_LOGICAL_NET_INST);
		
		if (connectorType != null) {
			DataModelFactory.newMethod(targetType,
					"GetNetFromWire",
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetNetFromWire"), 
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetNetFromWire.Help"),
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Category.Electrical"),
					6, 1, connectorType, this);
		}
	}
	
	/**
	 * Nets get two methods from two separate lookups, so either one can be registered without the
	 * other.
	 */
	private void addMethodsForNetType(RequestNfo requestNfo, Type targetType) throws ConnectorException {
		final Type connectorType = DataModelServices.getPLMTypeNamed(requestNfo, VPLMTYP_ELECTRICAL_LOGICAL_NETGROUP_INST);
		
		if (connectorType != null) {
			DataModelFactory.newMethod(targetType,
					"GetNetGroup",
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetNetGroup"), 
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetNetGroup.Help"),
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Category.Electrical"),
					4, 1, connectorType, this);
		}
		
		// The reverse of GetNetFromWire: it returns the wire instance type, so wires and nets can
		// each reach the other.
		final Type connectorWireType = DataModelServices.getPLMTypeNamed(requestNfo, VPLMTYP_ELECTRICAL_LOGICAL_WIRE_INST);
		
		if (connectorWireType != null) {
			DataModelFactory.newMethod(targetType,
					"GetWireListFromNet",
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetWireListFromNet"), 
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetWireListFromNet.Help"),
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Category.Electrical"),
					7, 2, connectorWireType, this);
		}
	}
	
	/**
	 * Net groups get GetNetGroupContent, which returns the routable instance type, and also
	 * GetNetGroup.
	 */
	private void addMethodsForNetGroupType(RequestNfo requestNfo, Type targetType) throws ConnectorException {
		final Type connectorType = DataModelServices.getPLMTypeNamed(requestNfo, VPLMTYP_ELECTRICAL_LOGICAL_ROUTABLE_INST);
		
		if (connectorType != null) {
			DataModelFactory.newMethod(targetType,
					"GetNetGroupContent",
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetNetGroupContent"), 
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetNetGroupContent.Help"),
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Category.Electrical"),
					5, 2, connectorType, this);
		}
		
		// Registers GetNetGroup with the same name, texts, integers and return type as on net
		// types, so both kinds of type expose the same method.
		final Type connectorNetGroupType = DataModelServices.getPLMTypeNamed(requestNfo, VPLMTYP_ELECTRICAL_LOGICAL_NETGROUP_INST);
		
		if (connectorNetGroupType != null) {
			DataModelFactory.newMethod(targetType,
					"GetNetGroup",
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetNetGroup"), 
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetNetGroup.Help"),
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Category.Electrical"),
					4, 1, connectorNetGroupType, this);
		}
	}
	
	/**
	 * Cables get GetCableContent, which returns the conductor instance type and uses the first
	 * integer 0.
	 */
	private void addMethodsForCableType(RequestNfo requestNfo, Type targetType) throws ConnectorException {
		final Type connectorType = DataModelServices.getPLMTypeNamed(requestNfo, VPLMTYP_ELECTRICAL_LOGICAL_CONDUCTOR_INST);
		
		if (connectorType != null) {
			DataModelFactory.newMethod(targetType,
					"GetCableContent",
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetCableContent"), 
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetCableContent.Help"),
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Category.Electrical"),
					0, 2, connectorType, this);
		}
	}
	
	/**
	 * The return type of GetConductorOwner is the conductor instance type, so this method is added
	 * only when that type can be found.
	 */
	private void addMethodsForConductorType(RequestNfo requestNfo, Type targetType) throws ConnectorException {
		final Type connectorType = DataModelServices.getPLMTypeNamed(requestNfo, VPLMTYP_ELECTRICAL_LOGICAL_CONDUCTOR_INST);
		
		if (connectorType != null) {
			DataModelFactory.newMethod(targetType,
					"GetConductorOwner",
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetConductorOwner"), 
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Method.Electrical.GetConductorOwner.Help"),
					EnoviaResourceBundle.getProperty(context,"emxRGNLogicalElectricalStringResource",
							i18nNow.getLocale(requestNfo.getLanguage()),
							"Category.Electrical"),
					1, 1, connectorType, this);
		}
	}
	
	/**
	 * Generic electrical instance entities get GetHarness, which returns the harness type. Through
	 * the supertype pass, any type whose supertype is named rel_EleLogicalInstanceEntity gets it
	 * too.
	 */
	private void addMethodsForElectricalType(RequestNfo requestNfo, Type targetType) throws ConnectorException {
		final Type connectorType = DataModelServices.getPLMTypeNamed(requestNfo, VPLMTYP_ELECTRICAL_LOGICAL_HARNESS_INST);
		
		if(connectorType != null) {
			DataModelFactory.newMethod(targetType,
					"GetHarness",
					EnoviaResourceBundle.getProperty(context, "emxRGNLogicalElectricalStringResource", i18nNow.getLocale(requestNfo.getLanguage()), "Method.Electrical.GetHarness"),
					EnoviaResourceBundle.getProperty(context, "emxRGNLogicalElectricalStringResource", i18nNow.getLocale(requestNfo.getLanguage()), "Method.Electrical.GetHarness.Help"),
					EnoviaResourceBundle.getProperty(context, "emxRGNLogicalElectricalStringResource", i18nNow.getLocale(requestNfo.getLanguage()), "Category.Electrical"),
					2, 1, connectorType, this);
		}
	}
	
	/**
	 * The counterpart of GetHarness: harnesses get GetHarnessContent, which returns the
	 * instance-entity type.
	 */
	private void addMethodsForHarnessType(RequestNfo requestNfo, Type targetType) throws ConnectorException {
		final Type connectorType = DataModelServices.getPLMTypeNamed(requestNfo, VPLMTYP_ELECTRICAL_INSTANCE_ENTITY);
		
		if(connectorType != null) {
			DataModelFactory.newMethod(targetType,
					"GetHarnessContent",
					EnoviaResourceBundle.getProperty(context, "emxRGNLogicalElectricalStringResource", i18nNow.getLocale(requestNfo.getLanguage()), "Method.Electrical.GetHarnessContent"),
					EnoviaResourceBundle.getProperty(context, "emxRGNLogicalElectricalStringResource", i18nNow.getLocale(requestNfo.getLanguage()), "Method.Electrical.GetHarnessContent.Help"),
					EnoviaResourceBundle.getProperty(context, "emxRGNLogicalElectricalStringResource", i18nNow.getLocale(requestNfo.getLanguage()), "Category.Electrical"),
					3, 2, connectorType, this);
		}
	}
	

	/**
	 * Does nothing after report generation; this connector keeps no state that needs to be
	 * released.
	 */
	@Override
	public void afterReportGeneration() throws ConnectorException {

	}

	/**
	 * A fixed English label, unlike the method texts, which are localized.
	 */
	@Override
	public String getLabel() {
		return "Electrical Connector";
	}

	/**
	 * Returns null, not an empty collection.
	 */
	@Override
	public Collection<PublicProperty> getPublicProperties(RequestNfo requestNfo) {
		return null;
	}

	

}
