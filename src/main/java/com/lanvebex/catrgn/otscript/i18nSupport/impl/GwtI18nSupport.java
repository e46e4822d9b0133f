/*
 * Builds the localized string dictionary and the environment-variable script that a GWT client
 * page loads. makeJsonI18nDictionary finds I18nResource implementations through ServiceLoader,
 * copies each accepted key of their resource bundles into one shared map through printJsonBundle,
 * and then lays the custom strings from getCustoNLS over it before turning the map into a JSON
 * object. makeJsSystEnvDictionary writes chosen environment variables as a JavaScript object
 * literal named SystEnv.
 */
package com.lanvebex.catrgn.otscript.i18nSupport.impl;

import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.resources.EmxComponentResource;
import com.lanvebex.catrgn.i18n.resources.EmxFrameworkResource;
import com.lanvebex.catrgn.i18n.resources.EmxRGNResource;
import com.lanvebex.catrgn.i18n.resources.X3DSpaceNlsResources;
import com.lanvebex.catrgn.i18n.spi.I18nResource;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.matrixone.apps.domain.util.i18nNow;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import matrix.db.Context;
import matrix.util.MatrixException;

public class GwtI18nSupport {
    /**
     * The locale comes from i18nNow for lang. A resource is read only if its name is among
     * languagePrefixes; an empty prefix list reads every resource found.
     */
    static public JsonObject makeJsonI18nDictionary(final Context context, final String lang, final String... languagePrefixes) {
        final Map<String, String> ST = new HashMap<>();
        final List<String> langs = Arrays.asList(languagePrefixes);
        final Locale locale = i18nNow.getLocale(lang);
        final ServiceLoader<I18nResource> l = ServiceLoader.load(I18nResource.class);
        try {
            for (final I18nResource res : l) {
                final String name = res.getName();
                if (languagePrefixes == null || languagePrefixes.length == 0 || langs.contains(name)) {
                    printJsonBundle(ST, locale, res, name);
                }
            }
        } catch (final ServiceConfigurationError e) {
            Logger.warn("Service Configuration Error, I18N resources will be incomplete: " + e.getMessage(), e);
            final List<I18nResource> l2 = Arrays.asList(new EmxRGNResource(), new X3DSpaceNlsResources(), new EmxFrameworkResource(),
                    new EmxComponentResource());
            for (final I18nResource res : l2) {
                printJsonBundle(ST, locale, res, res.getName());
            }
        } catch (final Exception e) {
            Logger.warn("Unexpected exception, I18N resources will be incomplete: " + e.getMessage(), e);
        }
        // add custom NLS properties
        final Map<String, String> customNLS = getCustoNLS(context, locale);
        for (final String key : customNLS.keySet()) {
            ST.put(I18nUtil.getGwtI18nDictionaryKey("emxFrameworkStringResource", key), customNLS.get(key));
        }
        final JsonObjectBuilder b = Json.createObjectBuilder();
        ST.forEach((k, t) -> b.add(k, t));
        return b.build();
    }

    /**
     * Loads baseName for the locale under the usual ResourceBundle fallback rules and adds each
     * key that res accepts. The first value stored for a dictionary key wins, so resources read
     * earlier take precedence. A missing bundle is logged and adds nothing.
     */
    private static void printJsonBundle(final Map<String, String> ST, final Locale l, final I18nResource res, final String baseName) {
        try {
            final ResourceBundle bundle = ResourceBundle.getBundle(baseName, l);
            for (final String key : bundle.keySet()) {
                if (res.accept(key)) {
                    final String k = I18nUtil.getGwtI18nDictionaryKey(baseName, key);
                    if (!ST.containsKey(k)) {
                        ST.put(k, bundle.getString(key));
                    }
                }
            }
        } catch (final MissingResourceException e) {
            Logger.warn(e.getMessage(), e);
        }
    }

    /**
     * Reads the "page" admin objects whose names match the locale's language pattern. If that
     * query fails it tries the English pattern once, and if that also fails it returns an empty
     * map.
     */
    static public Map<String, String> getCustoNLS(final Context context, final Locale l) {
        TclArray a;
        try {
            a = MQLServices.tclListAdmin(context, "page", "emxFrameworkStringResource_" + l.getLanguage() + "*.properties", "content");
        } catch (MatrixException | IOException e) {
            Logger.warn(e.getMessage(), e);
            try {
                a = MQLServices.tclListAdmin(context, "page", "emxFrameworkStringResource_en*.properties", "content");
            } catch (MatrixException | IOException e1) {
                Logger.warn(e1.getMessage(), e1);
                return Collections.emptyMap();
            }
        }
        final HashMap<String, String> r = new HashMap<>();
        // Only nested arrays that have a "content" group are used. The first value of that group
        // is parsed as properties text. If several pages define the same key, the page read last
        // wins.
        a.forEach(o -> {
            if (o.isArray()) {
                final TclArray oa = (TclArray) o;
                final TclArray ob = oa.searchGroupNamed("content");
                if (ob != null) {
                    final List<String> cl = ob.collectGroupValues();
                    final String propertyString = cl.get(0);
                    try (ByteArrayInputStream is = new ByteArrayInputStream(propertyString.getBytes());) {
                        final ResourceBundle bundle = new PropertyResourceBundle(is);
                        for (final String key : bundle.keySet()) {
                            r.put("emxFrameworkStringResource_" + key, bundle.getString(key));
                        }
                    } catch (final IOException e) {
                        Logger.error("Cannot load Custom NLS properties", e);
                    }
                }
            }
        });
        return r;
    }

    static public String makeJsSystEnvDictionary() {
        return makeJsSystEnvDictionary(Collections.emptyList());
    }

    /**
     * Each key becomes a property whose value is the environment variable's value in double
     * quotes, and entries are separated by commas.
     */
    static public String makeJsSystEnvDictionary(final List<String> keys) {
        final StringBuilder b = new StringBuilder();
        b.append("var SystEnv = {");
        boolean first = true;
        for (final String key : keys) {
            String value = System.getenv(key);
            if (value == null) {
                // An unset variable is written as "0", so every requested key always appears in
                // the output.
                value = "0";
            }
            if (first) {
                first = false;
            } else {
                b.append(',');
            }
            b.append('\n');
            // Dots become underscores so the key can be a bare property name; "app.mode" becomes
            // app_mode. All other characters are copied as they are.
            for (int i = 0; i < key.length(); ++i) {
                char c = key.charAt(i);
                if (c == '.') {
                    c = '_';
                }
                b.append(c);
            }
            b.append(": \"");
            for (int i = 0; i < value.length(); ++i) {
                final char c = value.charAt(i);
                if (c < 0x20 || c >= 0x7f || c == '"' || c == '\\') {
                    b.append("\\u");
                    final String hex = Integer.toHexString(c);
                    for (int k = hex.length(); k < 4; ++k) {
                        b.append('0');
                    }
                    b.append(hex);
                } else {
                    b.append(c);
                }
            }
            b.append("\"");
        }
        // With no keys the result is "var SystEnv = {\n};\n".
        b.append("\n};\n");
        return b.toString();
    }
}
