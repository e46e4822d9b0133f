package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.plm.context.ConnectorContext;
import com.lanvebex.catrgn.report.datamodel.Method;

/**
 * Implements commands specific to a data model.<br>
 * A class of type <code>T</code> is attached to a method unique identifier.<br>
 * It will be invoked whenever this <code>T</code> instance provides a value.
 *
 * @param <T> class of object to plug to the implementation
 */

public interface Invocable<T> {

	/**
	 * Returns a value determined by the invocation referenced by
	 * <code>method</code>, given an object instance and some arguments.
	 *
	 * @param connectorContext the connector context
	 * @param instance the context for determine the returned value
	 * @param connector the connector
	 * @param method   reference to the {@link Method} to compute
	 * @param args     method arguments
	 * @return the new object, <code>null</code> if none is defined.
	 * @throws UniObject.InvocationException
	 */
	Object invoke(ConnectorContext connectorContext, T instance, IRGNConnector connector, Method method, Object... args)
			throws UniObject.InvocationException;
}
