/*
 * Declares the attribute and navigation methods that the report data model offers on functional
 * PLM types. fillMethodsOfType is the entry point. It stores the request info in the inherited
 * reqInfo field, then picks a builder by the full type name. Each builder looks up related PLM
 * types through that stored request info and attaches methods with DataModelFactory.newMethod,
 * passing this connector with each one. Shared helpers add the flow and port methods, so
 * references and instances get the same set. The connector adds no types and no public properties,
 * and does nothing after report generation.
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
 * Connector for the Functional data model. Refers to PLM Connector.
 */
public class RFLPLMFunctionalConnector extends RFLPLMFunctionalConnectorInvocation {

	/**
	 * Does no work once a report has been generated.
	 */
	@Override
	public void afterReportGeneration() throws IRGNConnector.ConnectorException {
	}

	@Override
	public String getLabel() {
		// A fixed label, marked so it is not externalized for translation.
		return "Functional Connector"; //$NON-NLS-1$
	}

	@Override
	public Collection<PublicProperty> getPublicProperties(RequestNfo p_reqNfo) {
		// Returns an empty immutable list, so no properties are exposed for any request.
		return Collections.emptyList();
	}

	/**
	 * Adds no types to the structure; this connector only adds methods to types whose names reach
	 * fillMethodsOfType.
	 */
	@Override
	public void fillTypes(RequestNfo p_reqNfo, TypeStructure p_typeStructure) throws IRGNConnector.ConnectorException {
	}

	@Override
	public void fillMethodsOfType(RequestNfo p_reqNfo, Type p_type) throws IRGNConnector.ConnectorException {
		// The helpers below read reqInfo instead of taking the request as a parameter, so it must
		// be set before the switch runs; each call replaces the value left by the previous one.
		reqInfo = p_reqNfo;//Store it for later use

		// Matching is on the exact full name, prefix included, and a name that matches no case
		// adds nothing and raises nothing. For example, "PLM.RFLPLMFunctionalReference" runs the
		// reference builder, while "RFLPLMFunctionalReference" without the prefix falls through.
		switch (p_type.getName()) {			
		case "PLM.RFLPLMFunctionalReference":
			addMethodsForTypeVPLMtypRFLPLMFunctionalReference(p_type);
			break;
		case "PLM.rel_RFLPLMFunctionalInstance":
			addMethodsForTypeVPLMrelRFLPLMFunctionalInstance(p_type);
			break;
		// The abstract flow instance type is served by the flow instance builder.
		case "PLM.rel_FunctionalAbstractFlowInstance":
			addMethodsForTypeVPLMrelRFLPLMFlowInstance(p_type);
			break;			
		case "PLM.RFLPLMFunctionalConnector":
			addMethodsForTypeVPLMtypRFLPLMFunctionalConnector(p_type);
			break;			
		}
	}

	/********************************************************************************
	 * Type Functions Methods (type)
	 ********************************************************************************/

	private void addMethodsForTypeVPLMtypRFLPLMFunctionalReference(Type p_type) throws IRGNConnector.ConnectorException {

		// Functional to Flow
		basicAddFunctionalToFlowMethods(p_type);

		//sub functions
		Type targetType = DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLPLMFunctionalInstance");
		// Sub functions are offered only when the instance type is found for this request;
		// otherwise the method is skipped without error.
		if (targetType != null) {
			DataModelFactory.newMethod(p_type, "SubFunctions",
					new I18nString("Method.Sub_Functions") , 
					new I18nString("Method.Sub_Functions_Description") , 
					I18nUtil.STR_NAVIGATION_CATEGORY, 1, 2, targetType, this);
		}

		//functional representations
		DataModelFactory.newMethod(p_type, "FunctionalRepresentations",
				new I18nString("Method.Functional_Representations"),
				new I18nString("Method.Functional_Representations_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 18, 2, DataModelServices.getPLMTypeNamed(reqInfo, "RFLPLMFunctionalRepReference"), this);

		//main view
		DataModelFactory.newMethod(p_type, "mainView",
				new I18nString("Method.MainView") , 
				new I18nString("Method.MainView_Description") , 
				I18nUtil.STR_NAVIGATION_CATEGORY, 19, 1, Util.STANDARD_IMAGE, this );

		// Port structure
		basicAddPortMethods(p_type);
	}

	/**
	 * Adds consumed and emitted port navigation, both leading to functional connectors, and is
	 * shared by references and instances so both expose ports the same way. It adds nothing when
	 * the connector type is not found.
	 */
	private void basicAddPortMethods(Type p_type) throws IRGNConnector.ConnectorException{
		// Functional Connector related links
		Type targetType = DataModelServices.getPLMTypeNamed(reqInfo, "RFLPLMFunctionalConnector");
		if (targetType!=null) {
			DataModelFactory.newMethod(p_type, "ConsumedPorts",
					new I18nString("Method.Consumed_Ports"),
					new I18nString("Method.Consumed_Ports_Description"),
					I18nUtil.STR_NAVIGATION_CATEGORY, 2, 2, targetType, this);

			DataModelFactory.newMethod(p_type, "EmittedPorts",
					new I18nString("Method.Emitted_Ports"),
					new I18nString("Method.Emitted_Ports_Description"),
					I18nUtil.STR_NAVIGATION_CATEGORY, 3, 2, targetType, this);
		}
	}

	/**
	 * Adds the all, consumed and emitted flow navigations, each targeting the flow instance type;
	 * nothing is added when that type is not found.
	 */
	private void basicAddFunctionalToFlowMethods(Type p_type) throws IRGNConnector.ConnectorException{
		Type targetType = DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLPLMFlowInstance");
		if (targetType != null) {
			// Flow all
			DataModelFactory.newMethod(p_type, "AllFlows",
					new I18nString("Method.Flows"),
					new I18nString("Method.Flows_Description"),
					I18nUtil.STR_NAVIGATION_CATEGORY, 15, 2, targetType, this);

			// Flow consumed
			DataModelFactory.newMethod(p_type, "ConsumedFlows",
					new I18nString("Method.Consumed_Flows"),
					new I18nString("Method.Consumed_Flows_Description"),
					I18nUtil.STR_NAVIGATION_CATEGORY, 16, 2, targetType, this);

			// Flow emitted
			DataModelFactory.newMethod(p_type, "EmittedFlows",
					new I18nString("Method.Emitted_Flows"),
					new I18nString("Method.Emitted_Flows_Description"),
					I18nUtil.STR_NAVIGATION_CATEGORY, 17, 2, targetType, this);
		}
	}

	/**
	 * Instances get only the shared flow and port methods, not the sub function, representation or
	 * main view methods that references get.
	 */
	private void addMethodsForTypeVPLMrelRFLPLMFunctionalInstance(Type p_type) throws IRGNConnector.ConnectorException{

		// Functional to Flow
		basicAddFunctionalToFlowMethods(p_type);

		// Port structure
		basicAddPortMethods(p_type);
	}

	/**
	 * Builds the flow instance methods: navigation back to owning and connected functions, the
	 * flow direction as a string attribute, and navigation to other flows.
	 */
	private void addMethodsForTypeVPLMrelRFLPLMFlowInstance(Type p_type) throws IRGNConnector.ConnectorException{

		// Flow methods pointing to Functional
		Type targetType = DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLPLMFlowInstance");
		// The flow instance type is looked up before the owner methods are added and is used
		// afterwards by FlowConnectedFlows.
		basicAddFlowToFunctionalMethods(p_type);

		// FlowDirection
		DataModelFactory.newMethod(p_type, "FlowDirection",
				new I18nString("Method.PortDirection"),
				new I18nString("Method.PortDirection_Description"),
				I18nUtil.STR_ATTRIBUTE_CATEGORY, 4, 1, Util.STANDARD_STRING, this);							

		// Flow Connected Flows
		DataModelFactory.newMethod(p_type, "FlowConnectedFlows",
				new I18nString("Method.FlowConnectedFlows"),
				new I18nString("Method.FlowConnectedFlows_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 5, 2, targetType, this);
	}

	/**
	 * Builds the functional connector methods: the port direction attribute, navigation to
	 * connected and exposed functions by instance and by reference, navigation to other ports, and
	 * navigation to the owning function.
	 */
	private void addMethodsForTypeVPLMtypRFLPLMFunctionalConnector(Type p_type) throws IRGNConnector.ConnectorException{

		// Functional Port Direction
		DataModelFactory.newMethod(p_type, "FunctionalPortDirection",
				new I18nString("Method.PortDirection"),
				new I18nString("Method.PortDirection_Description"),
				I18nUtil.STR_ATTRIBUTE_CATEGORY, 8, 1, Util.STANDARD_STRING, this);

		// Functional port connected components
		Type targetTypeFct = DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLPLMFunctionalInstance");
		if (targetTypeFct != null) {
			DataModelFactory.newMethod(p_type, "FunctionalPortConnectedFunctions",
					new I18nString("Method.FunctionalPortConnectedFunctions"),
					new I18nString("Method.FunctionalPortConnectedFunctions_Description"),
					I18nUtil.STR_NAVIGATION_CATEGORY, 9, 2, targetTypeFct , this);
			DataModelFactory.newMethod(p_type, "FunctionalPortExposedFunctions",
					new I18nString("Method.FunctionalPortExposedFunctions"),
					new I18nString("Method.FunctionalPortExposedFunctions_Description"),
					I18nUtil.STR_NAVIGATION_CATEGORY, 10, 2, targetTypeFct, this);
		}

		// Ports being connected or exposed to this connector
		DataModelFactory.newMethod(p_type, "FunctionalPortConnectedPorts",
				new I18nString("Method.FunctionalPortConnectedPorts"),
				new I18nString("Method.FunctionalPortConnectedPorts_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 11, 2, p_type, this);

		// The port-to-port navigations target p_type itself, so they lead from a connector to
		// connectors of the same type.
		DataModelFactory.newMethod(p_type, "FunctionalPortExposedPorts",
				new I18nString("Method.FunctionalPortExposedPorts"),
				new I18nString("Method.FunctionalPortExposedPorts_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 12, 2, p_type, this);

		DataModelFactory.newMethod(p_type, "FunctionalPortExposingPorts",
				new I18nString("Method.FunctionalPortExposingPorts"),
				new I18nString("Method.FunctionalPortExposingPorts_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 13, 2, p_type, this);

		Type targetTypeRef = DataModelServices.getPLMTypeNamed(reqInfo, "RFLPLMFunctionalReference");
		// The reference-based methods are added only when the reference type is found. They reuse
		// the numbers of their instance counterparts (9, 10, 14) with a different method name and
		// target type.
		if (targetTypeRef != null) {
			// Port owners
			DataModelFactory.newMethod(p_type, "FunctionalPortGetOwner",
					new I18nString("Method.PortGetOwner"),
					new I18nString("Method.PortGetOwner_Description"),
					I18nUtil.STR_NAVIGATION_CATEGORY, 14, 1, targetTypeFct, this);

			// Functional port connected references
			DataModelFactory.newMethod(p_type, "FunctionalPortConnectedRefFunctions",
					new I18nString("Method.FunctionalPortConnectedRefFunctions"),
					new I18nString("Method.FunctionalPortConnectedRefFunctions_Description"),
					I18nUtil.STR_NAVIGATION_CATEGORY, 9, 2, targetTypeRef , this);
			DataModelFactory.newMethod(p_type, "FunctionalPortExposedRefFunctions",
					new I18nString("Method.FunctionalPortExposedRefFunctions"),
					new I18nString("Method.FunctionalPortExposedRefFunctions_Description"),
					I18nUtil.STR_NAVIGATION_CATEGORY, 10, 2, targetTypeRef, this);

			// Port owners reference
			DataModelFactory.newMethod(p_type, "FunctionalPortGetRefOwner",
					new I18nString("Method.PortGetRefOwner"),
					new I18nString("Method.PortGetRefOwner_Description"),
					I18nUtil.STR_NAVIGATION_CATEGORY, 14, 1, targetTypeRef, this);
		}
	}

	/**
	 * Adds owner and connected component navigation from a flow, first toward functional instances
	 * and then toward functional references.
	 */
	private void basicAddFlowToFunctionalMethods(Type p_type) throws IRGNConnector.ConnectorException {
		// Flow Owner
		Type targetType = DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLPLMFunctionalInstance");
		DataModelFactory.newMethod(p_type, "FlowOwner",
				new I18nString("Method.FlowOwner"),
				new I18nString("Method.FlowOwner_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 6, 1, targetType, this);		

		// Flow Connected Components
		DataModelFactory.newMethod(p_type, "FlowConnectedComponents",
				new I18nString("Method.FlowConnectedComponents"),
				new I18nString("Method.FlowConnectedComponents_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 7, 2, targetType , this);

		// Flow Owner Ref
		Type targetTypeRef = DataModelServices.getPLMTypeNamed(reqInfo, "RFLPLMFunctionalReference");
		// FlowRefOwner and FlowConnectedRefComponents mirror FlowOwner and
		// FlowConnectedComponents, with the reference type as target and the same numbers (6 and
		// 7).
		DataModelFactory.newMethod(p_type, "FlowRefOwner",
				new I18nString("Method.FlowRefOwner"),
				new I18nString("Method.FlowRefOwner_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 6, 1, targetTypeRef, this);		
		
		// Flow Connected References
		DataModelFactory.newMethod(p_type, "FlowConnectedRefComponents",
				new I18nString("Method.FlowConnectedRefComponents"),
				new I18nString("Method.FlowConnectedRefComponents_Description"),
				I18nUtil.STR_NAVIGATION_CATEGORY, 7, 2, targetTypeRef , this);
	}
}
