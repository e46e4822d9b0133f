/*
 * Extends four existing PLM logical types in the report data model with navigation and attribute
 * methods, and adds no new types. When asked for a type's methods, fillMethodsOfType saves the
 * request info and picks a builder by the exact type name. The builder looks up each target type
 * through DataModelServices and registers each method through DataModelFactory, passing this
 * connector along with it. Logical references and logical instances share two helpers, one for
 * system-type lists and one for port lists. Every builder reads the saved request info, so it must
 * be set before any builder runs.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;

import java.util.Collection;
import java.util.Collections;

/**
 * Connector adding navigation and attribute methods to the logical PLM types
 * (logical references, logical instances, system type instances and logical
 * ports).
 * 
 */
public class RFLVPMLogicalConnector extends RFLVPMLogicalConnectorInvocation {
	/**
	 * Holds no state of its own; setup is left to the parent constructor.
	 */
	public RFLVPMLogicalConnector() {
		super();
	}

	/**
	 * Leaves the tool type structure untouched because every type this connector extends is looked
	 * up by name in the existing data model.
	 */
	@Override
	public void fillTypes(RequestNfo reqInfo, TypeStructure toolTypes) throws IRGNConnector.ConnectorException {
		// no adding of new type since they are already in data model
	}

	/**
	 * Called once per data-model type; a type whose name matches none of the four cases gets no
	 * methods from this connector.
	 */
	@Override
	public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws IRGNConnector.ConnectorException {
		// Saved before the switch because every builder and helper reads this field when it
		// resolves target types through DataModelServices.getPLMTypeNamed.
		this.reqInfo = reqInfo;
		String typeName = type.getName();
		// The case labels carry the "PLM." prefix, while the target types are looked up by their
		// bare names, for example "rel_RFLVPMLogicalInstance".
		switch (typeName) {
		case "PLM.RFLVPMLogicalReference":
			addMethodsForTypeVPLMtypRFLVPMLogicalReference(type);
			break;
		case "PLM.rel_RFLVPMLogicalInstance":
			addMethodsForTypeVPLMrelRFLVPMLogicalInstance(type);
			break;
		case "PLM.rel_LogicalAbstractSystemTypeInstance":
			addMethodsForTypeVPLMrelRFLVPMSystemTypeInstance(type);
			break;
		case "PLM.RFLVPMLogicalPort":
			addMethodsForTypeVPLMtypRFLVPMLogicalPort(type);
			break;
		default:
			// types not managed like VPMReference or VPLMInstance have no use of these
			// methods
			break;
		}
	}

	/**
	 * Gives a logical reference the system-type and port lists, then its sub-component instances,
	 * its logical representations and a single main-view image.
	 */
	private void addMethodsForTypeVPLMtypRFLVPMLogicalReference(Type type) throws IRGNConnector.ConnectorException {
		basicAddLogicalTosystemTypesMethods(type);
		basicAddLogicalToPortMethods(type);

		// sub assemblies
		Type toType = DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLVPMLogicalInstance");
		// The integer after the category is different for each method name in this class except
		// for two pairs that share one: 14 and 15 in the system-type owner helper, and 17, 18 and
		// 22 on logical ports.
		DataModelFactory.newMethod(type, "SubComponents", new I18nString("Method.Sub_Components"),
				new I18nString("Method.Sub_Components_Description"), I18nUtil.STR_NAVIGATION_CATEGORY, 1, 2, toType, this);
		
		// representations
		toType = DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMLogicalRepReference");
		// Uses 23 and 24 here, which follow the 1 to 22 range used by the other builders and
		// helpers.
		DataModelFactory.newMethod(type, "LogicalRepresentations",
				new I18nString("Method.Logical_Representations"), new I18nString("Method.Logical_Representations_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 23, 2, toType, this);

		// main view image
		DataModelFactory.newMethod(type, "mainView",
				new I18nString("Method.MainView"), new I18nString("Method.MainView_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 24, 1, Util.STANDARD_IMAGE, this);
	}

	/**
	 * A logical instance gets only the two shared list helpers and no methods of its own.
	 */
	private void addMethodsForTypeVPLMrelRFLVPMLogicalInstance(Type type) throws IRGNConnector.ConnectorException {
		basicAddLogicalTosystemTypesMethods(type);
		basicAddLogicalToPortMethods(type);

	}

	/**
	 * The type case is "rel_LogicalAbstractSystemTypeInstance", but the connected system types
	 * point to "rel_RFLVPMSystemTypeInstance". That lookup runs before the owner methods are
	 * registered.
	 */
	private void addMethodsForTypeVPLMrelRFLVPMSystemTypeInstance(Type type) throws IRGNConnector.ConnectorException {
		Type toPortRedType= DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLVPMSystemTypeInstance");
		basicAddSystemTypeToComponentlMethods(type);
		// Direction
        DataModelFactory.newMethod(type, "SystemTypeDirection", new I18nString("Method.PortDirection"), new I18nString("Method.PortDirection_Description"),
                I18nUtil.STR_ATTRIBUTE_CATEGORY,12, 1, Util.STANDARD_STRING, this);
        // basic connected SystemType
        DataModelFactory.newMethod(type, "SystemTypeConnectedSystemTypes",
                new I18nString("Method.SystemTypeConnectedSystemTypes"), new I18nString("Method.SystemTypeConnectedSystemTypes_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,13, 2, toPortRedType, this);
	}

	/**
	 * Registers a direction attribute and navigation methods for a logical port. Connected,
	 * exposed and exposing ports return this same port type. Component and owner methods return
	 * either the instance type or the reference type.
	 */
	private void addMethodsForTypeVPLMtypRFLVPMLogicalPort(Type type) throws IRGNConnector.ConnectorException {

		// Direction
		DataModelFactory.newMethod(type, "LogicalPortDirection", new I18nString("Method.PortDirection"), new I18nString("Method.PortDirection_Description"),
				I18nUtil.STR_ATTRIBUTE_CATEGORY,16, 1, Util.STANDARD_STRING, this);
		// Basic connected data
		Type toPortRedType= DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLVPMLogicalInstance");
		// toPortRedType holds the logical instance type here, not a port type. The variable name
		// is reused across builders and helpers for whatever target the current lookup returns.
		DataModelFactory.newMethod(type, "LogicalPortConnectedComponents",
				new I18nString("Method.LogicalPortConnectedComponents"), new I18nString("Method.LogicalPortConnectedComponents_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,17, 2, toPortRedType, this);
		DataModelFactory.newMethod(type, "LogicalPortExposedComponents",
				new I18nString("Method.LogicalPortExposedComponents"), new I18nString("Method.LogicalPortExposedComponents_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,18, 2, toPortRedType, this);
		// The port type itself is passed as the return type, so these three methods go from one
		// port to other ports without another lookup.
		DataModelFactory.newMethod(type, "LogicalPortConnectedPorts",
				new I18nString("Method.LogicalPortConnectedPorts"), new I18nString("Method.LogicalPortConnectedPorts_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,19, 2, type, this);
		DataModelFactory.newMethod(type, "LogicalPortExposedPorts",
				new I18nString("Method.LogicalPortExposedPorts"), new I18nString("Method.LogicalPortExposedPorts_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,20, 2, type, this);
		DataModelFactory.newMethod(type, "LogicalPortExposingPorts",
				new I18nString("Method.LogicalPortExposingPorts"), new I18nString("Method.LogicalPortExposingPorts_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,21, 2, type, this);

		// Owner and its ref component
		Type toRefType=DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMLogicalReference");
		// Owner and reference owner form a pair that shares 22 and differs only in return type.
		// The instance-level and reference-level connected and exposed components repeat this
		// pattern with 17 and 18.
		DataModelFactory.newMethod(type, "LogicalPortGetOwner", new I18nString("Method.PortGetOwner"), new I18nString("Method.PortGetOwner_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY,22, 1, toPortRedType, this);
		DataModelFactory.newMethod(type, "LogicalPortGetRefOwner", new I18nString("Method.PortGetRefOwner"), new I18nString("Method.PortGetRefOwner_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY,22, 1, toRefType, this);

		// toRefType was resolved just above from "RFLVPMLogicalReference". This method and the
		// next reuse it instead of looking the type up again.
		DataModelFactory.newMethod(type, "LogicalPortConnectedRefComponents",
				new I18nString("Method.LogicalPortConnectedRefComponents"), new I18nString("Method.LogicalPortConnectedRefComponents_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,17, 2, toRefType, this);
		DataModelFactory.newMethod(type, "LogicalPortExposedRefComponents",
				new I18nString("Method.LogicalPortExposedRefComponents"), new I18nString("Method.LogicalPortExposedRefComponents_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,18, 2, toRefType, this);
		
	}

	/**
	 * Registers five port lists (all, in, out, in-out and no direction), each returning the
	 * logical port type. Every call passes 2 in the position where owner methods pass 1.
	 */
	private void basicAddLogicalToPortMethods(Type type) throws IRGNConnector.ConnectorException {
		// Ports
		Type toPortRedType = DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMLogicalPort");
		DataModelFactory.newMethod(type, "AllPortObjects", new I18nString("Method.Ports"), new I18nString("Method.Ports_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 2, 2, toPortRedType, this);
		DataModelFactory.newMethod(type, "InPortObjects", new I18nString("Method.In_Ports"), new I18nString("Method.In_Ports_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 6, 2, toPortRedType, this);
		DataModelFactory.newMethod(type, "OutPortObjects", new I18nString("Method.Out_Ports"), new I18nString("Method.Out_Ports_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 5, 2, toPortRedType, this);
		DataModelFactory.newMethod(type, "InOutPortObjects", new I18nString("Method.InOut_Ports"), new I18nString("Method.InOut_Ports_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 4, 2, toPortRedType, this);
		DataModelFactory.newMethod(type, "NoDirPortObjects", new I18nString("Method.NoDir_Ports"), new I18nString("Method.NoDir_Ports_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 3, 2, toPortRedType, this);
	}

	/**
	 * The method names read "AllPorts", "InPorts" and so on, but the labels name system types and
	 * the return type is the system-type instance. These are separate methods from the
	 * "...PortObjects" ones in the port helper.
	 */
	private void basicAddLogicalTosystemTypesMethods(Type type) throws IRGNConnector.ConnectorException {
		// System types
		Type toPortRedType = DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLVPMSystemTypeInstance");
		DataModelFactory.newMethod(type, "AllPorts", new I18nString("Method.SystemTypes"), new I18nString("Method.SystemTypes_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 7, 2, toPortRedType, this);
		DataModelFactory.newMethod(type, "InPorts", new I18nString("Method.In_SystemTypes"), new I18nString("Method.In_SystemTypes_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 8, 2, toPortRedType, this);
		DataModelFactory.newMethod(type, "OutPorts", new I18nString("Method.Out_SystemTypes"), new I18nString("Method.Out_SystemTypes_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 9, 2, toPortRedType, this);
		DataModelFactory.newMethod(type, "InOutPorts", new I18nString("Method.InOut_SystemTypes"), new I18nString("Method.InOut_SystemTypes_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 10, 2, toPortRedType, this);
		DataModelFactory.newMethod(type, "NoDirPorts", new I18nString("Method.NoDir_SystemTypes"), new I18nString("Method.NoDir_SystemTypes_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 11, 2, toPortRedType, this);
	}
	/**
	 * Registers owner and connected-component methods twice: first against the logical instance
	 * type, then against the logical reference type.
	 */
	private void basicAddSystemTypeToComponentlMethods(Type type) throws IRGNConnector.ConnectorException {
		// Owner and its ref component
		Type toPortRedType= DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLVPMLogicalInstance");
		DataModelFactory.newMethod(type, "SystemTypeOwner", new I18nString("Method.SystemTypeOwner"), new I18nString("Method.SystemTypeOwner_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY,14, 1,  toPortRedType, this);
		DataModelFactory.newMethod(type, "SystemTypeConnectedComponents",
				new I18nString("Method.SystemTypeConnectedComponents"), new I18nString("Method.SystemTypeConnectedComponents_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,15, 2,  toPortRedType, this);

		// Reassigning the same variable means both reference-level registrations below return the
		// logical reference type.
		toPortRedType= DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMLogicalReference");
		DataModelFactory.newMethod(type, "SystemTypeRefOwner", new I18nString("Method.SystemTypeRefOwner"), new I18nString("Method.SystemTypeRefOwner_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY,14, 1, toPortRedType, this);
		DataModelFactory.newMethod(type, "SystemTypeConnectedRefComponents",
				new I18nString("Method.SystemTypeConnectedRefComponents"), new I18nString("Method.SystemTypeConnectedRefComponents_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,15, 2,  toPortRedType, this);
	}
	
	/**
	 * Nothing is kept between report generations, so nothing needs releasing here.
	 */
	@Override
	public void afterReportGeneration() throws IRGNConnector.ConnectorException {
	}

	@Override
	public Collection<PublicProperty> getPublicProperties(RequestNfo reqInfo) {
		// Collections.emptyList gives an immutable, shared empty list, so callers cannot add
		// properties to it.
		return Collections.emptyList();
	}

	/**
	 * Returns a fixed display label that does not depend on the request.
	 */
	@Override
	public String getLabel() {
		return "Logical Connector";
	}

}
