/*
 * Writes indented XML to an Appendable, escaping text and attribute values as they pass through.
 * After startTag writes "<tag" and its attributes, the tag is left open until the next tag or text
 * arrives, or until endTag closes it. At that point it is finished with ">", or with " />" if it
 * never got content. The depth counter sets the tab indent, and the isNewLine flag records whether
 * a line break is still needed before indenting. Callers pair every startTag with an endTag
 * because depth is raised and lowered by those calls.
 */
package com.lanvebex.catrgn.report.adapter.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleXMLStream implements Appendable
{
    protected static final char   QUOTE_CHAR_SIMPLE = '\'';
    protected static final char   QUOTE_CHAR_DOUBLE = '\"';
    protected static final String QUOTE_ESC_SIMPLE="&apos;";
    protected static final String QUOTE_DOUBLE_DOUBLE="&quot;";
    
    protected static final String[] EMPTY_STRING_ARRAY = {};

    /**
     * The quote used around attribute values, and the entity that replaces it wherever it appears
     * in values or text.
     */
    protected char   quoteChar=QUOTE_CHAR_SIMPLE;
    protected String quoteEsc=QUOTE_ESC_SIMPLE;
    /**
     * When false, characters outside ASCII are written as numeric character references instead of
     * raw characters.
     */
    protected boolean isUnicode;
    protected Appendable out;
    protected int depth;
    /**
     * True between writing "<tag" and writing its closing ">" or " />"; while it is set,
     * attributes can still be added.
     */
    protected boolean isEmptyTag;
    protected boolean isNewLine;
    
    

    public SimpleXMLStream(Appendable out, boolean isUnicode) 
{     this.out = out;
      this.isUnicode=isUnicode;
      reset();
}
    
    public void setQuoteChar(boolean doubleChar)
    { if (doubleChar) 
      { quoteChar = QUOTE_CHAR_DOUBLE; quoteEsc=QUOTE_DOUBLE_DOUBLE; }
      else 
      { quoteChar = QUOTE_CHAR_SIMPLE; quoteEsc=QUOTE_ESC_SIMPLE;    }
    }
    
    public void changeDest(Appendable out)
    { this.out=out; }
    
    public void reset()
    { depth = 0; isEmptyTag=false; isNewLine=true;
    }
    
    /**
     * Closes a pending start tag with ">" and records whether a line break followed it. If no tag
     * is pending, only the pending flag is cleared and isNewLine is left unchanged.
     */
    public void notifyTagContent(boolean isNewLine) throws IOException 
    { if (isEmptyTag) 
      { this.isNewLine=isNewLine; 
        if (isNewLine)   { out.append(">\n");  }
        else             { out.append('>');    }
      }
      isEmptyTag=false;
    }

    public void notifyTextContent() throws IOException 
    { if (isEmptyTag) out.append(">");
      isNewLine = false;
      isEmptyTag=false;
    }
    
    /**
     * Reads nameValues as name/value pairs and copies only those whose value is non-null; a
     * trailing name without a value is skipped. For example, ("a","1","b",null,"c") adds "a" and
     * "1".
     */
    static public List<String> removeNullArgs(List<String> out, String... nameValues)
    { for (int i = 0; i < nameValues.length-1; i+=2)
      { if (nameValues[i+1] != null) 
        { out.add(nameValues[i]);
          out.add(nameValues[i+1]);
        }
      }
      return out;
    }
    
    static public String[] removeNullArgs(String... nameValues)
    { List<String> out = new ArrayList<String>(nameValues.length);
      removeNullArgs(out, nameValues);
      // When nothing was dropped, the original array instance is returned instead of a copy.
      if (nameValues.length== out.size()) return nameValues;
      return out.toArray(EMPTY_STRING_ARRAY);
    }
    
    /**
     * The pending parent tag is closed first. The indent is written at the parent's depth, and
     * only afterwards is depth raised, so a child of a depth-1 element gets one tab.
     */
    public void startTag(CharSequence tag, boolean isNewLine, List<? extends CharSequence> nameValues) throws IOException 
    {
      notifyTagContent(isNewLine);
      if (isNewLine) 
      { if (!this.isNewLine) out.append('\n');
        putIndent();
      }
      out.append('<').append(tag);
      this.isNewLine = false;
      isEmptyTag = true;
      depth++;
      if ( nameValues != null) printAttributes(nameValues);
    }

    public void startTag(CharSequence tag, List<? extends CharSequence> nameValues) throws IOException 
    { startTag(tag, true,  nameValues); }
    
    public void startTag(CharSequence tag, boolean isNewLine, CharSequence... nameValues) throws IOException 
    { startTag(tag, isNewLine, Arrays.asList(nameValues)); }

    public void startTag(CharSequence tag,                    CharSequence... nameValues) throws IOException 
    { startTag(tag, true,  nameValues); }
    
    public boolean allowEmptyTag(CharSequence tag)
    { return true; }
    
    /**
     * Depth is lowered before indenting, so the closing tag lines up with its start tag. A tag
     * that is still open and allowed to be empty becomes " />"; otherwise any pending ">" is
     * written before "</tag>".
     */
    public void endTag(CharSequence tag, boolean isNewLine) throws IOException 
    { 
      depth --;
      if (!isEmptyTag||!allowEmptyTag(tag)) 
      { if (isEmptyTag) out.append(">");
        if (isNewLine)
        { if (!this.isNewLine) out.append('\n');
          putIndent();
        }
        out.append("</").append(tag).append('>');
      }
      else out.append(" />");
      isEmptyTag = false;
    }

    public void endTag(CharSequence tag) throws IOException 
    { endTag(tag, true);
    }
    
    public void emptyTag(CharSequence tag, boolean isNewLine, List<? extends CharSequence> nameValues) throws IOException
    { startTag(tag, isNewLine, nameValues); endTag(tag, isNewLine); }

    public void emptyTag(CharSequence tag,                    List<? extends CharSequence> nameValues) throws IOException
    { emptyTag(tag, true, nameValues); }    
    
    public void emptyTag(CharSequence tag, boolean isNewLine, CharSequence... nameValues) throws IOException
    { emptyTag(tag, isNewLine, Arrays.asList(nameValues)); }    
    
    public void emptyTag(CharSequence tag,                    CharSequence... nameValues) throws IOException
    { emptyTag(tag, true, nameValues); }    
    
    
	public SimpleXMLStream append(CharSequence seq) throws java.io.IOException   
    { notifyTextContent();
      putXmlValue(seq);
	  return this; }

	public SimpleXMLStream append(CharSequence seq, int start, int end) throws java.io.IOException  
    { notifyTextContent();
      putXmlValue(seq.subSequence(start, end));
      return this; }

	public SimpleXMLStream append(char seq) throws java.io.IOException    
    { notifyTextContent();
      putXmlValue(seq);
      return this; }
	
	/**
	 * Must be called while the start tag is still open, since it writes directly after "<tag".
	 */
	public void printAttribute(CharSequence attribute, CharSequence value)  throws java.io.IOException 
	{ out.append(' ').append(attribute).append('=').append(quoteChar);
      putXmlValue(value);
      out.append(quoteChar);
	}
	
	/**
	 * Reads (name, value) from index pairs (0,1), (2,3) and so on; an odd last element is ignored.
	 */
	protected void printAttributes(List<? extends CharSequence> nameValues) throws IOException 
    {     int size = nameValues.size();
	      for (int i = 1; i < size; i+=2) 
	      { printAttribute(nameValues.get(i-1),nameValues.get(i)); }
	 }

    protected void printAttributes(CharSequence... nameValues) throws IOException 
    {     printAttributes( Arrays.asList(nameValues)); }
    
    
	public void putIndent() throws IOException {  for (int i = 0; i < depth; i++) { out.append('\t'); } }
	
	
	/**
	 * Escapes "<", "&" and the current quote character; ">" is written as is. When not in Unicode
	 * mode, a char such as 'é' (233) becomes "&#233;".
	 */
	public void putXmlValue(char c) throws IOException 
	{   if (c=='<')   out.append("&lt;");
	    else if (c=='&')   out.append("&amp;");
	    else if (c==quoteChar)   out.append(quoteEsc);
	    else if (this.isUnicode)  out.append(c);
	    else if (c<128&&c>=0)  out.append(c);
	    else out.append("&#").append(String.valueOf((int)c)).append(";");
	}

	public void putXmlValue(CharSequence text) throws IOException 
	{   int len = text.length();
	    for (int i = 0; i < len; i++)
	    { char c = text.charAt(i);
		  // Outside Unicode mode, a high and low surrogate pair is written as one reference to the
		  // combined code point, so U+1F600 becomes "&#128512;". A lone surrogate falls through to
		  // the per-char escape.
		  if (!this.isUnicode && Character.isHighSurrogate(c) && i+1<len && Character.isLowSurrogate(text.charAt(i+1)))
		  { out.append("&#").append(String.valueOf(Character.toCodePoint(c, text.charAt(++i)))).append(";"); continue; }
		  putXmlValue(c);
		}	    
	}

    public boolean isEmptyTag()
    { return isEmptyTag; }

    
    
}
