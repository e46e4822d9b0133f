package com.lanvebex.catrgn.otscript.unimodel.system;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.otscript.meta.OtsClass;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.meta.OtsPackage;
import com.lanvebex.catrgn.otscript.meta.exceptions.UnloadedMethodsException;
import com.lanvebex.catrgn.report.datamodel.Type;

/**
 * The proxy class for the UniClass
 */
class OtsUniClass extends OtsClass {
	final OtsUniModelSystem system;
	final Type type;
	int loadState = 0;

	/**
	 * Constructor for OTScript class
	 * @param system The owner OTScript system
	 * @param type The type
	 * @param otContext The OTScript context
	 * @param pkg The OTScript package
	 * @param name The Ots class name
	 * @param superClss The OTScript super classes
	 */
	OtsUniClass(OtsUniModelSystem system, Type type, OtsContext otContext, OtsPackage pkg, String name, OtsClass[] superClss) {
		super(otContext, pkg, name, superClss);
		this.system = system;
		this.type = type;
	}

	@Override
	protected int loadMethodsState() {
		return loadState;
	}

	/**
	 * The state is set to 1 before declaring so a re-entrant query during declaration sees
	 * loading; it stays at 1 if the connector fails.
	 */
	@Override
	protected void loadMethods() throws UnloadedMethodsException {
		try {
			// 1: loading, 2: loaded
			loadState = 1;
			system.declareMethods(this, type);
			loadState = 2;
		} catch (IRGNConnector.ConnectorException e) {
			throw new UnloadedMethodsException(this, e);
		}
	}
}
