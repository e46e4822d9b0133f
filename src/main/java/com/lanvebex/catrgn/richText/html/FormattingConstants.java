/*
 * Shared DocBook elements for each inline style, paired with one bit flag per style so that
 * several styles fit in one int mask.
 */
package com.lanvebex.catrgn.richText.html;

import com.lanvebex.catrgn.report.adapter.model.docbook.Emphasis;
import com.lanvebex.catrgn.report.adapter.model.docbook.Enums;
import com.lanvebex.catrgn.report.adapter.model.docbook.Literal;
import com.lanvebex.catrgn.report.adapter.model.docbook.Subscript;
import com.lanvebex.catrgn.report.adapter.model.docbook.Superscript;

public interface FormattingConstants
{
    /**
     * One static instance per style, shared by every implementer of this interface.
     */
    static final Emphasis DOC_STRONG = new Emphasis(Enums.Role.strong);
    static final Emphasis DOC_ITALIC = new Emphasis(Enums.Role.italic);
    static final Emphasis DOC_UNDERLINE = new Emphasis(Enums.Role.underline);
    static final Emphasis DOC_DELETED = new Emphasis(Enums.Role.deleted);
    static final Subscript DOC_SUBSCRIPT = new Subscript();
    static final Superscript DOC_SUPERSCRIPT = new Superscript();
    static final Literal DOC_LITERAL = new Literal();

    /**
     * Each flag is a separate bit, so italic plus strong is 1|2 = 3, and a style is present when
     * ANDing the mask with its flag gives a nonzero result.
     */
    int EMPHASIS_ITALIC     = 1;
    int EMPHASIS_STRONG     = 1<<1;
    int EMPHASIS_UNDERLINE  = 1<<2;
    int EMPHASIS_DELETED    = 1<<3;
    int SUPERSCRIPT         = 1<<4;
    int SUBSCRIPT           = 1<<5;
    int LITERAL             = 1<<6;
}
