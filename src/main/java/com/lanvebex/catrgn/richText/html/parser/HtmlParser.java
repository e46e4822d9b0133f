/*
 * Parses HTML-like markup from a ParserInput in a single pass and reports start tags, end tags,
 * text and comments to a ContentHandler and an optional CommentHandler. parse() runs a two-state
 * loop: text is read up to the next '<', then the tag-open state handles comments, DOCTYPE,
 * processing instructions, end tags or start tags, and each returns the next state or EOF. A stack
 * of open tag names is shared by every step. It lets TagNestingRules close tags implicitly and
 * open implied parents before a new tag or non-blank text, and it lets a mismatched end tag close
 * everything above its match. Entity references in text and attribute values are decoded, and a 0
 * character from peek is treated throughout as end of input.
 */
package com.lanvebex.catrgn.richText.html.parser;

import com.lanvebex.doelan.parsing.ParserInput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class HtmlParser {
  /**
   * An environment value of "2" turns on both flags and "1" turns on error logging only. Both
   * fields are public and non-final, so they can also be changed at run time.
   */
  public static boolean LOG_PARSING_INFO  = "2".equals(System.getenv("LOG_HTML_PARSER_ERRORS"));
  public static boolean LOG_PARSING_ERROR = LOG_PARSING_INFO || "1".equals(System.getenv("LOG_HTML_PARSER_ERRORS"));

  /**
   * States of the loop in parse(); each state action returns the next state.
   */
  private static final int IN_CHAR_SEQ = 0;
  private static final int IN_TAG_OPEN = 1;
  private static final int EOF         = 2;

  /**
   * Per-parse state: it is replaced on each call to parse(), and the cursor moves only through
   * skip().
   */
  protected ParserInput     in;
  protected ContentHandler  contentHandler;
  protected CommentHandler  commentHandler;
  protected TagNestingRules nestingRules;

  /**
   * The element whose content is being read; stateAction_CharSeq checks it for raw elements. It
   * becomes "" once the stack empties.
   */
  private String               currentTagName;
  private Stack<String>        tagStack   = new Stack<String>();
  /**
   * Attributes of the start tag being read. They are passed to startElement in inTagExit.
   */
  private ArrayList<Attribute> attributes;

  public HtmlParser(ContentHandler contentHandler) {
    this(contentHandler, null);
  }

  public HtmlParser(ContentHandler contentHandler, CommentHandler commentHandler) {
    this.contentHandler = contentHandler;
    this.commentHandler = commentHandler;
  }

  // --------------------------------------------------------------------------------------------

  public void setTagNestingRules(TagNestingRules rules) {
    // If this is never called, parse() installs FundamentalHtmlRules.
    nestingRules = rules;
  }

  // --------------------------------------------------------------------------------------------

  public void parse(ParserInput input) throws IOException {
    in = input;
    if (contentHandler == null) {
      contentHandler = new DefaultHandler();
    }
    if (nestingRules == null) {
      // use default rules
      nestingRules = new FundamentalHtmlRules();
    }

    // Resetting these fields lets one instance parse several inputs in turn.
    currentTagName = null;
    tagStack.clear();
    attributes = null;
    contentHandler.startDocument();

    int state = IN_CHAR_SEQ;
    while (state != EOF) {
      switch (state) {
        case IN_CHAR_SEQ:
          state = stateAction_CharSeq();
          break;
        case IN_TAG_OPEN:
          state = stateAction_InTagOpen();
          break;
      }
    }

    // Tags still open at end of input are closed implicitly, which logs any whose close tag is not
    // optional.
    if (tagStack.size() > 0) {
      closeTagsImplicitly(0);
    }
    contentHandler.endDocument();
  }

  // --------------------------------------------------------------------------------------------

  protected int stateAction_InTagOpen() throws IOException {
    // peek(0) is now the character after '<', and it selects the construct being read.
    in.skip(1); // skip '<'

    switch (in.peek(0)) {
      case '!':
        // Only the "!-" is skipped here, so eatComment starts scanning at the second '-'.
        if (in.peek(1) == '-' && in.peek(2) == '-') {
          in.skip(2);
          eatComment();
          return IN_CHAR_SEQ;
        }
        else if (peekEquals(1,"DOCTYPE",true)) {
          // FIXME: simple implementation, we assume DOCTYPE cannot nest '>' characters
          int pos;
          // The search starts after '!' and the whole declaration up to and including '>' is
          // dropped.
          pos = find(1, '>');
          if (pos == -1) {
            throw unexpectedEndOfStream();
          }
          in.skip(pos+1);
          return IN_CHAR_SEQ;
        }
        throw unexpectedCharacter(in.peek(1));

      case '?':
        // processing instruction
        {
          int pos;
          // For "<?xml x?>" after '<', "?>" is found at offset 6 and skip(8) consumes it along
          // with everything before it.
          pos = find(1,"?>");
          if (pos == -1) {
            throw unexpectedEndOfStream();
          }
          in.skip(pos+2);
          return IN_CHAR_SEQ;
        }
      case '/':
        return inTagClosure();

      default:
        if (isNameStart(in.peek(0))) {
          return inTagName();
        }
        // A '<' that starts no construct is passed on as a literal character. Its successor is
        // left in the input and is read as text.
        contentHandler.characters(new char[] { '<' }, 0, 1);
        return IN_CHAR_SEQ;
    }
  }

  // --------------------------------------------------------------------------------------------

  void optionalOpenCloseTagsFor(String nextTagName) throws IOException {
    // The rules fill this list with implied tags, outermost first. They are pushed and started
    // with no attributes.
    final List<String> tagsToOpen = new ArrayList<>();
    // The returned value counts the open tags above the one where the new tag may legally sit;
    // those tags are closed before the implied tags are opened.
    final int          parentIdx = this.nestingRules.findOptionalTags(this.tagStack, nextTagName, tagsToOpen);

    closeTagsImplicitly(this.tagStack.size() - parentIdx);

    for (String tagToOpen : tagsToOpen) {
      this.tagStack.add(tagToOpen);
      this.contentHandler.startElement(tagToOpen, Collections.<Attribute>emptyList());
    }
  }

  /**
   * The tag is pushed before startElement is sent. inTagExit sends startElement and pops the tag
   * again for self-closing or void elements.
   */
  protected int inTagName() throws IOException {
    currentTagName = readTagName();

    eatWhiteChars();

    optionalOpenCloseTagsFor(currentTagName);

    tagStack.push(currentTagName);
    attributes = new ArrayList<>();

    // A name with no '=' after it gives no attribute, and the loop goes on to the next name.
    while (isAttributeNamePart(in.peek(0))) {
      String attrName = readAttributeName();
      eatWhiteChars();
      char q = in.peek(0);
      if (q == '=') {
        in.skip(1);
        eatWhiteChars();
        if (eat('\'')) {
          attributes.add(new Attribute(attrName, readAttributeValue('\'')));
          if (!eat('\'')) {
            throw unexpectedCharacter(in.peek(0));
          }
        }
        else if (eat('"')) {
          attributes.add(new Attribute(attrName, readAttributeValue('"')));
          if (!eat('"')) {
            throw unexpectedCharacter(in.peek(0));
          }
        }
        else {
          // An unquoted value stops at whitespace, '>' and similar characters, so there is no
          // closing quote to eat.
          attributes.add(new Attribute(attrName, readAttributeValue(0)));
        }
        eatWhiteChars();
      }
    }

    switch (in.peek(0)) {
      case '>':
        return inTagExit(false);
      case '/':
        if (in.peek(1) == '>') {
          // Skips '/' so that inTagExit can skip the '>'.
          in.skip(1);
          return inTagExit(true);
        }
        throw malformedEndOfTag();
      case 0:
        return EOF;
      default:
        throw malformedEndOfTag();
    }
  }

  protected int stateAction_CharSeq() throws IOException {
    // Inside a raw element such as one the rules mark raw, text is read verbatim up to its close
    // tag with no entity decoding.
    String text = currentTagName!=null && nestingRules.isRawElement(currentTagName)
        ? readRawTagContent(currentTagName) : readTextContent();
    if (text.length() > 0) {
      contentHandler.characters(text.toCharArray(), 0, text.length());
    }
    switch (in.peek(0)) {
      case '<':
        return IN_TAG_OPEN;
      case 0:
        return EOF;
      default:
        throw unexpectedCharacter(in.peek(0));
    }
  }

  /**
   * Searches from the top of the stack down and compares lowercased names, so closeables must hold
   * lowercase names. Returns -1 when no open tag matches.
   */
  protected int findTagInStack(Set<String> closeables) {
    int i = tagStack.size() - 1;
    while (i >= 0) {
      String tagName = tagStack.get(i).toLowerCase();
      if (closeables.contains(tagName)) {
        break;
      }
      --i;
    }
    return i;
  }

  protected void closeTagsImplicitly(int fromIdx) throws IOException {
    // Runs size - fromIdx times. Each pass looks at the current top, and only a tag the rules know
    // is popped and ended.
    for (int i = tagStack.size()-1; i >= fromIdx; --i) {
      String tagName = tagStack.peek();
      if (nestingRules.isKnownTag(tagName)) {
        tagStack.pop();
        if (!nestingRules.isOptionalCloseTag(tagName) && LOG_PARSING_ERROR) {
          System.err.printf("Close tag '%s' was not optional but closed automatically!\n", tagName);
        }
        contentHandler.endElement(tagName);
      }
    }
  }

  protected int inTagClosure() throws IOException {
    in.skip(1); // skip '/'
    eatWhiteChars();

    String name = readTagName();
    if (!tagStack.empty()) {
      // Names compare without case, so "</DIV>" closes an open "div".
      if (name.equalsIgnoreCase(tagStack.peek())) {
        // Nominal situation
        currentTagName = tagStack.pop();
        contentHandler.endElement(currentTagName);
        currentTagName = tagStack.empty() ? "" : tagStack.peek();
      }
      else {
        // For the stack [html, body, p] and "</body>", i is 1, so p is closed implicitly and then
        // body is ended.
        int i = findTagInStack(Collections.singleton(name.toLowerCase()));
        if (i >= 0) {
          // Implicitly close tags between current and found tags
          closeTagsImplicitly(i+1);
          contentHandler.endElement(tagStack.pop());
          currentTagName = tagStack.empty() ? "" : tagStack.peek();
        }
        else if (LOG_PARSING_ERROR) {
          System.err.printf("Ignored close tag '%s' that do not match an opened tag!\n", name);
        }
      }
    }
    else if (LOG_PARSING_ERROR) {
      System.err.printf("Ignored close tag '%s' that do not match an opened tag!\n", name);
    }

    switch (in.peek(0)) {
      case '>':
        in.skip(1);
        return IN_CHAR_SEQ;
      case 0:
        return EOF;
      default:
        throw malformedEndOfTag();
    }
  }

  protected int inTagExit(boolean endSlash) throws IOException {
    in.skip(1); // skip '>'

    contentHandler.startElement(currentTagName, attributes);
    // Self-closing or void elements take no content, so the entry pushed in inTagName is popped at
    // once.
    if (endSlash || nestingRules.isVoidElement(currentTagName)) {
      tagStack.pop();
      contentHandler.endElement(currentTagName);
      currentTagName = tagStack.empty() ? "" : tagStack.peek();
    }

    return IN_CHAR_SEQ;
  }

  protected String readAttributeName() throws IOException {
    int pos = 0;
    while (isAttributeNamePart(in.peek(pos))) {
      ++pos;
    }
    // in.peek(from, to) is used across this class as the text between the two offsets, without
    // consuming it.
    String name = in.peek(0, pos);
    in.skip(pos);
    return name;
  }

  protected String readTagName  () throws IOException {
    int pos = 0;
    while (isNamePart(in.peek(pos))) {
      ++pos;
    }
    String name = in.peek(0, pos);
    in.skip(pos);
    return name;
  }

  /**
   * pos is the offset of '&'. The return value is the offset of the last character consumed;
   * callers resume at that offset plus 1. For "&#65;" at 0 it appends 'A' and returns 4.
   */
  protected int readEntityReference(Appendable out, int pos) throws IOException {
    // The result is the offset of the last character consumed. For "&#x41;" posBegin is 3 and the
    // hex digits end at 5, where the ';' is found. "41" parses to 65 and 'A' is appended, and 5 is
    // returned.
    char c = in.peek(pos+1);

    if (c == '#') {
      char x = in.peek(pos+2);
      boolean hex = 'x' == x || 'X' == x;
      int posBegin = pos + (hex ? 3 : 2);
      int posEnd = posBegin;
      if (hex) {
        x = in.peek(posEnd);
        while (  (x >= '0' && x <= '9')
              || (x >= 'A' && x <= 'F')
              || (x >= 'a' && x <= 'f')) {
          x = in.peek(++posEnd);
        }
      }
      else {
        while (x >= '0' && x <= '9') {
          x = in.peek(++posEnd);
        }
      }

      // A numeric reference with no digits or without a trailing ';' falls through and is kept as
      // a literal '&'.
      if (posEnd > posBegin && x == ';') {
        // A code point outside the valid range, or a digit run too long for an int, is not
        // recognised as a reference.
        int codePoint = -1;
        try {
          codePoint = Integer.parseInt(in.peek(posBegin, posEnd), hex ? 16 : 10);
        }
        catch (NumberFormatException e) {
          codePoint = -1;
        }
        if (Character.isValidCodePoint(codePoint)) {
          out.append(new String(Character.toChars(codePoint)));
          return posEnd;
        }
      }
    }
    else if (isNameStart(c)) {
      int posBegin = pos + 1;
      // posEnd starts one past the name's first character, which was already checked as a name
      // start.
      int posEnd = pos + 2;
      c = in.peek(posEnd);
      while (isNamePart(c)) {
        c = in.peek(++posEnd);
      }
      if (HtmlEntities.appendCharacterEntity(out, in.peek(posBegin, posEnd))) {
        // FIXME: HTML5 can accept possibly ambiguous character entities without trailing ';' at end of attribute values
        return (c == ';' ? posEnd : posEnd-1);
      }
    }
    // On failure only the '&' is consumed. The caller resumes at pos+1, so the rest is read as
    // ordinary characters.
    out.append('&');
    return pos;
  }

  /**
   * delimiterTag is the quote character, or 0 for an unquoted value. The closing quote is left for
   * the caller to eat.
   */
  protected String readAttributeValue(int delimiterTag) throws IOException {
    final StringBuilder sb = new StringBuilder();
    int pos = 0;
    int pos0 = 0;
    char c = in.peek(pos);
    // A 0 character counts as a value part, because Character.isDefined is true for it, so the
    // loop reaches the end-of-stream check.
    while (isAttributeValuePart(delimiterTag, c)) {
      if (c == '&') {
        // pos0 marks the start of the text not yet copied, so that text is flushed before each
        // entity is decoded.
        sb.append(in.peek(pos0,pos));
        pos = readEntityReference(sb, pos);
        pos0 = pos+1;
      }
      else if (c == 0) {
        throw unexpectedEndOfStream();
      }
      c = in.peek(++pos);
    }
    sb.append(in.peek(pos0,pos));
    in.skip(pos);
    return sb.toString();
  }

  protected String readTextContent() throws IOException {
    // Whitespace alone does not count as content. The first other character or '&' asks the rules
    // once to open or close tags for text, before any of it is reported.
    boolean usePCDATA = false;

    final StringBuilder sb = new StringBuilder();
    int pos = 0;
    int pos0 = 0;
    char c = in.peek(pos);
    while (c != 0 && c != '<') {
      switch (c) {
        // case '<': => see while condition
        case '&':
          sb.append(in.peek(pos0,pos));
          if (!usePCDATA) {
            optionalOpenCloseTagsFor(TagNestingRules.PCDATA);
            usePCDATA = true;
          }
          pos = readEntityReference(sb, pos);
          pos0 = pos+1;
          break;
        case '\t':
        case '\n':
        case '\r':
        case ' ':
          break;
        default:
          if (!usePCDATA) {
            optionalOpenCloseTagsFor(TagNestingRules.PCDATA);
            usePCDATA = true;
          }
          break;
      }

      // next character
      c = in.peek(++pos);
    }

    sb.append(in.peek(pos0,pos));
    // Stops before '<' or end of input without consuming it, so stateAction_CharSeq can choose the
    // next state.
    in.skip(pos);
    return sb.toString();
  }

  /**
   * Returns everything before the first "</" + optional whitespace + tagName (any case) + optional
   * whitespace + '>'. The close tag is left for inTagClosure. For "a</b></script>" with "script",
   * the "</" at 1 fails the check, a match is found at 5, and "a</b>" is returned.
   */
  protected String readRawTagContent(String tagName) throws IOException {
    int fw = 0;
    int pos = find(fw, "</");
    while (pos != -1) {
      fw = pos + 2; // forward += 2 (aka skip '</')
      // test '</' + WHITE* + tagName + WHITE* + '>'
      while (Character.isWhitespace(in.peek(fw))) ++fw; // test '</' + WHITE* + tagName
      if (peekEquals(fw, tagName, true)) {
        fw += tagName.length(); // test '</' + WHITE* + tagName
        while (Character.isWhitespace(in.peek(fw))) ++fw; // test '</' + WHITE* + tagName + WHITE*
        if (in.peek(fw) == '>') {
          String result = in.peek(0, pos);
          in.skip(pos);
          return result;
        }
      }
      // The next search starts past the failed candidate.
      pos = find(fw+1, "</");
    }

    // With no matching close tag, the rest of the input up to end is returned as content.
    pos = 0;
    while (in.peek(pos) != 0) ++pos;
    final String result = pos == 0 ? "" : in.peek(0,pos);
    in.skip(pos);
    return result;
  }

  // --------------------------------------------------------------------------------------------

  protected static boolean isNameStart(char c) {
    switch (c) {
      case '_':
      case ':':
        return true;
    }
    return Character.isLetter(c);
  }

  protected static boolean isNamePart(char c) {
    switch (c) {
      case '.':
      case '-':
      case '_':
      case ':':
        return true;
    }
    return Character.isLetterOrDigit(c);
  }

  protected static boolean isAttributeNamePart(char c) {
    switch (c) {
      case '"':
      case '\'':
      case '=':
      case '>':
      case '/':
      case '<':
      case ' ':
        return false;
      default:
        return Character.isDefined(c) && !Character.isISOControl(c);
    }
  }

  /**
   * Quoted values stop only at their matching quote. Unquoted values also stop at space, '<', '>',
   * '=', '`', '/' and either quote, though a tab does not stop them.
   */
  protected static boolean isAttributeValuePart(int delimiterTag, char c) {
    switch (c) {
      case '>':
      case '<':
      case '=':
      case '`':
      case '/':
      case ' ':
        return delimiterTag != 0; // true if inside a quoted value

      case '\'':
      case '"':
        return delimiterTag != 0 && c != delimiterTag;

      default:
        return Character.isDefined(c);
      }
  }

  protected boolean eat(char c) throws IOException {
    if (in.peek(0) != c) {
      return false;
    }
    in.skip(1);
    return true;
  }

  protected void eatWhiteChars() throws IOException {
    while (Character.isWhitespace(in.peek(0))) {
      in.skip(1);
    }
  }

  /**
   * Scans for "-->" and passes the text before it to the comment handler, then consumes it through
   * the "-->". If none appears before the end, nothing is consumed and 0 is returned, so the rest
   * is then read as text.
   */
  protected int eatComment() throws IOException {
    int offset = 0;
    while (in.peek(offset+2) != 0) {
      if (in.peek(offset+0) == '-'
        && in.peek(offset+1) == '-'
        && in.peek(offset+2) == '>') {
        if (commentHandler != null) {
          String comment = in.peek(0, offset);
          commentHandler.comment(comment, 0, comment.length());
        }
        in.skip(offset+3);
        return offset;
      }
      offset += 1;
    }
    return 0;
  }

  protected boolean peekEquals(int offset, String text, boolean ignoreCase) throws IOException {
    String textRead = in.peek(offset, offset+text.length());
    return ignoreCase ? textRead.equalsIgnoreCase(text) : textRead.equals(text);
  }

  /**
   * Returns the first offset of c at or after offset, or -1 if end of input comes first.
   */
  protected int find(int offset, char c) throws IOException {
    while (in.peek(offset) != 0) {
      if (in.peek(offset) == c) {
        return offset;
      }
      offset += 1;
    }
    return -1;
  }

  /**
   * Checks every offset from the start offset until end of input is reached.
   */
  protected int find(int offset, String text) throws IOException {
    while (in.peek(offset) != 0) {
      if (in.peek(offset, offset + text.length()).equals(text)) {
        return offset;
      }
      offset += 1;
    }
    return -1;
  }

  protected IOException unexpectedEndOfStream() {
    return new IOException("Unexpected end of stream");
  }

  protected IOException malformedEndOfTag() {
    return new IOException("Unexpected character at end of tag");
  }

  protected IOException malformedBeginOfTag() {
    return new IOException("Unexpected character at begin of tag");
  }

  protected IOException unexpectedCharacter(char c)
  {
    // A 0 character means end of input and gets the end-of-stream message instead.
    return c == 0 ? unexpectedEndOfStream() : new IOException(String.format("Unexpected character '%c'", c));
  }
}
