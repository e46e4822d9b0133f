/*
 * Returns a factory that builds a new TemplateManagementImpl for each RequestNfo passed in, so
 * each instance is bound to that request's matrix context.
 */
package com.lanvebex.catrgn.api.factory;

import com.lanvebex.catrgn.api.exception.ApiException;
import com.lanvebex.catrgn.api.impl.TemplateManagementImpl;
import com.lanvebex.catrgn.api.template.TemplateManagement;
import com.lanvebex.catrgn.factory.ApiFactoryServices;
import com.lanvebex.catrgn.factory.TemplateManagementFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

/**
 * Implementation of ApiFactoryServices
 *
 */
public class ApiFactoryServicesImpl extends ApiFactoryServices {

    /** {@inheritDoc} */
    @Override
    public TemplateManagementFactory newTemplateManagementFactory() {
        // A new stateless anonymous factory is created on every call.
        return new TemplateManagementFactory() {
            @Override
            public TemplateManagement newTemplateManagement(RequestNfo requestNfo) throws ApiException {
                // The constructor throws ApiException when the RequestNfo holds no Context, so
                // that error surfaces here.
                return new TemplateManagementImpl(requestNfo);
            }
        };
    }


}
