/*
 * Obtains its implementation from ReportNavFactoryServices on each newInstance call; the factory
 * then builds one PreferenceManager per request info.
 */
package com.lanvebex.catrgn.factory;

import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;

public interface PreferenceManagerFactory {

    static PreferenceManagerFactory newInstance() {
        return ReportNavFactoryServices.newInstance().newPreferenceManagerFactory();
    }

    PreferenceManager createPreferenceManager(final RequestNfo requestInfo);
}
