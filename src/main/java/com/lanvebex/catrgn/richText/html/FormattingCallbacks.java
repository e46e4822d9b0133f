/*
 * Receives the opening and closing of DocBook formatting elements.
 */
package com.lanvebex.catrgn.richText.html;

import com.lanvebex.catrgn.report.adapter.model.docbook.FormattingElement;

public interface FormattingCallbacks
{
    void beginTag(FormattingElement element);
    void closeTag(FormattingElement element);
}
