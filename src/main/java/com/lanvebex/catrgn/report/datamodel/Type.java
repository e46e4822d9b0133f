package com.lanvebex.catrgn.report.datamodel;

import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Key item of {@link DataModel}, this type belongs or can be adopted by one or more methods
 * of 3DEXPERIENCE or one of its extension.<br>
 * Remember that {@link DataModel} is rather a "Semantic model" in the sense that it
 * describes rather user's understanding of features than how they are technically defined in modeler
 * for model code development!<br>
 * A Type has a name (e.g. 'Standard.Rotation') which is also used for full qualification of
 * methods supported by type (e.g. 'Standard.Rotation.EulerAngles').
 * 
 *
 */
public class Type implements Serializable,Comparable<Type>{

	private static final long serialVersionUID = -1861387006815687430L;

    protected String name;
    public NlsString labelI18n = I18nUtil.EMPTY_NLS;
    protected String image;
    /**
     * Transient, so declared methods are not serialized.
     */
    protected transient Map<String, Method> declaredMethods =  Collections.emptyMap();
    /**
     * Empty collections are shared immutable defaults and are swapped for mutable ones on the
     * first add.
     */
    protected List<Type> supertypes = Collections.emptyList();
    /**
     * Transient, so subtypes are not serialized.
     */
    protected transient Set<Type> subtypes = Collections.emptySet();
    
    protected boolean isInput = false;  //a business type candidate for report setup definition as a master type
    /**
     * Transient, so a deserialized type reports not loaded.
     */
    protected transient boolean isLoaded = false;
    protected boolean isAbstract = false;  
    protected boolean isTerminal = false;
    
    @Override
	public String toString() {
		return name + "[" + labelI18n.toString() + "]";
	}
    
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Get a label using report execution context (usually locale in particular)
	 * @param context context data like locale to get language right for label
	 * @return label
	 */
	public String getLabel(I18nContext context) {
		return labelI18n==null?null:labelI18n.get(context);
	}

	public void setLabel(NlsString labelI18n) {
		this.labelI18n = labelI18n;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<Type> getSupertypes() {
		return supertypes;
	}

	public void addSupertype(Type supertype) {
		if(supertype!=null) {
			if (supertypes.isEmpty()) {
				supertypes = new ArrayList<>();
			}
			supertypes.add(supertype);
			// Keeps the reverse link in step; registerTypeIfAbsent links subtypes on its own
			// without calling this method.
			supertype.addSubtype(this);
		}
	}



	public Set<Type> getSubtypes() {
		return subtypes;
	}

	public void addSubtype(Type subtype) {
		if (subtypes.isEmpty()) {
			subtypes = new HashSet<>();
		}
		// A set, so adding the same subtype twice has no effect.
		subtypes.add(subtype);
	}

	public boolean isKindOf(Type type) {
		// Direct check first, then a recursive depth-first walk; a cyclic supertype graph would
		// recurse without end.
		if(this == type || supertypes.contains(type)) {
			return true;
		}
		for (Type supertype : supertypes) {
			if(supertype.isKindOf(type)) {
				return true;
			}
		}
		return false;
	}

	public boolean isInput() {
		return isInput;
	}

	public Type beInput() {
		this.isInput = true;
		return this;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void beLoaded() {
		this.isLoaded = true;
	}
	
	public boolean isAbstract() {
		return isAbstract;
	}

	public void beAbstract() {
		this.isAbstract = true;
	}
	
	public boolean isTerminal() {
		return isTerminal;
	}

	public Type beTerminal() {
		this.isTerminal = true;
		return this;
	}

	public void addMethod(Method method) {
		if(this.declaredMethods.isEmpty()) {
			this.declaredMethods = new HashMap<>();
		}
		// Keyed by method name, so a later method with the same name replaces the earlier one.
		this.declaredMethods.put(method.name,method);
	}

	public Map<String, Method> getDeclaredMethods() {
		return declaredMethods;
	}
	
	public String getSimpleName() {
		return Util.getSimpleName(name);
	}
	
	@Deprecated
	public String getLabelOrSimpleName() {
		return getSimpleName();
	}
	
	public String getLabelOrSimpleName(I18nContext context) {
		return getLabel(context)!=null?getLabel(context):getSimpleName();
	}
	
	@Override 
	public int compareTo(Type otherType) {
		// Ordering compares simple names only, so types from different packages with the same
		// simple name compare as equal.
		return this.getSimpleName().compareTo(otherType.getSimpleName());
	}
	
	/**
	 * Clear inner method map and set {@link #isLoaded} flag back to false.
	 */
	public void clearMethods() {
		// On a type with no methods, the shared empty map is still in place; clear on it does
		// nothing because it is empty.
		this.declaredMethods.clear();
		this.isLoaded = false;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.declaredMethods = Collections.emptyMap();
		this.subtypes = Collections.emptySet();
	}
	
}
