package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.report.datamodel.Type;

/** 
 * Abstract access to values whose keys can be localized.<br>
 * Derived objects provide the localized display form of a key.
 */
public abstract class EnumObject extends EnoviaObject {

	/**
	 * Creates a value of this datatype.
	 */
	public EnumObject(Type type, String id, String name, 
			ConnectorConfigurationItf connectorConfig, IRGNConnector connector) {
		// Enumerations carry their own type, id and name; only the display lookup is left to
		// subclasses.
		super(type, id, name, connectorConfig, connector);
	}
	
	/**
	 * Retrieve the localized value of a key.
	 * 
	 * @param name the key to localize.
	 * @return the localized form of that key.
	 */
	public abstract String getDisplay(String name);

	/**
	 * Enumerated values are never treated as implement-link references.
	 */
	@Override
	protected boolean isKindOfImplementLinkReference() {
		return false;
	}


}
