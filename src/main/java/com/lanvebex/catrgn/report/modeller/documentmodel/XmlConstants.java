/*
 * Holds the XML element names, attribute names, structure-type literals and an XML type name used
 * to read and write the document model. As interface fields they are implicitly public static
 * final, so code can reference them directly or by implementing the interface. Values are the
 * spellings that appear in the XML, and several differ from their constant names, so changing a
 * value changes the format.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

/**
 * Constants used to decode a .doc file.
 * 
 */
public interface XmlConstants {

    // XML tag names
    String TAG_CALL_PARAMETER = "CallParameter";
    /**
     * These three method-call tag values are the same strings listed in Method.TYPES, and Loop
     * passes the loop tag to its constructor as its element name, so editing a value here without
     * editing those lists makes them disagree.
     */
    String TAG_DATA_METHOD_CALL_IMAGE = "DataMethodCallImage";
    String TAG_DATA_METHOD_CALL_LOOP = "DataMethodCallLoop";
    String TAG_DATA_METHOD_CALL_TEXT = "DataMethodCallText";
    /**
     * Together with the three method-call tags, the terminal text and code tags make up the five
     * names in Data.TYPES.
     */
    String TAG_DATA_TERMINAL_TEXT = "DataTerminalText";
    String TAG_DATA_TERMINAL_CODE = "DataTerminalCode";
    String TAG_DATA_TERMINAL_VARIABLE = "DataTerminalVariable";
    String TAG_DOC_PARAMETER = "DocParameter";
    String TAG_DOCUMENT = "Document";
    String TAG_DOCUMENT_LIST = "DocumentList";
    String TAG_INSTRUCTION_SET_PROPERTY = "SetProperty";
    String TAG_INSTRUCTION_PAGE_FORMAT = "PageFormat";
    String TAG_INSTRUCTION_CALL = "CallReportModel";
    String TAG_INSTRUCTION_CONTEXT_CALL = "CallContext";
    String TAG_INSTRUCTION_MULTI_COLUMN = "MultiColumn";
    String TAG_PARAMETER = "Parameter";
    String TAG_STRUCT_PARAMETER = "StructParameter";
    String TAG_STRUCTURE = "Structure";
    String TAG_OTSCRIPT = "Otscript";

    /** XML Attribute names **/
    String ATT_ID = "id";
    String ATT_NAME = "name";
    String ATT_NUMBERED = "numbered";
    String ATT_CHANGE_ORIENTATION = "changeOrientation";
    String ATT_COLUMN_WIDTH = "columnWidth";
    String ATT_NUMBER_OF_COLUMNS = "numberOfColumns";
    String ATT_SEPARATOR = "separator";
    String ATT_ORIENTATION = "orientation";
    String ATT_PAPER_SIZE = "paperSize";
    String ATT_DATA_ID = "dataId";
    String ATT_NAME1 = "name1";
    String ATT_CLASS = "class";
    String ATT_CODE = "code";
    String ATT_CONDITION = "condition";
    /**
     * The XML spelling is "printIfEmpty", not the constant name, so renaming the constant leaves
     * files unchanged while editing the value does not.
     */
    String ATT_GENERATE_WHEN_EMPTY = "printIfEmpty";
    String ATT_CONDITION_ERROR = "conditionError";
    String ATT_CODE_ERROR = "codeError";
    String ATT_EDITABLE = "editable";
    String ATT_HMERGE = "hmerge";
    String ATT_VMERGE = "vmerge";
    String ATT_VALUE = "value";
    String ATT_CARDINALITY = "cardinality";
    String ATT_RECEIVER = "receiver";
    String ATT_TARGET = "target";
    String ATT_LAST_DATA_ID = "lastDataId";
    /**
     * Written as "loopIfNull" in the XML, unlike the constant name.
     */
    String ATT_LOOP_WHEN_EMPTY = "loopIfNull";
    String ATT_LOOP_SEPARATOR = "loopSeparator";
    String ATT_METHOD = "method";
    String ATT_VARIABLE = "variable";
    String ATT_VARIABLE_TYPE = "variableType";
    String ATT_REVERSE_ORDER = "reverseOrder";
    String ATT_SORT_ATTRIBUTE = "sortAttribute";
    String ATT_LABEL = "label";
    String ATT_DM_VERSION = "dmVersion";
    String ATT_ERROR = "error";
    String ATT_BOLD = "bold";
    String ATT_ITALIC = "italic";
    String ATT_MESSAGE1 = "message1";
    String ATT_UNDERLINED = "underlined";
    String ATT_COUNT = "count";
    String ATT_RECEIVER_TYPE = "receiverType";
    String ATT_COMMENTS = "comments";
    String ATT_STYLE = "style";
    /**
     * The attribute value is "url", not "ulink".
     */
    String ATT_ULINK_URL = "url";
    String ATT_TEXT1 = "text1";
    String ATT_TYPE = "type";

    // Literal names
    String STRUCT_TYPE_TABLE = "table";
    /**
     * Table body rows use the literal "line" rather than "row".
     */
    String STRUCT_TYPE_TABLE_BODY_ROW = "line";
    String STRUCT_TYPE_TABLE_BODY_CELL = "cell";
    String STRUCT_TYPE_TABLE_TITLE_ROW = "titleRow";
    String STRUCT_TYPE_TABLE_TITLE_CELL = "columnTitle";
    /**
     * The section structure uses the literal "title", while its heading uses "sectionTitle".
     */
    String STRUCT_TYPE_SECTION = "title";
    String STRUCT_TYPE_SECTION_TITLE = "sectionTitle";
    String STRUCT_TYPE_PARAGRAPH = "paragraph";
    String STRUCT_TYPE_CONTEXT = "context";
    String STRUCT_TYPE_ANCHOR = "anchor";
    String STRUCT_TYPE_ITEMIZEDLIST = "itemizedlist";
    String STRUCT_TYPE_LISTITEM = "listitem";
    String STRUCT_TYPE_HYPERLINK = "ulink";

    // XML type names
    String TYP_CDATA = "CDATA";
}
