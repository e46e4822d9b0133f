/*
 * Loads one report template business object by physical id and exposes its title, name, revision,
 * type, model XML and parameters. The constructor does all the database reads in one select, then
 * derives the parameters from the name and XML through ReportServices.getTemplateInformation, so
 * every field is final and fixed after construction. toJson serializes these values for each
 * parameter. For PLM object parameters it also adds the accepted types, which getDerivative
 * obtains with an MQL print command whose Tcl output is parsed.
 */
package com.lanvebex.catrgn.api.services;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclParser;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.IOException;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Implementation of CATRgnIReportTemplate
 *
 */
public class CATRgnIReportTemplateImpl implements CATRgnIReportTemplate {

	/**
	 * Taken from the request info and kept so that toJson can run its derivative queries later.
	 */
	private final Context context;
	private final String id;
	private final String type;
	private final String name;
	private final String revision;
	private final String title;
	private final String xml;
	/**
	 * Built once in the constructor; getParameters returns this same array on each call.
	 */
	private final TemplateParameter[] templateParameters;

	public CATRgnIReportTemplateImpl(RequestNfo nfo, String physicalid) throws MatrixException {
		this.context = nfo.getProperty(Context.class);
		this.id = physicalid ;
		// A MatrixException from this select propagates out of the constructor, and
		// ReportServices.getTemplateRepresentation wraps it in a ReportServiceException.
		BusinessObjectWithSelect select = MatrixUtils.boSelect(context, physicalid, "attribute[Title]", "attribute[Report Model Data]", "name", "revision", "type");
		title = select.getSelectData("attribute[Title]") ;
		xml = select.getSelectData("attribute[Report Model Data]") ;
		name = select.getSelectData("name") ;
		revision = select.getSelectData("revision") ;
		type = select.getSelectData("type") ;
		// Needs name and xml to be assigned by the lines above, so it must stay after them.
		templateParameters = ReportServices.getTemplateInformation(name, xml).getTemplateParameters(nfo) ;
	}

	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getRevision() {
		return revision;
	}

	public String getType() {
		return type;
	}

	public String getDisplay() {
		// Falls back to the name only when the title attribute is empty; for example, title "" and
		// name "T1" gives "T1".
		return title.isEmpty() ? name : title ;
	}

	@Override
	public String getXml() {
		return xml;
	}

	@Override
	public TemplateParameter[] getParameters() {
		return templateParameters ;
	}

	@Deprecated
	public JsonObject toJson() {
		JsonObjectBuilder obj = Json.createObjectBuilder() ;
		obj.add("physicalid", getId());
		obj.add ("name", getName()) ;
		obj.add("title", getTitle()) ;
		obj.add("display", getDisplay()) ;
		obj.add("revision", getRevision()) ;
		obj.add("type", getType()) ;
		JsonArrayBuilder parameters = Json.createArrayBuilder();
		// Each parameter becomes one JSON object. acceptedTypes is added only when isPLMObject is
		// true, so readers must treat that key as optional.
		for ( final TemplateParameter parameter : getParameters()) {
			String typeName = parameter.getTypeSimpleName();
			JsonObjectBuilder element = Json.createObjectBuilder();
			element.add("name", parameter.getName());
			element.add("title", parameter.getTitle());
			element.add ("display", parameter.getDisplay());
			element.add ("typeName", parameter.getTypeName());
			element.add("typeSimpleName", typeName);
			element.add("isRelationship" , parameter.isRelationship());
			element.add("isPLMObject", parameter.isPLMObject());
			element.add("cardinality", parameter.getCardinality());
			if (parameter.isPLMObject()) {
				element.add("acceptedTypes", getDerivative(this.context, typeName, parameter.isRelationship()));
			}
			parameters.add(element.build());
		}
		obj.add("parameters", parameters.build());
		return obj.build() ;
	}

	/**
	 * Get derivative: if type is a regular object, get object derivatives, if type is a relationship, get relationship derivatives, add type itself
	 * @param context
	 * @param typeName
	 * @param isRelationship
	 * @return a JsonArray containing all derivatives and the type itself
	 */
	private JsonArray getDerivative(Context context, String typeName, boolean isRelationship) {
		JsonArrayBuilder derivatives = Json.createArrayBuilder();
		try {
			// Relationship types are queried with print relationship and other types with print
			// type; the type name is bound to $1.
			TclParser parser = isRelationship ? new TclParser(MqlUtil.mqlCommand(context, "print relationship $1 select derivative tcl", typeName)) : new TclParser(MqlUtil.mqlCommand(context, "print type $1 select derivative tcl", typeName));
			// Takes the third entry of the first parsed element and adds each of its grouped
			// values in order.
			parser.read_array_elements().getArray(0).getArray(2).collectGroupValues().forEach(elem -> derivatives.add(elem));				
		} catch (MatrixException | IOException e) {
			// A query or parse failure is only logged, and the method still returns an array
			// containing the type name.
			Logger.warn(e.getMessage(), e);
		}
		// Appended after the derivatives, so the type itself is always the last entry; for
		// example, derivatives Y and Z of X give [Y, Z, X].
		derivatives.add(typeName);
		return derivatives.build();
	}
	
}
