/*
 * Builds a new MyAppsHelper for each request, so each registry client carries the registry URL and
 * platform id resolved for that request.
 */
package com.lanvebex.catrgn.services.factory;

import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.RegistryClientFactory;
import com.lanvebex.catrgn.pervasive.server.RegistryClient;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

class RequestClientFactoryImpl implements RegistryClientFactory {
	@Override
	public RegistryClient newRegistryClient(RequestNfo context) throws ReportServiceException {
		return new MyAppsHelper(context);
	}
}
