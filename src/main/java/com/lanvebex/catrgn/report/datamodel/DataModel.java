package com.lanvebex.catrgn.report.datamodel;

import com.lanvebex.catrgn.i18n.HardcodedString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top level for selected set of PLM data model types. Carries pointers to types, methods, associations of types etc.
 * <p>
 * This is just a carrier of the model used in report setups.
 * 
 */
public class DataModel implements Serializable{

	private static final long serialVersionUID = -8944831701637655415L;

	/**
	 * Keyed by fully qualified type name, so adding a type whose name already exists replaces the
	 * earlier entry.
	 */
	private Map<String, Type> typeMap;
	
	/**
	 * Transient, so it is empty after deserialization; the getter recreates it lazily whenever it
	 * is null.
	 */
	private transient Map<Type,Map<String,Method>> overloadingMethodsMap;

	protected List<DataModel> dependencies = new ArrayList<>();
	
	public Map<String, Type> getTypeMap() {
		if(typeMap==null) {
			typeMap = new HashMap<>();
		}
		return typeMap;
	}

	public Map<Type,Map<String,Method>> getOverloadingMethodsMap() {
		if(overloadingMethodsMap==null) {
			overloadingMethodsMap = new HashMap<>();
			
		}
		return overloadingMethodsMap;
	}

	
	public List<DataModel> getDependencies() {
		return dependencies;
	}
	/**
	 * Retrieves all data model defined types, including those of dependencies.
	 * @return list of types found in data model.
	 */
	public List<Type>getAllTypes(){
		ArrayList<Type> allTypes = new ArrayList<Type>();
		// Local types come before dependency types, and nothing removes duplicates, so the same
		// name can appear more than once.
		allTypes.addAll(getTypeMap().values());
		for (DataModel dataModel : dependencies) {
			allTypes.addAll(dataModel.getAllTypes());
		}
		return allTypes;
	}

	/**
	 * Computes and fills a list by all types defined in the model (and its dependencies) that are flagged as inputs
	 * (i.e. can be directly selected on report entities/fields).<br>
	 * Note: this method assumes "list" is user defined and empty.
	 * 
	 * @param list list where input type list will be stored.
	 */
	public void getAllInputTypes(List<Type> list) {
		for (Type type : getTypeMap().values()) {
			if(type.isInput()) {
				list.add(type);
			}
		}
		for (DataModel dataModel : dependencies) {
			dataModel.getAllInputTypes(list);
		}
	}
	/**
	 * Computes and fills a list of types defined in the model that are flagged as inputs and belong to a provided
	 * list of type names.
	 * 
	 * @param list 		user defined output list (will not be cleared first)
	 * @param typeNames full qualified names of types that must belong to list to be selected.
	 */
	public void getAllInputTypes(List<Type> list, List<String> typeNames) {
		for (Type type : getTypeMap().values()) {
			if(type.isInput() && typeNames.contains(type.getName())) {
				list.add(type);
			}
		}
		for (DataModel dataModel : dependencies) {
			dataModel.getAllInputTypes(list, typeNames);
		}
	}

	public Type getTypeForName(String name) {
		// Local types take precedence; dependencies are searched in insertion order and the first
		// match wins.
		Type type = getTypeMap().get(name);
		if(type!=null) {
			return type;
		}
		for (DataModel dataModel : dependencies) {
			Type typeForName = dataModel.getTypeForName(name);
			if(typeForName!=null) {
				return typeForName;
			}
		}
		return null;

	}

	
	/**
	 * Adds a new type which is carried by this data model.
	 * @param type  new type to be added. If type name already exists, will override existing type (see {@link #getTypeMap()}).
	 */
	public void addType(Type type) {
		getTypeMap().put(type.name, type);
	}
	
	
	
	/**
	 * Either get an existing type named <code>name</code>, in or (eventually) across dependencies, or define and 
	 * register it as a new type.
	 * @param name  type name to search and create if needed.
	 */
	public Type getOrCreateTypeForName(String name){
		Type type = getTypeForName(name);
		if(type==null) {
			type = new Type();
			type.name = name;
			// For a name without a dot, lastIndexOf gives -1, so the label is the whole name;
			// "A.B.C" gets the label "C".
			int markerPos = name.lastIndexOf('.');
			type.labelI18n = new HardcodedString(name.substring(markerPos+1));
			// The new type is always registered in this model, never in a dependency.
			this.addType(type);
		}
		return type;
	}

	
	/**
	 * Add a dependency (i.e. another data model this one may delegate to) to this data model.
	 * @param dependency dependent data model.
	 */
	public void addDependency(DataModel dependency) {
		this.dependencies.add(dependency);
	}

	public Method getMethod(Type type,String name) {
		Map<String,Method> methods = new HashMap<>();
		// Overloading methods are searched first, so they take priority over declared and
		// inherited methods with the same name.
		putOverLoadingMethodMap(type,methods,true);
		// This check never fails, because methods was just created.
		if(methods!=null) {
			Method method = methods.get(name);
			if(method!=null) {
				return method;
			}
		}

		// A direct declaration wins over supertypes; supertypes are searched depth-first in list
		// order, and the first hit is returned.
		if(type!=null) {
			Method method = type.declaredMethods.get(name);
			if(method!=null) {
				return method;
			}
			List<Type> supertypes = type.supertypes;
			for (Type supertype : supertypes) {
				Method superMethod = getMethod(supertype,name);
				if(superMethod!=null) {
					return superMethod;
				}
			}
		}
		return null;
		
	}
	
	public void getMethods(Type type,Map<String,Method> methods,boolean includeSupertypes){
		// Overloading methods are added after the basic lookup, so putAll lets them replace
		// declared or inherited methods with the same name.
		basicGetMethods(type,methods,includeSupertypes,true);
		HashMap<String,Method> overloadedMethods = new HashMap<>();
		putOverLoadingMethodMap(type,overloadedMethods,includeSupertypes);
		if(overloadedMethods!=null) {
			methods.putAll(overloadedMethods);
			
		}
	}
	private void basicGetMethods(Type type,Map<String,Method> methods,boolean includeSupertypes,boolean keepSuperMethodMocks) {
		// Supertypes are collected before the type itself, so the subtype's own declarations
		// overwrite inherited ones with the same name.
		if(includeSupertypes) {
			List<Type> supertypes = type.supertypes;
			for (Type supertype : supertypes) {
				basicGetMethods(supertype,methods,true,false);
			}
		}
		Collection<Method> values = type.declaredMethods.values();
		for (Method method : values) {
			//add all methods defined for type if keepSuperMethodMocks = true 
			//add only inheritable methods defined in supertype if keepSuperMethodMocks = false
			if(keepSuperMethodMocks || method.canBeInherited()){
			methods.put(method.name, method);
			}
		}
	}

	private void putOverLoadingMethodMap(Type type,Map<String,Method> methods,boolean includeSupertypes) {
		if(includeSupertypes) {
			// Supertype overloads go in first so overloads on the type itself can replace them.
			type.getSupertypes().forEach(supertype -> putOverLoadingMethodMap(supertype,methods,includeSupertypes));
		}
	
		// add overloadedMethod in all dependencies
		int i =dependencies.size();
		while(--i>=0) {
			dependencies.get(i).putOverLoadingMethodMap(type, methods,false);
		}			
		
		Map<String, Method> map = getOverloadingMethodsMap().get(type);
		if(map!=null) { //add overloadedMethod for type in current datamodel
			methods.putAll(map);
		}
	}

	public void getMethods(Type type,Map<String,Method> methods){
		getMethods(type,methods,true);
	}
	
	
	/**
	 * Given type is registered if not already present, falls back to already loaded type in model.<br>
	 * Method local only, does not performs deep registration behavior!
	 * @param type
	 * @return replacement type for given one
	 */
	protected Type registerTypeIfAbsent(Type type) {
		Type preLoadedType = getTypeForName(type.name);
		if (preLoadedType == null) {
			preLoadedType = type;
			addType(type);
			
			// Supertypes are resolved recursively and replaced in place with instances already in
			// the model. This needs a mutable list; the shared empty default is never touched by
			// replaceAll.
			type.supertypes.replaceAll(this::registerTypeIfAbsent);
			// add type as subtype and in turn register it
			type.supertypes.forEach(superType -> {
				// Only the direct supertype links are added here; no deeper subtype registration
				// is done.
				superType.addSubtype(type);
				// do not recurse here !
			});
		} 
		// Returns the already-known instance when the name exists, so callers must use the
		// returned value instead of their argument.
		return preLoadedType;
	}

	/**
	 * For a set of types, referred by fully qualified name, add all provided methods as declared methods of that type.<br>
	 * Also update return types of each method (with same registration logic as in {@link #registerTypeIfAbsent(Type)}).<br>
	 * When done, each related type is flagged as loaded.<br>
	 * Parameter types of each method just get registered in the process.
	 * @param methodsByTypeName methods for which owner types will declare them
	 */
	public void updateMethodsForTypes(Map<String, List<Method>> methodsByTypeName) {
		for (String ownerTypeName : methodsByTypeName.keySet()) {
			// Each owner name must already resolve in this model or a dependency, or the call
			// below throws a NullPointerException.
			final Type ownerLocalType = getTypeForName(ownerTypeName);
			
			for (Method m : methodsByTypeName.get(ownerTypeName)) {
				ownerLocalType.addMethod(m);
				Type returnTypeAlreadyRegistered = registerTypeIfAbsent(m.getType());
				// The return type and parameter types are rebound to the canonical registered
				// instances so identical names share one Type object.
				m.setType(returnTypeAlreadyRegistered);
				m.getParameters().forEach(p -> p.setType(registerTypeIfAbsent(p.getType())));
			}
			// The owner is flagged loaded only after all of its methods are added.
			ownerLocalType.beLoaded();
		}
	}
	
	/**
	 * Add an overloading method for the given type, keyed by the method name.
	 * @param overloadingType
	 * @param overloadingMethod
	 */
	public void addOverloadingMethod(Type overloadingType, Method overloadingMethod) {

		Map<String, Method> overloadingMethods = getOverloadingMethodsMap().get(overloadingType);
		if(overloadingMethods==null) {
			overloadingMethods = new HashMap<>();
			getOverloadingMethodsMap().put(overloadingType,overloadingMethods);
		}
		// Keyed by method name, so a second overload with the same name replaces the first.
		overloadingMethods.put(overloadingMethod.getName(),overloadingMethod);
		
	}
}
