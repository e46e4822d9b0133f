package com.lanvebex.catrgn.i18n.spi;

import java.io.Serializable;

/**
 * SPI for classes that wish to define the subset of parameters based on their
 * names and some basic properties like owner Resource Bundle.
 */
public interface I18nResource extends Serializable {
	/**
	 * A logical name for this Resource within the metadata set.
	 */
	public String getName();
	/**
	 * Evaluate if a specific key/value should belong to this Resource Bundle.
	 */
	public boolean accept(String key);
}
