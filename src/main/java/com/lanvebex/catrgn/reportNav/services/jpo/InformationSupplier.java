/*
 * Contract for building an information string from a request, a locale context and a
 * ReportDataContainer.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

public interface InformationSupplier {
	String getInformation(RequestNfo req, I18nContext context, boolean withTitle, ReportDataContainer data);
}
