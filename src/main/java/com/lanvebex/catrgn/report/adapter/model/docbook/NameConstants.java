/*
 * Holds the tag-name strings that the element classes return from tagName. They fall into groups:
 * core DocBook tags, annotation marks, cross-reference layer tags, embedded object tags and
 * attachment data tags.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

public interface NameConstants {

   String TAG_ABSTRACT = "abstract";
   String TAG_ANCHOR = "anchor";
   String TAG_ARTICLE = "article";
   String TAG_ARTICLEINFO = "articleinfo";
   String TAG_META = "meta";
   String TAG_BEGINPAGE = "beginpage";
   String TAG_CAPTION = "caption";
   String TAG_COLSPEC = "colspec";
   String TAG_COMPUTEROUTPUT = "computeroutput";
   String TAG_EMPHASIS = "emphasis";
   String TAG_ENTRY = "entry";
   String TAG_FOOTNOTE = "footnote";
   String TAG_INLINEMEDIAOBJECT = "inlinemediaobject";
   String TAG_ITEMIZEDLIST = "itemizedlist";
   String TAG_LINK = "link";
   String TAG_LISTITEM = "listitem";
   String TAG_LITERAL = "literal";
   String TAG_LITERALLAYOUT = "literallayout";
   String TAG_MEDIAOBJECT = "mediaobject";
   String TAG_MULTICOLUMN = "multicolumn";
   String TAG_ORDEREDLIST = "orderedlist";
   String TAG_PARA = "para";
   String TAG_ROW = "row";
   String TAG_SECTION = "section";
   String TAG_SUBSCRIPT = "subscript";
   String TAG_SUBTITLE = "subtitle";
   String TAG_SUPERSCRIPT = "superscript";
   String TAG_TABLE = "table";
   String TAG_TBODY = "tbody";
   String TAG_TGROUP = "tgroup";
   String TAG_THEAD = "thead";
   String TAG_TITLE = "title";
   String TAG_ULINK = "ulink";
   String TAG_USERINPUT = "userinput";
   String TAG_XREF = "xref";

   String TAG_ANNOTATION = "annotation";
   /**
    * Tag strings are compared case-sensitively, so the annotation mark names must keep their mixed
    * case exactly.
    */
   String TAG_ANNOTMARK = "annotMark";
   String TAG_ANNOTMARKBEGIN = "annotMarkBegin";
   String TAG_ANNOTMARKEND = "annotMarkEnd";

   String TAG_XREFLAYER = "xreflayer";
   /**
    * This holds the same string as TAG_ANCHOR, so the tag text alone cannot tell the two apart.
    */
   String TAG_XRL_ANCHOR = "anchor";
   String TAG_XRL_HYPERLINK = "hyperlink";
   String TAG_XRL_TEXTAREA = "textarea";

   String TAG_IMAGEOBJECT = "imageobject";
   String TAG_OLEOBJECT = "oleobject";

   String TAG_FILEATTACHMENT = "fileattachment";
   String TAG_FILEDATA = "filedata";
   String TAG_IMAGEDATA = "imagedata";
   String TAG_OLEDATA = "oledata";
}
