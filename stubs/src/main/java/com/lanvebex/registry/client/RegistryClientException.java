// Stand-in for the platform registry client's exception.
package com.lanvebex.registry.client;

public class RegistryClientException extends Exception {
	private static final long serialVersionUID = 1L;

	public RegistryClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
