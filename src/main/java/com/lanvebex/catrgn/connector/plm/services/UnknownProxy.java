/*
 * Stands in for input that could not be resolved. It reports the fixed id "Unknown Input", the
 * standard string type and no connector. Any method invocation throws an InvocationException
 * carrying that id.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;

public class UnknownProxy implements UniObject {

	@Override
	public String getId() {
		return "Unknown Input";
	}

	@Override
	public Type getType() {
		return Util.STANDARD_STRING;
	}

	public Object invoke(Method method, Object... arguments) throws UniObject.InvocationException {
		throw new UniObject.InvocationException(getId());
	}

	@Override
	public IRGNConnector getConnector() {
		return null;
	}

}
