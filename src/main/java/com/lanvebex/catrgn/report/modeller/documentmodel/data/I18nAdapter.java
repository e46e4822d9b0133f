package com.lanvebex.catrgn.report.modeller.documentmodel.data;

import com.lanvebex.catrgn.i18n.NlsString;

/**
 * Bridge to get Nls strings on caa side.
 *
 */
public interface I18nAdapter {

    /**
     * Resolves a translated string from a method identifier.
     */
    String getNLS(String method);

    /**
     * Resolves the translated text of an NlsString.
     */
    String getNLS(NlsString nls);

}
