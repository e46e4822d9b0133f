package com.lanvebex.catrgn.api.services;

import com.lanvebex.catrgn.report.datamodel.Util;

/**
 * A POJO class that represent input parameter information 
 */
public class TemplateInputInformation {

	/** Holds cardinality of input */
	private final int cardinality;

	/** Holds type qualified name of input */
	private final String  typeQualifiedName;
	
	/** Holds the label of the input  */
	private final String  label;
	
	/** Holds the name of the input */
	private final String  name;
	
	/** Holds the simple type name of input */
	private String typeSimpleName; 
	
	/** Holds the input format type */
	private String inputTypesFormat;
	
	/**
	 * Default Constructor
	 * @param name - input parameter name
	 * @param label 
	 * @param typeQualifiedName
	 * @param cardinality
	 */
	public TemplateInputInformation(String name, String label , String typeQualifiedName, int cardinality) {
		super();
		this.name = name;
		this.label= label;

		this.typeQualifiedName = typeQualifiedName;
		this.cardinality = cardinality;	
	}

	public int getCardinality() {
		return cardinality;
	}

	public String getTypeQualifiedName() {
		return typeQualifiedName;
	}

	public String getTypeSimpleName() {
		// The simple name is worked out once, on first use, and cached; a null qualified name is
		// recomputed on every call.
		if (typeSimpleName == null) {
			typeSimpleName = Util.getSimpleName(typeQualifiedName);
		}
		return typeSimpleName;
	}
	
	
	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String toInputTypesFormat() {
		// Built once and cached, which holds because every field it reads is final.
		if (inputTypesFormat == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(encodeInput(name))
			.append(':')
			.append(encodeInput(label))
			.append(':')
			.append(encodeInput(typeQualifiedName));
			// Cardinality zero or below is left out, e.g. "p:Part:x.Part" versus
			// "p:Part:x.Part:2".
			if (cardinality > 0) {
				sb.append(':').append(cardinality);
			}
			inputTypesFormat = sb.toString();
		}
		return inputTypesFormat;
	}

	/**
	 * A null value here would throw NullPointerException, since replace is called on it.
	 */
	private String encodeInput(String in){
		// encode comma because it is used as the separator between inputs
		// encode colon because it is used as the separator inside an input value
		return in.replace(",", "%2C").replace(":", "%3A");
	}
	
	
}
