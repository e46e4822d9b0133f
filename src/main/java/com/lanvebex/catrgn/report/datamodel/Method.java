/*
 * Describes one function a report can call: its name, localized label, category and help text,
 * parameters, return type, cardinality, kind, inheritance flag and connector name. Equality and
 * the cached hash both come from the same basicFields array, so parameters, texts and the
 * inheritance flag never affect them.
 */
package com.lanvebex.catrgn.report.datamodel;

import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * expose a 3DEXPERIENCE function, used by a report.
 * Be careful: signature duplication may occur due to abstraction / specialization concept
 * a report can contain depending on the context abstract method
 * or specialized methods
 */
public class Method implements Serializable
{

	private static final long serialVersionUID = 2512029317870188858L;
    protected String name;
    public NlsString labelI18n = I18nUtil.EMPTY_NLS;
    public NlsString categoryI18n = I18nUtil.EMPTY_NLS;
    public NlsString helpTextI18n = I18nUtil.EMPTY_NLS;
    
    /**
     * Starts as the shared immutable empty list, and addParameter swaps in an ArrayList on the
     * first add, so callers must add through addParameter rather than through getParameters().
     */
    protected List<MethodParameter> parameters = Collections.emptyList();
    
    protected Type type;
    /**
     * Defaults to Cardinality.OPTIONAL, the 0..1 case.
     */
    protected int cardinality = Cardinality.OPTIONAL;
    protected int kind;
    
    /**
     * When false, DataModel.basicGetMethods leaves this method out when gathering methods from a
     * supertype, though the declaring type itself still lists it.
     */
    protected boolean canBeInherited=true;
    protected String connectorQualifiedName;
    
    /**
     * Zero means not yet computed; being transient, it starts at zero again after deserialization.
     */
    private transient int hash = 0;

    public Method() {
    }
    
	public Method(String name, NlsString labelI18n, NlsString helpTextI18n, NlsString categoryI18n, int kind,int cardinality,Type type) {
		super();
		this.name = name;
		setLabel(labelI18n);
		setHelpText(helpTextI18n);
		setCategory(categoryI18n);
		this.kind = kind;
		this.cardinality=cardinality;
		// The assert only runs when assertions are enabled; otherwise a null type falls back to
		// the "Standard.?" type.
		assert type!=null;
		this.type=(type==null?Util.STANDARD_UNKNOWN:type);
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getLabel(I18nContext context) {
		// A null label falls back to the name, but the field's default is EMPTY_NLS, not null.
		return labelI18n == null ? getName() : labelI18n.get(context);
	}
	
	public void setLabel(NlsString labelNLS) {
		this.labelI18n = labelNLS;
	}
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	
	public String getCategory(I18nContext context) {
		return categoryI18n == null ? "" : categoryI18n.get(context);
	}
	
	public void setCategory(NlsString categoryI18n) {
		this.categoryI18n = categoryI18n;
	}

	public String getHelpText(I18nContext context) {
		return helpTextI18n == null ? "" : helpTextI18n.get(context);
	}
	
	public void setHelpText(NlsString helpTextI18n) {
		this.helpTextI18n = helpTextI18n;
	}
	
	
	public List<MethodParameter> getParameters() {
		return parameters;
	}
	public void addParameter(MethodParameter parameter) {
		// An empty list here is either the shared immutable one or a new ArrayList, and both are
		// safely replaced.
		if (parameters.isEmpty()) {
			parameters = new ArrayList<>();
		}
		parameters.add(parameter);
	}
	
	public int getCardinality() {
		return cardinality;
	}
	
	public void setCardinality(int cardinality) {
		this.cardinality = cardinality;
	}
	
	public int getKind() {
		return kind;
	}
	
	public void setKind(int techKind) {
		this.kind = techKind;
	}
	
	public boolean canBeInherited() {
		return canBeInherited;
	}
	
	public void canBeInherited(boolean canBeInherited) {
		this.canBeInherited = canBeInherited;
	}

	public String getConnectorQualifiedName() {
		return connectorQualifiedName;
	}
	
	public void setConnectorQualifiedName(String connectorQualifiedName) {
		this.connectorQualifiedName = connectorQualifiedName;
	}
	
	@Override
	public String toString() {
		return "Method: "+name+"\n"+"Label: "+labelI18n.toString()+"\n"+"kind: "+kind+"\n"+"return type:"+type.getName();
	}
	
	@Override 
	public int hashCode() {
		//computation is expensive thus a classical cache is used here
		if (hash == 0) {
			hash = Objects.hash(basicFields());
		}
		return hash;
	}
	
	Object[] basicFields() {
		// The return type is compared by name, so two Type instances named "Standard.String" count
		// as equal.
		return new Object[]{type == null ? null : type.getName(), name, kind, cardinality, connectorQualifiedName};
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) return false;
		if (this == other) return true;
		if (other instanceof Method) {
			// Arrays.equals compares element by element, so a null type name on both sides still
			// matches.
			return Arrays.equals(basicFields(), ((Method) other).basicFields());
		} else {
			return false;
		}
	}
	
	/**
	 * Simpler constructor for HardCoded strings
	 */
	public Method(String name,String label,String helpText,String category,int kind,int cardinality,Type type) {
		super();
		this.name = name;
		setLabel(new HardcodedString(label));
		setHelpText(new HardcodedString(helpText));
		setCategory(new HardcodedString(category));
		this.kind = kind;
		this.cardinality=cardinality;
		assert type!=null;
		this.type=(type==null?Util.STANDARD_UNKNOWN:type);
	}

	/**
	 * Get the method name.
	 * @return name
	 */
	public String getLabelOrName() {
		// Returns only the name; the label is never consulted.
		return getName();
	}
	/**
	 * Provide category as a single String.
	 * @return category
	 */
	public Object getCategory() {
		// Uses the category's toString, with no I18nContext, so the text is not localized.
		return categoryI18n.toString();
	}
	
}
