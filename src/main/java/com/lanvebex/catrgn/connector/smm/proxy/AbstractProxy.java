/*
 * Base for connector proxies. It keeps the shared SMMRuntimeContext, which subclasses use for the
 * connection, the RDF adapter and connector dispatch, and it exposes the context's connector.
 */
package com.lanvebex.catrgn.connector.smm.proxy;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.smm.SMMRuntimeContext;

public abstract class AbstractProxy implements UniObject {
    final SMMRuntimeContext context;
    
    public AbstractProxy(SMMRuntimeContext context) {
        this.context = context;
    }
    
    public final IRGNConnector getConnector() {
        return context.connector;
    }
}
