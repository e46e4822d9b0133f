/*
 * Reads an RTF template token by token and copies it to the generator's output. While copying, it
 * records the font, color, style, list and page settings in the shared document and replaces $
 * property keywords with their values. parseMain drives the pass: it echoes tokens through the
 * printer and hands each header table to its own parse method. That method consumes tokens up to
 * the table's closing brace and includes a named diversion just before printing that brace, so
 * generated entries land inside the table. Every read goes through readToken, which keeps
 * groupDepth current, and the table loops end on that depth or on the CLOSE token. Text between
 * %endheader and %begintrailer is skipped and the DocBody diversion is included in its place;
 * afterwards the required sections are checked and defaults derived.
 */
package com.lanvebex.catrgn.report.adapter.rtf;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.adapter.TemplateProperty;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is a specialized RTF parser used for reading RTF templates.
 */
public class RtfTemplate
{
    /**
     * Names the diversion that buffers text from a '%' or '$' marker until the keyword is
     * resolved, fails or is cut short.
     */
    static final String DIV_TEMPLATE_BODY_TEXT = "BodyText";
    /**
     * Names the diversion included right after the stylesheet; parseMain also writes fallback list
     * tables into it.
     */
    static final String DIV_POST_STYLESHEET = "PostStylesheet";

    RtfScanner scanner;
    /**
     * Current brace nesting, changed only by readToken.
     */
    int        groupDepth   = 0;
    /**
     * Group depth at which the pending keyword started, or -1 when none is pending; a property is
     * replaced only if its name ends at this same depth.
     */
    int        keywordDepth = -1;

    /**
     * Writes to the stream that was current at construction until changeDest rebinds it.
     */
    RtfToken.Printer tokPrint;

    /**
     * Properties substituted into every text token echoed through printToken.
     */
    TemplateProperty[] templatePropertiesRtf;

    GeneratorRTF gen;
    RtfContext context;
    RtfDocument document;


    public RtfTemplate(InputStream inStream, TemplateProperty[] templateProperties, GeneratorRTF gen)
    {
        this.scanner = new RtfScanner(inStream);
        this.templatePropertiesRtf = templateProperties;
        this.gen = gen;
        this.context = gen.context;
        this.document = gen.document;
        this.tokPrint = new RtfToken.Printer(gen.context.curStream);
    }


    /**
     * Redirects all echoed tokens, including those dumped by readToken, to another destination.
     */
    void changeDest(Appendable out)
    {
        tokPrint.changeDest(out);
    }


    /**
     * Read a token, update groupDepth.
     */
    RtfToken readToken(boolean allowEOF, boolean dump) throws IOException
    {
        RtfToken t = this.scanner.nextToken();
        switch(t.type())
        {
            // EOF is accepted only when allowEOF is set and every group has been closed; otherwise
            // the scanner's unexpected-EOF error is raised.
            case Eof:
                if(!allowEOF) RtfScanner.throwUnexpectedEOF();
                else if(groupDepth!=0) RtfScanner.throwUnexpectedEOF();
                break;
            // Depth changes before the token is returned, so a caller that has just read a CLOSE
            // already sees the outer depth.
            case Open:  groupDepth++; break;
            case Close: groupDepth--; break;
            default: break;
        }
        // With dump set the token is echoed at once, with text passed through property
        // substitution.
        if(dump)
            printToken(t);
        return t;
    }


    /**
     * Consumes tokens until the group startingDepth levels deep closes, using its own counter;
     * callers pass 1 right after reading an OPEN. Example: after the '{' of {\*\panose{x}} the
     * counter goes 1, 2, 1, 0 and the loop stops after the last '}', while readToken still keeps
     * groupDepth.
     */
    void skipUntilGroupEnd(int startingDepth, boolean dump)
    throws IOException
    {
        for(int depth = startingDepth;  depth>0;)
        {
            RtfToken t = readToken(false, dump);
            switch(t.type())
            {
                case Open:  ++depth; break;
                case Close: --depth; break;
                default: break;
            }
        }
    }


    void printToken(RtfToken t) throws IOException
    {
        // Only text tokens get property substitution; control words, symbols and braces are
        // printed as read.
        if(t.type() == RtfToken.Type.Text)
        {
            RtfToken.Text t2=(RtfToken.Text)t;
            tokPrint.print(new RtfToken.Text(TemplateProperty.substitute(t2.value, templatePropertiesRtf)));
        }
        else
        {
            tokPrint.print(t);
        }
    }


    /**
     * Assumes \f was already parsed. Parse until the entry's ending ';' and create the corresponding
     * fontdef entry.
     */
    void parseFontEntry(String fontDirective) throws IOException
    {
        StringBuilder fontdef = new StringBuilder();

        // Tokens are read with dump set, so the whole entry is echoed while it is scanned.
        RtfToken tok = readToken(false, true);
        while(tok != RtfToken.CLOSE)
        {
            switch(tok.type())
            {
                // Nested groups are echoed, but their text does not join the font name.
                case Open:
                    skipUntilGroupEnd(1, true);
                    break;
                case Text:
                {
                    String s = tok.textValue();
                    // A text token ending in ';' closes the name, and earlier pieces are
                    // concatenated; e.g. 'Arial;' after \f1 maps Arial to \f1 in fontDictionary.
                    if(s.endsWith(";"))
                    {
                        fontdef.append(s.substring(0, s.length()-1));
                        document.fontDictionary.put(fontdef.toString(), fontDirective);
                    }
                    else
                    {
                        fontdef.append(s);
                    }
                    break;
                }
                default:
                    break;
            }
            tok = readToken(false, true);
        }
    }


    /**
     * Read and save the font entries present in the template.
     */
    void parseFontTable() throws IOException
    {
        // prevDepth is the depth inside the \fonttbl group; the loop stops once its closing brace
        // drops groupDepth below it.
        final int prevDepth = groupDepth;
        RtfToken tok = readToken(false, false);
        while(groupDepth >= prevDepth)
        {
            printToken(tok); // Print before changing maps so original font_dir is used
            // Non-control tokens report an empty name and never match; lastFontNum ends as the
            // highest number seen, e.g. 3 for entries \f0 to \f3.
            if(tok.controlName().equals("f"))
            {
                int num = tok.controlNumber();
                if(num > document.lastFontNum) document.lastFontNum = num;
                parseFontEntry("\\f"+num);
            }
            tok = readToken(false, false);
        }
        // The FontTable diversion is included before the closing brace is printed, so its entries
        // end up inside the table.
        context.divApi.includeDiversion("FontTable");
        printToken(tok);
    }


    /**
     * Read and save the color entries present in the template.
     */
    void parseColorTable() throws IOException
    {
        // Components are OR-ed into one int as red<<16 | green<<8 | blue, e.g.
        // \red255\green0\blue128; gives 0xFF0080.
        int rgb = 0;
        boolean componentRead = false;

        RtfToken tok = readToken(false, false);
        // Ends at the CLOSE of \colortbl; nested groups are consumed by skipUntilGroupEnd, so
        // their braces never reach this test.
        while(!tok.equals(RtfToken.CLOSE))
        {
            switch(tok.type())
            {
                case Text:
                    printToken(tok);
                    if(tok.textValue().equals(";"))
                    {
                        // An entry without components is stored as null only when it is the first
                        // one; later empty entries store 0.
                        if(componentRead || !document.colors.isEmpty())
                            document.colors.add(rgb);
                        else
                            document.colors.add(null);
                        rgb = 0;
                        componentRead = false;
                    }
                    break;
                case Control:
                    printToken(tok);
                    switch(tok.controlName())
                    {
                    case "red":
                        rgb |= tok.controlNumber()<<16;
                        componentRead = true;
                        break;
                    case "green":
                        rgb |= tok.controlNumber()<<8;
                        componentRead = true;
                        break;
                    case "blue":
                        rgb |= tok.controlNumber();
                        componentRead = true;
                        break;
                    default:
                        break;
                    }
                    break;
                case Open:
                    printToken(tok);
                    // The nested group's opening brace is echoed above and the rest through
                    // skipUntilGroupEnd.
                    skipUntilGroupEnd(1, true);
                    break;
                default:
                    printToken(tok);
                    break;
            }
            tok = readToken(false, false);
        }
        // As with fonts, the ColorTable diversion goes in before the closing brace.
        context.divApi.includeDiversion("ColorTable");
        printToken(tok);
    }


    /**
     * Assumes at least one openning group was already parsed. Check if it is a style or a table style definition.
     * If it is a style definition, parse until the corresponding closing group and add a group to the stylesheet,
     * else skip the entire definition until the closing group.
     */
    void parseStyleDef() throws IOException
    {
        // These control words are left out of the stored definition, though they are still echoed.
        final List<String> SKIP_DIRECTIVES = Arrays.asList("additive","sbasedon","snext","sautoupd","shidden","itap");
        StringBuilder def = new StringBuilder();
        StringBuilder name = new StringBuilder();

        RtfToken tok = readToken(false, true);
        RtfToken tsTok = null;

        // For '\*' groups only \cs and \ts definitions are kept, and anything else is echoed and
        // skipped to its closing brace. symbolChar returns '\0' for non-symbol tokens, so other
        // groups go straight to the loop.
        if(tok.symbolChar()=='*')
        {
            tok = readToken(false, true);
            if(tok.controlName().equals("cs") || tok.controlName().equals("ts"))
            {
                // tsTok keeps the table style number for the tableStyles entry made at the end.
                if(tok.controlName().equals("ts")) tsTok = tok;
            }
            else
            {
                skipUntilGroupEnd(1, true); return;
            }
        }
        // The token already in tok (the \s, \cs or \ts control) is processed first, so it is
        // stored in def too.
        while(tok != RtfToken.CLOSE)
        {
            switch(tok.type())
            {
                case Open:
                    skipUntilGroupEnd(1, true);
                    break;
                case Text:
                        name.append(tok.textValue().endsWith(";")
                                ? tok.textValue().substring(0, tok.textValue().length()-1)
                                : tok.textValue());
                    break;
                case Control:
                    if(!SKIP_DIRECTIVES.contains(tok.controlName()))
                        def.append(tok);
                    break;
                default:
                    break;
            }
            tok = readToken(false, true);
        }
        // Example: {\*\ts11\tsrowd\trqc Normal Table;} stores 'Normal Table' ->
        // '\ts11\tsrowd\trqc' and tableStyles 11 -> 'Normal Table'; without name text no style
        // entry is made.
        if(name.length()>0) document.styleDictionary.put(name.toString(), def.toString());
        if(tsTok != null) document.tableStyles.put(tsTok.controlNumber(), name.toString());
    }


    /**
     * Assumes \stylesheet was already parsed. Parse until its closing group and create the corresponding
     * dictionary entries in document.styleDictionary.
     */
    void parseStylesheet() throws IOException
    {
        RtfToken tok = readToken(false, true);
        while(tok != RtfToken.CLOSE)
        {
            // parseStyleDef consumes each style group through its own CLOSE, so the CLOSE seen
            // here is the stylesheet's.
            if(tok == RtfToken.OPEN) parseStyleDef();
            tok = readToken(false, true);
        }
    }


    /**
     * Assumes \list was already parsed. Parse until the group's ending '}'.
     */
    void parseListDef() throws IOException
    {
        // Called right after the OPEN of a list group, so prevDepth counts that group and the loop
        // ends when it closes.
        int prevDepth = groupDepth;
        // levelDepth and nameDepth hold the depth of the open \listlevel and \liststylename
        // groups, or MAX_VALUE when none is open, so depth tests fail outside them.
        int levelDepth = Integer.MAX_VALUE;
        int nameDepth = Integer.MAX_VALUE;
        int listId = -1;
        int levelIndex = -1;
        StringBuilder name = new StringBuilder();
        StringBuilder level = new StringBuilder();
        String listName = "";
        // One indent string per \listlevel; levelIndex starts at -1, so the first level writes
        // slot 0.
        String[] levelIndent = new String[9];

        RtfToken tok = readToken(false, true);
        while(groupDepth >= prevDepth)
        {
            switch(tok.type())
            {
                case Text:
                    if(groupDepth >= nameDepth)
                    {
                        String s = tok.textValue();
                        if(s.endsWith(";"))
                        {
                            name.append(s.substring(0, s.length()-1));
                            listName = name.toString();
                        }
                        else
                            name.append(s);
                    }
                    break;
                case Close:
                    // readToken has already lowered groupDepth, so one below levelDepth means the
                    // \listlevel group itself just closed.
                    if(groupDepth == levelDepth-1) // end of \listlevel
                    {
                        levelDepth = Integer.MAX_VALUE;
                        // Stores what level holds at this point as this level's indent.
                        levelIndent[levelIndex] = level.toString();
                    }
                    else if(groupDepth == nameDepth-1) // end of \liststylename
                        nameDepth = Integer.MAX_VALUE;
                    break;
                case Control:
                    switch(tok.controlName())
                    {
                        case "listid":
                            // Every list id is recorded, whatever the list's name.
                            document.listIds.add(listId = tok.controlNumber());
                            break;
                        case "liststylename":
                            nameDepth = groupDepth;
                            break;
                        case "listtemplateid":
                            document.templateIds.add(tok.controlNumber());
                            break;
                        case "listlevel":
                            levelDepth = groupDepth;
                            levelIndex++;
                            break;
                        case "li":
                        case "lin":
                        case "jclisttab":
                        case "fi":
                        // Indent controls count only at the level's own depth, not inside groups
                        // nested in it.
                        case "txN":
                            if(groupDepth == levelDepth)
                                level.append(tok.toString());
                            break;
                        default: break;
                    }
                    break;
                default:
                    break;
            }
            tok = readToken(false, true);
        }
        // Only lists named exactly 'Bullet Lists' or 'Number Lists' set the document's bullet or
        // number list id and indents.
        switch(listName)
        {
            case "Bullet Lists":
                document.bulletListId = listId;
                document.bulletLevelIndent = levelIndent;
                break;
            case "Number Lists":
                document.numberListId = listId;
                document.numberLevelIndent = levelIndent;
                break;
        }
    }


    /**
     * Assumes \listtable was already parsed. Parse until the group's ending '}'.
     */
    void parseListTable() throws IOException
    {
        RtfToken tok = readToken(false, false);
        while(tok != RtfToken.CLOSE)
        {
            // Tokens here are echoed by hand; parseListDef echoes its own tokens through
            // readToken.
            printToken(tok);
            if(tok == RtfToken.OPEN) parseListDef();
            tok = readToken(false, false);
        }
        // The ListTable diversion is inserted before the closing brace, inside the table.
        context.divApi.includeDiversion("ListTable");
        printToken(tok);
    }


    /**
     * Assumes \listoverride was already parsed. Parse until the group's ending '}'.
     */
    void parseListoverride() throws IOException
    {
        RtfToken tok = readToken(false, true);
        while(tok != RtfToken.CLOSE)
        {
            switch(tok.type())
            {
                case Open:
                    skipUntilGroupEnd(1, true);
                    break;
                case Control:
                    // Collects each \ls number outside nested groups into listOverrides.
                    if(tok.controlName().equals("ls"))
                        document.listOverrides.add(tok.controlNumber());
                    break;
                default:
                    break;
            }
            tok = readToken(false, true);
        }
    }


    /**
     * Assumes \listoverridetable was already parsed. Parse until the group's ending '}'.
     */
    void parseListoverrideTable() throws IOException
    {
        RtfToken tok = readToken(false, false);
        while(tok != RtfToken.CLOSE)
        {
            printToken(tok);
            if(tok == RtfToken.OPEN) parseListoverride();
            tok = readToken(false, false);
        }
        context.divApi.includeDiversion("ListOverride");
        printToken(tok);
    }


    /**
     * Assumes \title was already parsed. Skip the title content until the group's ending '}',
     * which is printed.
     */
    void parseTitle() throws IOException
    {
        // Title content is read without echo, so the template's title text and nested groups are
        // dropped; only the closing brace is printed.
        RtfToken tok = readToken(false, false);
        while(tok != RtfToken.CLOSE)
        {
            if(tok == RtfToken.OPEN)
                skipUntilGroupEnd(1, false);
            tok = readToken(false, false);
        }
        printToken(tok);
    }


    /**
     * Assumes \info was already parsed. Parse until its ending '}'.
     */
    void parseInfo() throws IOException
    {
        // As in parseFontTable, the loop runs until the \info group's closing brace lowers
        // groupDepth below prevDepth.
        final int prevDepth = groupDepth;
        RtfToken tok = readToken(false, false);
        boolean foundTitle = false;

        while(groupDepth >= prevDepth)
        {
            printToken(tok);
            // When \title is met, its text is replaced by the InfoTitle diversion, giving {\title
            // <InfoTitle>}; the space ends the control word before the included content.
            if(tok.controlName().equals("title"))
            {
                context.curStream.append(' ');
                context.divApi.includeDiversion("InfoTitle");
                foundTitle = true;
                parseTitle();
            }
            tok = readToken(false, false);
        }
        // Without a title, an equivalent group is appended inside \info just before its closing
        // brace.
        if(!foundTitle)
        {
            context.curStream.append("{\\title ");
            context.divApi.includeDiversion("InfoTitle");
            context.curStream.append("}");
        }
        printToken(tok);
    }


    /**
     * Emits any buffered keyword text unchanged: it ends the BodyText diversion, includes it into
     * the current stream and locks it. With no BodyText diversion it only resets keywordDepth.
     */
    void flushBodyTextDiversion()
    throws IOException
    {
        this.keywordDepth = -1;
        if(context.divApi.hasDiversion(DIV_TEMPLATE_BODY_TEXT))
        {
            context.divApi.endDiversion(DIV_TEMPLATE_BODY_TEXT);
            context.divApi.includeDiversion(DIV_TEMPLATE_BODY_TEXT);
            context.divApi.lockDiversion(DIV_TEMPLATE_BODY_TEXT);
        }
    }


    /**
     * Assumes declarative section was already parsed. Parse until %begintrailer.
     */
    void parseUntilTrailer() throws IOException
    {
        boolean foundTrailer = false;
        StringBuilder keyword = new StringBuilder();
        // Tokens are read without echo, so everything up to %begintrailer is dropped.
        RtfToken tok = readToken(true, false);

        while(!foundTrailer)
        {
            switch(tok.type())
            {
            case Eof:
                // EOF inside a group is already reported by readToken; this covers EOF at depth
                // zero.
                throw new IOException("Malformed RTF template: %begintrailer was not found");
            case Open: case Close:
                // A keyword cannot span a brace, so the buffer restarts at each group boundary.
                keyword = new StringBuilder();
                break;
            case Text:
                // Text is accumulated so a marker split over text tokens still matches, and a new
                // '%' restarts the buffer; e.g. '%begin' then 'trailer' matches on the second
                // token.
                if(tok.textValue().startsWith("%")) keyword = new StringBuilder();
                keyword.append(tok.textValue());
                if(StringUtil.startsWith(keyword, "%begintrailer"))
                    return;
                break;
            default:
                break;
            }
            tok = readToken(true, false);
        }
    }


    /**
     * Parse the main RTF header section.
     */
    public void parseMain() throws IOException
    {
        RtfToken tok = readToken(true, false);

        boolean foundInfo = false;
        StringBuilder keyword = new StringBuilder();
        boolean oldTokCtrl = false;
        // Number from \tsd; stays -1 when the template has none.
        int tds = -1;

        // Properties that can still match the keyword being read; reset at each new marker.
        List<TemplateProperty> remainingTp = new LinkedList<TemplateProperty>(Arrays.asList(context.templateProperties));

        while(tok!=RtfToken.EOF)
        {
            switch(tok.type())
            {
            case Text:
                int idx;
                // A '%' anywhere in the token takes precedence; '$' is looked for only when there
                // is no '%'.
                if((idx = tok.textValue().indexOf('%')) != -1 ||
                   (idx = tok.textValue().indexOf('$')) != -1)
                {
                    // Text before the marker is printed directly, and lastIsControl is saved so it
                    // can be restored if the buffered text is later replaced by a value.
                    tokPrint.print(new RtfToken.Text(tok.textValue().substring(0,idx)));
                    oldTokCtrl = tokPrint.lastIsControl;
                    // A keyword already pending is emitted unchanged before a new one starts, so
                    // only one keyword is buffered at a time.
                    flushBodyTextDiversion();
                    this.keywordDepth = groupDepth;
                    context.divApi.startDiversion(DIV_TEMPLATE_BODY_TEXT);
                    tokPrint.print(new RtfToken.Text(tok.textValue().substring(idx)));
                    keyword = new StringBuilder();
                    remainingTp = new LinkedList<TemplateProperty>(Arrays.asList(context.templateProperties));
                }
                else
                {
                    idx = 0;
                    tokPrint.print(tok);
                }

                // While a keyword is pending, each text token extends keyword, starting from the
                // marker for the first token.
                if(context.divApi.hasDiversion(DIV_TEMPLATE_BODY_TEXT))
                {
                    int kw_com_size = keyword.length();
                    keyword.append(tok.textValue().substring(idx));
                    if(StringUtil.startsWith(keyword, "$"))
                    {
                        // Example with properties $title and $author: text '$ti' removes $author
                        // (mismatch on 'ti') and keeps $title, which is not yet complete; a
                        // following 'tle' gives '$title', compares positions 3 to 6 and matches.
                        TemplateProperty foundTp = null;
                        // Each pass compares only the characters added by this token, kw_com_size
                        // up to minlen. Comparison starts at index 0, so a name matches only if it
                        // includes the leading '$'.
                        for(Iterator<TemplateProperty> itTp = remainingTp.iterator(); itTp.hasNext();)
                        {
                            TemplateProperty tp = itTp.next();
                            int minlen = Math.min(keyword.length(),tp.name.length());
                            // A name shorter than what was already compared cannot match and is
                            // dropped for good.
                            if(kw_com_size > minlen || // longer than keyword ==> no can't be it
                               !tp.name.substring(kw_com_size, minlen).equals(keyword.substring(kw_com_size, minlen)))
                            {
                                itTp.remove();
                                continue;
                            }
                            // the whole property name has been matched by the keyword
                            if(tp.name.length()<=minlen)
                            {
                                // The name fits entirely within the keyword, so the first such
                                // candidate is taken.
                                foundTp = tp;
                                break;
                            }
                        }
                        if(foundTp != null)
                        {
                            // A keyword spanning groups is not replaced: the switch is left with
                            // the diversion still open, for a later flushBodyTextDiversion to
                            // emit.
                            if(keywordDepth != groupDepth)
                            {
                                Logger.warn("Keyword "+foundTp.name+" RTF cannot be processed correctly");
                                break;
                            }
                            // The buffered marker text is discarded and the value printed instead;
                            // any text after the name in those tokens is discarded with it.
                            context.divApi.endDiversion(DIV_TEMPLATE_BODY_TEXT);
                            context.divApi.discardDiversion(DIV_TEMPLATE_BODY_TEXT);
                            // Restores lastIsControl so the separator decision depends on what
                            // preceded the marker, not on the discarded text.
                            tokPrint.lastIsControl = oldTokCtrl;
                            tokPrint.print(new RtfToken.Text(foundTp.value));
                        }
                        else if(remainingTp.isEmpty())
                        {
                            // With no candidates left the text is not a property and is emitted as
                            // written.
                            flushBodyTextDiversion();
                        }
                    }
                    else if(StringUtil.startsWith(keyword, "%endheader"))
                    {
                        // Unlike '$' keywords, a depth mismatch here is only logged and processing
                        // goes on.
                        if(keywordDepth != groupDepth)
                            Logger.warn("Keyword %endheader RTF cannot be processed correctly");
                        context.divApi.endDiversion(DIV_TEMPLATE_BODY_TEXT);
                        context.divApi.discardDiversion(DIV_TEMPLATE_BODY_TEXT);
                        // The marker text is dropped, the body up to %begintrailer skipped, and
                        // DocBody included in its place; the loop then continues with the trailer.
                        parseUntilTrailer();
                        context.divApi.includeDiversion("DocBody");
                    }
                }
                break;
            case Control:
                // Control words are always echoed first; the table cases then parse the rest of
                // their group.
                tokPrint.print(tok);
                switch(tok.controlName())
                {
                // paperExtent holds width then height; margins are ordered left, top, right,
                // bottom.
                case "paperw": /* Page width */
                    document.paperExtent[0] = tok.controlNumber();
                break;

                case "paperh": /* Page height */
                    document.paperExtent[1] = tok.controlNumber();
                break;

                case "margl": /* Left margins */
                    document.margins[0] = tok.controlNumber();
                break;

                case "margr": /* Right margins */
                    document.margins[2] = tok.controlNumber();
                break;

                case "margt": /* Top margins */
                    document.margins[1] = tok.controlNumber();
                break;

                case "margb": /* Bottom margins */
                    document.margins[3] = tok.controlNumber();
                break;

                case "tsd": /* Default table style number */
                    tds = tok.controlNumber();
                break;

                case "fonttbl":
                    // Each table handler first flushes a pending keyword, so buffered text is
                    // written before the table.
                    flushBodyTextDiversion();
                    parseFontTable();
                break;

                case "colortbl":
                    flushBodyTextDiversion();
                    parseColorTable();
                break;

                case "stylesheet":
                    flushBodyTextDiversion();
                    parseStylesheet();
                    // PostStylesheet follows the stylesheet's closing brace, which parseStylesheet
                    // has already echoed.
                    context.divApi.includeDiversion(DIV_POST_STYLESHEET);
                break;

                case "listtable":
                    flushBodyTextDiversion();
                    parseListTable();
                break;

                case "listoverridetable":
                    flushBodyTextDiversion();
                    parseListoverrideTable();
                break;

                case "info":
                    flushBodyTextDiversion();
                    foundInfo = true;
                    parseInfo();
                break;

                case "par": case "cell": case "object": case "pict":
                case "u": case "ud": case "uc":
                    // These control words end any pending keyword, so a keyword cannot span
                    // paragraphs, cells, objects, pictures or Unicode escapes.
                    flushBodyTextDiversion();
                break;
                default:
                break;
                }
            break;
            default:
                tokPrint.print(tok);
                break;
            }

            tok = readToken(true, false);
        }

        // A missing DocBody is reported as a missing %endheader; the font, color and style tables
        // each need at least one parsed entry.
        if(!context.divApi.hasDiversion("DocBody"))
            throw new IOException("Malformed RTF template: %endheader was not found");
        if(document.fontDictionary.isEmpty())
            throw new IOException("RTF Font Table missing");
        if(document.colors.isEmpty())
            throw new IOException("RTF Color Table missing");
        if(document.styleDictionary.isEmpty())
            throw new IOException("RTF Stylesheet missing");

        // Templates without list tables get \listtable and \listoverridetable groups wrapping the
        // generator's diversions, written into PostStylesheet so they follow the stylesheet.
        if(!context.divApi.hasDiversion("ListTable"))
        {
            context.divApi.startDiversion(DIV_POST_STYLESHEET);
            context.curStream.append("{\\*\\listtable");
            context.divApi.includeDiversion("ListTable");
            context.curStream.append('}');
            context.divApi.endDiversion(DIV_POST_STYLESHEET);
        }
        if(!context.divApi.hasDiversion("ListOverride"))
        {
            context.divApi.startDiversion(DIV_POST_STYLESHEET);
            context.curStream.append("{\\*\\listoverridetable");
            context.divApi.includeDiversion("ListOverride");
            context.curStream.append('}');
            context.divApi.endDiversion(DIV_POST_STYLESHEET);
        }
        // All six page values must have come from the control words above; finalizePageDimensions
        // runs only after this check.
        if(Arrays.asList(document.paperExtent).contains(null) ||
           Arrays.asList(document.margins).contains(null))
            throw new IOException("RTF Page dimensions missing");
        if(!foundInfo)
            throw new IOException("RTF info area missing");

        gen.finalizePageDimensions();

        {
            // Default table alignment: \tsd number -> table style name -> style definition, then
            // the five characters starting at \trq, e.g. '\trqc'.
            String tbas = document.tableStyles.get(tds);
            String s = document.styleDictionary.get(tbas);
            if(s!=null)
                if(s.indexOf("\\trq")!=-1)
                    document.defaultTableAlign = s.substring(s.indexOf("\\trq"), s.indexOf("\\trq")+5);
        }
        // Paragraphs default to the 'Body Text' style, or to nothing if it is absent; title
        // entries add bold and centring.
        String s = document.styleDictionary.get("Body Text");
        document.rtfDefaultParaStyle = s==null ? "" : s;
        document.rtfDefaultTitleEntryStyle = document.rtfDefaultParaStyle+"\\b\\qc";
   }
}
