/*
 * Builds RequestNfo objects through RequestNfoFactory from a kernel Context and a servlet request,
 * and exercises a Cache subclass keyed by each info's tenant. The servlet request and the
 * RequestNfo are JDK dynamic proxies that each answer one method. The language comes from the
 * Accept-Language header, then from the preferred-language argument, then from the context's
 * locale.
 */
package com.lanvebex.catrgn.pervasive.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.factory.RequestNfoFactory;

import jakarta.servlet.http.HttpServletRequest;
import matrix.db.Context;

/** How a request's info is built from the servlet request, and the per-tenant cache keyed by it. */
class RequestNfoTest {

    /**
     * Only getHeader("Accept-Language") yields the given value, and every other call returns null.
     * The method name is checked first, so args is never read for calls without arguments.
     */
    static HttpServletRequest request(String acceptLanguage) {
        return (HttpServletRequest) Proxy.newProxyInstance(RequestNfoTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> "getHeader".equals(method.getName()) && "Accept-Language".equals(args[0]) ? acceptLanguage : null);
    }

    /**
     * Answers only getTenant, which is all the cache needs as its key.
     */
    static RequestNfo nfo(String tenant) {
        return (RequestNfo) Proxy.newProxyInstance(RequestNfoTest.class.getClassLoader(), new Class<?>[] { RequestNfo.class },
                (proxy, method, args) -> "getTenant".equals(method.getName()) ? tenant : null);
    }

    @Test
    void aRequestInfoTakesItsLanguageFromTheRequestAndKeepsTheServletRequest() {
        Context context = new Context("nfo-user");
        HttpServletRequest http = request("fr-CA,fr;q=0.9,en;q=0.8");

        RequestNfo nfo = RequestNfoFactory.newInstance().createRequest(context, http, "it");

        // Only the first entry of the header list is kept. The preferred language "it" passed
        // above loses to a header that has a value.
        assertEquals("fr-CA", nfo.getLanguage());
        assertSame(http, nfo.getProperty(HttpServletRequest.class));
        assertSame(context, nfo.getProperty(Context.class));
    }

    @Test
    void languageFallbacksAndContextCheck() {
        // a context's locale is the server's
        Locale server = Locale.getDefault();
        // The default locale is changed only around the Context constructor and then restored. The
        // context keeps de-DE while later code sees the original default.
        Locale.setDefault(Locale.GERMANY);
        Context context = new Context("nfo-user");
        Locale.setDefault(server);
        RequestNfoFactory factory = RequestNfoFactory.newInstance();

        // an empty header falls back to the preferred language, then to the context's locale
        assertEquals("it", factory.createRequest(context, request(""), "it").getLanguage());
        // With no header and no preferred language, the context's locale decides. The overload
        // below takes no servlet request and reaches the same result.
        assertEquals("de-DE", factory.createRequest(context, request(null), null).getLanguage());
        assertEquals("de-DE", factory.createRequest(context, null).getLanguage());
        // only a kernel context is accepted
        assertThrows(InvalidParameterException.class, () -> factory.createRequest("not a context", request("en")));
    }

    /** Counts its computations; fails for tenants named "bad". */
    static class CountingCache extends Cache<String> {
        final List<String> computed = new ArrayList<>();

        @Override
        protected String compute(String key, RequestNfo requestNfo) throws CacheException {
            // The key is recorded before the throw, so failed attempts are counted too. The list
            // size then numbers each value: the first key "t1" gives "t1#1".
            computed.add(key);
            if (key.startsWith("bad"))
                throw new IllegalStateException("cannot compute " + key);
            return key + "#" + computed.size();
        }
    }

    @Test
    void theCacheComputesOncePerTenantUntilCleared() throws Exception {
        CountingCache cache = new CountingCache();

        assertEquals("t1#1", cache.get(nfo("t1")));
        // This is served from the cache with no second computation, so the counter stays at 1.
        assertEquals("t1#1", cache.get(nfo("t1")));
        assertEquals("t2#2", cache.get(nfo("t2")));
        // clearing removes the tenant and those whose ID ends with it
        cache.get(nfo("xt2"));
        // This drops "t2" and "xt2" (computed as #3) and keeps "t1". Only the two dropped tenants
        // are computed again, as #4 and #5.
        cache.clear(nfo("t2"));
        assertEquals("t1#1", cache.get(nfo("t1")));
        assertEquals("t2#4", cache.get(nfo("t2")));
        assertEquals("xt2#5", cache.get(nfo("xt2")));
        assertEquals(List.of("t1", "t2", "xt2", "t2", "xt2"), cache.computed);
    }

    @Test
    void aFailedComputationIsRethrownAndRetriedOnTheNextRequest() {
        CountingCache cache = new CountingCache();

        Cache.CacheException failure = assertThrows(Cache.CacheException.class, () -> cache.get(nfo("bad")));
        assertEquals(IllegalStateException.class, failure.getCause().getClass());
        // The failure was not stored, so this get computes again and fails again. That leaves two
        // "bad" entries in the log.
        assertThrows(Cache.CacheException.class, () -> cache.get(nfo("bad")));
        assertEquals(List.of("bad", "bad"), cache.computed);
    }
}
