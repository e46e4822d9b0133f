/*
 * Builds the labels the connector displays as NlsString values: fixed text, a "From/To" formatted
 * label, and labels looked up from RDF URIs through SMMConnector.rdfNls. Lookups always use the
 * "en-EN" locale, and their result is frozen into a HardcodedString.
 */
package com.lanvebex.catrgn.connector.smm;

import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.NlsString;

public class SMMI18n {

    public static final NlsString NAVIGATION = hardcodedNls("Navigation");
    public static final NlsString INTROSPECT = hardcodedNls("Introspection");
    public static final NlsString PREVIEW = hardcodedNls("Preview");
    public static final NlsString ATTRIBUTES = hardcodedNls("Attributes");
    public static final NlsString TYPES = hardcodedNls("Types");
    public static final NlsString INCOMING_RELS = hardcodedNls("Incoming relationships");
    public static final NlsString OUTGOING_RELS = hardcodedNls("Outgoing relationships");
    public static final NlsString VALUE = new HardcodedString("Value");

    public static NlsString REL(boolean isReverse, NlsString other) {
        // For example, isReverse true with other "Task" gives the pattern "From {0}", and "Task"
        // fills the placeholder.
        return new I18nFormattedString(isReverse ? "From {0}" : "To {0}", new NlsString[]{other});
    }

    public static NlsString hardcodedNls(String str) {
        return new HardcodedString(str);
    }

    public static NlsString rdfNls(String uri) {
        return new HardcodedString(SMMConnector.rdfNls.getNls("en-EN", uri));
    }

    public static NlsString rdfRelNls(String subject, boolean reverse, String pred) {
        // With subject labelled "Document", predicate labelled "author" and reverse true, the
        // result is "Document's ~author"; the tilde marks the reverse direction.
        return new HardcodedString(SMMConnector.rdfNls.getNls("en-EN", subject) + "'s " + (reverse ? "~" : "") +
                SMMConnector.rdfNls.getNls("en-EN", pred));
    }
}
