/*
 * Resolves service URLs by asking a registry which services a platform offers. The registry URL
 * comes from an environment variable, otherwise from database environment settings. The platform
 * id is the request's tenant, or "OnPremise" when there is none. The constructor points the
 * registry client at that URL before getServiceUrl queries it.
 */
package com.lanvebex.catrgn.services.factory;

import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.server.RegistryClient;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.registry.client.PlatformDTO;
import com.lanvebex.registry.client.RegistryClientException;
import com.lanvebex.registry.client.ServiceDTO;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.util.MatrixException;

/**
 * Helper to get service url from tenant
 */
public class MyAppsHelper implements RegistryClient {


	private static final String OP_PLATFORM_ID = "OnPremise";

	public final String registryUrl;
	public final String platformId;
	public final com.lanvebex.registry.client.RegistryClient registryClient;

	public MyAppsHelper(RequestNfo context) throws ReportServiceException {
		this(getRegistryUrl(context), getPlatformId(context));
	}

	protected MyAppsHelper(String registryUrl, String platformId) {
		this.registryUrl = registryUrl;
		this.platformId = platformId;
		// The client comes from getInstance and is given registryUrl here, so later queries go to
		// that address.
		registryClient = com.lanvebex.registry.client.RegistryClient.getInstance();
		registryClient.setUrl(registryUrl);
	}

	public String getServiceUrl(String serviceId) throws ReportServiceException {
		try {
			// Only the first service of the first platform is returned; null if there are none.
			// Registry failures are wrapped in ReportServiceException.
			var registry = registryClient.getServicesByPlatformNoAuth(platformId, serviceId);
			for (PlatformDTO p : registry.getPlatforms()) {
				for (ServiceDTO s : p.getServices()) {
					return s.getUrl();
				}
			}
			return null;
		}catch(RegistryClientException e) {
			throw new ReportServiceException(e);
		}
	}

	protected static String getRegistryUrl(RequestNfo context) throws ReportServiceException {
		return getRegistryUrl(context.getProperty(Context.class));
	}
	protected static String getRegistryUrl(Context context) throws ReportServiceException {
		try {
			// Lookup order is ODTServerMyAppsURL, then REGISTRY_URL, then MYAPPS_URL; null is
			// returned if none is set.
			String odtServerURL = System.getenv("ODTServerMyAppsURL");
			if (odtServerURL == null) {
				odtServerURL = Environment.getValue(context, "REGISTRY_URL");
			}
			if (odtServerURL == null) {
				odtServerURL = Environment.getValue(context, "MYAPPS_URL");
			}
			return odtServerURL;
		}catch(MatrixException e) {
			throw new ReportServiceException(e);
		}
	}

	protected static String getPlatformId(RequestNfo context) {
		String tenant = context.getTenant();
		// A null or empty tenant falls back to "OnPremise".
		if (tenant == null || tenant.isEmpty())
			tenant = OP_PLATFORM_ID;
		return tenant;
	}


}
