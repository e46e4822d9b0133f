/*
 * Supplies the concrete request-info and registry-client factories by overriding the two creation
 * hooks inherited from CommonFactoryServices.
 */
package com.lanvebex.catrgn.services.factory;

import com.lanvebex.catrgn.factory.CommonFactoryServices;
import com.lanvebex.catrgn.factory.RegistryClientFactory;
import com.lanvebex.catrgn.factory.RequestNfoFactory;

public class CommonFactoryServicesImpl extends CommonFactoryServices {

	@Override
	public RequestNfoFactory newRequestNfoFactory() {
		return new RequestNfoFactoryImpl();
	}

	@Override
	protected RegistryClientFactory newRegistryClientFactory() {
		return new RequestClientFactoryImpl();
	}
}
