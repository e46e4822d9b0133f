/*
 * Exposes the connector's string resource through I18nResource: getName returns the shared file
 * name constant and accept approves any resource name.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.i18n.spi.I18nResource;

public class PPRConnectorResource implements I18nResource {

    private static final long serialVersionUID = 3546204439571375940L;

    public String getName() {
        return PPRConnectorConstants.PPR_STRINGRESOURCE_FILENAME;
    }

    public boolean accept(final String resource) {
        return true;
    }

}
