// Stand-in for the PLM platform REST layer's ModelerBase: a JAX-RS Application whose resource
// classes are the ones the subclass lists in getServices(), so the servlet container serves each
// application at its own @ApplicationPath.
package com.lanvebex.platform.restServices;

import java.util.LinkedHashSet;
import java.util.Set;

import jakarta.ws.rs.core.Application;

public abstract class ModelerBase extends Application {

	public abstract Class<?>[] getServices();

	@Override
	public Set<Class<?>> getClasses() {
		return new LinkedHashSet<>(java.util.Arrays.asList(getServices()));
	}
}
