/*
 * Wraps raw RTF bytes and the stream filters that decode them. Each call decodes again from the
 * held array, so the same object can be read many times. parse runs the decoded stream through
 * RtfParser. accept prints that structure to a SimpleDocBookInterface through DocBookPrinter. dump
 * copies the decoded bytes out as text. extractChapter builds a whole DocBook tree by calling
 * accept, picks one section from it, and wraps the section in Chapter, which replays or dumps only
 * that node.
 */
package com.lanvebex.catrgn.richText.rtf.types;

import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.model.docbook.Section;
import com.lanvebex.catrgn.report.adapter.model.docbook.Title;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.Node;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl.DocBookModelGeneratorImpl;
import com.lanvebex.catrgn.richText.RichText;
import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfDocument;
import com.lanvebex.catrgn.richText.rtf.parser.RtfParser;
import com.lanvebex.catrgn.richText.rtf.printers.docbook.DocBookPrinter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Rich Text as RTF: parsed into the RTF structure and printed as DocBook.
 *
 */
public class TextRTF implements RichText
{
    /**
     * The array is stored as given, not copied, so later changes by the caller change what is
     * parsed.
     */
    final byte[] rtf;
    final StreamUtil.Filter[] filters;

    public TextRTF(byte[] rtf, StreamUtil.Filter... filters)
    {
        this.rtf = rtf;
        this.filters = filters;
    }

    /** The RTF structure of the (decoded) text. */
    public RtfDocument parse() throws IOException
    {
        // try-with-resources closes the decoded stream even when parsing fails.
        try (InputStream in = StreamUtil.decode(new ByteArrayInputStream(this.rtf), this.filters))
        {
            return new RtfParser().parse(in);
        }
        catch (RtfException e)
        {
            // RtfException is wrapped so callers of parse, accept and extractChapter deal only
            // with IOException.
            throw new IOException(e);
        }
    }

    @Override public void accept(SimpleDocBookInterface sdbi) throws IOException
    {
        final RtfDocument document = parse();
        // If the parser returns null, nothing is sent to sdbi.
        if (document != null)
            new DocBookPrinter(sdbi).print(document);
    }

    /** RTF is 7-bit text; any other byte is shown as Latin-1. */
    @Override public void dump(Appendable out) throws IOException
    {
        InputStream in = StreamUtil.decode(new ByteArrayInputStream(this.rtf), this.filters);
        // Latin-1 maps every byte to exactly one char, so no byte can fail to decode; for example,
        // byte 0xE9 becomes 'é'.
        StreamUtil.appendAllFromReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1), out);
    }

    /**
     * Returns the first section (RTF heading) whose title text equals the chapter name, ignoring
     * case, with its subsections; with no match, an empty text.
     */
    @Override public RichText extractChapter(String chapterName) throws IOException
    {
        // The whole text is replayed into a fresh model so sections can be searched as nodes
        // rather than as RTF.
        final DocumentNode doc = DocumentModel.createDocument();
        final DocBookModelGeneratorImpl gen = new DocBookModelGeneratorImpl(doc);
        accept(gen);
        // The generator is closed before doc is walked.
        gen.close();
        // The first node in allChildren order that matches wins; later sections with the same
        // title are ignored.
        for (Node node : doc.allChildren())
        {
            if (node.elementNode() != null && node.elementNode().getElement() instanceof Section)
            {
                // Only a Title that is the section's first child counts. Its text is trimmed and
                // compared ignoring case, so " Intro " matches "intro".
                final Node title = node.firstChild();
                if (title != null && title.elementNode() != null && title.elementNode().getElement() instanceof Title
                        && textOf(title).trim().equalsIgnoreCase(chapterName))
                {
                    return new Chapter(node);
                }
            }
        }
        // With no match, a Chapter over null is returned, which sends nothing and dumps nothing.
        return new Chapter(null);
    }

    /**
     * Joins the text of the nodes that allChildren yields for this node; children that are not
     * text nodes add nothing.
     */
    static String textOf(Node node)
    {
        final StringBuilder text = new StringBuilder();
        for (Node child : node.allChildren())
            if (child.textNode() != null)
                text.append(child.textNode().getText());
        return text.toString();
    }

    /** A part of an RTF text, already converted to DocBook. */
    static class Chapter implements RichText
    {
        /**
         * Null stands for an empty chapter; accept and dump check for it.
         */
        final Node section;

        Chapter(Node section)
        {
            this.section = section;
        }

        @Override public void accept(SimpleDocBookInterface sdbi) throws IOException
        {
            if (this.section != null)
                this.section.accept(sdbi);
        }

        @Override public void dump(Appendable out) throws IOException
        {
            if (this.section != null)
                out.append(textOf(this.section));
        }

        /**
         * A chapter is already extracted, so it returns itself whatever name is asked.
         */
        @Override public RichText extractChapter(String chapterName)
        {
            return this;
        }
    }
}
