package com.lanvebex.catrgn.connector.utils;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;

public class DataModelFactory {


	/**
	 * Reuses a type already registered under this exact name, so two calls with the same name
	 * share and mutate one Type instead of creating duplicates.
	 */
	private static Type basicNewType(String typeName, TypeStructure dataModel )
	{
		Type newType = dataModel.getTypeNamed(typeName);
		// no type found, create a new one
		if (newType == null) {
			newType = new Type();
			newType.setName(typeName);
		}
		return newType;
	}

	/**
	 * A datamodel utility class to create types.
	 * Note that the type name must be unique, thus use a qualified name like configuration.getQualifiedTypenName("MyType")
	 * 
	 * @param typeName
	 *            Type unique name
	 * @param label
	 *            Label, may be <code>null</code>
	 * @param supertype
	 *            superType, may be <code>null</code>
	 * @param dataModel
	 * @param connector
	 * @param input
	 *            Set true if the type represent an entity which can be compute an object of this type
	 * @return the newType created
	 */
	public static Type newType(String typeName, NlsString label, Type supertype, TypeStructure dataModel, IRGNConnector connector, boolean input) {
		// An existing type is returned as is, so its label is overwritten and the supertype is
		// added again on each call.
		Type newtype = basicNewType(typeName, dataModel);
		newtype.setLabel(label);
		if (supertype != null) {
			newtype.addSupertype(supertype);
		}	
		// The type is registered even when it came from the data model already; input is flagged
		// only after registration.
		dataModel.addType(newtype, connector);
		// Passing false never clears an input flag set by an earlier call on the same type.
		if (input) {
			newtype.beInput();
		}
		return newtype;
	}



	/**
	 * A datamodel utility class to create types.
	 * Note that the type name must be unique, thus use a qualified name like configuration.getQualifiedTypenName("MyType")
	 * 
	 * @param typeName
	 *            Type unique name
	 * @param label
	 *            Label, may be <code>null</code>
	 * @param dataModel
	 * @param connector
	 * @param input
	 *            Set true if the type represent an entity which can be compute an object of this type
	 * @return the newType created
	 */
	public static Type newType(RequestNfo request, String typeName, NlsString label, TypeStructure dataModel, IRGNConnector connector, boolean input) {
		// The bare name is qualified per connector first, so identical short names from different
		// connectors do not collide in the data model.
		ConnectorConfigurationItf config = request.getProperty(ConnectorConfigurationItf.class);
		String qualifiedName = config.getQualifiedTypeName(typeName, connector);
		// No supertype is given on this path; use the overload below to attach one.
		return newType(qualifiedName, label, null, dataModel, connector, input);
	}

	/**
	 * A datamodel utility class to create types.
	 * Note that the type name must be unique, thus use a qualified name like configuration.getQualifiedTypenName("MyType")
	 * 
	 * @param typeName
	 *            Type unique name
	 * @param label
	 *            Label, may be <code>null</code>
	 * @param superType
	 *            superType, may be <code>null</code>
	 * @param dataModel
	 * @param connector
	 * @param input
	 *            Set true if the type represent an entity which can be compute an object of this type
	 * @return the newType created
	 */
	public static Type newType(RequestNfo request, String typeName, NlsString label, Type superType, TypeStructure dataModel, IRGNConnector connector,
			boolean input) {
		ConnectorConfigurationItf config = request.getProperty(ConnectorConfigurationItf.class);
		String qualifiedName = config.getQualifiedTypeName(typeName, connector);
		return newType(qualifiedName, label, superType, dataModel, connector, input);
	}	

	/**
	 * 
	 * A method on report Type, also automatically set connector where to get the type
	 *
	 * 
	 * @param owner
	 *            owner type of this method
	 * @param name
	 *            method name
	 * @param label
	 *            method label
	 * @param help
	 *            help text, may be <code>null</code>
	 * @param category
	 *            category, may be <code>null</code>
	 * @param kind
	 *            Kind value, see constants in Method class
	 * @param cardinality
	 *            Cardinality value, see constants in Method class
	 * @param returnType
	 * @param connector
	 */
	public static Method newMethod(Type owner, String name, NlsString label, NlsString help, NlsString category, int kind, int cardinality, Type returnType,
			IRGNConnector connector) {
		// A null return type does not abort creation: it is logged with a stack trace and replaced
		// by Util.STANDARD_UNKNOWN so the method is still added.
		if(returnType==null){
			// owner must not be null, since its name is read here and addMethod is called on it
			// below.
			Logger.error("The {} method creation on type {} has a return type which is null", name, owner.getName(), new NullPointerException());
		}
		Type baseReturnType = (returnType == null) ? Util.STANDARD_UNKNOWN : returnType;

		// Create new method
		Method newmeth = new Method();
		newmeth.setType(baseReturnType);
		newmeth.setName(name);
		newmeth.setLabel(label);
		newmeth.setHelpText(help);
		newmeth.setCategory(category);
		newmeth.setKind(kind);
		newmeth.setCardinality(cardinality);
		
		// The connector's runtime class name is recorded, the same key getConnector looks up by,
		// so the method can later be routed back to that connector; a null connector leaves it
		// unset.
		if (connector != null) {
			newmeth.setConnectorQualifiedName(connector.getClass().getName());
		}

		owner.addMethod(newmeth);
		return newmeth;
	}

	/**
	 * 
	 * To add a parameter to a method. This method should not be used if there are some others connector based on the same connector, as existing parameters should be reuse.
	 * The parameters should be created using {@link DataModelFactory#newMethodParameter(String, NlsString, Type)} and then reused when creating new methods.
	 * 
	 * 
	 * @param meth
	 *            To specified method to which parameter will be add
	 * @param name
	 *            parameter name
	 * @param label
	 *            parameter label
	 * @param type
	 *            type of the parameter
	 */
	public static MethodParameter newMethodParameter(Method meth, String name, NlsString label, Type type) {
		// Default parameter cardinality is 1.
		return newMethodParameter(meth, name, label, type, 1);
	}

	/**
	 * 
	 * To add a parameter to a method, with string cardinality. This method should not be used if there are some others connector based on the same connector, as existing parameters should be reuse.
	 * The parameters should be created using {@link DataModelFactory#newMethodParameter(String, NlsString, Type)} and then reused when creating new methods.
	 * 
	 * 
	 * @param meth
	 *            To specified method to which parameter will be add
	 * @param name
	 *            parameter name
	 * @param label
	 *            parameter label
	 * @param type
	 *            type of the parameter
	 * @param cardinality
	 *            parameter cardinality
	 */
	public static MethodParameter newMethodParameter(Method meth, String name, NlsString label, Type type, int cardinality) {
		// The label is applied after basicAddMethodParameter, so a parameter already attached to
		// the method still gets it.
		MethodParameter p =  basicAddMethodParameter(meth, name, type, cardinality);
		p.setLabel(label);
		return p;
		
	}

	/**
	 * 
	 * To add a parameter to a method. This method should not be used if there are some others connector based on the same connector, as existing parameters should be reuse.
	 * The parameters should be created using {@link DataModelFactory#newMethodParameter(String, NlsString, Type)} and then reused when creating new methods.
	 * This kind of parameter could only be used on a {@link IRGNMethodConnector}
	 * 
	 * 
	 * @param name
	 *            parameter name
	 * @param label
	 *            parameter label
	 * @param type
	 *            type of the parameter
	 */
	public static MethodParameter newMethodParameter(String name, NlsString label, Type type) {
		// A null method yields a detached parameter, meant to be created once and reused across
		// methods.
		return newMethodParameter(null, name, label, type, 1);
	}

	/**
	 * 
	 * To add a parameter to a method, with string cardinality. This method should not be used if there are some others connector based on the same connector, as existing parameters should be reuse.
	 * The parameters should be created using {@link DataModelFactory#newMethodParameter(String, NlsString, Type)} and then reused when creating new methods.
	 * This kind of parameter could only be used on a {@link IRGNMethodConnector}
	 * 
	 * 
	 * @param name
	 *            parameter name
	 * @param label
	 *            parameter label
	 * @param type
	 *            type of the parameter
	 * @param cardinality
	 *            parameter cardinality
	 */
	public static MethodParameter newMethodParameter(String name, NlsString label, Type type, int cardinality) {
		return newMethodParameter(null, name, label, type, cardinality);
	}

	/**
	 * Always returns the parameter, but attaches it to meth only when meth is not null and type is
	 * not null; a null type is logged and the parameter stays detached.
	 */
	private static MethodParameter basicAddMethodParameter(Method meth, String name, Type type, int cardinality) {
		MethodParameter parameter = new MethodParameter();
		parameter.setName(name);
		parameter.setType(type);
		parameter.setCardinality(cardinality);
		// With no method there is nothing to report against, so a null type passes silently here.
		if (type == null && meth!=null) {
			Logger.error("Cannot create Parameter {} on method named {} because its type is null", name, meth.getName(),new NullPointerException());
		} else if (meth != null) {
			meth.addParameter(parameter);
		}
		return parameter;
	}

	@Deprecated
	public static Type newType(String typeName, String label, Type supertype, TypeStructure dataModel, IRGNConnector connector) {
		Type newtype = basicNewType(typeName, dataModel);
		// A plain string label is wrapped in a HardcodedString; unlike the NlsString overload this
		// never marks the type as input.
		newtype.setLabel(new HardcodedString(label));
		if (supertype != null) {
			newtype.addSupertype(supertype);
		}	
		dataModel.addType(newtype, connector);

		return newtype;
	}

	@Deprecated
	public static Method newMethod(Type owner, String name, String label, String help, String category, int kind, int cardinality, Type returnType,
			IRGNConnector connector) {
		// This null check and substitution also happen in the delegate; the Logger.stackTrace call
		// here only adds a trace from this entry point.
		if(returnType==null){
			Logger.error("The {} method creation on type {} has a return type which is null", name, owner.getName(), Logger.stackTrace());
		}
		Type baseReturnType = (returnType == null) ? Util.STANDARD_UNKNOWN : returnType;

		// help and category are always wrapped, so a null string still yields a non-null
		// HardcodedString, unlike the NlsString overload.
		return newMethod(owner, name, new HardcodedString(label), new HardcodedString(help), new HardcodedString(category), kind, cardinality, baseReturnType, connector);
	}

	@Deprecated
	public static MethodParameter newMethodParameter(Method meth, String name, String label, Type type, int cardinality) {
		MethodParameter parameter =  DataModelFactory.basicAddMethodParameter(meth, name, type, cardinality);
		parameter.setLabel(new HardcodedString(label));
		return parameter;

	}

}
