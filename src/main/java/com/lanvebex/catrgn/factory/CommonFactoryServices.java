package com.lanvebex.catrgn.factory;

import com.lanvebex.catrgn.pervasive.util.ImplementationLoader;

/**
 * Factory to create a commons instances.
 */
public abstract class CommonFactoryServices {

    /**
     * The concrete subclass is resolved at runtime. No instance is cached here, so each factory
     * call asks the loader again.
     */
    static CommonFactoryServices newInstance() {
        return ImplementationLoader.getImplementor(CommonFactoryServices.class);
    }

    /**
     * Creates a new instance of a {@link RequestNfoFactory}
     */
    protected abstract RequestNfoFactory newRequestNfoFactory();

    /**
     * Creates a new instance of a {@link RegistryClientFactory}
     */
    protected abstract RegistryClientFactory newRegistryClientFactory();
}
