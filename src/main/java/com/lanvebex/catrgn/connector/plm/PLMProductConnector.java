/*
 * Adds a "SubProducts" navigation method to the "VPMReference" type and answers calls to it by
 * expanding an object along the "rel_VPMInstance" type. fillMethodsOfType stores the request info
 * in the inherited reqInfo field, and getSubProducts reads it again later, so methods must be
 * filled before invoke is reached. The integer kind given to the method when it is built is what
 * doInvoke switches on to route each call.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The RGN Connector for VPM Product objects
 *
 */
public final class PLMProductConnector extends AbstractPLMConnector {

	/**
	 * The kind number passed to newMethod and matched in doInvoke; the two must stay equal or
	 * calls fall to the error branch.
	 */
	private static final int SUB_PRODUCTS = 0;
	@Override
	public void fillTypes(RequestNfo requestNfo, TypeStructure typeStructure) throws ConnectorException {
	}

	@Override
	public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws ConnectorException {
		// Kept so getSubProducts can look up the relation type again for the same request.
		this.reqInfo = reqInfo;
		if (type.getSimpleName().equals("VPMReference")) {
			addMethodsForTypeVPLMtypVPMReference(type);
		}
	}

	private void addMethodsForTypeVPLMtypVPMReference(Type type) throws ConnectorException {
		final Type plmTypeNamed = DataModelServices.getPLMTypeNamed(reqInfo,"rel_VPMInstance");
		// When the data model has no "rel_VPMInstance" type, no method is added and SubProducts is
		// absent for this request.
		if ( plmTypeNamed != null ) {
			DataModelFactory.newMethod(type, "SubProducts", new I18nString("Method.Sub_Products"),
					new I18nString("Method.Sub_Products_Description"), I18nUtil.STR_NAVIGATION_CATEGORY, SUB_PRODUCTS, 2,
					plmTypeNamed, this);
		}
	}

	@Override
	public Object doInvoke(EnoviaObject object, Method method, Object... args) throws ConnectorException {
		// Any kind other than SUB_PRODUCTS ends in a ConnectorException naming the method.
		switch (method.getKind()) {
		case SUB_PRODUCTS:
			return getSubProducts (object, method, args);
		default:
			throw new ConnectorException("Unknown Method Kind: " + method.toString());
		}
	}

	public List<EnoviaObject> getSubProducts(EnoviaObject object, Method method, Object... args) throws ConnectorException {
		// Uses the inherited context and looks the relation type up by name again with the stored
		// reqInfo.
		return object.expand(context, DataModelServices.getPLMTypeNamed(reqInfo,"rel_VPMInstance"), -1);
	}

	@Override
	public void afterReportGeneration() throws ConnectorException {
	}

	@Override
	public String getLabel() {
		return "VPM Product Connector";
	}

	@Override
	public Collection<PublicProperty> getPublicProperties(RequestNfo requestNfo) {
		// No public properties are offered, so callers always get an empty list.
		return Collections.emptyList();
	}
}
