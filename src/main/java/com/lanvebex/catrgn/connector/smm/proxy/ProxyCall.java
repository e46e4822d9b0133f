/*
 * Contract for one proxy method implementation: it takes the context, proxy, called method and
 * arguments, and returns the result.
 */
package com.lanvebex.catrgn.connector.smm.proxy;

import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.smm.SMMRuntimeContext;
import com.lanvebex.catrgn.report.datamodel.Method;

@FunctionalInterface
public interface ProxyCall<T> {
    Object invoke(SMMRuntimeContext ctx, T proxy, Method method, Object... args) throws UniObject.InvocationException;
}
