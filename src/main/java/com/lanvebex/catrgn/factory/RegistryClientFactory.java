package com.lanvebex.catrgn.factory;

import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.server.RegistryClient;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

public interface RegistryClientFactory {

    /**
     * Creates a new instance of a {@link RegistryClientFactory}
     */
    public static RegistryClientFactory newInstance() {
        // A new factory is obtained on every call. Hold on to the result rather than calling this
        // repeatedly.
        return CommonFactoryServices.newInstance().newRegistryClientFactory();
    }
    
    /**
     * Creates a new instance of a {@link RegistryClient}
     * 
     * @param requestNfo
     *            the request information.
     * @throws ReportServiceException 
     */
    RegistryClient newRegistryClient(RequestNfo requestNfo) throws ReportServiceException;
}
