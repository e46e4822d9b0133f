package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Collections;
import java.util.List;

/**
 * Base class for connectors which only deal with methods. Such a connector
 * uses the {@link ConnectorConfigurationItf} given in the request.
 */
public abstract class AbstractPLMDictionaryConnector extends AbstractPLMConnector {

	/**
	 * Local config items
	 */
	protected ConnectorConfigurationItf config;

	/**
	 * Read initialization data from request and initialize local variables.
	 */
	@Override
	public void initialize(RequestNfo req) {
		// The checked exception is rethrown as unchecked because this override declares none.
		try {
			super.initialize(req);
		} catch (ConnectorException exc) {
			throw new RuntimeException(exc.getMessage(), exc);
		}
		//
		// get data
		//
		config = req.getProperty(ConnectorConfigurationItf.class);
		// The assert only runs when assertions are enabled; otherwise a null config is kept
		// silently.
		assert(config != null);
	}

	@Deprecated
	public abstract String[] getMethodCallNames();

	@Override
	@Deprecated
	protected Object doInvoke(EnoviaObject object, Method method, Object... parameters) throws ConnectorException {
		// Dictionary connectors never serve invoke through this path; every call fails.
		throw new ConnectorException("AbstractPLMDictionaryConnector.doInvoke not implemented");
	}

	/**
	 * Add new top-level types if relevant.
	 * @param req request description
	 * @param structure type structure which can be enriched
	 * @throws ConnectorException if relevant
	 */
	@Deprecated
	public void fillTypes(RequestNfo req, TypeStructure structure) throws ConnectorException {
		// By default, it's an empty operation
	}
	
	/**
	 * Fill methods of already existing Type.
	 * 
	 * @param type type for which methods have to be filled
	 * @throws ConnectorException if something went wrong
	 */
	protected abstract void extractLocalMethods(Type type) throws ConnectorException;

	@Override
	public void fillMethodsOfType(RequestNfo req, Type type) throws ConnectorException {
		extractLocalMethods(type);
	}
	
	@Override
	public void afterReportGeneration() throws ConnectorException { /*Do nothing, can be overridden in subclasses*/}

	/**
	 * Identity
	 */
	@Override
	public String getLabel() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Empty properties collection... should be overridden in subclasses when there are some.
	 */
	@Override
	public List<PublicProperty> getPublicProperties(RequestNfo req) {
		return Collections.emptyList();
	}
}
