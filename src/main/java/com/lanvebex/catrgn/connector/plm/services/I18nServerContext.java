/*
 * Gives per-request localization: getContext stores one instance in the request properties under
 * this class and returns it on later calls. getI18n delegates each lookup to the services-level
 * context created in the constructor.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.i18n.I18nAbstractContext;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

/**
 * Class providing Access to i18n localization in perspective.
 */
public class I18nServerContext extends I18nAbstractContext {
	
	private com.lanvebex.catrgn.services.util.nls.I18nServerContext serverContext;
	
	public static I18nServerContext getContext(RequestNfo reqInfo) {
		I18nServerContext i18n = reqInfo.getProperty(I18nServerContext.class);
		if (i18n == null) {
			i18n = new I18nServerContext(reqInfo);
			reqInfo.setProperty(I18nServerContext.class, i18n);
		}
		return i18n;
	}
	
	I18nServerContext(RequestNfo reqInfo) {
		this.serverContext = new com.lanvebex.catrgn.services.util.nls.I18nServerContext(reqInfo);
	}
	
	protected String getI18n(I18nString str) {
		return this.serverContext.get(str);
	}
}
