/*
 * Describes a report data model over PLM objects: it registers an occurrence type and, for each
 * recognized PLM type, adds methods that follow "implemented" and "implementing" links to related
 * PLM types, plus occurrence navigation methods. fillTypes and fillMethodsOfType are the entry
 * points; each stores the request info in the inherited reqInfo field, which the private builders
 * and addGetOccurrence read later. fillMethodsOfType routes each type name to one builder, and
 * each builder calls two link helpers once per related type. Every created type and method gets
 * this connector as its handler, so the inherited invocation logic answers the calls at report
 * time.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;

import java.util.Collection;
import java.util.Collections;

/**
 * Only describes the model; it adds no invocation logic of its own and relies on the superclass
 * for that, since it passes itself as the handler to DataModelFactory.
 */
public class ImplementLinkConnector extends ImplementLinkConnectorInvocation {
			
	/**
	 * Shared by all link and occurrence methods so they are grouped under one category;
	 * getPathInformation is the only method here that uses the attribute category instead.
	 */
	private static final NlsString	IMPLEMENT_LINKS_CATEGORY	= new I18nString("Category.Implement_Links");
	
	/**
	 * The field is assigned before checkContext because checkContext is given the field, not the
	 * parameter. Only one type is created here, and addGetOccurrence later finds it by the same
	 * "RGNOccurrence" name, so the two strings must stay identical.
	 */
	@Override public void fillTypes(RequestNfo reqInfo, TypeStructure typeStructure) throws ConnectorException {
		this.reqInfo = reqInfo;
		checkContext(this.reqInfo);
		
		DataModelFactory.newType(this.reqInfo, "RGNOccurrence", new I18nString("Type.RGNOccurrence"), typeStructure, this, false);
	}
	
	/**
	 * Unlike fillTypes, this does not call checkContext, but it must still set reqInfo because the
	 * private builders read the field. Type names arrive with a "PLM." prefix, while the builders
	 * look up targets by the bare name. A name with no matching case gets no methods, and no error
	 * is raised.
	 */
	@Override public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws ConnectorException {
		this.reqInfo = reqInfo;
		switch(type.getName()){
			case "PLM.Requirement Specification":
				addMethodsForTypeRequirementSpecification(type);
				break;
			case "PLM.Requirement Group":
				addMethodsForTypeRequirementGroup(type);
				break;
			case "PLM.Requirement":
				addMethodsForTypeRequirement(type);
				break;
			// The remaining single-line cases map one PLM type to one builder; the builder name
			// spells the type name differently from the case label, so search by case label when
			// tracing a type.
			case "PLM.RFLPLMFunctionalReference":  addMethodsForTypeVPLMtypRFLPLMFunctionalReference(type); break;
			case "PLM.rel_RFLPLMFunctionalInstance":  addMethodsForTypeVPLMrelRFLPLMFunctionalInstance(type); break;
			case "PLM.RFLVPMLogicalReference":  addMethodsForTypeVPLMtypRFLVPMLogicalReference(type); break;
			case "PLM.rel_RFLVPMLogicalInstance":  addMethodsForTypeVPLMrelRFLVPMLogicalInstance(type); break;
			// The functional connector type is served by the builder named for the functional
			// port, which links it only to logical ports.
			case "PLM.RFLPLMFunctionalConnector":  addMethodsForTypeVPLMtypRFLPLMFunctionalPort(type); break;
			case "PLM.RFLVPMLogicalPort":  addMethodsForTypeVPLMtypRFLVPMLogicalPort(type); break;
			case "PLM.RFLVPMLogicalConnection":  addMethodsForTypeVPLMtypRFLVPMLogicalConnection(type); break;
			case "PLM.VPMReference":  addMethodsForTypeVPLMtypVPMReference(type); break;
			case "PLM.rel_VPMInstance":  addMethodsForTypeVPLMrelVPMInstance(type); break;
			case "PLM.RFLPLMFlowReference":  addMethodsForTypeVPLMtypRFLPLMFlowReference(type); break;
			case "PLM.RFLVPMSystemTypeReference":  addMethodsForTypeVPLMtypRFLVPMSystemTypeReference(type); break;
			// Flow instances and flow exposition instances share one builder and end up with the
			// same method set; the system type pair below works the same way.
			case "PLM.rel_RFLPLMFlowInstance": 
			// The two public builders take the request info as an argument; here that is the same
			// value that was just stored in the field.
			case "PLM.rel_RFLPLMFlowExpositionInstance": addMethodsForTypeRFLPLMFlowInstance(reqInfo, type); break;
			case "PLM.rel_RFLVPMSystemTypeInstance": 
			case "PLM.rel_RFLVPMSystemTypeExpositionInstance": addMethodsForTypeRFLVPMSystemTypeInstance(reqInfo, type); break;
			// The occurrence type itself gets the path-information method rather than any link
			// methods.
			case "PLM.RGNOccurrence":  addMethodsForTypeOccurrence(type); break;
		}
	}
	
	/**
	 * Adds implementing links to eight PLM targets, then getOccurrence. If a target type cannot be
	 * found, the helper skips it, so a model without, say, VPMReference still gets the other seven
	 * links.
	 */
	private void addMethodsForTypeRequirementSpecification(Type type) throws ConnectorException{
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLPLMFunctionalReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLPLMFunctionalInstance"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLVPMLogicalReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLVPMLogicalInstance"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"VPMReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_VPMInstance"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLPLMFlowReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLVPMSystemTypeReference"));
		addGetOccurrence(type);
	}
	
	/**
	 * Uses the same target list as the requirement specification and requirement builders; the
	 * three lists are kept identical, so a target added to one normally belongs in all three.
	 */
	private void addMethodsForTypeRequirementGroup(Type type) throws ConnectorException{
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLPLMFunctionalReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLPLMFunctionalInstance"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLVPMLogicalReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLVPMLogicalInstance"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"VPMReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_VPMInstance"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLPLMFlowReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLVPMSystemTypeReference"));
		addGetOccurrence(type);
	}
	
	/**
	 * Same eight targets and getOccurrence as the two requirement builders above.
	 */
	private void addMethodsForTypeRequirement(Type type) throws ConnectorException{
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLPLMFunctionalReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLPLMFunctionalInstance"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLVPMLogicalReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLVPMLogicalInstance"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"VPMReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_VPMInstance"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLPLMFlowReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMSystemTypeReference"));
		addGetOccurrence(type);
	}
	
	/**
	 * The reference links to its own type in both directions. Because the helpers insert
	 * "_implemented_" or "_implementing_" into the name, the two self-links get distinct method
	 * names, for example X_implemented_ and X_implementing_ followed by the same PLM name.
	 */
	private void addMethodsForTypeVPLMtypRFLPLMFunctionalReference(Type type) throws ConnectorException{
		addGetImplementedMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLPLMFunctionalReference"));
		addGetImplementedMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Group"));
		addGetImplementedMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Specification"));
		addGetImplementedMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLPLMFunctionalReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLVPMLogicalReference"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"VPMReference"));
	}
	
	/**
	 * The instance builders (functional, logical and VPM) are the only ones that also add
	 * previousElementInOccurrence and getOccurrence; the reference builders add neither.
	 */
	private void addMethodsForTypeVPLMrelRFLPLMFunctionalInstance(Type type) throws ConnectorException{
		addGetImplementedMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Group"));
		addGetImplementedMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Specification"));
		addGetImplementedMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement"));
		addGetImplementedMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLPLMFunctionalInstance"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLPLMFunctionalInstance"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLVPMLogicalInstance"));
		addGetImplementingMethodsFromTypeToType( type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_VPMInstance"));
		// Called after the link methods so that both occurrence methods come last for this type.
		addGetPreviousElement(type);
		addGetOccurrence(type);
	}
	
	/**
	 * Compared with the functional reference, this adds an implemented link from the functional
	 * reference, and its implementing links skip the functional level.
	 */
	private void addMethodsForTypeVPLMtypRFLVPMLogicalReference(Type type) throws ConnectorException{
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMLogicalReference"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Group"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Specification"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLPLMFunctionalReference"));
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLVPMLogicalReference"));
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"VPMReference"));
	}
	
	/**
	 * Follows the functional instance pattern one level down: implemented links come from
	 * requirements, functional instances and logical instances, and implementing links go to
	 * logical and VPM instances.
	 */
	private void addMethodsForTypeVPLMrelRFLVPMLogicalInstance(Type type) throws ConnectorException{
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Group"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Specification"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLPLMFunctionalInstance"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLVPMLogicalInstance"));
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLVPMLogicalInstance"));
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_VPMInstance"));
		addGetPreviousElement(type);
		addGetOccurrence(type);
	}
	
	/**
	 * Gets a single outgoing link; logical ports have the matching implemented link back to
	 * RFLPLMFunctionalConnector.
	 */
	private void addMethodsForTypeVPLMtypRFLPLMFunctionalPort(Type type) throws ConnectorException{
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLVPMLogicalPort"));
	}
	
	/**
	 * Only implemented links: from the functional connector and from both flow and system type
	 * instances, which in turn list RFLVPMLogicalPort as an implementing target.
	 */
	private void addMethodsForTypeVPLMtypRFLVPMLogicalPort(Type type) throws ConnectorException{
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLPLMFunctionalConnector"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLPLMFlowInstance"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLVPMSystemTypeInstance"));
	}
	
	/**
	 * Pairs with the implemented link from RFLVPMLogicalConnection that the VPMReference builder
	 * adds.
	 */
	private void addMethodsForTypeVPLMtypRFLVPMLogicalConnection(Type type) throws ConnectorException{
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"VPMReference"));
	}
	
	/**
	 * Only implemented links, since VPMReference has no implementing targets here.
	 */
	private void addMethodsForTypeVPLMtypVPMReference(Type type) throws ConnectorException{
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Group"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Specification"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLPLMFunctionalReference"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMLogicalReference"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMLogicalConnection"));
	}
	
	/**
	 * The only instance builder whose implemented sources include RFLVPMLogicalConnection; it also
	 * self-links rel_VPMInstance in both directions.
	 */
	private void addMethodsForTypeVPLMrelVPMInstance(Type type) throws ConnectorException{
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Group"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Specification"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLPLMFunctionalInstance"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLVPMLogicalInstance"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMLogicalConnection"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "rel_VPMInstance"));
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_VPMInstance"));
		addGetPreviousElement(type);
		addGetOccurrence(type);
	}
	
	/**
	 * Links flow references to themselves in both directions and to system type references as
	 * implementing targets.
	 */
	private void addMethodsForTypeVPLMtypRFLPLMFlowReference(Type type) throws ConnectorException{
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Group"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Specification"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLPLMFlowReference"));
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLPLMFlowReference"));
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLVPMSystemTypeReference"));
	}
	
	/**
	 * Public and parameterized by request info, yet the link helpers it calls use only the two
	 * types, so it does not depend on the reqInfo field being set.
	 */
	public void addMethodsForTypeRFLPLMFlowInstance(RequestNfo reqInfo, Type type) throws ConnectorException{
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLVPMSystemTypeInstance"));
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLPLMFlowInstance"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLPLMFlowInstance"));
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLVPMLogicalPort"));
	}
	
	/**
	 * Mirrors the flow instance builder: self-links in both directions, an implemented link from
	 * flow instances and an implementing link to logical ports.
	 */
	public void addMethodsForTypeRFLVPMSystemTypeInstance(RequestNfo reqInfo, Type type) throws ConnectorException{
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLVPMSystemTypeInstance"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"rel_RFLVPMSystemTypeInstance"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "rel_RFLPLMFlowInstance"));
		addGetImplementingMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo,"RFLVPMLogicalPort"));
	}
	
	/**
	 * Only implemented links; this is the target end of the flow reference implementing link.
	 */
	private void addMethodsForTypeVPLMtypRFLVPMSystemTypeReference(Type type) throws ConnectorException{
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Group"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement Specification"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "Requirement"));
		addGetImplementedMethodsFromTypeToType(type, DataModelServices.getPLMTypeNamed(reqInfo, "RFLPLMFlowReference"));
	}
	
	// Method kind and multiplicity codes below are the ones the invocation side dispatches on.
	private void addGetImplementedMethodsFromTypeToType(Type type, Type linkedType) throws ConnectorException{
		// A null target, meaning the lookup found no such PLM type in this model, silently adds
		// nothing instead of failing. The target's localized label is passed as the format
		// argument for both the label and the help text, and the target type is also the method's
		// result type.
		if(linkedType != null) {
			DataModelFactory.newMethod(
					type,
					type.getSimpleName() + "_implemented_" + PLMConnectorServices.getPLMName(linkedType),
					new I18nFormattedString("Implemented",new NlsString[]{linkedType.labelI18n}),
					new I18nFormattedString("Help.Implemented",new NlsString[]{linkedType.labelI18n}),
					IMPLEMENT_LINKS_CATEGORY,
					1,2,
					linkedType, this);
		}
	}
	
	private void addGetImplementingMethodsFromTypeToType(Type type, Type linkedType) throws ConnectorException{
		// Same construction as the implemented helper except for the name infix, the message keys
		// and the first code, which is 0 here and 1 there. The first code also differs for every
		// other builder in this class (2, 3 and 4), so changing it may make two kinds of method
		// indistinguishable.
		if(linkedType != null) {
			DataModelFactory.newMethod(
					type,
					type.getSimpleName() + "_implementing_" + PLMConnectorServices.getPLMName(linkedType),
					new I18nFormattedString("Implementing",new NlsString[]{linkedType.labelI18n}),
					new I18nFormattedString("Help.Implementing",new NlsString[]{linkedType.labelI18n}),
					IMPLEMENT_LINKS_CATEGORY,
					0,
					2,
					linkedType, this);
		}
	}
	
	/**
	 * There is no null check here because the result type is the owning type itself. The name has
	 * no target suffix, unlike the link helpers.
	 */
	private void addGetPreviousElement(Type type) throws ConnectorException{
		DataModelFactory.newMethod(
				type,
				"previousElementInOccurrence",
				new I18nString("Method.PreviousElementInOccurrence"),
				new I18nString("Method.PreviousElementInOccurrence.Help"),
				IMPLEMENT_LINKS_CATEGORY,
				2,
				1,
				type, this);
	}
	
	/**
	 * The lookup uses getTypeNamed with this class's name, not getPLMTypeNamed, because
	 * RGNOccurrence is this connector's own type, created in fillTypes. If that type was not
	 * registered, the method is skipped. This reads the reqInfo field, so it only works after an
	 * entry point has set it.
	 */
	private void addGetOccurrence(Type type) throws ConnectorException{
		Type occurrenceType = DataModelServices.getTypeNamed(reqInfo, "RGNOccurrence", this.getClass().getName());
		if(occurrenceType != null) {
			DataModelFactory.newMethod(
					type,
					"getOccurrence",
					new I18nString("Method.GetOccurrence"),
					new I18nString("Method.GetOccurrence.Help"),
					IMPLEMENT_LINKS_CATEGORY,
					3,
					1,
					occurrenceType, this);
		}
	}
	
	/**
	 * Returns a standard string, takes two string parameters and is filed under the attribute
	 * category, unlike the navigation methods.
	 */
	private void addMethodsForTypeOccurrence(Type type) throws ConnectorException{
		Method method = DataModelFactory.newMethod(
				type,
				"getPathInformation",
				new I18nString("Method.getPathInformation"),
				new I18nString("Method.getPathInformation.Help"),
				I18nUtil.STR_ATTRIBUTE_CATEGORY,
				4,
				1,
				Util.STANDARD_STRING, this);
		
		// Parameters are declared in this order, attribute name first and separator second.
		DataModelFactory.newMethodParameter(
				method,
				"pathAttributeName",
				new I18nString("Method.getPathInformation.Parameter.PathAttributeName"),
				Util.STANDARD_STRING);
				
		DataModelFactory.newMethodParameter(
				method,
				"pathSeparator",
				new I18nString("Method.getPathInformation.Parameter.PathSeparator"),
				Util.STANDARD_STRING);
	}
	
	/**
	 * Intentionally left empty; this connector keeps no per-report state beyond reqInfo, which the
	 * next request overwrites.
	 */
	@Override public void afterReportGeneration() throws ConnectorException{
		
	}
	
	/**
	 * Unlike every other label in this class, this one is a fixed literal and is not localized.
	 */
	@Override public String getLabel(){
		return "Implement Link Connector";
	}
	
	/**
	 * Exposes no configurable properties; the empty list from Collections.emptyList is immutable,
	 * so callers must not try to add to it.
	 */
	@Override public Collection<PublicProperty> getPublicProperties(RequestNfo reqInfo){
		return Collections.emptyList();
	}

}
