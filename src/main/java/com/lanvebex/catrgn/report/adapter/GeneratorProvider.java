/*
 * Service found through ServiceLoader: lists the formats it handles, matched against the
 * lowercased template extension, and builds a generator.
 */
package com.lanvebex.catrgn.report.adapter;

import java.io.IOException;
import java.util.Map;

public interface GeneratorProvider {
    String[] getSupportedFormats();
    public DocBookInterface makeGenerator(String format, String baseName, String template, Map<String, String> parameters, boolean withoutSpace) throws IOException;
}
