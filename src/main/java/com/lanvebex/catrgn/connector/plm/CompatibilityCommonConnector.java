/*
 * An IRGNConnector that does no work: initialize, fillTypes, fillMethodsOfType, setProperty and
 * afterReportGeneration have empty bodies, invoke and getProperty return null,
 * buildTimestampOfObjects returns 0 and getPublicProperties returns an empty list. Only getLabel
 * gives a real value. It keeps no state, so its methods can be called in any order.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class CompatibilityCommonConnector implements IRGNConnector {
	
	public CompatibilityCommonConnector() {
		
	}
	
	@Override
	public void initialize(RequestNfo ctx) {
		// Useless here
	}
	

	@Override
	public Object invoke(UniObject obj, Method meth, Object...parms) throws ConnectorException {
		// Returns null for any object, method and arguments; no call is forwarded anywhere.
		return null;
	}

	@Override
	public void fillTypes(RequestNfo ctx, TypeStructure typeStructure) throws ConnectorException {
	}

	@Override
	public void fillMethodsOfType(RequestNfo ctx, Type type) throws ConnectorException {
	}

	@Override
	public void setProperty(String keyword, String value) {
	}


	@Override
	public String getProperty(String keyword) {
		// Always null, even after setProperty, because setProperty stores nothing.
		return null;
	}
	
	@Override
	public void afterReportGeneration() throws ConnectorException {
		// Useless on this connector
	}

	@Override
	public long buildTimestampOfObjects(RequestNfo ctx,
			Set<String> objectSourceIds)
	{
		// Returns 0 for any set of ids, including an empty one.
		return 0;
	}

	@Override
	public String getLabel() {
		return "Compatibility Connector";
	}

	@Override
	public Collection<PublicProperty> getPublicProperties(RequestNfo ctx) {
		// Collections.emptyList is immutable, so a caller that tries to add to it gets an
		// UnsupportedOperationException.
		return Collections.emptyList();
	}

}
