// Stand-in for the platform registry's service entry.
package com.lanvebex.registry.client;

public class ServiceDTO {
	private final String url;

	public ServiceDTO(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
