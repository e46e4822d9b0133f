package com.lanvebex.catrgn.pervasive.util;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Service locator: finds the implementation of an abstract factory (an interface or an abstract
 * class) that lives in another part of the program.
 * <p>
 * The implementation of a type is named in the resource
 * {@code META-INF/services/<fully qualified name of the type>}, one class name per line (the
 * {@link ServiceLoader} format); the implementation needs a public constructor without arguments.
 */
public abstract class ImplementationLoader {

	/**
	 * A new instance of the implementation of {@code type}.
	 *
	 * @throws IllegalStateException if no implementation is registered for the type, or it cannot
	 *             be loaded
	 */
	public static <T> T getImplementor(final Class<T> type) {
		// The thread's context class loader comes first, so implementations it sees but the loader
		// of type does not are still found.
		final Iterator<T> it = ServiceLoader.load(type, classLoader(type)).iterator();
		try {
			// Only the first registered implementation is used. A new ServiceLoader is made per
			// call, so every call gives a new instance.
			if (it.hasNext())
				return it.next();
		} catch (java.util.ServiceConfigurationError e) {
			throw new IllegalStateException("Cannot load the implementation of " + type.getName(), e);
		}
		throw new IllegalStateException("No implementation registered for " + type.getName()
				+ " (resource META-INF/services/" + type.getName() + ")");
	}

	private static ClassLoader classLoader(final Class<?> type) {
		final ClassLoader context = Thread.currentThread().getContextClassLoader();
		return context != null ? context : type.getClassLoader();
	}
}
