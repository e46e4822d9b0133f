package com.lanvebex.catrgn.pervasive.log;

import java.util.Collections;
import java.util.Map;

public interface Information {

	/**
	 * Default implementation for {@link #getDisplay()}.
	 */
	public default String getDisplay() {
		// Falls back to the implementing class's fully qualified name.
		return getClass().getName();
	}

	/**
	 * Default implementation for {@link #getVersion()}.
	 */
	public default String getVersion() {
		return "0";
	}

	/**
	 * Default implementation for {@link #getDetails()}. 
	 */
	public default Map<String, String> getDetails() {
		return Collections.emptyMap();
	}
}
