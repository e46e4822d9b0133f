package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.ObjectFactory;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.context.Connector3DSpaceContext;
import com.lanvebex.catrgn.connector.plm.context.ConnectorContext;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.Invocable;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This class dispatches {@link #doInvoke(EnoviaObject, Method, Object...)} to the
 * lambdas registered in INVOCABLES and provides an implementation of {@link ObjectFactory}.
 */
abstract class AbstractPLMConnectorWithObjectFactory extends AbstractPLMConnector implements ObjectFactory {

	/**
	 * An object defined in this class and available with
	 * {@link #getConnectorContext(RequestNfo)}. It is a PLM wrapper.
	 */
	protected ConnectorContext connectorContext;

	/**
	 * The method invocation lambdas defined by {@link #registerMethod(Type, String, NlsString, NlsString, NlsString, int, Type, Invocable, MethodParameter...)}
	 * This list is completed in {@link #fillMethodsOfType(RequestNfo, Type)}.
	 */
	protected static List<Invocable<UniObject>> INVOCABLES = new ArrayList<>();

	/**
	 * Number of created objects per simple type, used for the ID generation in {@link #newUniObject(RequestNfo, Type)}.
	 */
	protected Map<String, Integer> nbCreatedObjects = Collections.emptyMap();
	
	/**
	 * Delegate to the specialized connector.
	 * @return the specialized OF
	 */
	abstract IRGNConnector basicGetConnector();
	
	/**
	 * Delegate to the specialized connector: it's the one who really knows how to create the ids.
	 * @param dataSimpleType the data simple type name
	 * @return a new ID.
	 */
	abstract String basicNewId(String dataSimpleType);
	
	/**
	 * The ID builder used in {@link #basicNewId(String)}.
	 * @param dataSimpleType the data simple type name
	 * @return the next number (as a string) associated to the data of the given simple type
	 */
	protected String newDataId(String dataSimpleType) {
		// Starts as the shared immutable empty map; a mutable map is created on the first id
		// request.
		if (nbCreatedObjects.isEmpty()) {
			nbCreatedObjects = new HashMap<>();
		}
		Integer nbEl = nbCreatedObjects.get(dataSimpleType);
		// The first id for a type is "0", then "1", "2" and so on; counters are kept per simple
		// type name.
		nbEl = (nbEl == null) ? 0 : ++nbEl; //NOSONAR
		nbCreatedObjects.put(dataSimpleType, nbEl);
		
		return String.valueOf(nbEl);
	}

	/**
	 * Launch the correct lambda between the {@link #INVOCABLES}.
	 */
	@Override
	protected Object doInvoke(EnoviaObject object, Method method, Object... parameters) throws ConnectorException {
		try {
			// The method kind is used as an index into INVOCABLES, so it must be the position
			// given when the method was registered; an unknown kind throws
			// IndexOutOfBoundsException.
			return INVOCABLES.get(method.getKind()).invoke(getConnectorContext(reqInfo), object, this, method, parameters);
		} catch (UniObject.InvocationException exc) {
			throw new ConnectorException(exc.getMessage(), exc);
		}
	}

	@Override
	public UniObject newUniObject(RequestNfo arg0, final Type type) {
		// The id and connector are computed once here and captured, so each call to newUniObject
		// consumes a new id.
		final String id = basicNewId(type.getSimpleName());
		final IRGNConnector connector = basicGetConnector();

		return new UniObject() {

			@Override
			public String getId() {
				return id;
			}

			@Override
			public Type getType() {
				return type;
			}

			@Override
			public IRGNConnector getConnector() {
				return connector;
			}

			@Override
			public Object invoke(Method method, Object... params) throws InvocationException {
				try {
					return connector.invoke(this, method, params);
				} catch (ConnectorException exc) {
					throw new InvocationException(exc);
				}
			}

			private int hash;

			@Override
			public int hashCode() {
				// The hash is computed lazily and cached; a real hash of 0 is simply recomputed
				// each time.
				if (hash == 0) {
					hash = Objects.hash(this.basicFields(this));
				}
				return hash;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj) {
					return true;
				}
				if (!(obj instanceof UniObject)) {
					return false;
				}
				UniObject other = (UniObject)obj;
				// Equality uses only id and type, so objects from other UniObject implementations
				// with the same id and type compare equal.
				return Arrays.equals(this.basicFields(this), this.basicFields(other));
			}

			private Object[] basicFields(UniObject p) {
				return new Object[] {
						p.getId(), p.getType()
				};
			}
		};
	}

	/**
	 * Wrapper to DataModelFactory.newMethod which
	 * also registers the method invocation lambda function into {@link #INVOCABLES}.
	 */
	public void registerMethod(Type type, String name, NlsString label, NlsString fullLabel, NlsString description, int internalKind, 
			Type resultType, Invocable<UniObject> invocable, MethodParameter ... parameters) {
		// The current size of INVOCABLES becomes the method's kind, and the lambda is appended
		// right after; changing this order breaks the index match that doInvoke relies on.
		final Method method = DataModelFactory.newMethod(type, name, label, fullLabel, description, INVOCABLES.size(), internalKind, resultType, this);
		
		// INVOCABLES is static, so registrations from all instances share one list and it only
		// grows.
		INVOCABLES.add(invocable);
		
		for (MethodParameter p : parameters) {
			method.addParameter(p);
		}
	}
	
	/**
	 * Get (and create if needed) the Connector3DSpaceContext at stake.
	 * 
	 * @param req the current request
	 * @return the ConnectorContext instance at stake.
	 * @throws ConnectorException if something goes wrong during creation.
	 */
	protected ConnectorContext getConnectorContext(RequestNfo req) throws ConnectorException {
		// Created once per connector on first use; later calls ignore the request passed in.
		if (connectorContext == null) {
			connectorContext = new Connector3DSpaceContext(req);
		}
		return connectorContext;
	}
}
