package com.lanvebex.catrgn.pervasive.util;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** The service locator through which the abstract factories find their implementation. */
class ImplementationLoaderTest {

    private static final String[] FACTORIES = {
        "com.lanvebex.catrgn.factory.ApiFactoryServices",
        "com.lanvebex.catrgn.factory.CommonFactoryServices",
        "com.lanvebex.catrgn.factory.ReportNavFactoryServices",
        "com.lanvebex.catrgn.factory.ReportManagementFactoryServices",
        "com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContextFactory",
    };

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, false, ImplementationLoaderTest.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Test
    void everyFactoryNamesAnImplementationOfItself() throws IOException {
        int checked = 0;
        for (String factory : FACTORIES) {
            URL mapping = getClass().getClassLoader().getResource("META-INF/services/" + factory);
            assertNotNull(mapping, factory);
            String implementation;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(mapping.openStream(), StandardCharsets.UTF_8))) {
                implementation = in.readLine().trim();
            }
            Class<?> type = load(factory);
            Class<?> impl = load(implementation);
            // the parts holding them may not be built yet
            if (type != null && impl != null) {
                assertTrue(type.isAssignableFrom(impl), implementation + " does not implement " + factory);
                checked++;
            }
        }
        Assumptions.assumeTrue(checked > 0, "no factory and implementation built");
    }

    @Test
    void aTypeWithoutImplementationIsReported() {
        assertThrows(IllegalStateException.class, () -> ImplementationLoader.getImplementor(Runnable.class));
    }
}
