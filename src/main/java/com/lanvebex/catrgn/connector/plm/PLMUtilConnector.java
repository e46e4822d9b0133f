/*
 * Declares three utility types, ProxyService, PathFinder and FileService, and attaches each type's
 * methods through the helper class of the same name. fillTypes registers the types under their
 * short names. fillMethodsOfType picks the helper from the type's prefixed name. basicNewId gives
 * instances of these three types a fixed raw id and all other types a fresh one. Every id is then
 * wrapped into an internal id by PLMConnectorServices.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.plm.context.ConnectorContext;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.utilconnector.FileService;
import com.lanvebex.catrgn.connector.plm.utilconnector.PathFinder;
import com.lanvebex.catrgn.connector.plm.utilconnector.ProxyService;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Type;

/**
 * Utility methods and objects.
 */
public class PLMUtilConnector extends AbstractPLMConnectorWithObjectFactory
{
	public static final String QUALIFICATION_PREFIX = "PLMUtil";	
	public static final String ABSTRACT_BUS_TYPE_QNAME = "PLM.PlmConnectorBusinessType";
	public static final String ABSTRACT_REL_TYPE_QNAME = "PLM.PlmConnectorRelationship";

	private static final String PATH_FINDER_TYPE = "PathFinder";
	private static final String PROXY_SERVICE_TYPE = "ProxyService";
	private static final String FILE_SERVICE_TYPE = "FileService";
	
	/**
	 * Qualified names are the prefix, a dot and the short name, e.g. "PLMUtil.PathFinder".
	 * fillMethodsOfType matches only these, while fillTypes uses the short names, so both sets
	 * must change together.
	 */
	private static final String PATH_FINDER_QNAME = QUALIFICATION_PREFIX+".PathFinder";
	private static final String PROXY_SERVICE_QNAME = QUALIFICATION_PREFIX+".ProxyService";
	private static final String FILE_SERVICE_QNAME = QUALIFICATION_PREFIX+".FileService";

	private static final NlsString PROXY_SERVICE_TYPE_I18N = new I18nString("Type.ProxyService");
	private static final NlsString PATH_FINDER_TYPE_I18N = new I18nString("Type.PathFinder");
	private static final NlsString FILE_SERVICE_TYPE_I18N = new I18nString("Type.FileService");

	public void fillTypes(RequestNfo callInfo, TypeStructure output)
	throws ConnectorException
	{	
		// The three types are registered in the same way and differ only in their name and
		// translated label.
		DataModelFactory.newType(callInfo, PROXY_SERVICE_TYPE, PROXY_SERVICE_TYPE_I18N, null, output, this, false);
		DataModelFactory.newType(callInfo, PATH_FINDER_TYPE, PATH_FINDER_TYPE_I18N, null, output, this, false);
		DataModelFactory.newType(callInfo, FILE_SERVICE_TYPE, FILE_SERVICE_TYPE_I18N, null, output, this, false);
	}

	@Override
	protected IRGNConnector basicGetConnector()
	{
		return this;
	}

	public void fillMethodsOfType(RequestNfo callInfo, Type types)
	throws ConnectorException
	{
		// The context is fetched before the switch, so it is obtained even when the name matches
		// no case.
		final ConnectorContext context = getConnectorContext(callInfo);
		// A name that is none of the three qualified names falls through with no methods
		// registered. A null name makes a switch on a String throw NullPointerException.
		switch(types.getName())
        {			
             case PROXY_SERVICE_QNAME -> ProxyService.registerMethods(context, types, this);
             case PATH_FINDER_QNAME -> PathFinder.registerMethods(context, types, this);
             case FILE_SERVICE_QNAME -> FileService.registerMethods(context, types, this);
         }
	}

	@Override
	String basicNewId(String type) {
		String plmId =  switch (type) {
		// Every instance of the three utility types gets the raw id "0", so their internal ids are
		// identical. Any other type, business data included, gets a new id from newDataId.
		case PROXY_SERVICE_TYPE , PATH_FINDER_TYPE, FILE_SERVICE_TYPE -> "0";
			default -> newDataId(type);
		};

		return PLMConnectorServices.buildRGNInternalId(plmId);
	}

}
