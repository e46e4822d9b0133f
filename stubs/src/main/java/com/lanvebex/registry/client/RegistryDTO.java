// Stand-in for the platform registry's answer: the platforms listed.
package com.lanvebex.registry.client;

import java.util.List;

public class RegistryDTO {
	private final List<PlatformDTO> platforms;

	public RegistryDTO(List<PlatformDTO> platforms) {
		this.platforms = platforms;
	}

	public List<PlatformDTO> getPlatforms() {
		return platforms;
	}
}
