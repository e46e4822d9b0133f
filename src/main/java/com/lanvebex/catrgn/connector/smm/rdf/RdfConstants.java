/*
 * Holds the URI strings used to query and type RDF data. These include namespaces of public
 * vocabularies (XML Schema, RDF, RDFS, OWL, FOAF, Dublin Core terms, OSLC) and of a vendor
 * vocabulary. Class (C_) and property (P_) URIs are built by appending a local name to a
 * namespace. Several P_SYC_ names are aliases that resolve to Dublin Core terms, not to the syc
 * namespace, so the same URI can go by two names.
 */
package com.lanvebex.catrgn.connector.smm.rdf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RdfConstants {
	public static final String NS_XML = "http://www.w3.org/XML/1998/namespace";

	// primitive types
	public static final String NS_XSD = "http://www.w3.org/2001/XMLSchema#";
	/**
	 * Datatype URIs for typed literals. The namespace ends in '#', so each local name follows it
	 * directly.
	 */
	public static final String XSD_string = NS_XSD + "string";
	public static final String XSD_integer = NS_XSD + "integer";
	public static final String XSD_boolean = NS_XSD + "boolean";
	public static final String XSD_double = NS_XSD + "double";
	public static final String XSD_dateTime = NS_XSD + "dateTime";

	public static final String NS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	/**
	 * rdf:type, the standard predicate that links a resource to its class.
	 */
	public static final String P_RDF_type = NS_RDF + "type";
	/**
	 * Object type that RdfVariant renders as HTML instead of raw text.
	 */
	public static final String C_RDF_XMLLiteral = NS_RDF + "XMLLiteral";

	public static final String NS_RDFS = "http://www.w3.org/2000/01/rdf-schema#";
	/**
	 * Type that marks a value as a resource URI. RdfVariant and RdfAdapter use it to tell
	 * navigable values from literals, and OntologyBuilder uses it as the root class.
	 */
	public static final String C_RDFS_Resource = NS_RDFS + "Resource";

	/**
	 * rdfs:label, the standard property for a human-readable name.
	 */
	public static final String P_RDFS_label = NS_RDFS + "label";

	/**
	 * No terms are derived from the OWL and FOAF namespaces in this class.
	 */
	public static final String NS_OWL = "http://www.w3.org/2002/07/owl#";
	public static final String NS_FOAF = "http://xmlns.com/foaf/0.1/";

	public static final String NS_DCTERMS = "http://purl.org/dc/terms/";
	/**
	 * dc:title is the first property that RdfVariant.getTitle tries.
	 */
	public static final String P_DC_title = NS_DCTERMS + "title";
	public static final String P_DC_description = NS_DCTERMS + "description";
	public static final String P_DC_identifier = NS_DCTERMS + "identifier";
	public static final String P_DC_creator = NS_DCTERMS + "creator";
	public static final String P_DC_contributor = NS_DCTERMS + "contributor";
	public static final String P_DC_created = NS_DCTERMS + "created";
	public static final String P_DC_modified = NS_DCTERMS + "modified";
	public static final String P_DC_references = NS_DCTERMS + "references";
	/**
	 * Dublin Core part, version and reference links, several of which are reused below under syc
	 * names.
	 */
	public static final String P_DC_hasPart = NS_DCTERMS + "hasPart";
	public static final String P_DC_isPartOf = NS_DCTERMS + "isPartOf";
	public static final String P_DC_hasVersion = NS_DCTERMS + "hasVersion";
	public static final String P_DC_isVersionOf = NS_DCTERMS + "isVersionOf";
	/**
	 * OSLC namespaces are declared here without any terms derived from them.
	 */
	public static final String NS_OSLC_CORE = "http://open-services.net/ns/core#";
	public static final String NS_OSLC_RM = "http://open-services.net/ns/rm#";
	public static final String NS_OSLC_CM = "http://open-services.net/ns/cm#";
	public static final String NS_OSLC_AM = "http://open-services.net/ns/am#";

	/**
	 * Vendor vocabulary namespaces: NS_SYC holds properties and a few classes, and NS_SYC_TYPE
	 * holds most classes.
	 */
	public static final String NS_DS_VOCABULARIES = "http://www.3ds.com/vocabularies/";
	public static final String NS_SYC = "http://www.3ds.com/vocabularies/syc/";
	public static final String NS_SYC_TYPE = "http://www.3ds.com/vocabularies/syc/type/";

	/**
	 * Both base URIs are aliases of NS_SYC.
	 */
	public static final String DassaultSystemesBaseUri = NS_SYC;
	public static final String ForeignBaseUri = NS_SYC;

	public static final String C_REPOSITORY_ENOVIA = NS_SYC_TYPE + "Enovia";

	/**
	 * File-system classes are named with a dot suffix, so the folder class is the type namespace
	 * followed by FileSystem.Folder.
	 */
	public static final String C_FILE_SYSTEM = NS_SYC_TYPE + "FileSystem";
	public static final String C_FILE_SYSTEM_FOLDER = C_FILE_SYSTEM + ".Folder";
	public static final String C_FILE_SYSTEM_FILE = C_FILE_SYSTEM + ".File";

	/**
	 * Classes named Scope, Links and LinkConstraints. RdfOntology.C_TRA_ROOT extends the Scope
	 * name with ".Root".
	 */
	public static final String C_TRA_SCOPE = NS_SYC_TYPE + "Scope";
	public static final String C_TRA_LINK_DATABASE = NS_SYC_TYPE + "Links";
	public static final String C_TRA_LINK_CONSTRAINTS = NS_SYC_TYPE + "LinkConstraints";

	/**
	 * Aliases of the Dublin Core title and description URIs.
	 */
	public static final String P_SYC_TITLE = P_DC_title;
	public static final String P_SYC_DESCRIPTION = P_DC_description;
	public static final String P_SYC_SOURCE_CODE = NS_SYC + "sourceCode";
	/**
	 * Built separately from NS_DCTERMS but equal to P_DC_hasPart, so either name matches the same
	 * statements.
	 */
	public static final String P_SYC_HAS_PART = NS_DCTERMS + "hasPart";
	public static final String P_SYC_INSTANCE_OF = NS_SYC + "isInstanceOf";
	public static final String P_SYC_INNER_PART = NS_SYC + "innerPart";
	public static final String P_SYC_INNER_CONNECTION = NS_SYC + "innerConnection";
	public static final String P_SYC_INTERFACE_PORT = NS_SYC + "hasPort";
	public static final String P_SYC_CONNECTION_SRC = NS_SYC + "source";
	public static final String P_SYC_CONNECTION_DST = NS_SYC + "destination";
	/**
	 * Deprecated alias that holds the same URI as P_SYC_INSTANCE_OF.
	 */
	public static final @Deprecated String P_SYC_PART_TYPE = P_SYC_INSTANCE_OF;
	/**
	 * Fallback title property that RdfVariant.getTitle reads when dc:title is absent.
	 */
	public static final String P_SYC_DISPLAY_TEXT = NS_SYC + "displayText";
	public static final String P_SYC_HAS_ICON = NS_SYC + "icon";
	public static final String P_SYC_TREE_CHILD = NS_SYC + "treeChild";
	public static final String P_SYC_LEAF = NS_SYC + "leaf";
	/**
	 * One-element set holding the tree-child predicate, in the shape the Set overloads of
	 * RdfAdapter take.
	 */
	public static Set<String> PS_SYC_CHILDREN = new HashSet<>(Arrays.asList(P_SYC_TREE_CHILD));
	public static final String P_SYC_PROPERTY_CHILD = NS_SYC + "propertyChild";

	/**
	 * The preview class lives in the type namespace, while the property that links to it is in
	 * NS_SYC.
	 */
	public static final String C_SYC_PREVIEW = NS_SYC_TYPE + "Preview";
	public static final String P_SYC_HAS_PREVIEW = NS_SYC + "preview";

	public static final String P_SYC_CONTEXT = NS_SYC + "context";
	public static final String P_SYC_STATE = NS_SYC + "state";
	public static final String P_SYC_VERSION = NS_SYC + "version";
	public static final String P_SYC_IMPLEMENTS = NS_SYC + "implements";
	/**
	 * Version navigation maps onto Dublin Core: the previous version is dc:isVersionOf and the
	 * next is dc:hasVersion.
	 */
	public static final String P_SYC_PREVIOUS_VERSION = P_DC_isVersionOf;
	public static final String P_SYC_NEXT_VERSION = P_DC_hasVersion;
	public static final String P_SYC_HAS_EVOLUTION = NS_SYC + "hasEvolution";

	/**
	 * Identifier and references are also Dublin Core aliases.
	 */
	public static final String P_SYC_IDENTIFIER = P_DC_identifier;
	public static final String P_SYC_REFERENCES = P_DC_references;

	public static final String P_SYC_FORMAT_VERSION = NS_SYC + "formatVersion";
	public static final String P_SYC_TOOL_VERSION = NS_SYC + "toolVersion";
	public static final String P_SYC_PUBLIC_URI = NS_SYC + "publicUri";
	public static final String P_SYC_SRC_STATE = NS_SYC + "sourceState";
	public static final String P_SYC_DST_STATE = NS_SYC + "destinationState";
	public static final String P_SYC_DECLARED_TYPE = NS_SYC + "declaredType";
	public static final String P_SYC_HAS_FILE = NS_SYC + "hasFile";
	public static final String P_SYC_CAN_UPLOAD = NS_SYC + "canUpload";
	public static final String P_SYC_ERROR = NS_SYC + "error";
	public static final String P_SYC_ERROR_DETAILS = NS_SYC + "errorDetails";

	public static final String P_SYC_TRA_ROUTE_REV_STRATEGY = NS_SYC + "revisionTraceabilityStrategy";

	/**
	 * Unlike most classes here, the action classes sit directly in NS_SYC, not in NS_SYC_TYPE.
	 */
	public static final String C_SYC_ACTION = NS_SYC + "Action";
	public static final String C_SYC_ACTION_ARGUMENT = NS_SYC + "ActionArgument";
	public static final String P_SYC_HAS_ACTION = NS_SYC + "hasAction";
	public static final String P_SYC_ACTION_HAS_ARGUMENT = NS_SYC + "hasArgument";
	public static final String P_SYC_ACTION_ENABLED = NS_SYC + "enabled";
	public static final String P_SYC_ACTION_ARGUMENT_TYPE = NS_SYC + "argumentType";
	public static final String P_SYC_ACTION_ARGUMENT_INITIAL_VALUE = NS_SYC + "argumentInitValue";
	public static final String P_SYC_ACTION_ARGUMENT_POSSIBLE_VALUE = NS_SYC + "argumentPossibleValue";
	public static final String P_SYC_ACTION_ARGUMENT_CONSTRAINED_TO_POSSIBLE_VALUES = NS_SYC
			+ "argumentConstrainedToPossibleValues";

	public static final String P_SYC_HAS_JS_SCRIPT = NS_SYC + "hasJsScript";
}
