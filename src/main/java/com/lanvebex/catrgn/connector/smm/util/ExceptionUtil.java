package com.lanvebex.catrgn.connector.smm.util;

import java.util.function.Supplier;

/**
 * Utilities to manage exceptions transparently in lambdas.
 */
public class ExceptionUtil {
    /**
     * Emulate checked exceptions in Runnable, Supplier and co.
     * (Only functional interfaces)
     */
    public interface CheckedSupplier<R> {
        // Declare Exception to be more flexible
        R get() throws Exception;
    }

    /**
     * Wraps the code throwing a checked Exception so that it can be manipulated as a Supplier
     */
    public static <R> Supplier<R> wrapEx(CheckedSupplier<R> r) {
        // Every checked exception is wrapped in a RuntimeException with the original as cause, so
        // unwrapEx can later recover it by type.
        return () -> {
            try {
                return r.get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }

    /**
     * Execute fs and catches the expected exception. Rethrows RuntimeExceptions caused by exceptions which doesn't match
     * the given exceptionClass.
     */
    public static <R, E extends Exception> R unwrapEx(Class<E> exceptionClass, Supplier<R> fs) throws E {
        try {
            return fs.get();
        } catch (final RuntimeException e) {
            Throwable cause = e.getCause();
            // Only the direct cause is checked; a RuntimeException thrown by the supplier itself
            // with no matching cause is rethrown unchanged.
            if (exceptionClass.isInstance(cause)) {
                // The cast is unchecked but is guarded by isInstance above, so the thrown object
                // is always an E.
                throw (E) cause;
            }
            throw e;
        }
    }

}
