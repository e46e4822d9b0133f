package com.lanvebex.catrgn.api.template;

import com.lanvebex.catrgn.pervasive.json.JsonProvider;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.datamodel.Util;

import jakarta.json.JsonObjectBuilder;

/**
 * POJO that is used to supply the inputs of a Template.
 */
public class TemplateInput implements JsonProvider {

	/** Name of the input */
	public String name;
	/** Additionnal id to describe the input*/
	public String title; 
	/** TYpe pf the input */
	public String type; 
	/** qualified name od the type */
	public String typeQualifiedName; 
	/** Boolean of the nature of the object */
	public Boolean isRelationship;
	/** Boolean of the nature of the object */
	public Boolean isPLMObject;
	/** Cardinality if the input.  0 => single 1 => optional, otherwise list */
	public Integer cardinality;

	public TemplateInput(){
		// Every field left null, so addToJson yields null nature and null cardinality.
		this(null,null,null,null, null, null, null);
	}

	/** Constructor */
	public TemplateInput(String name, String title, String type, String typeQualifiedName, Boolean isRelationship, Boolean isPLMObject, Integer cardinality) {
		this.name = name;
		this.title = title;
		this.type = type;
		this.typeQualifiedName = typeQualifiedName;
		this.isRelationship = isRelationship;
		this.isPLMObject = isPLMObject;
		this.cardinality = cardinality;
	}

	@Override
	public void addToJson(JsonObjectBuilder destinationBuilder) {
		addProperty(destinationBuilder,"type",this.type);
		addProperty(destinationBuilder,"name",this.name);
		addProperty(destinationBuilder,"title",this.title);
		addProperty(destinationBuilder,"typeQualifiedName",this.typeQualifiedName);
		addProperty(destinationBuilder,"nature",getNature(this.typeQualifiedName, this.isPLMObject, this.isRelationship));
		addProperty(destinationBuilder,"cardinality",getCardinality(this.cardinality));
	}

	/** Get the nature */
	private String getNature(String typeQualifiedName, Boolean isPLMObject, Boolean isRelationship){
		String nature;
		// Nature is null only when qualified name, PLM flag and relationship flag are all absent.
		if(StringUtil.nullOrEmpty(this.typeQualifiedName) && isPLMObject == null && isRelationship == null ){
			nature = null;
		}else{
			// A standard type wins over the flags: a standard qualified name with isRelationship
			// true still gives "primitive".
			if (!StringUtil.nullOrEmpty(this.typeQualifiedName) && Util.isStandardType(typeQualifiedName)) {
				nature = "primitive";
			}else if (isRelationship != null && isRelationship) {
				nature = "plmrel";
			}else if ((isPLMObject != null && isPLMObject)) {
				nature = "plmbus";
			} else {
				nature = "other" ;
			}
		}
		return nature;
	}

	/** Get the cardinality */
	private String getCardinality(Integer cardinality){
		String cardinalityStr;
		// Example: 0 gives "single", 1 "optional", and 2 or a negative value "list".
		if(this.cardinality == null){
			cardinalityStr = null;
		}else{
			switch (cardinality) {
				case 0:
					cardinalityStr = "single";
					break;
				case 1:
					cardinalityStr = "optional";
					break;
				default:
					cardinalityStr = "list";
			}
		}
		return cardinalityStr;
	}

}
