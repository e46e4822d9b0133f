/*
 * Adds a fixed resource identifier to the proxy base and reports it as the object's id; subclasses
 * cannot override getId.
 */
package com.lanvebex.catrgn.connector.smm.proxy;

import com.lanvebex.catrgn.connector.smm.SMMRuntimeContext;

public abstract class AbstractResourceProxy extends AbstractProxy {
    public final String resourceId;
    
    public AbstractResourceProxy(SMMRuntimeContext context, String resourceId) {
        super(context);
        this.resourceId = resourceId;
    }
    
    @Override
    public final String getId() {
        return resourceId;
    }
}
