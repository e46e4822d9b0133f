/*
 * Keeps raw HTML bytes with their decoding filters and a starting charset, and turns them lazily
 * into a list of RichToken by running HtmlParser with an HtmlHandler. That handler is seeded with
 * the predefined stylesheet rules. The tokens can then be replayed to a SimpleDocBookInterface, or
 * cut down to one titled chapter by a state machine that tracks section and title nesting. Every
 * token-based call goes through ensureParsed first. Parsing happens once, so stylesheets must be
 * added before the first accept or extractChapter. The first parse may discover a meta charset and
 * restart the parse with it.
 */
package com.lanvebex.catrgn.richText.html;

import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.filters.FilterReaderCrLfAware;
import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.richText.RichText;
import com.lanvebex.catrgn.richText.html.css.CssStylesheet;
import com.lanvebex.catrgn.richText.html.css.ckeditor.CKEditorStylesheet;
import com.lanvebex.catrgn.richText.html.parser.HtmlParser;
import com.lanvebex.doelan.parsing.ReaderParserInput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

/** Rich Text as HTML.
 *
 */
public class TextHTML implements RichText
{
    /**
     * States of the extractChapter state machine.
     */
    static final int STATE_INIT = 0;
    static final int STATE_SECTION = 1;
    static final int STATE_TITLE = 2;
    static final int STATE_BODY = 3;

    /**
     * Results of handleTagDepth: no event, or an open or matching close of the tracked tag kind.
     */
    static final int EVTAG_NONE = 0;
    static final int EVTAG_OPEN = 1;
    static final int EVTAG_CLOSE = 2;

    static final StreamUtil.Filter[] NO_FILTER = new StreamUtil.Filter[0];

    /**
     * Undecoded source bytes; parse and dump each decode them again through the filters and
     * charset.
     */
    final byte[] html;
    final StreamUtil.Filter[] filters;

    /**
     * Only a starting guess: ensureParsed may replace it with the charset named in the document,
     * and dump then uses the replaced value.
     */
    Charset charset = StandardCharsets.ISO_8859_1;
    /**
     * Rule sets are copied into the handler at parse time, so additions after the first parse have
     * no effect on the tokens.
     */
    CssStylesheet predefinedStylesheet = new CssStylesheet();

    /**
     * Null means not parsed yet.
     */
    List<RichToken> richTokens = null;

    /**
     * When acceptCharsetChange is true, parsing may end with a ChangeCharsetException carrying a
     * charset name, which ensureParsed catches and answers with a second parse.
     */
    List<RichToken> parse(byte[] html, Charset charset, boolean acceptCharsetChange, StreamUtil.Filter... filters) throws IOException
    {
        HtmlHandler handler = new HtmlHandler(acceptCharsetChange);
        // Copied into a fresh handler on each parse, so a re-parse starts from the same predefined
        // rules.
        handler.stylesheet.ruleSets.addAll(this.predefinedStylesheet.ruleSets);

        InputStream in = StreamUtil.decode(new ByteArrayInputStream(html), filters);

        // Decoding order is bytes, then filters, then charset, then CR/LF-aware reading.
        new HtmlParser(handler).parse(new ReaderParserInput(new FilterReaderCrLfAware(new InputStreamReader(in, charset))));

        return handler.getRichTokens();
    }

    void ensureParsed() throws IOException
    {
        if (this.richTokens == null)
        {
            try
            {
                // First pass allows the document to switch charset.
                this.richTokens = parse(this.html, this.charset, true, this.filters);
            }
            catch (ChangeCharsetException e)
            {
                try
                {
                    // Re-parses with the named charset and stores it, refusing a further change so
                    // this cannot loop; e.g. bytes guessed as ISO-8859-1 whose meta names UTF-8
                    // are re-read as UTF-8.
                    this.richTokens = parse(this.html, this.charset = Charset.forName(e.charsetName), false, this.filters);
                }
                catch (IllegalCharsetNameException | UnsupportedCharsetException ex)
                {
                    // An illegal or unsupported charset name falls back to ISO-8859-1, again
                    // refusing changes.
                    ex.printStackTrace();
                    System.err.println("TextHTML: force with ISO-8859-1 encoding.");
                    this.richTokens = parse(this.html, this.charset = StandardCharsets.ISO_8859_1, false, this.filters);
                }
            }
        }
    }

    /** Create a {@code TextHTML} for HTML source in a string.
     *
     * The string is encoded as UTF-8 and read back as UTF-8.
     *
     * @param html
     * @throws IOException
     */
    public TextHTML(String html) throws IOException
    {
        // Encoding and decoding with the same charset keeps every character of the string.
        this(html.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    /** Create a {@code TextHTML} using a given charset and pre-processing with the given filters.
     *
     * Some files (e.g. report templates) will contain an explicit &lt;meta charset=.../> and will be interpreted using that specific value.
     *
     * @param html   the HTML source
     * @param charset charset for HTML source
     * @param filters transcoding filters to apply before charset conversion
     * @throws IOException
     */
    public TextHTML(byte[] html, Charset charset, StreamUtil.Filter... filters) throws IOException
    {
        this.html = html;
        this.filters = filters;
        this.charset = charset;
    }

    /** Create a {@code TextHTML} with the first encountered &lt;meta> charset.
     *
     * If no &lt;meta charset=.../> is found, default to ISO-8859-1.
     *
     * @param html   the HTML source
     * @param filters transcoding filters to apply before charset conversion
     * @throws IOException
     */
    public TextHTML(byte[] html, StreamUtil.Filter... filters) throws IOException
    {
        // ISO-8859-1 is the guess until a meta charset replaces it.
        this(html, StandardCharsets.ISO_8859_1, filters);
    }

    /**
     * Takes tokens that are already parsed, so ensureParsed will not parse again; charset keeps
     * its field initializer.
     */
    TextHTML(byte[] html, StreamUtil.Filter[] filters, List<RichToken> richTokens)
    {
        this.html = html;
        this.filters = filters;
        this.richTokens = richTokens;
    }

    @Override public void dump(Appendable out) throws IOException
    {
        InputStream fdIn = StreamUtil.decode(new ByteArrayInputStream(this.html), this.filters);
        Reader reader = new InputStreamReader(fdIn, this.charset);
        StreamUtil.appendAllFromReader(reader, out);
    }

    public TextHTML addCKEditorStylesheet()
    {
        return addPredefinedStylesheet(CKEditorStylesheet.STYLESHEET);
    }

    public TextHTML addPredefinedStylesheet(CssStylesheet stylesheet)
    {
        this.predefinedStylesheet.ruleSets.addAll(stylesheet.ruleSets);
        return this;
    }

    /**
     * The caller has already changed tagDepth for this tag. An open of tagKind pushes its depth.
     * An end tag closes only if it sits one level above the last recorded depth: a section opened
     * at depth 3 ends when depth has dropped to 2, and 2+1 == 3 pops it. End tags at other depths
     * return EVTAG_NONE.
     */
    int handleTagDepth(ArrayList<Integer> tagDepths, int tagKind, RichToken element, int tagDepth)
    {
        int kinds = element.getTagKinds();

        if ((kinds & tagKind) != 0)
        {
            tagDepths.add(tagDepth);
            return EVTAG_OPEN;
        }
        else if ((kinds & RichToken.IS_END_TAG) != 0)
        {
            Integer expectedDepth = ListUtil.peekAtOrNull(tagDepths, 1);

            if ((expectedDepth != null) /* was open */ && (expectedDepth == tagDepth+1))
            {
                ListUtil.pop(tagDepths); /* end tag matches the last open tag of this kind */
                return EVTAG_CLOSE;
            }
        }

        return EVTAG_NONE;
    }

    /**
     * Tokens are replayed in document order.
     */
    @Override public void accept(SimpleDocBookInterface sdbi) throws IOException
    {
        ensureParsed();

        for (RichToken entry : this.richTokens)
            entry.generate(sdbi);
    }

    /**
     * Matching is case-insensitive on the title's text. After a match, the state returns to INIT,
     * so later sections with the same title are appended too.
     */
    @Override public RichText extractChapter(String chapter) throws IOException
    {
        ArrayList<RichToken> newRichTokens = new ArrayList<>();
        int state = STATE_INIT;
        int depth = 0;
        // Depth and token index of the latest section open; copying starts at bodyIndex.
        int bodyDepth = 0;
        int bodyIndex = 0;
        StringBuilder titleBuffer = new StringBuilder();
        ArrayList<Integer> openSections = new ArrayList<>();
        ArrayList<Integer> openTitles = new ArrayList<>();

        ensureParsed();

        /* State machine to detect spans of given title:
         * INIT -> SECTION -> TITLE -> BODY -> INIT
         */
        for (int i = 0, cnt = this.richTokens.size(); i < cnt; i++)
        {
            RichToken node = this.richTokens.get(i);
            int kinds = node.getTagKinds();

            /* update tagDepth */
            if ((kinds & RichToken.IS_OPEN_TAG) != 0)
                depth++;
            else if ((kinds & RichToken.IS_END_TAG) != 0)
                depth--;

            /* handle tag depth arrays states */
            int secDepthEvt = handleTagDepth(openSections, RichToken.IS_OPEN_SECTION, node, depth);
            // Sections and titles each have their own depth stack, so each close is matched
            // against its own kind only.
            int titDepthEvt = handleTagDepth(openTitles, RichToken.IS_OPEN_TITLE, node, depth);

            switch (state)
            {
                case STATE_INIT:
                    if (secDepthEvt == EVTAG_OPEN)
                    {
                        bodyDepth = depth;
                        bodyIndex = i;
                        state = STATE_SECTION;
                    }
                    break;

                case STATE_SECTION:
                    // A nested section opening before any title becomes the new candidate start.
                    if (titDepthEvt == EVTAG_OPEN)
                    {
                        titleBuffer = new StringBuilder();
                        state = STATE_TITLE;
                    }
                    else if (secDepthEvt == EVTAG_OPEN)
                    {
                        bodyDepth = depth;
                        bodyIndex = i;
                    }
                    else if (secDepthEvt == EVTAG_CLOSE)
                    {
                        state = STATE_INIT;
                    }
                    break;

                case STATE_TITLE:
                    if (titDepthEvt == EVTAG_CLOSE)
                    {
                        // For example, chapter "Intro" matches title text "INTRO"; tokens from the
                        // section open through this title close are copied in one step.
                        if (titleBuffer.toString().equalsIgnoreCase(chapter))
                        {
                            for (int ai = bodyIndex; ai <= i/* include current title close node */; ++ai)
                                newRichTokens.add(this.richTokens.get(ai)); /* ahead-copy section open && title open nodes */
                            state = STATE_BODY;
                        }
                        else
                        {
                            state = STATE_INIT;
                        }
                    }
                    else if (secDepthEvt == EVTAG_NONE && titDepthEvt != EVTAG_OPEN)
                    {
                        // Only text tokens make up the title; other markup inside the title is
                        // skipped.
                        if ((node.getTagKinds() & RichToken.IS_TEXT) != 0)
                            titleBuffer.append(node.getText());
                    }
                    else
                    {
                        // A section event or a nested title inside a title cannot be matched.
                        throw new RuntimeException("Unbalanced section/title tags");
                    }
                    break;

                case STATE_BODY:
                    newRichTokens.add(node);
                    // Nested sections close at depth bodyDepth or deeper and are copied on. With
                    // bodyDepth 2, only the matched section's own close, at depth 1, ends the
                    // copy, and that close token is included.
                    if (secDepthEvt == EVTAG_CLOSE && depth < bodyDepth)
                        state = STATE_INIT;
                    break;
            }
        }

        // The result shares the source bytes and filters but holds only the extracted tokens.
        return new TextHTML(this.html, this.filters, newRichTokens);
    }
}
