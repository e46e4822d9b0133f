package com.lanvebex.catrgn.api.report.configuration_filter;

import com.lanvebex.catrgn.pervasive.log.Logger;

/**
 * Raised when a configuration expression cannot be obtained; the error is logged on creation
 */
public class ConfigurationExpressionException extends Exception {
	private static final long serialVersionUID = 1047517671636661350L;

	/**
	 * Logging happens in the constructor, so every creation is logged even if the exception is
	 * caught and discarded.
	 */
	public ConfigurationExpressionException(String message,Exception e) {
		super(message,e);
		Logger.error(message, new Object[]{e});
	}

}
