package com.lanvebex.catrgn.factory;

import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Builds request information from a servlet request, optionally bound to an mql context and a
 * session key. The context is typed Object, so no type check happens at compile time.
 */
public interface RequestNfoFactory {

    /**
     * Creates a new instance of a {@link RequestNfoFactory}
     */
    public static RequestNfoFactory newInstance() {
        // The factory comes from whatever implementation the loader supplies. This interface has
        // no default of its own.
        return CommonFactoryServices.newInstance().newRequestNfoFactory();
    }

    /**
     * Creates a new RequestNfo object based on a servlet request.
     * 
     * @param httpServletRequest
     *            The servlet request.
     * @return RequestNfo object.
     */
    RequestNfo createRequest(HttpServletRequest httpServletRequest);

    /**
     * Creates a new RequestNfo object based on a servlet request.
     * 
     * @param mqlContext
     *            The owner of the Request NFO.
     * @param request
     *            The servlet request.
     * @return RequestNfo object.
     */
    RequestNfo createRequest(Object mqlContext, HttpServletRequest request);

    /**
     * Creates a new RequestNfo object for a context, a servlet request and a session key.
     * @param context - a mql context.
     * @param request - the servlet request.
     * @param key - the key of the session.
     * @return - a requestNfo.
     */
    RequestNfo createRequest(Object context, HttpServletRequest request, String key);
}
