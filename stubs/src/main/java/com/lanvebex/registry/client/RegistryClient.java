// Stand-in for the platform registry client: asks the registry at the set URL over HTTP,
// GET <url>?platform=<id>&service=<id>, which answers JSON
// {"platforms":[{"services":[{"url":"..."}]}]}.
package com.lanvebex.registry.client;

import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

public class RegistryClient {
	private static final RegistryClient INSTANCE = new RegistryClient();
	private String url;

	public static RegistryClient getInstance() {
		return INSTANCE;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public RegistryDTO getServicesByPlatformNoAuth(String platformId, String serviceId) throws RegistryClientException {
		try {
			String query = "?platform=" + URLEncoder.encode(platformId == null ? "" : platformId, StandardCharsets.UTF_8)
					+ "&service=" + URLEncoder.encode(serviceId == null ? "" : serviceId, StandardCharsets.UTF_8);
			HttpResponse<String> response = HttpClient.newHttpClient().send(
					HttpRequest.newBuilder(URI.create(url + query)).GET().build(), HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() / 100 != 2) {
				throw new RegistryClientException("Registry answered " + response.statusCode(), null);
			}
			JsonObject json = Json.createReader(new StringReader(response.body())).readObject();
			List<PlatformDTO> platforms = new ArrayList<>();
			for (JsonValue p : json.getJsonArray("platforms")) {
				List<ServiceDTO> services = new ArrayList<>();
				for (JsonValue s : p.asJsonObject().getJsonArray("services")) {
					services.add(new ServiceDTO(s.asJsonObject().getString("url", null)));
				}
				platforms.add(new PlatformDTO(services));
			}
			return new RegistryDTO(platforms);
		} catch (RegistryClientException e) {
			throw e;
		} catch (Exception e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			throw new RegistryClientException("Registry request failed: " + e.getMessage(), e);
		}
	}
}
