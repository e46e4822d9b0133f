/*
 * Contract for rendering a display string from a DataContainer. getBusIds names the objects to
 * preload and is empty by default.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import java.util.Collections;
import java.util.Set;

@Deprecated
public interface DisplaySupplier {

	default Set<String> getBusIds() {
		return Collections.emptySet();
	}

	String getDisplay(RequestNfo req, I18nContext context, boolean withTitle, DataContainer data);

}
