/*
 * Defines the string keys and element-kind names for reading and writing report document models as
 * JSON, on top of the keys in XmlConstants. Interface fields are implicitly public static final,
 * so they act as compile-time constants that any implementing class can use unqualified. The
 * prefixes group them: ATT for property keys, STRUCT_TYPE for structural element kinds, and
 * SETTING for a single option. The stored key is the value, not the field name, so reader and
 * writer must use the same constant.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

/**
 * Anything that implements this interface also gets every constant of XmlConstants, and a field
 * declared here with the same name as one there would hide it.
 */
public interface JsonConstants extends XmlConstants
{
   String ATT_RESOURCE_INDEXES = "resourcesIndex";
   String ATT_CONNECTORS_INDEX = "connectorIndex";
   /**
    * Several keys are abbreviated, such as this "tn", ATT_CHILDREN "ch", ATT_NAME "n" and ATT_TYPE
    * "ty". The JSON text of a property cannot be told from the constant name, so check the value
    * before matching keys by hand.
    */
   String  ATT_TYPE_NAME= "tn" ;
   String  ATT_VALUE_LABEL= "valLabel" ;
   String  ATT_TOOLTIP= "tooltip" ;
   String  ATT_DOCUMENT_PARAMETERS= "docParams" ;
   String  ATT_CHILDREN= "ch" ;
   String ATT_VARIABLES = "vars" ;
   String ATT_PARAMETERS = "pars" ;
   String ATT_TARGET_ERROR = "targetError" ;
   String ATT_URL_ERROR = "urlError" ;
   String ATT_IGNORE_IF_EMPTY = "ignoreIfEmpty" ;
   String ATT_H_MERGE_ERROR = "hMError" ;
   String ATT_V_MERGE_ERROR = "vMError" ;
   String ATT_SORT_ATTRIBUTE_NAME = "sortAttrName" ;
   String ATT_EXPRESSION = "expr" ;
   String ATT_EXPRESSION_ERROR = "exprError" ;
   String ATT_OTS_SCRIPT_CODE = "otsScriptCode" ;
   String ATT_TEXT = "text" ;
   String ATT_READ_ONLY = "readOnly" ;
   String ATT_EXPECTED_TYPE = "expectedTypes" ;
   String ATT_PARAMETER_VARIABLES = "paramVars" ;
   String ATT_LOOP_VARIABLES = "loopVars" ;
   String ATT_PARAMETER = "param" ;
   String ATT_CONTEXT = "ctx" ;
   String ATT_ARGUMENTS = "args" ;
   String ATT_NAME_ERROR = "nameError" ;
   String ATT_DOCUMENT_SPECIFICATION = "docSpec" ;
   String ATT_LABEL_I18N = "labelI18n" ;
   String ATT_IMAGE = "image" ;
   String ATT_KIND = "kind" ;
   String ATT_CAN_BE_INHERITED = "canBeInherited" ;
   String ATT_DOCUMENT_PARAMETER_TYPE = "docParamType" ;
   String ATT_ROOT_VARIABLE_TYPES = "rootVarTypes" ;
   /**
    * The value "rootvarNames" has a lowercase v, unlike "rootVarTypes" above. JSON keys are
    * case-sensitive, so every producer and consumer must spell it exactly this way.
    */
   String ATT_ROOT_VARIABLE_NAMES = "rootvarNames" ;
   String ATT_INPUT_VALUES = "inputValues" ;
   String ATT_SCRIPTS = "scripts" ;
   String ATT_IS_ABSTRACT ="isAbstract" ;
   String ATT_IS_INPUT = "isInput" ;
   String ATT_SUPER_TYPES = "supertypes" ;
   String ATT_METHOD_NAME = "methodName";
   String ATT_DOCUMENT = "document" ;
   String ATT_IS_TERMINAL = "isTerminal";
   String ATT_IS_LOADED = "isLoaded";
   String ATT_USED_TYPES = "usedTypes";
   String ATT_SEARCH_ACTION = "searchAction"; 
   String ATT_TEMPLATE_OTS_SCRIPT = "templateOTScript";
   String ATT_TYPE_ARRAY="types";
   String ATT_DOCUMENT_PARAMETER = "docParam";
   String ATT_QUERY_PATTERN = "queryPattern";
   String ATT_CONNECTORS_NAME= "connectorsName";
   String ATT_CATEGORY = "category" ;
   String ATT_HELP_TEXT = "helpText" ;
   String ATT_SEPARATOR = "sep" ;   
   String ATT_METHODS = "methods" ;   
   String ATT_METHOD_PARAMETERS = "methodParameters" ;   
   String ATT_TYPES_INDEXES = "typesIndexes" ;
   String ATT_DEPENDENCIES= "dependencies" ;
   
   String  ATT_REPORT_DATA = "reportData" ;
   String  ATT_META_DATA= "metaData" ;
   
   String ATT_SOURCE_CODE_TYPE = "sourceCodeType" ;
   
   String   ATT_ERROR_MESSAGE= "errorMessage" ;
   
   String ATT_KEY = "key" ;
   String ATT_RESOURCES_NAME = "resourceName" ;
   String ATT_ACCEPTED_TYPES = "acceptedTypes" ;
   String ATT_CALL_PARAMETERS= "callParameters" ;
   
   
   String STRUCT_TYPE_CONTEXT = "context" ;
   String STRUCT_TYPE_PARAGRAPH = "paragraph" ;
   String STRUCT_TYPE_HYPERLINK = "ulink" ;
   String STRUCT_TYPE_ANCHOR = "anchor" ;
   String STRUCT_TYPE_ITEMIZEDLIST = "itemizedlist" ;
   String STRUCT_TYPE_LISTITEM = "listitem" ;
   /**
    * The section kind is stored as "title", and its heading uses the separate value
    * "sectionTitle". Code that matches either one must compare against the constant, not a string
    * guessed from the field name.
    */
   String STRUCT_TYPE_SECTION = "title" ;
   String STRUCT_TYPE_SECTION_TITLE = "sectionTitle" ;
   String STRUCT_TYPE_TABLE = "table" ;
   String STRUCT_TYPE_TABLE_TITLE_ROW = "titleRow" ;
   String STRUCT_TYPE_TABLE_BODY_ROW = "line" ;
   String STRUCT_TYPE_TABLE_TITLE_CELL = "columnTitle" ;
   String STRUCT_TYPE_TABLE_BODY_CELL = "cell" ;
   
   String SETTING_DUMP_CANVAS            = "dumpCanvas";
   
   String ATT_SIMPLIFIED_ATTRIBUTE = "simpAttr" ;
   String ATT_BOLD = "bold" ;
   String ATT_CARDINALITY = "cardinality" ;
   String ATT_CHANGE_ORIENTATION = "changeOrientation" ;
   String ATT_CODE = "code" ;
   String ATT_CODE_ERROR = "codeError" ;
   String ATT_COLUMN_WIDTH = "columnWidth" ;
   String ATT_COMMENTS = "comments" ;
   String ATT_CONDITION = "condition" ;
   String ATT_CONDITION_ERROR = "conditionError" ;
   String ATT_COUNT = "count" ;
   String ATT_DATA_ID = "did" ;
   String ATT_EDITABLE = "edit" ;
   String ATT_ERROR = "error" ;
   String ATT_HMERGE = "hmerge" ;
   String ATT_ID = "id" ;
   String ATT_ITALIC = "italic" ;
   String ATT_LABEL = "label" ;
   String ATT_LABELS = "labels" ;
   String ATT_LAST_DATA_ID = "lastDataId" ;
   /**
    * The stored key is "loopIfNull" even though the constant name says empty. A search of JSON
    * text for this property must use that string.
    */
   String ATT_LOOP_WHEN_EMPTY = "loopIfNull" ;
   String ATT_METHOD = "method" ;
   String ATT_NAME = "n" ;
   String ATT_NUMBERED = "numbered" ;
   String ATT_ORIENTATION = "orientation" ;
   String ATT_PAPER_SIZE = "paperSize" ;
   String ATT_RECEIVER = "receiver" ;
   String ATT_REVERSE_ORDER = "reverseOrder" ;
   String ATT_STYLE = "style" ;
   String ATT_TARGET = "target" ;
   String ATT_TYPE = "ty" ;
   String ATT_ULINK_URL = "url" ;
   String ATT_UNDERLINED = "underlined" ;
   String ATT_VALUE = "value" ;
   String ATT_VARIABLE = "var" ;
   String ATT_VMERGE = "vmerge" ;
   /**
    * "methodsArray" is a separate key from ATT_METHODS "methods" and ATT_METHOD "method", so the
    * three name different properties.
    */
   String ATT_METHODS_ARRAY = "methodsArray" ;
   
   
   

}
