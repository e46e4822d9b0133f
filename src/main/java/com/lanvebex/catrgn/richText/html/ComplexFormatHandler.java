/*
 * Strategy for one kind of formatting over a shared FormattingHandler.State: it compares an
 * element with the state, records what is expected, decides whether an opening is needed, and
 * builds, reads and stores the opened DocBook element.
 */
package com.lanvebex.catrgn.richText.html;

import com.lanvebex.catrgn.report.adapter.model.docbook.FormattingElement;

interface ComplexFormatHandler<T>
{
    boolean isDifferent(FormattingHandler.State state, T element);
    void setExpected(FormattingHandler.State state, T element);
    boolean isOpenRequired(FormattingHandler.State state, T element);
    FormattingElement createElement(FormattingHandler.State state, T element);
    FormattingElement getOpened(FormattingHandler.State state);
    void setOpened(FormattingHandler.State state, FormattingElement element);
}
