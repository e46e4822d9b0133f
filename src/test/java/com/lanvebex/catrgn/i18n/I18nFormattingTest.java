/*
 * Tests localized strings end to end. Server contexts backed by a map stand in for the bundles,
 * and the tests check lookup, the fallback to a prettified key when a translation is missing or
 * equals its key, and placeholder formatting in I18nUtil.format, in hardcoded strings and in the
 * server context's formatter. They also check how resource and key names map to NLS keys and GWT
 * dictionary keys, and which resource class accepts which key.
 */
package com.lanvebex.catrgn.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.i18n.resources.EmxComponentResource;
import com.lanvebex.catrgn.i18n.resources.EmxFrameworkResource;
import com.lanvebex.catrgn.i18n.resources.EmxRGNResource;
import com.lanvebex.catrgn.i18n.resources.X3DSpaceNlsResources;

/** Localized strings: lookup through a context, fallbacks and formatting with arguments. */
class I18nFormattingTest {

    /** A server context whose bundle is a map; unknown keys come back as null. */
    static I18nContext context(Map<String, String> bundle) {
        // The bundle is looked up under "resourceName:key", and a missing entry returns null,
        // which the fallback tests rely on to mean "no translation".
        return new I18nAbstractServerContext() {
            @Override
            protected String getI18n(I18nString string) {
                return bundle.get(string.resourceName + ":" + string.key);
            }
        };
    }

    @Test
    void aFormattedLabelIsTranslatedWithItsArgumentsTranslatedInTheSameContext() {
        I18nContext fr = context(Map.of(
                "emxRGNStringResource:emxRGN.Label.ProductConfTitleHTMLProperty", "Configuration {0} : {1}",
                "emxRGNStringResource:emxRGN.Label.OK", "D'accord"));

        // The second argument is an I18nString, translated in the same context to "D'accord"
        // before it fills {1}, and the map keys show that emxRGNStringResource is the resource
        // these keys resolve to.
        NlsString label = I18nUtil.FSTR_LABEL_PRODUCT_CONF_HTML_PROPERTY("PC-1", new I18nString("emxRGN.Label.OK"));

        assertEquals("Configuration PC-1 : D'accord", label.get(fr));
    }

    @Test
    void aMissingOrEchoedTranslationFallsBackToThePrettifiedKey() {
        // Here the translation is the key itself, which counts as missing: "a.b.Echo_Key" becomes
        // "Echo Key", the text after the last dot with underscores turned into spaces.
        I18nContext server = context(Map.of("emxRGNStringResource:a.b.Echo_Key", "a.b.Echo_Key"));
        I18nAbstractContext plain = new I18nAbstractContext() {
            @Override
            protected String getI18n(I18nString string) {
                return null;
            }
        };

        assertEquals("Report Title", new I18nString("emxRGN.Label.Report_Title").get(server));
        assertEquals("Echo Key", new I18nString("a.b.Echo_Key").get(server));
        // A key without a dot is prettified whole, so "No_dot" becomes "No dot".
        assertEquals("No dot", new I18nString("No_dot").get(server));
        // The plain context also falls back, so the prettified key does not depend on the server
        // context.
        assertEquals("Report Title", new I18nString("emxRGN.Label.Report_Title").get(plain));
        // a formatted string without translation keeps the prettified key, arguments unused
        assertEquals("TimePassed", I18nUtil.FSTR_JOB_TIME_PASSED("3 min").get(server));
    }

    @Test
    void formattingRules() {
        // arguments are inserted literally, even with regex replacement characters
        assertEquals("cost: $1 \\ 2", I18nUtil.format("cost: {0} {1}", "$1", "\\ 2"));
        // placeholders without argument stay, surplus arguments are ignored, a placeholder repeats
        assertEquals("a a {1}", I18nUtil.format("{0} {0} {1}", "a"));
        assertEquals("x", I18nUtil.format("x", "unused"));
        // each pass scans the whole result, so an inserted "{1}" is replaced by the next argument
        assertEquals("x", I18nUtil.format("{0}", "{1}", "x"));

        // a hardcoded format ignores the context and formats its own value
        NlsString hard = new HardcodedFormattedString("{1}-{0}", new HardcodedString("b"), new HardcodedString("a"));
        // With b at index 0 and a at index 1, "{1}-{0}" gives "a-b", and no context is needed.
        assertEquals("a-b", hard.get(null));
        // A null hardcoded value yields an empty string, not null.
        assertEquals("", new HardcodedString(null).get(null));
        // without a context a localized format is empty
        assertEquals("", new I18nFormattedString("k", new HardcodedString("v")).get(null));

        // the server context's own formatter quotes arguments the same way
        I18nAbstractServerContext server = (I18nAbstractServerContext) context(Map.of("r:k", "{0}/{1}"));
        // "$0" ends up literally in the result, so the server formatter does not treat it as a
        // group reference.
        assertEquals("$0/x", server.get(new I18nFormattedString("k", "r", new HardcodedString("$0"), new HardcodedString("x"))));
    }

    @Test
    void nlsKeysAndDictionaryKeys() {
        // Spaces in the type name become underscores under the "dmNls.Type." prefix in
        // dmNlsResource.
        assertEquals("dmNls.Type.Part_Family", I18nUtil.getFrameworkTypeNLS("Part Family").key);
        assertEquals("dmNlsResource", I18nUtil.getFrameworkTypeNLS("Part Family").resourceName);
        assertEquals("emxFramework.Relationship.EBOM_Link", I18nUtil.getFrameworkRelationshipNLS("EBOM Link").key);
        assertEquals(I18nUtil.STR_FILTER_VIEW_PROJECTED, I18nUtil.STR_FILTER_VIEW("projected"));
        // The match is case-sensitive: "Projected" does not give the projected view but the
        // official one.
        assertEquals(I18nUtil.STR_FILTER_VIEW_OFFICIAL, I18nUtil.STR_FILTER_VIEW("Projected"));

        // A null resource gives the same key as emxRGNStringResource: the key's dots become
        // underscores, with no resource prefix.
        assertEquals("emxRGN_Label_OK", I18nUtil.getGwtI18nDictionaryKey(null, "emxRGN.Label.OK"));
        assertEquals("emxRGN_Label_OK", I18nUtil.getGwtI18nDictionaryKey("emxRGNStringResource", "emxRGN.Label.OK"));
        assertEquals("dmNls_Type_Part", I18nUtil.getGwtI18nDictionaryKey("dmNlsResource", "dmNls.Type.Part"));
        // Framework and x3DSpace keys are mapped into the dmNls namespace by swapping their
        // leading segment: "emxFramework.State.Job.Created" becomes "dmNls_State_Job_Created".
        assertEquals("dmNls_State_Job_Created",
                I18nUtil.getGwtI18nDictionaryKey("emxFrameworkStringResource", "emxFramework.State.Job.Created"));
        assertEquals("dmNls_Type_Part",
                I18nUtil.getGwtI18nDictionaryKey("x3DSpaceNlsResources", "x3DSpaceNlsResources.Type.Part"));
        // Other resources keep their resource name in front of the converted key.
        assertEquals("emxComponentsStringResource_a_b", I18nUtil.getGwtI18nDictionaryKey("emxComponentsStringResource", "a.b"));
    }

    @Test
    void resourcesClaimTheirKeysByPattern() {
        assertTrue(new EmxFrameworkResource().accept("emxFramework.Type.Part"));
        // The framework resource needs a non-empty name after "emxFramework.Type." and does not
        // accept Label keys.
        assertFalse(new EmxFrameworkResource().accept("emxFramework.Type."));
        assertFalse(new EmxFrameworkResource().accept("emxFramework.Label.Part"));
        assertTrue(new EmxComponentResource().accept("emxComponents.Common.AutoName"));
        assertFalse(new EmxComponentResource().accept("emxComponents.Other.AutoName"));
        assertTrue(new X3DSpaceNlsResources().accept("x3DSpaceNlsResources.Policy.Doc"));
        assertFalse(new X3DSpaceNlsResources().accept("dmNls.Policy.Doc"));
        // EmxRGNResource accepts any key, so it serves as the catch-all among these resources.
        assertTrue(new EmxRGNResource().accept("anything"));
    }
}
