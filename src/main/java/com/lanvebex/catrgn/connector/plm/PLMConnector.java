/*
 * Builds a report data model from the PLM database schema and answers pick-list queries against
 * its objects. fillTypes lists business types, relationships, interfaces and pathtypes through MQL
 * and declares each one as a Type under one of four internal roots. fillMethodsOfType later fills
 * a given Type with attribute, navigation, filter, path and casting methods, choosing the set from
 * the Type's qualified name, its kind and the TypeListCache. Lazily built boolean properties and a
 * cached list of configured connector types control which of these methods are created.
 * queryElements and queryElementsWithSelect build a where clause limited by the user's ownership,
 * projects and organizations, then run a bus or connection query in Tcl form.
 */
package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.TypeStructure;
import com.lanvebex.catrgn.connector.interfaces.BooleanPublicProperty;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.InputConnector;
import com.lanvebex.catrgn.connector.interfaces.InputQueryConnector;
import com.lanvebex.catrgn.connector.interfaces.PublicProperty;
import com.lanvebex.catrgn.connector.plm.cache.RelationshipMapping;
import com.lanvebex.catrgn.connector.plm.properties.DisplayAbstractTypesProperty;
import com.lanvebex.catrgn.connector.plm.properties.ExpandSubTypesProperty;
import com.lanvebex.catrgn.connector.plm.properties.ExpandTypesAndRelationshipsProperty;
import com.lanvebex.catrgn.connector.plm.properties.ShowRelationshipsFolderProperty;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices.RelationshipSelect;
import com.lanvebex.catrgn.connector.utils.ConnectorServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.connector.utils.DataModelServices;
import com.lanvebex.catrgn.constants.RgnConstants;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclObject;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclParser;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.report.modeller.api.PLMUIData;
import com.lanvebex.catrgn.report.modeller.api.UIData;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.catrgn.services.util.misc.TypeListCache;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicVolatileItf;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.ObjectWithSelect;
import matrix.util.MQLExecWithBindParams;
import matrix.util.MatrixException;

/**
 * PLM connector implementation
 */
public class PLMConnector extends PLMConnectorInvocation implements InputQueryConnector, InputConnector {

	/**
	 * Qualified form of the abstract root: the "PLM." prefix followed by
	 * PLM_CONNECTOR_ABSTRACT_TYPE. This matches the prefixed names that the fillMethodsOfType
	 * switch and isPLMType compare against.
	 */
	public static final String PLM_CONNECTOR_ABSTRACT_TYPE_QNAME = "PLM.PlmConnectorAbstractType";
	
	/**
	 * Raw schema names that createAll skips for every kind. The test runs on the unformatted MQL
	 * name, so these names get no Type, no supertype link and no methods.
	 */
	private static final Set<String> EXCLUDED_TYPES = new HashSet<>(Arrays
			.asList("DELControlPlanReference", "DELControlRowCnx", "DELControlPlanIsControlling"));
	
	/**
	 * Category label of the "ownpath_" methods made by createPathAccessMethods; the "relpath_"
	 * methods take their category from NlsConstants instead.
	 */
	private static final NlsString STR_OWNEDPATH_CATEGORY = new I18nString("Category.OwnedPaths"); // hardcoded
	/**
	 * Selects on the two ends of a connection. getResults requests them and queryElements reads
	 * them back through getValue, which finds groups by these exact strings, so both sides have to
	 * use the same constants.
	 */
	private static final String TO_NAME = "to.name";
	private static final String FROM_NAME = "from.name";
	private static final String TO_REV = "to.revision";
	private static final String FROM_REV = "from.revision";
	/**
	 * Where-clause fragments that getResults splices into the query text. OR joins the visibility
	 * tests and the pattern tests, and the match operator compares a select with the quoted user
	 * pattern.
	 */
	private static final String OR_OPERATOR = " || ";
	private static final String MATCH_OPERATOR = " ~= ";
	/**
	 * Filled by formattedVName and formattedPLMExternalId with an owner and an attribute name. For
	 * example, PLMEntity with V_Name gives "attribute[PLMEntity.V_Name]", and PLMInstance with
	 * PLM_ExternalID gives "attribute[PLMInstance.PLM_ExternalID]".
	 */
	private static final String VPLM_ATTRIBUTE_PATTERN = "attribute[%s.%s]";
	private static final String V_NAME = "V_Name";
	private static final String PLM_EXTERNAL_ID = "PLM_ExternalID";
	/**
	 * Owners used for business-object selects and for connection selects. PLM_INSTANCE also feeds
	 * the reserved-attribute test in createAttributeMethodsFromDictionary and, once formatted as a
	 * relationship name, the instance type that createGetReferenceMethod looks up.
	 */
	private static final String PLM_ENTITY = "PLMEntity";
	private static final String PLM_INSTANCE = "PLMInstance";
	/**
	 * Select for the Title attribute. It is part of every default query select list, and it is
	 * read together with name to relabel interfaces whose names are physical IDs.
	 */
	private static final String ATTRIBUTE_TITLE = "attribute[Title]";
	private static final String NAME = "name";
	private static final String REVISION = "revision";
	/**
	 * Key under which each queried object's identifier is stored. queryElements uses it implicitly
	 * as the map key, and queryElementsWithSelect uses it explicitly when no selects are given.
	 */
	private static final String PHYSICAL_ID = "physicalid";
	
	/**
	 * Used twice: as the basic "owner" attribute in BASICS, which also gets an owner display
	 * method, and as a pathtype select in createPathTypes and createPathAccessMethods.
	 */
	private static final String OWNER = "owner";
	
	/**
	 * Category of the filter methods and of the attached product and predefined configuration
	 * methods.
	 */
	private static final I18nString FILTER_CATEGORY = new I18nString("Category.Filter");

	/**
	 * Names of the internal roots that fillTypes builds. The abstract root sits under the common
	 * connector's AbstractObject, and the business, relationship and path roots sit under the
	 * abstract root. Schema types from createAll hang below these roots, which lets
	 * fillMethodsOfType select them with isKindOf.
	 */
	final static String PLM_CONNECTOR_ABSTRACT_TYPE = "PlmConnectorAbstractType";
	final static String PLM_CONNECTOR_BUS_TYPE = "PlmConnectorBusinessType";
	final static String PLM_CONNECTOR_REL_TYPE = "PlmConnectorRelationship";
	public final static String PLM_CONNECTOR_PATH_TYPE = "PlmConnectorPath";
	
	/**
	 * The three roots that stand for no schema object. isPLMType, isPLMRelType and isSuperType
	 * test membership in this list by simple name. The path root is not part of it.
	 */
	private final static List<String> PLM_CONNECTOR_ABSTRACT_TYPES = Arrays
			.asList(PLM_CONNECTOR_ABSTRACT_TYPE, PLM_CONNECTOR_BUS_TYPE, PLM_CONNECTOR_REL_TYPE); // hardcoded
	/**
	 * Title value that createInterfaceMethods refuses when relabelling an interface named by a
	 * physical ID. With this value, or with a null or empty title, the ID is kept as the label
	 * source.
	 */
	private static final String BO_DENIED = "#DENIED!"; // hardcoded

	/**
	 * The four property fields are created on first use by their getters, from the reqInfo current
	 * at that moment, and are then kept for the life of the connector.
	 */
	@Deprecated
	private BooleanPublicProperty expandSubTypesProperty;
	@Deprecated
	private BooleanPublicProperty expandTypesAndRelationshipsProperty;
	@Deprecated
	private BooleanPublicProperty showRelationshipsWithTarget;
	private BooleanPublicProperty displayAbstractTypesProperty;
	
	/**
	 * Dictionary handle, obtained once from a new IPLMDictionaryPublicFactory by getPlmDico and
	 * used by createInterfaceAttributes.
	 */
	private IPLMDictionaryPublicItf plmDico;

	/**
	 * Qualified names of the types that the connector configuration declares for this connector.
	 * getPLMSubtypes loads the list once and uses it to filter subtypes. If loading fails it
	 * becomes an empty list, and every filtered subtype set is then empty.
	 */
	private Collection<String> plmConnectorTypes;

	/**
	 * One parameter object that is attached to every "relpath_" method; getPathPositionParameter
	 * builds it once.
	 */
	private MethodParameter pathPositionParameter;

	/**
	 * Only delegates to the superclass. fillTypes, fillMethodsOfType and getResults each call the
	 * superclass initialize again with their own request.
	 */
	@Override
	public void initialize(RequestNfo reqInfo) throws ConnectorException {
		super.initialize(reqInfo);
	}
	
	/**
	 * Created on the first call and returned unchanged on later calls.
	 */
	public IPLMDictionaryPublicItf getPlmDico() {
		if (plmDico == null) {
			plmDico = new IPLMDictionaryPublicFactory().getDictionary();
		}
		return plmDico;
	}
	
	/**
	 * Each of the four property getters builds its property from reqInfo on the first call.
	 * getPublicProperties returns these same instances, so values set there are the ones read
	 * during method creation.
	 */
	private BooleanPublicProperty getExpandSubTypesProperty() {
		if (expandSubTypesProperty == null) {
			expandSubTypesProperty = new ExpandSubTypesProperty(reqInfo);
		}
		return expandSubTypesProperty;
	}
	
	private BooleanPublicProperty getDisplayAbstractTypesProperty() {
		if (displayAbstractTypesProperty == null) {
			displayAbstractTypesProperty = new DisplayAbstractTypesProperty(reqInfo);
		}
		return displayAbstractTypesProperty;
	}

	private BooleanPublicProperty getShowRelationshipsWithTarget() {
		if (showRelationshipsWithTarget == null) {
			showRelationshipsWithTarget = new ShowRelationshipsFolderProperty(reqInfo);
		}
		return showRelationshipsWithTarget;
	}

	private BooleanPublicProperty getExpandTypesAndRelationshipsProperty() {
		if (expandTypesAndRelationshipsProperty == null) {
			expandTypesAndRelationshipsProperty = new ExpandTypesAndRelationshipsProperty(reqInfo);
		}
		return expandTypesAndRelationshipsProperty;
	}
	
	/**
	 * Returns a fixed list built from one comma-separated string. Arrays.asList yields a
	 * fixed-size list, so callers cannot add or remove entries.
	 */
	@Override
	public List<String> getDefaultInputTypes() {
		return Arrays.asList("Standard.String,Standard.Integer,Standard.Boolean,Standard.Real,PLM.Document,PLM.Requirement Specification,PLM.Requirement Group,PLM.Chapter,PLM.Requirement,PLM.Workspace Vault,PLM.Gate,PLM.Milestone,PLM.Phase,PLM.Project Space,PLM.Task,PLM.Workspace,PLM.Change Order,PLM.Change Request,PLM.RFLPLMFunctionalReference,PLM.RFLVPMLogicalReference,PLM.VPMReference,PLM.Products,PLM.Product Configuration,PLM.VV_Test_Specification, PLM.VV_Test_Execution".split(","));
	}

	@Override
	public void fillTypes(RequestNfo reqInfo, TypeStructure structure) throws ConnectorException {
		// checkContext and initialize run first so that context and reqInfo belong to this
		// request. The four internal roots are then built before the schema passes, because
		// createAll and createPathTypes name them as supertypes.
		checkContext(reqInfo);
		super.initialize(reqInfo);

		var connector = "com.lanvebex.catrgn.connector.plm.CommonConnector";
		// The abstract root is attached to AbstractObject of the common connector, so every Type
		// declared below it is a kind of that object.
		String objQualifiedName = DataModelServices.getQualifiedTypeName(reqInfo, "AbstractObject", connector);

		Type plmConnectorAbstractType = DataModelFactory.newType(reqInfo, PLM_CONNECTOR_ABSTRACT_TYPE,
				new HardcodedString("Internal Plm Connector Abstract Type"), structure, this, false);
		structure.declareSupertype(plmConnectorAbstractType.getName(), objQualifiedName);

		Type plmConnectorAbstractBusType = DataModelFactory.newType(reqInfo, PLM_CONNECTOR_BUS_TYPE,
				new HardcodedString("Internal Plm Connector Abstract Business Type"), structure, this, false);
		structure.declareSupertype(plmConnectorAbstractBusType.getName(), plmConnectorAbstractType.getName());

		Type plmConnectorAbstractRelType = DataModelFactory.newType(reqInfo, PLM_CONNECTOR_REL_TYPE,
				new HardcodedString("Internal Plm Connector Abstract Relationship Type"), structure, this, false);
		structure.declareSupertype(plmConnectorAbstractRelType.getName(), plmConnectorAbstractType.getName());
		
		Type pathType = DataModelFactory.newType(reqInfo, PLM_CONNECTOR_PATH_TYPE,
				new HardcodedString("Path"), structure, this, false);
		// The path root names its supertype by the unqualified constant, whereas the two roots
		// above pass the created Type's getName().
		structure.declareSupertype(pathType.getName(), PLM_CONNECTOR_ABSTRACT_TYPE);

		// Elapsed times are only logged. The passes run in this order: types, relationships,
		// interfaces, then pathtypes.
		long start = System.currentTimeMillis();
		createAll("type", structure);
		Logger.info("Create All Types: " + (System.currentTimeMillis() - start));

		long start1 = System.currentTimeMillis();
		createAll("relationship", structure);
		Logger.info("Create All Relationships: " + (System.currentTimeMillis() - start1));		
		
		long start2 = System.currentTimeMillis();
		createAll("interface", structure);
		Logger.info("Create All Interfaces: " + (System.currentTimeMillis() - start2));
		
		// path types contain dots
		long start3 = System.currentTimeMillis();
		createPathTypes(structure);
		Logger.info("Create All pathtypes: " + (System.currentTimeMillis() - start3));
		
		// Helper types with no declared supertype. They receive their methods through the explicit
		// cases of fillMethodsOfType, which match their qualified names.
		DataModelFactory.newType(reqInfo, "RGNDimension", new I18nString("Type.Dimension"), structure, this, false);
		DataModelFactory.newType(reqInfo, "RGNEffectivity", new I18nString("Type.Effectivity"), structure, this, false);
		DataModelFactory.newType(reqInfo, "RGNChangeImpacts", new I18nString("Type.Change Impacts"), structure, this, false);
		
	}

	/**
	 * creates the business, relationship or interface types listed by MQL for the
	 * given kind.
	 * @param kind   either "type", "relationship" or "interface"
	 * @param structure the type structure.   
	 * @throws ConnectorException
	 */
	private void createAll(String kind, TypeStructure structure) throws ConnectorException {
		// The kind decides the root used when a listed object has no parent. Relationships go
		// under the relationship root, interfaces under the abstract root, and any other kind
		// under the business root.
		String superType;
		switch (kind) {
		case "relationship":
			superType = PLM_CONNECTOR_REL_TYPE;
			break;
		case "interface":
			superType = PLM_CONNECTOR_ABSTRACT_TYPE;
			break;	
		default:
			superType = PLM_CONNECTOR_BUS_TYPE;
			break;
		}
		String output;
		// The MQL list prints one line per admin object in the form
		// name|hidden|abstract|derived..., with one derived field per parent. Field 0 is the name,
		// field 2 is the abstract flag, and fields from index 3 on are parents. A
		// FrameworkException is rewrapped as a ConnectorException.
		try {
			// list type, list relationship or list interface
			output = MqlUtil.mqlCommand(context, "list $1 $2 select $3 $4 $5 $6 dump $7", kind, "*", NAME, "hidden", "abstract", "derived", "|");
		} catch (FrameworkException e) {
			throw new ConnectorException("PLMConnector::fillTypes() | failed to list types", e);
		}
		if (hasContents(output)) {
			for (String line : RgnConstants.LINE_SPLITTER.split(output)) {
				if (hasContents(line)) {
					
					// Example for kind "type": "A|FALSE|TRUE|B" gives an abstract Type named A
					// whose supertype is the qualified name of B. "A|FALSE|FALSE" gives a concrete
					// Type under the business root.
					String[] lineArray = RgnConstants.PIPE_SPLITTER.split(line);
					String name = lineArray[0];
					String formattedName;
					NlsString formattedNLSName;
					// Relationship and interface names go through their PLMConnectorServices
					// formatters, and so do their parents below. That way a child's declared
					// supertype matches the name the parent received on its own line.
					switch (kind) {
					case "relationship":
						formattedName = PLMConnectorServices.getRelationFormattedName(name);
						formattedNLSName = I18nUtil.getFrameworkRelationshipNLS(name);
						break;
					case "interface":
						formattedName = PLMConnectorServices.getInterfaceFormattedName(name);
						formattedNLSName = I18nUtil.getFrameworkInterfaceNLS(name);
						break;
					default:
						formattedName = name;
						formattedNLSName = I18nUtil.getFrameworkTypeNLS(name);
						break;
					}
					// The exclusion is tested after formatting but on the raw name, so only the
					// exact MQL names in EXCLUDED_TYPES are skipped.
					if (EXCLUDED_TYPES.contains(name)) {
						continue;
					}
					// The last argument is true for types and relationships and false for
					// interfaces.
					Type createdType = DataModelFactory.newType(reqInfo, formattedName, formattedNLSName, structure,
							this, !"interface".equalsIgnoreCase(kind));
					// The abstract flag is compared case-insensitively with "true"; any other text
					// leaves the Type concrete.
					if ("true".equalsIgnoreCase(lineArray[2])) {
						createdType.beAbstract();
					}
					String createdTypeName = createdType.getName();
					// Three or fewer fields means no parent was printed, so the Type hangs under
					// the root chosen above. Otherwise every parent becomes a supertype, and the
					// root is not declared directly.
					if (lineArray.length <= 3) {
						structure.declareSupertype(createdTypeName, DataModelServices.getQualifiedTypeName(reqInfo, superType, "com.lanvebex.catrgn.connector.plm.PLMConnector"));
					} else {
						// type derivation
						for (int i = 3; i < lineArray.length; i++) {
							// Only relationship and interface parents are reformatted; business
							// type parents are used exactly as printed.
							String derived = lineArray[i];
							switch (kind) {
							case "relationship":
								derived = PLMConnectorServices.getRelationFormattedName(derived);
					
								structure.declareSupertype(createdTypeName, DataModelServices.getQualifiedTypeName(reqInfo, derived, "com.lanvebex.catrgn.connector.plm.PLMConnector"));
								break;
							case "interface":
								derived = PLMConnectorServices.getInterfaceFormattedName(derived);
								structure.declareSupertype(createdTypeName, DataModelServices.getQualifiedTypeName(reqInfo, derived, "com.lanvebex.catrgn.connector.plm.PLMConnector"));
								break;
							default:
								structure.declareSupertype(createdTypeName, DataModelServices.getQualifiedTypeName(reqInfo, derived, "com.lanvebex.catrgn.connector.plm.PLMConnector"));
	
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads every pathtype as a Tcl array and creates one Type per pathtype. Owner and name are
	 * joined with a dot, the dots become '/' before formatting, and the dotted form stays as the
	 * label. For example, owner "O" and name "P" give label "O.P" and formatter input "O/P".
	 * getPathtypeName reverses this by dropping the first "path_" and turning '/' back into '.'.
	 */
	private void createPathTypes(TypeStructure structure) throws ConnectorException {
		try {
			List<TclObject> result = MQLServices.tclListAdmin(context, "pathtype", "*", OWNER, NAME, "abstract", "derived");
			
			result.forEach(tcl -> {
				if (tcl.isArray()) {
					TclArray pathtypeTcl = (TclArray) tcl;
					// All owner values are concatenated without a separator. An empty result means
					// an unowned pathtype, whose name is then used alone.
					String pathtypeOwner = pathtypeTcl.searchGroupNamed(OWNER).collectGroupValues().stream().collect(Collectors.joining());
					String pathtypeName = pathtypeTcl.searchGroupNamed(NAME).collectGroupValues().get(0);
					// Only the first value of the abstract group is read, and only "true", in any
					// case, makes the Type abstract.
					boolean pathtypeAbstract = "true".equalsIgnoreCase(pathtypeTcl.searchGroupNamed("abstract").collectGroupValues().get(0));
					String name = pathtypeOwner.isEmpty()? pathtypeName: pathtypeOwner + "." + pathtypeName;
					String typeName = PLMConnectorServices.getPathFormattedName(name.replace('.', '/'));
					Type pathtype = DataModelFactory.newType(reqInfo, typeName, new HardcodedString(name), structure, this, false);
					if (pathtypeAbstract)
						pathtype.beAbstract();
					String pathtypQualifiedName = pathtype.getName();
					// Without parents, the pathtype goes under the qualified path root. With
					// parents, each parent is named "PLM." followed by its formatted name, taken
					// as printed.
					String superType = "PLM.PlmConnectorPath";
					List<String> derivedList = pathtypeTcl.searchGroupNamed("derived").collectGroupValues();
					if (derivedList.isEmpty()) {
						structure.declareSupertype(pathtypQualifiedName, superType);
					} else {
						derivedList.forEach(derived -> structure.declareSupertype(pathtypQualifiedName, "PLM." + PLMConnectorServices.getPathFormattedName(derived)));
					}
				}
			});
			
		} catch (FrameworkException | IOException e) {
			throw new ConnectorException("PLMConnector::fillTypes() | failed to list pathtypes", e);
		}
	}

	/**
	 * checks that the input string is not null and not empty.
	 * 
	 * @param input                       input string to test
	 * @return true if the string has contents.
	 */
	private boolean hasContents(String input) {
		return input != null && !input.isEmpty();
	}

	@Override
	public void fillMethodsOfType(RequestNfo reqInfo, Type type) throws ConnectorException {
		// Runs initialize with this call's request before the switch, since the helpers below read
		// reqInfo or context.
		super.initialize(reqInfo);

		// Four Types are matched by qualified name: the three helper types from fillTypes and the
		// path root. Any other Type gets methods only when it is a kind of the abstract root or
		// its simple name starts with "path_". Anything else is left untouched.
		switch (type.getName()) {
		case "PLM.RGNEffectivity":
			addRGNEffectivityMethods(type);
			break;
		case "PLM.RGNDimension":
			createDimensionMethods(type);
			break;
		case "PLM.RGNChangeImpacts":
            addRGNChangeImpactsMethods(type);
		    break;
		case "PLM.PlmConnectorPath":
			createPathMethods(type);
			break;
		default:
			// do nothing if type is not a PLMConnector type and not
			// PlmConnectorAbstractType !
			if (type.isKindOf(DataModelServices.getPLMTypeNamed(reqInfo, PLM_CONNECTOR_ABSTRACT_TYPE))
					|| isPathType(type)) {
				// Set only for schema business, relationship and interface types. It gates the
				// casting methods at the end, so roots and pathtypes get none.
				boolean madeByPlm = false;

				// Roots get their basic methods by exact scope. The abstract root gets the nine
				// BUS|REL entries (name, owner, type, originated, modified, organization, project,
				// reserved, reservedby). The business root gets the eleven BUS-only entries. The
				// relationship root gets none.
				if (type.getSimpleName().equals(PLM_CONNECTOR_ABSTRACT_TYPE)) {
					createBasicMethods(type, REL | BUS);
				}
				
				if (type.getSimpleName().equals(PLM_CONNECTOR_BUS_TYPE)) {
					// common stuff for business type
					createBasicMethods(type, BUS);
					// The business root also receives lifecycle, configuration and change-impact
					// methods; the relationship root below receives only the change-impact method.
					createStateMethods(type);
					createConfigurationMethods(type);
					addChangeImpactsMethods(type);
				}
				
				if (type.getSimpleName().equals(PLM_CONNECTOR_REL_TYPE)) {
					addChangeImpactsMethods(type);
				}

				// The branches are exclusive and tested in this order. A schema Type that
				// TypeListCache does not list fails all three tests and falls through to the path
				// test.
				if (isPLMType(type)) {
					createFilterMethod(type);
					createTypeAttributes(type);
					createRelationshipsAccessMethods(type);
					createInterfaceMethods(type, true);
					madeByPlm = true;
				} else if (isPLMRelType(type)) {
					createRelationshipAttributes(type);
					createRelationshipFromToMethods(type);
					createGetReferenceMethod(type);
					createInterfaceMethods(type, false);
					madeByPlm = true;
				} else if (isPLMItfType(type)) {
					// Interfaces receive the BUS-only basics in addition to their own attributes.
					createBasicMethods(type, BUS);
					createInterfaceAttributes(type);
					madeByPlm = true;
				} else if (isPathType(type)) {
					createPathTypeMethods(type);
				}
				
				// These extra methods depend on the exact PLM name, not on inheritance.
				// PLMCoreReference gets configuration methods, PLMCoreRepReference also gets
				// picture methods, and PLMCoreInstance also gets the effectivity method.
				String plmTypeName = PLMConnectorServices.getPLMName(type);
				switch (plmTypeName) {
				case "PLMCoreReference":
					addAttachedConfigurationMethods(type);
					break;
				case "PLMCoreRepReference":
					addAttachedConfigurationMethods(type);
					add2DPictureMethods(type);
					break;
				case "PLMCoreInstance":
					addEffectivityMethods(type);
					addAttachedConfigurationMethods(type);
					break;
				default:
					break;
				}

				// Path access methods are created for every Type that reaches this point, roots
				// included. isType decides whether type selects or relationship selects are used
				// in the pathtype search.
				boolean isTypeType = PLMConnectorServices.isType(type);
				createOwnPathMethods(type, isTypeType);
				createRelPathMethods(type, isTypeType);
				
				if (madeByPlm) {
					// casting methods are created last
					createCastingMethods(type);
				}

			}
			break;
		}
	}

	/**
	 * returns true if type is considered to be a PLM business type
	 * 
	 * @param type the type to test
	 * @return true if type is considered to be a PLM business type
	 */
	private boolean isPLMType(Type type) {
		// Returns false for the three roots, for Types outside the business root, for non-type
		// kinds and for names without the "PLM." prefix. Otherwise the simple name has to be a key
		// of the cached business-type list. A lookup failure is logged and treated as false.
		try {
			if (PLM_CONNECTOR_ABSTRACT_TYPES.contains(type.getSimpleName())
					|| !type.isKindOf(DataModelServices.getPLMTypeNamed(reqInfo, PLM_CONNECTOR_BUS_TYPE)) 
					|| !PLMConnectorServices.isType(type) || !type.getName().startsWith("PLM.")) {
				return false;
			}
			return TypeListCache.getCache(context).getBusTypes(context).containsKey(type.getSimpleName());
		} catch (MatrixException|ConnectorException e) {
			Logger.error("Failed to verify if type is an interface", e);
			return false;
		}
	}

	/**
	 * returns true if type is considered to be a PLM Relationship type
	 * 
	 * @param type the type to test
	 * @return true if type is considered to be a PLM Relationship type
	 */
	private boolean isPLMRelType(Type type) {
		// Follows the same pattern as isPLMType for relationships, except that the cache lookup
		// uses the PLM name rather than the simple name.
		try {
			if (!PLMConnectorServices.isRelationship(type) || PLM_CONNECTOR_ABSTRACT_TYPES.contains(type.getSimpleName())
					|| !type.isKindOf(DataModelServices.getPLMTypeNamed(reqInfo, PLM_CONNECTOR_REL_TYPE)) 
					|| !type.getName().startsWith("PLM.")) {
				return false;
			}
			return TypeListCache.getCache(context).getRelTypes(context).containsKey(PLMConnectorServices.getPLMName(type));
		} catch (MatrixException|ConnectorException e) {
			Logger.error("Failed to verify if type is an interface", e);
			return false;
		}
	}

	/**
	 * returns true if type is considered to be a PLM interface type
	 * 
	 * @param type the type to test
	 * @return true if type is considered to be a PLM interface type
	 */
	private boolean isPLMItfType(Type type) {
		try {
			// Compares the PLM name of the simple name with the abstract root name, then looks the
			// PLM name up in the cached interface list. Unlike the two tests above, there is no
			// isKindOf check here.
			if (!PLMConnectorServices.isInterface(type) || PLM_CONNECTOR_ABSTRACT_TYPE.equals(PLMConnectorServices.getPLMName(type.getSimpleName()))
					|| !type.getName().startsWith("PLM.")) {
				return false;
			}
			return TypeListCache.getCache(context).getItfTypes(context).containsKey(PLMConnectorServices.getPLMName(type));
		} catch (MatrixException e) {
			Logger.error("Failed to verify if type is an interface", e);
			return false;
		}
	}

	/**
	 * Determines whether a Type is the top PLM type of its hierarchy, i.e. it has
	 * no supertype or derives directly from a PLM connector abstract type.
	 * 
	 * @param type the given Type
	 * @return true if type is the starting parent type.
	 */
	private boolean isSuperType(Type type) {
		// && binds tighter than ||, so the test reads: (interface and PLM interface) or
		// (relationship and PLM relationship) or PLM business type.
		if (PLMConnectorServices.isInterface(type) && isPLMItfType(type)
				|| PLMConnectorServices.isRelationship(type) && isPLMRelType(type)
				|| isPLMType(type)) {

			List<Type> supertypes = type.getSupertypes();
			// A qualifying Type is a top type when it has no supertypes or when any of its
			// supertypes is one of the three roots. For example, a business type printed without
			// parents was declared under the business root, so it passes; a type derived from
			// another schema type does not.
			if (supertypes.isEmpty() || supertypes.stream().anyMatch(t -> PLM_CONNECTOR_ABSTRACT_TYPES.contains(t.getSimpleName()))) {
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Bit flags, so BUS|REL is 3. createBasicMethods compares a scope with ==, which means 3
	 * selects only entries declared BUS|REL and 1 selects only BUS entries. No entry carries REL
	 * alone.
	 */
	static int BUS = 1;
	static int REL = 2;

	/**
	 * One basic attribute: the method name, the framework i18n key for its label, the primitive
	 * type word passed to getPrimitiveType, and the scope flags.
	 */
	static class Basic {
		int scope;
		String name;
		String i18nKey;
		String type;

		Basic(String name, String i18nKey, String type, int scope) {
			this.name = name;
			this.i18nKey = i18nKey;
			this.type = type;
			this.scope = scope;
		}
	};

	/**
	 * Built once at class load. Basic does not override equals or hashCode, so the set keeps every
	 * added entry, and its iteration order is unspecified.
	 */
	static final Set<Basic> BASICS = getBasics();

	static Set<Basic> getBasics() {
		Set<Basic> ret = new HashSet<Basic>();
		ret.add(new Basic(NAME, "emxFramework.Basic.Name", "string", PLMConnector.BUS | PLMConnector.REL));
		ret.add(new Basic(OWNER, "emxFramework.Basic.Owner", "string", PLMConnector.BUS | PLMConnector.REL));
		ret.add(new Basic("type", "emxFramework.Basic.Type", "string", PLMConnector.BUS | PLMConnector.REL));
		ret.add(new Basic("originated", "emxFramework.Basic.Originated", "date", PLMConnector.BUS | PLMConnector.REL));
		ret.add(new Basic("modified", "emxFramework.Basic.Modified", "date", PLMConnector.BUS | PLMConnector.REL));
		
		// These four entries take their labels from the emxFramework.Attribute.BusinessType key
		// family rather than emxFramework.Basic.
		ret.add(new Basic("organization",		"emxFramework.Attribute.BusinessType.organization",			"string", BUS | REL));
		ret.add(new Basic("project",			"emxFramework.Attribute.BusinessType.project",			"string", BUS | REL));
		ret.add(new Basic("reserved",			"emxFramework.Attribute.BusinessType.reserved",			"boolean", BUS | REL));
		ret.add(new Basic("reservedby",			"emxFramework.Attribute.BusinessType.reservedby",			"string", BUS | REL));
		
		// The entries from here on are BUS-only, so only the business root and interface types
		// receive them.
		ret.add(new Basic("description", "emxFramework.Basic.Description", "string", PLMConnector.BUS));
		ret.add(new Basic(REVISION, "emxFramework.Basic.Revision", "string", PLMConnector.BUS));
		ret.add(new Basic("current", "emxFramework.Basic.Current", "string", PLMConnector.BUS));	
		ret.add(new Basic("revindex",			"emxFramework.Attribute.BusinessType.revindex",			"integer", PLMConnector.BUS));
		ret.add(new Basic("policy", "emxFramework.Basic.Policy", "string", PLMConnector.BUS));	
		
		ret.add(new Basic("minorrevision",		"emxFramework.Attribute.BusinessType.minorrevision",			"string", PLMConnector.BUS));
		ret.add(new Basic("majorrevision",		"emxFramework.Attribute.BusinessType.majorrevision",			"string", PLMConnector.BUS));
		
		ret.add(new Basic("locked",		"emxFramework.Attribute.BusinessType.locked",			"boolean", PLMConnector.BUS));
		ret.add(new Basic("locker",		"emxFramework.Attribute.BusinessType.locker",			"string", PLMConnector.BUS));
		
		
		ret.add(new Basic("ispublished",		"emxFramework.Attribute.BusinessType.ispublished",			"boolean", PLMConnector.BUS));
		ret.add(new Basic("isbestsofar",		"emxFramework.Attribute.BusinessType.isbestsofar",			"boolean", PLMConnector.BUS));
		
		return ret;
	}

	private void createBasicMethods(Type plmBusType, int p) {
		// This is exact equality on scope, not a bit test: createBasicMethods(type, BUS) skips the
		// BUS|REL entries.
		Set<Basic> basicAttrs = BASICS.stream().filter(ba -> p == ba.scope).collect(Collectors.toSet());
		for (Basic badic : basicAttrs) {
			NlsString nls = I18nUtil.getFrameworkNLS(badic.i18nKey);
			basicCreateAttributeMethod(plmBusType, badic.name, nls, true, badic.type, null);
		}
	}
	private void basicCreateAttributeMethod(Type plmBusType, String methodName,
			NlsString methodI18nName, boolean basic, String methodType, String dimension) {
		// first, attribute evaluation
		Type primitive = PLMConnectorServices.getPrimitiveType(methodType);
		// There are three method shapes. A basic attribute returns the primitive of methodType. A
		// non-basic name ending with "_RTE" returns STANDARD_RICHTEXT. Any other non-basic
		// attribute returns the primitive of methodType. The "_RTE" test applies only to non-basic
		// attributes.
		if (basic) {
			DataModelFactory.newMethod(plmBusType, methodName, new I18nFormattedString("Method.AttributeValue", methodI18nName),
					new I18nFormattedString("Method.AttributeValue.Help", methodI18nName),
					I18nUtil.STR_ATTRIBUTE_CATEGORY, 17, 0, primitive, this);
		} else {
			if (methodName.endsWith("_RTE")) {
				DataModelFactory.newMethod(plmBusType, methodName,
						new I18nFormattedString("Method.RTEAttributeValue", methodI18nName), new I18nFormattedString("Method.RTEAttributeValue.Help", methodI18nName),
						I18nUtil.STR_ATTRIBUTE_CATEGORY, 4, 0, Util.STANDARD_RICHTEXT, this);
			} else {
				DataModelFactory.newMethod(plmBusType, methodName, new I18nFormattedString("Method.AttributeValue", methodI18nName),
						new I18nFormattedString("Method.AttributeValue.Help", methodI18nName), I18nUtil.STR_ATTRIBUTE_CATEGORY,
						0, 0, primitive, this);
			}
		}

		// Some names also get a string "Display" method at a fixed position: owner and Originator
		// at 30, type at 32, policy at 33, and any date attribute at 31. For example, basic
		// "originated" with type "date" yields both originated and originatedDisplay.
		switch (methodName) {
		case OWNER:
		case "Originator":
			newDisplayMethod(plmBusType, methodName, methodI18nName, 30);
			break;
		case "type":
			newDisplayMethod(plmBusType, methodName, methodI18nName, 32);
			break;
		case "policy":
			newDisplayMethod(plmBusType, methodName, methodI18nName, 33);
			break;
		default:
			break;
		}

		if (methodType.equals("date")) {
			newDisplayMethod(plmBusType, methodName, methodI18nName, 31);
		}
		
		// A non-empty dimension adds a method named name + "Dimension" that returns the
		// RGNDimension helper type. A failed lookup is logged, and the attribute methods created
		// above remain.
		if (dimension != null && !dimension.isEmpty()) {
			try {
				DataModelFactory.newMethod(plmBusType, methodName + "Dimension", new I18nFormattedString("Attribute.Dimension", methodI18nName),
						new I18nFormattedString("Attribute.Dimension.Help", methodI18nName), I18nUtil.STR_ATTRIBUTE_CATEGORY,
						34, 0, DataModelServices.getPLMTypeNamed(reqInfo, "RGNDimension"), this);
			} catch (ConnectorException e) {
				Logger.error(e.getMessage(), e);
			}
		}
	}

	private void createDimensionMethods(Type type) {
		// All conversion methods return strings. convertToUnit takes a "unit" string and display
		// takes a "format" string; each parameter is added through newMethodParameter on the
		// method just created.
		DataModelFactory.newMethod(type, "databaseValue", new I18nString("Dimension.DatabaseValue"), new I18nString("Dimension.DatabaseValue.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 35, 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(type, "databaseUnit", new I18nString("Dimension.DatabaseUnit"), new I18nString("Dimension.DatabaseUnit.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 36, 0, Util.STANDARD_STRING, this);
		
		DataModelFactory.newMethod(type, "inputValue", new I18nString("Dimension.InputValue"), new I18nString("Dimension.InputValue.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 37, 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(type, "inputUnit", new I18nString("Dimension.InputUnit"), new I18nString("Dimension.InputUnit.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 38, 0, Util.STANDARD_STRING, this);
		
		DataModelFactory.newMethod(type, "manipulationValue", new I18nString("Dimension.ManipValue"), new I18nString("Dimension.ManipValue.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 47, 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethod(type, "manipulationUnit", new I18nString("Dimension.ManipUnit"), new I18nString("Dimension.ManipUnit.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 48, 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethodParameter(DataModelFactory.newMethod(type, "convertToUnit", new I18nString("Dimension.ConvertToUnit"), new I18nString("Dimension.ConvertToUnit.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 49, 0, Util.STANDARD_STRING, this), "unit", new I18nString("Method.ParameterValueWithTransfo.Unit"), Util.STANDARD_STRING);
		
		
		DataModelFactory.newMethodParameter(DataModelFactory.newMethod(type, "display", new I18nString("Dimension.Display"), new I18nString("Dimension.Display.Help"), I18nUtil.STR_ATTRIBUTE_DISPLAY_CATEGORY, 50, 0, Util.STANDARD_STRING, this), "format", new I18nString("Dimension.Display.Format"), Util.STANDARD_STRING);
	}

	protected void addChangeImpactsMethods(Type plmBusType) throws ConnectorException {
		// Navigation to the RGNChangeImpacts helper type; fillMethodsOfType adds it to the
		// business and relationship roots.
		DataModelFactory.newMethod(plmBusType, "getChangeImpacts", new I18nString("Method.GetChangeImpacts"),
				new I18nString("Method.GetChangeImpacts.Help"), I18nUtil.STR_NAVIGATION_CATEGORY, 56, 2,
				DataModelServices.getPLMTypeNamed(reqInfo, "RGNChangeImpacts"), this);
	}
	
	protected void addRGNChangeImpactsMethods(Type plmBusType) throws ConnectorException {
		// Methods of the RGNChangeImpacts helper: a string impact type and a navigation to the
		// "Change Action" type.
		DataModelFactory.newMethod(plmBusType, "impactType", new I18nString("Method.GetChangeImpacts.impactType"), new I18nString("Method.GetChangeImpacts.impactType.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 57, 0, Util.STANDARD_STRING, this);

		DataModelFactory.newMethod(plmBusType, "getChangeAction", new I18nString("Method.getChangeAction"),
				new I18nString("Method.getChangeAction.Help"), I18nUtil.STR_NAVIGATION_CATEGORY, 58, 1,
				DataModelServices.getPLMTypeNamed(reqInfo, "Change Action"), this);
	}	

	/**
	 * creates a method giving the display of an attribute.
	 * @param plmBusType  the type of which to create the display method.
	 * @param itfAttrName   the name of the attribute
	 * @param itfAttrNLS   the NLS of the attribute
	 * @param displayPosition    the position of the display method in the method tree
	 */
	private void newDisplayMethod(Type plmBusType, String itfAttrName, NlsString itfAttrNLS, int displayPosition) {
		DataModelFactory.newMethod(plmBusType, itfAttrName + "Display",
				new I18nFormattedString("Attribute.Display", itfAttrNLS),
				new I18nFormattedString("Attribute.Display.Help", itfAttrNLS),
				I18nUtil.STR_ATTRIBUTE_DISPLAY_CATEGORY, displayPosition, 0, Util.STANDARD_STRING, this);
	}

	/**
	 * reads the attributes and default/authorized value declarations from the
	 * PLM_BusTypes, and creates equivalent attribute (and if necessary,
	 * default/authorized value) methods in the input plmBusType.
	 * @param plmBusType the type in which to create the methods.
	 */
	private void createAttributeMethodsFromPLM(Type plmBusType) {
		// get PLM_Attributes from PLM definitions
		TclArray tclPrint = getImmediateAttributes(plmBusType);
		// Only the first array of the printed output is read, which is the single object that
		// getImmediateAttributes prints. Each group below holds per-attribute entries keyed like
		// "immediateattribute[a].owner".
		TclArray printPLMArray = tclPrint.getArray(0);
		// get attributes of declaration
		TclArray immediateAttrs = printPLMArray.searchGroupNamed("immediateattribute");
		TclArray immediateAttrOwners = printPLMArray.searchGroupNamed("immediateattribute.owner");
		TclArray immediateAttrTypes = printPLMArray.searchGroupNamed("immediateattribute.type");
		TclArray immediateAttrHiddenStatus = printPLMArray.searchGroupNamed("immediateattribute.hidden");
		TclArray immediateAttrDimensions = printPLMArray.searchGroupNamed("immediateattribute.dimension");
		
		for (String attrName : immediateAttrs.collectGroupValues()) {
			// Each lookup builds the per-attribute key and reads element 1 of the matching group
			// as the value.
			String itfName = immediateAttrOwners.searchGroupNamed("immediateattribute[" + attrName + "].owner").getString(1);
			String itfAttrName;
			String itfAttrType = immediateAttrTypes.searchGroupNamed("immediateattribute[" + attrName + "].type").getString(1);
			boolean isRTE = attrName.endsWith("_RTE");
			// visible is true only when hidden reads "false". Hidden attributes are skipped unless
			// their name ends with "_RTE".
			boolean visible = "false".equalsIgnoreCase(immediateAttrHiddenStatus.searchGroupNamed("immediateattribute[" + attrName + "].hidden").getString(1));

			TclArray dimensionArray = immediateAttrDimensions.searchGroupNamed("immediateattribute[" + attrName + "].dimension");
			// A missing dimension group gives null, which basicCreateAttributeMethod treats as
			// having no dimension.
			String dimension = dimensionArray == null ? null : dimensionArray.getString(1);
			if (visible || isRTE) {
				// The interface-qualified name is used for the label and for the MQL attribute
				// lookups; for example, owner "I" and attribute "a" give "I.a". The method itself
				// keeps the bare attribute name.
				if (!itfName.isEmpty()) {
					itfAttrName = itfName + "." + attrName;
				} else {
					itfAttrName = attrName;
				}

				NlsString itfAttrNLS;
				// For rich-text attributes every "_RTE" is removed before the label lookup, so
				// "I.a_RTE" gets the same label as "I.a".
				if (isRTE) {
					itfAttrNLS = I18nUtil.getFrameworkAttributeNLS(itfAttrName.replaceAll("_RTE", ""));	
				} else {
					itfAttrNLS = I18nUtil.getFrameworkAttributeNLS(itfAttrName);
				}
	
				basicCreateAttributeMethod(plmBusType, attrName, itfAttrNLS, false, itfAttrType, dimension);
	
				basicCreateDefaultAndAuthorizedFromPLM(plmBusType, attrName, itfAttrName, itfAttrNLS, itfAttrType);
			}
		}

	}
	
	/**
	 * returns the attributes defined by a type at declaration.
	 * @param type  the input type.
	 * @return the TclArray of the declared attributes.
	 */
	private TclArray getImmediateAttributes(Type type) {
		// The MQL kind follows the Type's nature, tested in the order interface, relationship,
		// path, business. Pathtypes take their MQL name from getPathtypeName, and all others from
		// getPLMName.
		String kind;
		String plmName = null;
		if (PLMConnectorServices.isInterface(type)) {
			kind = "interface";
		} else if (PLMConnectorServices.isRelationship(type)) {
			kind = "relationship";
		} else if (isPathType(type)) {
			kind = "pathtype";
			plmName = getPathtypeName(type);
		} else {
			kind = "type";
		}
		if (plmName == null) {
			plmName = PLMConnectorServices.getPLMName(type );
		}
		try {
			// Prints the five immediateattribute selects in Tcl form. On an MQL or parse failure,
			// the stack trace is logged and an empty TclArray is returned instead of an exception.
			String attrs = MqlUtil.mqlCommand(context, "print $1 $2 select $3 $4 $5 $6 $7 $8", kind, plmName, "immediateattribute", "immediateattribute.owner", "immediateattribute.type", "immediateattribute.hidden", "immediateattribute.dimension", "tcl");
			TclParser parser = new TclParser(attrs);
			TclArray tcl = parser.read_array_elements();
			return tcl;
		} catch (FrameworkException | IOException e) {
			Logger.printStackTrace(e);
		}
		return new TclArray();
	}

	/**
	 * returns the MQL pathtype name to use to get immediate attributes.
	 * @param type  the source type
	 * @return the mql name.
	 */
	private String getPathtypeName(Type type) {
		// Example: "path_O/P" becomes "O.P". replaceFirst takes a regex, but "path_" contains no
		// special characters.
		return type.getSimpleName().replaceFirst("path_", "").replace('/','.');
	}

	/**
	 * creates the default and authorized value methods of the input attribute, if
	 * necessary.
	 * @param plmBusType   the source type
	 * @param overridenAttributeName  name of the attribute
	 * @param itfAttrName   attribute's interface name
	 * @param itfAttrNLS   attribute's NLS
	 * @param itfAttrType  attribute's primitive type
	 */
	private void basicCreateDefaultAndAuthorizedFromPLM(Type plmBusType, String overridenAttributeName,
			String itfAttrName, NlsString itfAttrNLS, String itfAttrType) {
		// Default and range are read in separate try blocks, so a failed default lookup still lets
		// the authorized-values methods be created.
		try {
			// Any non-empty dump of the default select adds the _DefaultValue method; the default
			// value itself is not kept.
			String defaultValue = MqlUtil.mqlCommand(context, "print attribute $1 select $2 dump", itfAttrName, "default");
			if (hasContents(defaultValue)) {
				basicCreateDefaultAttributeMethod(plmBusType, overridenAttributeName, itfAttrNLS, itfAttrType);
			}
		} catch (FrameworkException e) {
			Logger.printStackTrace(e);
		}

		try {
			// Range values are dumped pipe-separated, and only their presence is tested.
			String authorizedValues = MqlUtil.mqlCommand(context, "print attribute $1 select $2 dump $3", itfAttrName, "range", "|");
			if (hasContents(authorizedValues)) {
				basicCreateAuthorizedValuesMethod(plmBusType, overridenAttributeName, itfAttrNLS);
			}
		} catch (FrameworkException | ConnectorException e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * creates the AuthorizedValues method of the input attribute.
	 * @param plmBusType  the source type
	 * @param attrName   attribute's name
	 * @param attrNLS    attribute's NLS
	 * @throws ConnectorException
	 */
	private void basicCreateAuthorizedValuesMethod(Type plmBusType, String attrName, NlsString attrNLS) throws ConnectorException {
		// Creates two methods per attribute. name + "_AuthorizedValues" returns EnumValue from the
		// common connector. name + "_RangeDisplay" is a string display method taking an itemName
		// parameter.
		DataModelFactory.newMethod(plmBusType, attrName + "_AuthorizedValues",
				new I18nFormattedString("Attribute.AuthorizedValues", attrNLS),
				new I18nString("Attribute.AuthorizedValues.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY, 6,
				2, DataModelServices.getTypeNamed(reqInfo, "EnumValue", "com.lanvebex.catrgn.connector.plm.CommonConnector"), this);
		DataModelFactory.newMethodParameter(DataModelFactory.newMethod(plmBusType, attrName + "_RangeDisplay",
				new I18nFormattedString("Method.RangeDisplay", attrNLS),
				new I18nString("Method.RangeDisplay.Help"), I18nUtil.STR_ATTRIBUTE_DISPLAY_CATEGORY, 20,
				0, Util.STANDARD_STRING, this), "itemName", new I18nString("Method.RangeDisplay.ItemName"), Util.STANDARD_STRING);
	}

	/**
	 * creates the DefaultValue method of the input attribute.
	 * @param plmBusType  the source type.
	 * @param attrName   the name of the attribute
	 * @param attrNLS   the NLS of the attribute
	 * @param attrType  the primitive of the attribute
	 */
	private void basicCreateDefaultAttributeMethod(Type plmBusType, String attrName, NlsString attrNLS, String attrType) {
		// Creates name + "_DefaultValue", which returns the attribute's own primitive type, just
		// as the attribute method does.
		Type primitive = PLMConnectorServices.getPrimitiveType(attrType);
		DataModelFactory.newMethod(plmBusType, attrName + "_DefaultValue",
				new I18nFormattedString("Attribute.DefaultValue", attrNLS),
				new I18nString("Attribute.DefaultValue.Help"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				5, 0, primitive, this);
	}

	/**
	 * Adds two navigation methods, to the Product Configuration type and to the
	 * VPMCfgConfiguration type, both in the filter category.
	 */
	private void createConfigurationMethods(Type plmBusType) throws ConnectorException {
		Type prodCfgType = DataModelServices.getPLMTypeNamed(reqInfo, "Product Configuration");
		Type predefCfgType = DataModelServices.getPLMTypeNamed(reqInfo, "VPMCfgConfiguration");

		DataModelFactory.newMethod(plmBusType, "attachedProductConfigurations", 
				new I18nString("Method.AttachedProductConfigurations"), 
				new I18nString("Method.AttachedProductConfigurations.Help"),
				FILTER_CATEGORY, 15, 2, prodCfgType, this);
		DataModelFactory.newMethod(plmBusType, "attachedPredefinedConfigurations", 
				new I18nString("Method.AttachedPredefinedConfigurations"), 
				new I18nString("Method.AttachedPredefinedConfigurations.Help"),
				FILTER_CATEGORY, 16, 2, predefCfgType, this);
	}

	private void createFilterMethod(Type plmBusType) throws ConnectorException {

		// Each of the three types is looked up once. Each parameter object below is shared by the
		// methods that take it: productPrm by filter and filterByConfiguration, predefPrm by
		// filter and filterByPredefinedConfiguration.
		Type prodCfgType = DataModelServices.getPLMTypeNamed(reqInfo, "Product Configuration");
		Type predefCfgType = DataModelServices.getPLMTypeNamed(reqInfo, "VPMCfgConfiguration");
		Type modelVersionType = DataModelServices.getPLMTypeNamed(reqInfo, "Products");

		MethodParameter productPrm = DataModelFactory.newMethodParameter("productConfiguration", 
				I18nUtil.getFrameworkTypeNLS("Product Configuration"), prodCfgType);
		MethodParameter predefPrm = DataModelFactory.newMethodParameter("predefinedConfiguration",
				I18nUtil.getFrameworkTypeNLS("VPMCfgConfiguration"), predefCfgType);
		MethodParameter modelVersionPrm = DataModelFactory.newMethodParameter("modelVersion",
				I18nUtil.getFrameworkTypeNLS("Products"), modelVersionType);

		// the filter method is in fact a base method with (optional) parameters
		Method filter = DataModelFactory.newMethod(plmBusType, "filter",
				new I18nString("Method.Filter"),
				new I18nString("Method.Filter.Help"),
				FILTER_CATEGORY, 14,
				0, plmBusType, this);
		// Every filter method returns the Type it is declared on and is marked non-inheritable.
		// fillMethodsOfType calls this once for each PLM business type.
		filter.addParameter(productPrm);
		filter.addParameter(predefPrm);
		filter.canBeInherited(false);
		
		Method filterByConfig = DataModelFactory.newMethod(plmBusType, "filterByConfiguration",
				new I18nString("Method.FilterByProductConfiguration"),
				new I18nString("Method.FilterByProductConfiguration.Help"),
				FILTER_CATEGORY, 14,
				0, plmBusType, this);
		filterByConfig.addParameter(productPrm);
		filterByConfig.canBeInherited(false);
		
		Method filterByPredef = DataModelFactory.newMethod(plmBusType, "filterByPredefinedConfiguration",
				new I18nString("Method.FilterByPredefinedConfiguration"),
				new I18nString("Method.FilterByPredefinedConfiguration.Help"),
				FILTER_CATEGORY, 14,
				0, plmBusType, this);
		filterByPredef.addParameter(predefPrm);
		filterByPredef.canBeInherited(false);
		
		Method filterByModel = DataModelFactory.newMethod(plmBusType, "filterByModelVersion",
				new I18nString("Method.FilterByModelVersion"),
				new I18nString("Method.FilterByModelVersion.Help"),
				FILTER_CATEGORY, 14,
				0, plmBusType, this);
		filterByModel.addParameter(modelVersionPrm);
		filterByModel.canBeInherited(false);
		
		// The three view filters take no parameters and also return the declaring Type.
		DataModelFactory.newMethod(plmBusType, "filterOfficialView",
				new I18nString("Method.FilterOfficialView"),
				new I18nString("Method.FilterOfficialView.Help"),
				FILTER_CATEGORY, 53,
				0, plmBusType, this);
		
		DataModelFactory.newMethod(plmBusType, "filterProjectedView",
				new I18nString("Method.FilterProjectedView"),
				new I18nString("Method.FilterProjectedView.Help"),
				FILTER_CATEGORY, 54,
				0, plmBusType, this);
		
		DataModelFactory.newMethod(plmBusType, "filterAllVariants",
				new I18nString("Method.FilterAllVariants"),
				new I18nString("Method.FilterAllVariants.Help"),
				FILTER_CATEGORY, 55,
				0, plmBusType, this);
		
	}

	/**
	 * creates all attribute-related methods on the source type (including ON, default and authorized).
	 * @param plmBusType   the source type.
	 */
	private void createTypeAttributes(Type plmBusType) {
		createAttributeMethodsFromPLM(plmBusType);
	}

	/**
	 * creates all attribute-related methods on the PLM relationship type (including ON, default and authorized).
	 * @param plmRelType   the source relationship type.
	 */
	private void createRelationshipAttributes(Type plmRelType) {
		createAttributeMethodsFromPLM(plmRelType);
	}

	/**
	 * creates all attribute-related methods on the PLM interface type (including ON, default and authorized).
	 * @param plmItfType   the source interface type.
	 */
	private void createInterfaceAttributes(Type plmItfType) {
		// The dictionary is tried first. Any exception is logged and leaves managedByAPI false, so
		// the print-based pass then runs. This also happens when the dictionary call fails after
		// it has already created some methods.
		boolean managedByAPI = false;

		// try getInterface of PLMDico
		try {
			IPLMDictionaryPublicInterfaceItf itfItf = getPlmDico()
					.getInterface(context, PLMConnectorServices.getPLMName(plmItfType.getSimpleName()));
			if (itfItf != null) {
				createAttributeMethodsFromDictionary(plmItfType, itfItf);
				managedByAPI = true;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

		if (!managedByAPI) {
			// fall back to print command
			createAttributeMethodsFromPLM(plmItfType);
		}
	}

	/**
	 * creates all attribute-related methods on the input type, based on the input entity's structure. If the source type is at the top of its hierarchy and has no "type" method yet, a "type" attribute method is added.
	 * @param plmType   the source type..
	 * @param itfItf   the entity from which to get the attribute structure.
	 * @throws MatrixException
	 * @throws ConnectorException
	 */
	private void createAttributeMethodsFromDictionary(Type plmType, IPLMDictionaryPublicEntityItf itfItf)
			throws MatrixException, ConnectorException {
		// isSuperEntity is passed to both getAttributes and getVolatiles. It also decides whether
		// a "type" method is added at the end.
		boolean isSuperEntity = isSuperType(plmType);

		List<IPLMDictionaryPublicAttributeItf> itfAttrs = itfItf.getAttributes(context, isSuperEntity);
		for (IPLMDictionaryPublicAttributeItf publicItf : itfAttrs) {
			String itfAttributeName = publicItf.getName();
			String itfAttributeFullName = publicItf.getFullName(context);

			// A full name starting with "." has an empty owner part, so the short name is used for
			// the label instead.
			if (itfAttributeFullName.startsWith(".")) {
				itfAttributeFullName = itfAttributeName;
			}

			I18nString itfAttrNLS;
			if (itfAttributeName.endsWith("_RTE")) {
				itfAttrNLS = I18nUtil.getFrameworkAttributeNLS(itfAttributeFullName.replaceAll("_RTE", ""));	
			} else {
				itfAttrNLS = I18nUtil.getFrameworkAttributeNLS(itfAttributeFullName);
			}

			// On PLMInstance or PLMEntity kinds, name, description, majorrevision and organization
			// are skipped. All four are also BASICS entries created on the roots.
			List<String> reservedAttrs = Arrays.asList("name", "description", "majorrevision", "organization");
			if ((itfItf.isKindOf(context, PLM_INSTANCE) || itfItf.isKindOf(context, PLM_ENTITY))
					&& reservedAttrs.contains(itfAttributeName)) {
				continue;
			}

			// Here the dimension and primitive come from the dictionary, rather than from an MQL
			// print as in createAttributeMethodsFromPLM.
			basicCreateAttributeMethod(plmType, itfAttributeName, itfAttrNLS, false, publicItf.getPrimitive(context), publicItf.getDimension( context));

			if (hasContents(publicItf.getDefaultValue(context))) {
				basicCreateDefaultAttributeMethod(plmType, itfAttributeName, itfAttrNLS, publicItf.getPrimitive(context));
			}

			List<String> authorizedValues = publicItf.getAuthorizedValues( context);
			if (authorizedValues != null && !authorizedValues.isEmpty()) {
				basicCreateAuthorizedValuesMethod(plmType, itfAttributeName, itfAttrNLS);
			}
		}
		
		// Volatiles become plain methods named after the volatile, with its Description property
		// as help text. The return type comes from getPrimitiveType, given the type name and the
		// Type looked up under that name.
		List<IPLMDictionaryPublicVolatileItf> volatileItfList = itfItf.getVolatiles( context, isSuperEntity);
		for (IPLMDictionaryPublicVolatileItf volatileItf : volatileItfList) {
			String volatileName = volatileItf.getName();
			I18nString volatileAttrNLS = I18nUtil.getFrameworkAttributeNLS(volatileName);
			String description = volatileItf.getPropertyValue(context, "Description");
			Type type = PLMConnectorServices.getPrimitiveType(volatileItf.getTypeName(context), DataModelServices.getPLMTypeNamed(reqInfo, volatileItf.getTypeName(context)));
			DataModelFactory.newMethod(plmType, volatileName, 
					volatileAttrNLS, 
					new HardcodedString(description),
					I18nUtil.STR_ATTRIBUTE_CATEGORY,
					7, 0, type, this);
		}
	    
		// add the 'type' ON on the top type of the hierarchy
		if (plmType.getDeclaredMethods().get("type") == null && isSuperEntity) {
			// Only a top type that has no declared "type" method gets one, created as a basic
			// string attribute.
			basicCreateAttributeMethod(plmType, "type", I18nUtil.getFrameworkNLS("emxFramework.Basic.Type"), true, "String", null);
		}
	}
	
	/**
	 * creates the incoming and outgoing relationship methods of a type.
	 * @param plmBusType   the source type.
	 * @throws ConnectorException
	 */
	private void createRelationshipsAccessMethods(Type plmBusType) throws ConnectorException {

		Logger.trace(">>>>>>>>> INCOMING <<<<<<<<<<<");
		createIncomingRelationshipMethods(plmBusType);
		Logger.trace(">>>>>>>>> END INCOMING <<<<<<<<<<<");
		
		Logger.trace(">>>>>>>>> OUTGOING <<<<<<<<<<<");
		createOutgoingRelationshipMethods(plmBusType);
		Logger.trace(">>>>>>>>> END OUTGOING <<<<<<<<<<<");
	}

	/**
	 * creates methods for incoming relationships.
	 * @param plmBusType  the source type.
	 * @throws ConnectorException
	 */
	private void createIncomingRelationshipMethods(Type plmBusType) throws ConnectorException {
		// getRelOfType is called with true here and with false in
		// createOutgoingRelationshipMethods. Each returned name is prefixed with "rel_" to find
		// its Type.
		String[] rels = PLMConnectorServices.getRelOfType(context, plmBusType, true/* from */);
		for (int i = 0; i < rels.length; ++i) {
			String relName = "rel_" + rels[i];
			Type relationship = null;
			// A lookup failure is logged and the relationship is skipped, as is a null result.
			try {
				relationship = DataModelServices.getPLMTypeNamed(reqInfo, relName);
			} catch (ConnectorException e) {
				Logger.warn("Cannot find relationship named {}", relName);
				Logger.error(e.getMessage(),e);
			}
			
			if(relationship==null) {
				continue;
			}
			
			// Abstract relationships are offered only when the display-abstract-types property is
			// on. The method is named "rel_<name>_from"; the outgoing variant uses "rel_<name>".
			if (getDisplayAbstractTypesProperty().getBooleanValue() || !relationship.isAbstract()) {
				DataModelFactory.newMethod(plmBusType, relName + "_from",
						new I18nFormattedString("Method.RelationshipFromX", relationship.labelI18n),
						new I18nFormattedString("Method.RelationshipFromX.Help", relationship.labelI18n),
						I18nUtil.STR_FROM_RELATIONSHIPS_CATEGORY, 3, 2, relationship, this);
	
				// When the show-relationships property is on, per-target methods are also added
				// for each source type and source relationship of this relationship.
				if (getShowRelationshipsWithTarget().getBooleanValue()) {
					basicCreateIncomingRelationshipWithTargetMethods(plmBusType, relationship);
				}
			}
		}
	}

	/**
	 * creates methods for outgoing relationships.
	 * @param plmBusType  the source type.
	 * @throws ConnectorException
	 */
	private void createOutgoingRelationshipMethods(Type plmBusType) throws ConnectorException {
		String[] rels = PLMConnectorServices.getRelOfType(context, plmBusType, false/* from */);
	
		for (int i = 0; i < rels.length; ++i) {
			String relName = "rel_" + rels[i];
			
			Type relationship = null;
			try {
				relationship = DataModelServices.getPLMTypeNamed(reqInfo, relName);
			} catch (ConnectorException e) {
				Logger.warn("Cannot find relationship named {}", relName);
				Logger.error(e.getMessage(),e);
			}
			
			if(relationship==null) {
				continue;
			}

			// Follows the same rules as the incoming side, but the method keeps the bare "rel_"
			// name and uses the to-relationships category.
			if (getDisplayAbstractTypesProperty().getBooleanValue() || !relationship.isAbstract()) {
				DataModelFactory.newMethod(plmBusType, relName,
						new I18nFormattedString("Method.RelationshipToX", relationship.labelI18n),
						new I18nFormattedString("Method.RelationshipToX.Help", relationship.labelI18n),
						I18nUtil.STR_TO_RELATIONSHIPS_CATEGORY, 2, 2, relationship, this);
	
				if (getShowRelationshipsWithTarget().getBooleanValue()) {
					basicCreateOutgoingRelationshipWithTargetMethods(plmBusType, relationship);
				}
			}
		}
	}

	/**
	 *  creates methods for incoming relationships with target, handled through a new folder.
	 * @param plmBusType   the source type.
	 * @param plmRelType   the relationship.
	 * @throws ConnectorException
	 */
	private void basicCreateIncomingRelationshipWithTargetMethods(Type plmBusType, Type plmRelType)
			throws ConnectorException {
		// get FROM types (might include "all")
		for (String typeName : PLMConnectorServices.getRelationshipSelect(context, plmRelType,
				RelationshipSelect.fromtype)) {

			// The literal "all" is skipped rather than expanded. Every other fromtype name is
			// looked up as is, while fromrel names pass through the relationship formatter first.
			if (!"all".equalsIgnoreCase(typeName))
				basicCreateRelationshipWithTargetMethod(plmBusType, plmRelType,
						DataModelServices.getPLMTypeNamed(reqInfo, typeName), true/* from */);
			}
		
		// get FROM rels (might include "all")
		for (String relName : PLMConnectorServices.getRelationshipSelect(context, plmRelType,
				RelationshipSelect.fromrel)) {

			if (!"all".equalsIgnoreCase(relName))
				basicCreateRelationshipWithTargetMethod(plmBusType, plmRelType,
						DataModelServices.getPLMTypeNamed(reqInfo, PLMConnectorServices.getRelationFormattedName(relName)),
						true/* from */);
			}
	}

	/**
	 *  creates methods for outgoing relationships with target, handled through a new folder.
	 * @param plmBusType   the source type.
	 * @param plmRelType   the relationship.
	 * @throws ConnectorException
	 */
	private void basicCreateOutgoingRelationshipWithTargetMethods(Type plmBusType, Type plmRelType)
			throws ConnectorException {
		// get TO types (might include "all")
		for (String typeName : PLMConnectorServices.getRelationshipSelect(context, plmRelType,
				RelationshipSelect.totype)) {

			// Mirrors the incoming case using totype and torel, with from set to false.
			if (!"all".equalsIgnoreCase(typeName))
				basicCreateRelationshipWithTargetMethod(plmBusType, plmRelType,
						DataModelServices.getPLMTypeNamed(reqInfo, typeName), false/* from */);
		}
		
		// get TO rels (might include "all")
		for (String relName : PLMConnectorServices.getRelationshipSelect(context, plmRelType,
				RelationshipSelect.torel)) {

			if (!"all".equalsIgnoreCase(relName))
				basicCreateRelationshipWithTargetMethod(plmBusType, plmRelType,
						DataModelServices.getPLMTypeNamed(reqInfo, PLMConnectorServices.getRelationFormattedName(relName)),
						false/* from */);
			}
	}

	/**
	 * creates one relation with target method.
	 * @param plmBusType    the source type.
	 * @param plmRelType   the relationship type.
	 * @param plmTargetType   the target type.
	 * @param from  if true, "from" relationships, otherwise "to" relationships
	 */
	private void basicCreateRelationshipWithTargetMethod(Type plmBusType, Type plmRelType, Type plmTargetType, boolean from) {
		// Lookups above may yield null; any null argument drops the method without logging.
		if(plmBusType==null || plmRelType==null ||plmTargetType==null) {
			return;
		}
		
		// Example: relationship R and target T give "R_from_T" when from is true and "R_to_T"
		// otherwise, both built from PLM names.
		String relationName = PLMConnectorServices.getPLMName(plmRelType) + (from ? "_from_" : "_to_")
				+ PLMConnectorServices.getPLMName(plmTargetType);
		NlsString relationshipNLS = plmRelType.labelI18n;		
		NlsString targetNLS =  plmTargetType.labelI18n;	
		DataModelFactory.newMethod(plmBusType, relationName,
				new I18nFormattedString(from ? "Method.RelationshipXFromY" : "Method.RelationshipXToY",
						relationshipNLS, targetNLS),
				new I18nFormattedString(from ? "Method.RelationshipXFromY.Help" : "Method.RelationshipXToY.Help",
						relationshipNLS, targetNLS),
				I18nUtil.STR_RELATIONSHIPS_CATEGORY, 13,
				2, plmTargetType, this);
	}

	/**
	 * creates the extension methods for every visible interface applicable to the input type.
	 * @param plmType   the source type..
	 * @param plmBus    the boolean indicating wether the source type is a business type.
	 * @throws ConnectorException
	 */
	private void createInterfaceMethods(Type plmType, boolean plmBus) throws ConnectorException {
		Logger.trace(">>>>>>>>> INTERFACES <<<<<<<<<<<");

		// Types named "parparameter", in any case, get no interface methods.
		// createPathAccessMethods applies the same skip.
		if (plmType.getSimpleName().equalsIgnoreCase("parparameter")||plmType.getSimpleName().equalsIgnoreCase("parparameter")) {
			return;
		}
		
		try {
			String arg="type";
			if(!plmBus) {
				arg="relationship";
			}
			
			StringBuilder whereClause = new StringBuilder();
			// Example for a business type X: "(((type=='all')||(type=='X'))&&(hidden==FALSE))";
			// for relationships, "relationship" replaces "type". Only visible interfaces that
			// apply to all, or to this exact PLM name, are listed.
			whereClause.append( "(((").append(arg).append("=='all')||(").append(arg).append("=='").append(PLMConnectorServices.getPLMName(plmType)).append("'))&&(hidden==FALSE))"); //hardcoded
			
			String output = MqlUtil.mqlCommand(context, "list interface $1 where $2 select $3 dump $4", "*", whereClause.toString() ,NAME, "|");	
			if (hasContents(output)) {
				for (String lineOutput : RgnConstants.LINE_SPLITTER.split(output)) {
					if (hasContents(lineOutput)) {
						
						// Only the first pipe field, the interface name, is used.
						String[] lineArray = RgnConstants.PIPE_SPLITTER.split(lineOutput);
						String itfName = lineArray[0];
						// Interfaces for which fillTypes created no Type are skipped.
						Type itfType = DataModelServices.getPLMTypeNamed(reqInfo,
								PLMConnectorServices.getInterfaceFormattedName(itfName));
						if (itfType != null) {
							// Interfaces named by a physical ID are relabelled with the value that
							// getFirstSelectDataValued returns for Title and name. A null, empty
							// or denied result keeps the ID, and a lookup failure is logged.
							if (MatrixUtils.isPhysicalId(itfName)) {
								try {
									String title = MatrixUtils.getFirstSelectDataValued(
											MatrixUtils.boSelect(context, itfName, new String[] { ATTRIBUTE_TITLE, NAME }),
											new String[] { ATTRIBUTE_TITLE, NAME });
									if (!Arrays.asList(null, "", BO_DENIED).contains(title)) {
										itfName = title;
									} 			
								} catch (MatrixException e) {
									Logger.error("Failed to retrieve or process the BusinessObject for ID: "
											+ itfName, e);
								}
							}
							
							I18nString nls = I18nUtil.getFrameworkInterfaceNLS(itfName);
							// The method is named after the interface Type's simple name and is
							// inheritable, unlike the casting and filter methods.
							Method plmItfMethod = DataModelFactory.newMethod(plmType, itfType.getSimpleName(),	//hardcoded
									new I18nFormattedString("Method.AsExtension", nls),
									new I18nFormattedString("Method.AsExtension_Description", nls),
									I18nUtil.STR_INTERFACE_CATEGORY, 1, 1,
									itfType, this);
							plmItfMethod.canBeInherited(true);

							// The test uses itfName after any relabelling. Only the exact name
							// "Effectivity Framework" adds the effectivity method.
							if ("Effectivity Framework".equals(itfName)) {
								addEffectivityMethods(plmType);
							}
						}
					}
				}
			}
		} catch (FrameworkException e) {
			throw new ConnectorException("PLMConnector::createInterfaceMethods() => Failed to list interfaces", e);
		}
		Logger.trace(">>>>>>>>> END INTERFACES <<<<<<<<<<<");
	}

	/**
	 * lifecycleStates returns EnumValue values from the common connector;
	 * lifecycleCurrentStateDisplay returns a string.
	 */
	private void createStateMethods(Type plmBusType) throws ConnectorException {
		// one method for all states, another for the current state's display.
		DataModelFactory.newMethod(plmBusType, "lifecycleStates", new I18nString("Method.LifecycleStates"),
				new I18nString("Method.LifecycleStates.Help"),
				I18nUtil.STR_ATTRIBUTE_CATEGORY, 18,
				2, DataModelServices.getTypeNamed(reqInfo, "EnumValue", "com.lanvebex.catrgn.connector.plm.CommonConnector"), this);

		DataModelFactory.newMethod(plmBusType, "lifecycleCurrentStateDisplay",
				new I18nString("Method.LifecycleCurrentStateDisplay"),
				new I18nString("Method.LifecycleCurrentStateDisplay.Help"),
				I18nUtil.STR_ATTRIBUTE_DISPLAY_CATEGORY, 19,
				0, Util.STANDARD_STRING, this);

	}

	/**
	 *  creates all "own" path methods.
	 * @param associatedType    the source type.
	 * @param typeTypeKind   whether the source type is a business type (otherwise a relationship).
	 * @throws ConnectorException
	 */
	private void createOwnPathMethods(Type associatedType, boolean typeTypeKind) throws ConnectorException {
		createPathAccessMethods(associatedType, true, typeTypeKind);
	}

	/**
	 *  creates all "rel" path methods.
	 * @param associatedType    the source type.
	 * @param typeTypeKind   whether the source type is a business type (otherwise a relationship).
	 * @throws ConnectorException
	 */
	private void createRelPathMethods(Type associatedType, boolean typeTypeKind) throws ConnectorException {
		createPathAccessMethods(associatedType, false, typeTypeKind);
	}

	/**
	 *  creates owned or rel path methods.
	 * @param associatedType    the source type.
	 * @param isOwn     whether or not the method to create is a "own" path.
	 * @param typeTypeKind   whether the source type is a business type (otherwise a relationship).
	 * @throws ConnectorException
	 */
	private void createPathAccessMethods(Type associatedType, boolean isOwn, boolean typeTypeKind) throws ConnectorException {
		if (associatedType.getSimpleName().equalsIgnoreCase("parparameter")||associatedType.getSimpleName().equalsIgnoreCase("parparameter")) {
			return;
		}
		try {
			// The path root is the fallback when a specific pathtype Type cannot be found.
			Type pathtypeType = DataModelServices.getPLMTypeNamed(reqInfo, PLM_CONNECTOR_PATH_TYPE);
			
			String selectParam;
			// The select is chosen as follows: own with a type gives fromtype, own with a
			// relationship gives fromrel, rel with a type gives totype, and rel with a
			// relationship gives torel.
			if (isOwn)
				selectParam = typeTypeKind? "fromtype": "fromrel";
			else
				selectParam = typeTypeKind? "totype": "torel";
			
			String name;
			// The business and relationship roots search for pathtypes declared for "all", and any
			// other Type uses its PLM name. For example, the own methods of business type X use
			// the clause "fromtype=='X'".
			if (!associatedType.getSimpleName().equals(PLM_CONNECTOR_BUS_TYPE) && !associatedType.getSimpleName().equals(PLM_CONNECTOR_REL_TYPE)) { //hardcoded
				name = PLMConnectorServices.getPLMName(associatedType);
			} else {
				name = "all";
			}
			String whereClause = String.format("%s=='%s'", selectParam, name);

			// The iterator is closed by try-with-resources; each row carries an owner and a name.
			try (MQLExecWithBindParams.MQLIterator iterator = MQLExecWithBindParams.getParams().setCmd("list pathtype $1 where $2").setArgs("*", whereClause).setSelects(OWNER, NAME).getIterator(context)) {				for (Iterator itr = iterator.iterator(); itr.hasNext();) {
					ObjectWithSelect curSelectable = (ObjectWithSelect) itr.next();
					String owner = curSelectable.getSelectData(OWNER);
					String curName = curSelectable.getSelectData(NAME);
					// Unowned pathtypes use their name alone, and owned ones use "owner.name".
					// This dotted form serves both as the method-name suffix and as the Type
					// lookup input.
					String fullName = owner.isEmpty()? curName: owner + "." + curName;
					
					Type namedPathtype;
					try {
						namedPathtype = DataModelServices.getPLMTypeNamed(reqInfo, PLMConnectorServices.getPathFormattedName(fullName));
					} catch (ConnectorException e) {
						Logger.error("Failed to get path formatted name", e);
						// A lookup failure is logged, and the method is still created, returning
						// the path root.
						namedPathtype = pathtypeType;
					}

					if (isOwn) {
						// Own methods are named "ownpath_<fullName>". Rel methods are named
						// "relpath_<fullName>" and take the shared position parameter.
						DataModelFactory.newMethod(associatedType, "ownpath_" + fullName,
								NlsConstants.FSTR_OWNPATH(fullName), NlsConstants.FSTR_OWNPATH_HELP(fullName),
								STR_OWNEDPATH_CATEGORY, 45, 2,
								namedPathtype, this);
					} else {
						DataModelFactory.newMethod(associatedType, "relpath_"+ fullName,
								NlsConstants.FSTR_RELPATH(fullName), NlsConstants.FSTR_RELPATH_HELP(fullName),
								NlsConstants.STR_RELPATH_CATEGORY, 46,
								2, namedPathtype, this).addParameter(getPathPositionParameter());
					}
				}
			}
		} catch (MatrixException | RuntimeException e) {
			// RuntimeException is rewrapped too, so any failure while listing ends as a single
			// ConnectorException.
			throw new ConnectorException("PLMConnector::createOwnPathMethods() => Failed to list pathtype", e);
		}
	}

	/**
	 * returns the "position" method parameter shared by every "rel" path method.
	 */
	private MethodParameter getPathPositionParameter() {
		// Created on the first call; later relpath methods receive the same object.
		if (pathPositionParameter == null) {
			pathPositionParameter = DataModelFactory.newMethodParameter("position",
					NlsConstants.STR_POSITION_PARAMETER, Util.STANDARD_STRING);
		}
		return pathPositionParameter;
	}

	/**
	 * creates the methods of the root path type (PlmConnectorPath).
	 * @param type  the root path type.
	 * @throws ConnectorException
	 */
	private void createPathMethods(Type type) throws ConnectorException {
		// The path root gets a typeName method and a getAttributeValue method that takes an
		// attribute name.
		DataModelFactory.newMethod(type, "typeName", I18nUtil.STR_TYPE, new I18nString("Method.PathType.Help"),
				I18nUtil.STR_ATTRIBUTE_CATEGORY, 43, 0, Util.STANDARD_STRING, this);
		DataModelFactory.newMethodParameter(DataModelFactory.newMethod(type, "getAttributeValue",
				new I18nString("Method.PathAttributeValue"), new I18nString("Method.PathAttributeValue.Help"),
				I18nUtil.STR_ATTRIBUTE_CATEGORY, 44, 0, Util.STANDARD_STRING, this), "name", I18nUtil.STR_NAME,
				Util.STANDARD_STRING);
	}

	/**
	 * Path Types are recognised only by the "path_" prefix of their simple name; getPathtypeName
	 * strips that prefix to get the MQL name.
	 */
	private boolean isPathType(Type type) {
		return type.getSimpleName().startsWith("path_");
	}

	/**
	 * creates all methods for a Path Type: "from_" and "to_" methods for the types and
	 * relationships declared by the pathtype, then its attribute methods.
	 * @param associatedType  the source type.
	 * @throws ConnectorException
	 */
	private void createPathTypeMethods(Type associatedType) throws ConnectorException {
		
		// Recovers the dotted MQL name, then prints the pathtype's four end lists. Each list entry
		// becomes one "from_" or "to_" method. "all" becomes one method per configured direct
		// subtype of the business root or the relationship root.
		String pathName = getPathtypeName(associatedType);
		
		Type busType, relType;
		try {
			busType = DataModelServices.getPLMTypeNamed(reqInfo, PLM_CONNECTOR_BUS_TYPE);
			relType = DataModelServices.getPLMTypeNamed(reqInfo, PLM_CONNECTOR_REL_TYPE);
			List<TclObject> result = MQLServices.tclPrintAdmin(context, "pathtype", pathName, "fromtype", "totype", "fromrel", "torel");
					
			for (Iterator iterator = result.iterator(); iterator.hasNext();) {
				TclObject tclObj = (TclObject) iterator.next();
				if (tclObj.isArray()) {
					TclArray pathtypeTcl = (TclArray) tclObj;
					TclArray pathtypeFromtypes = pathtypeTcl.searchGroupNamed("fromtype"); 
					
					// from types
					List<String> fromTypeNames = pathtypeFromtypes.collectGroupValues();
					for (String fromTypeName : fromTypeNames) {
						
						// Example: fromtype "all" with configured subtypes A and B of the business
						// root yields from_A and from_B. fromtype "C" yields from_C, which returns
						// the Type named C.
						if (fromTypeName.equals("all")) {
							for (Type type : getPLMSubtypes(busType)) {
								String simpleName = type.getSimpleName();
								DataModelFactory.newMethod(associatedType, "from_" + simpleName,
										NlsConstants.FSTR_PATH_FROMTYPE(simpleName),
										NlsConstants.FSTR_PATH_FROMTYPE_HELP(simpleName),
										I18nUtil.STR_FROM_TYPES_CATEGORY, 41, 1, type, this);
							}
						} else {
								DataModelFactory.newMethod(associatedType, "from_" + fromTypeName,
										NlsConstants.FSTR_PATH_FROMTYPE(fromTypeName),
										NlsConstants.FSTR_PATH_FROMTYPE_HELP(fromTypeName),
										I18nUtil.STR_FROM_TYPES_CATEGORY, 41, 1,
										DataModelServices.getPLMTypeNamed(reqInfo, fromTypeName), this);									
						}
					}
					
					// to types
					TclArray pathtypeTotypes = pathtypeTcl.searchGroupNamed("totype"); 
					List<String> toTypeNames = pathtypeTotypes.collectGroupValues();
					for (String toTypeName: toTypeNames) {
						if (toTypeName.equals("all")) {
							for (Type type : getPLMSubtypes(busType)) {
								String simpleName = type.getSimpleName();
								DataModelFactory.newMethod(associatedType, "to_" + simpleName,
										NlsConstants.FSTR_PATH_TOTYPE(simpleName),
										NlsConstants.FSTR_PATH_TOTYPE_HELP(simpleName),
										I18nUtil.STR_TO_TYPES_CATEGORY, 42, 2, type, this);
							}
						} else {
								DataModelFactory.newMethod(associatedType, "to_" + toTypeName,
										NlsConstants.FSTR_PATH_TOTYPE(toTypeName),
										NlsConstants.FSTR_PATH_TOTYPE_HELP(toTypeName),
										I18nUtil.STR_TO_TYPES_CATEGORY, 42, 2,
										DataModelServices.getPLMTypeNamed(reqInfo, toTypeName), this);
						}
					}
					
					// from rels
					TclArray pathtypeFromrels = pathtypeTcl.searchGroupNamed("fromrel"); 
					for (String fromRelName : pathtypeFromrels.collectGroupValues()) {
						// For "all" relationships, the method uses the subtype's simple name and
						// its label uses the PLM name. For a named relationship, the method uses
						// the formatted name and the label uses the raw name.
						if (fromRelName.equals("all")) {
							for (Type type : getPLMSubtypes(relType)) {
								String simpleName = type.getSimpleName();
								String formattedName = PLMConnectorServices.getPLMName(simpleName);
								DataModelFactory.newMethod(associatedType, "from_" + simpleName,
										NlsConstants.FSTR_PATH_FROMREL(formattedName), 
										NlsConstants.FSTR_PATH_FROMREL_HELP(formattedName),
										I18nUtil.STR_FROM_RELATIONSHIPS_CATEGORY, 41, 1, type, this);
							}
						} else {
							String formattedName = PLMConnectorServices.getRelationFormattedName(fromRelName);
							DataModelFactory.newMethod(associatedType, "from_" + formattedName, 
									NlsConstants.FSTR_PATH_FROMREL(fromRelName), 
									NlsConstants.FSTR_PATH_FROMREL_HELP(fromRelName),
									I18nUtil.STR_FROM_RELATIONSHIPS_CATEGORY, 41, 1,
									DataModelServices.getPLMTypeNamed(reqInfo, formattedName), this);									
						}
					}
					
					// to rels
					TclArray pathtypeTorels = pathtypeTcl.searchGroupNamed("torel"); 
					for (String toRelName : pathtypeTorels.collectGroupValues()) {
						if (toRelName.equals("all")) {
							for (Type type : getPLMSubtypes(relType)) {
								String simpleName = type.getSimpleName();
								String formattedName = PLMConnectorServices.getPLMName(simpleName);
								DataModelFactory.newMethod(associatedType, "to_" + simpleName,
										NlsConstants.FSTR_PATH_TOREL(formattedName),
										NlsConstants.FSTR_PATH_TOREL_HELP(formattedName),
										I18nUtil.STR_TO_RELATIONSHIPS_CATEGORY, 42, 2, type, this);
							}
						} else {
							String formattedName = PLMConnectorServices.getRelationFormattedName(toRelName);
							DataModelFactory.newMethod(associatedType, "to_" + formattedName,
									NlsConstants.FSTR_PATH_TOREL(toRelName),
									NlsConstants.FSTR_PATH_TOREL_HELP(toRelName),
									I18nUtil.STR_TO_RELATIONSHIPS_CATEGORY, 42, 2,
									DataModelServices.getPLMTypeNamed(reqInfo, formattedName), this);									
						}
					}
				}
			}
			
			// attributes			
			createAttributeMethodsFromPLM(associatedType);
			
		} catch (MatrixException e) {
			// MatrixException and IOException both end as a ConnectorException.
			throw new ConnectorException(e.toString(),e);
		} catch (IOException e) {
			throw new ConnectorException(e.getMessage(),e);
		}		
	}

	/**
	 * creates the method to get EFFECTIVITY
	 * @param plmTypeType   the source type.
	 * @throws ConnectorException
	 */
	protected void addEffectivityMethods(Type plmTypeType) throws ConnectorException  {
		// Returns the RGNEffectivity helper type. It is added to PLMCoreInstance types and to
		// types that carry the "Effectivity Framework" interface.
		DataModelFactory.newMethod(plmTypeType, "effectivity", new I18nString("Method.Effectivity"),
				new I18nString("Method.Effectivity_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,
				24, 0, DataModelServices.getPLMTypeNamed(reqInfo, "RGNEffectivity"), this);

	}

	/**
	 * creates all methods of the RGNEffectivity type
	 * @param plmBusType   the source type.
	 * @throws ConnectorException
	 */
	protected void addRGNEffectivityMethods(Type plmBusType) throws ConnectorException {
		// The three parameters are created once and shared: projectedView and marketingName are
		// booleans, and model is the Model type. effectivityExpression and evolutionExpression
		// take both booleans. The XML variants take only projectedView, variantExpression takes
		// only marketingName, and variantXMLExpression takes none. The two unit methods take model
		// and then projectedView.
		MethodParameter projectedViewParam = DataModelFactory.newMethodParameter("projectedView", new I18nString("MethodParameter.ProjectedView"), Util.STANDARD_BOOLEAN);
		MethodParameter marketingNameParam = DataModelFactory.newMethodParameter("marketingName", new I18nString("MethodParameter.MarketingName"), Util.STANDARD_BOOLEAN);
		MethodParameter modelParam = DataModelFactory.newMethodParameter("model", new I18nString("MethodParameter.ReferenceModel"), DataModelServices.getPLMTypeNamed(reqInfo, "Model"));
		
		
		Method effectivityExpression = DataModelFactory.newMethod(plmBusType, "effectivityExpression", new I18nString("Method.Effectivity_Expression"),
				new I18nString("Method.Effectivity_Expression_Description"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				21, 1, Util.STANDARD_STRING, this);
		effectivityExpression.addParameter(projectedViewParam);
		effectivityExpression.addParameter(marketingNameParam);
		
		
		DataModelFactory.newMethod(plmBusType, "effectivityXMLExpression", new I18nString("Method.EffectivityXMLExpression"),
				new I18nString("Method.EffectivityXMLExpression_Description"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				22, 1, Util.STANDARD_STRING, this).addParameter(projectedViewParam);

		DataModelFactory.newMethod(plmBusType, "variantExpression", new I18nString("Method.VariantExpression"),
				new I18nString("Method.VariantExpression_Description"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				25, 1, Util.STANDARD_STRING, this).addParameter(marketingNameParam);

		DataModelFactory.newMethod(plmBusType, "variantXMLExpression", new I18nString("Method.VariantXMLExpression"),
				new I18nString("Method.VariantXMLExpression_Description"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				26, 1, Util.STANDARD_STRING, this);
		
		Method evolutionExpression = DataModelFactory.newMethod(plmBusType, "evolutionExpression", new I18nString("Method.EvolutionExpression"),
				new I18nString("Method.EvolutionExpression_Description"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				27, 1, Util.STANDARD_STRING, this);
		evolutionExpression.addParameter(projectedViewParam);
		evolutionExpression.addParameter(marketingNameParam);
		
		DataModelFactory.newMethod(plmBusType, "evolutionXMLExpression", new I18nString("Method.EvolutionXMLExpression"),
				new I18nString("Method.EvolutionXMLExpression_Description"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				28, 1, Util.STANDARD_STRING, this).addParameter(projectedViewParam);

		Method intoUnits = DataModelFactory.newMethod(plmBusType, "effectivityIntoUnits", new I18nString("Method.EffectivityIntoUnits"),
				new I18nString("Method.EffectivityIntoUnits_Description"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				51, 1, Util.STANDARD_STRING, this);
		intoUnits.addParameter(modelParam);
		intoUnits.addParameter(projectedViewParam);

		Method intoXMLUnits = DataModelFactory.newMethod(plmBusType, "effectivityIntoUnitsXML", new I18nString("Method.EffectivityIntoUnitsXML"),
				new I18nString("Method.EffectivityIntoUnitsXML_Description"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				52, 1, Util.STANDARD_STRING, this);
		intoXMLUnits.addParameter(modelParam);
		intoXMLUnits.addParameter(projectedViewParam);

	}
	
	/**
	 * creates the methods to get attached product configurations and models definition.
	 * @param plmBusType   the source type.
	 * @throws ConnectorException
	 */
	protected void addAttachedConfigurationMethods(Type plmBusType) throws ConnectorException {
		// AttachedConfigurations navigates to Product Configuration; attachedModelsDefinition
		// returns a string.
		DataModelFactory.newMethod(plmBusType, "AttachedConfigurations",
				new I18nString("Method.Attached_Configuration"),
				new I18nString("Method.Attached_Configuration_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,
				23, 2,
				DataModelServices.getPLMTypeNamed(reqInfo, "Product Configuration"), this);
		
		DataModelFactory.newMethod(plmBusType, "attachedModelsDefinition",
				new I18nString("Method.AttachedModelsDefinition"),
				new I18nString("Method.AttachedModelsDefinition_Description"), I18nUtil.STR_ATTRIBUTE_CATEGORY,
				29, 1, Util.STANDARD_STRING, this);
	}

	/**
	 * returns the direct subtypes of the input type that are declared by the PLM connector configuration.
	 * @return the set of PLM types (Type objects).
	 */
	private Set<Type> getPLMSubtypes(Type plmBusType) {
		// The configured names are fetched once per connector. A failure leaves an empty list, so
		// every later call returns an empty set.
		if (plmConnectorTypes == null) {
			try {
				plmConnectorTypes = new ConnectorConfigurationFactory().getRGNConfig(reqInfo)
						.getConnectorTypes(ConnectorServices.getConnector(reqInfo, "com.lanvebex.catrgn.connector.plm.PLMConnector")).stream()
						.map(t -> t.getName())
						.collect(Collectors.toList());
			} catch (ConnectorException e) {
				Logger.error(e.getMessage(), e);
				plmConnectorTypes = Collections.emptyList();
			}
		}
		
		// Only subtypes whose qualified names appear in the configuration are kept, and each call
		// returns a new set.
		return plmBusType.getSubtypes().stream()
				.filter(t -> plmConnectorTypes.contains(t.getName()))
				.collect(Collectors.toSet());
	}
	
	/**
	 * creates all methods to perform 2D and thumbnail picture retrieval.
	 * @param plmBusType   the source type.
	 * @throws ConnectorException
	 */
	protected void add2DPictureMethods(Type plmBusType) throws ConnectorException {
		// thumbnailPicture and 2DPicture both return STANDARD_IMAGE; only 2DPicture takes an
		// imageFormat string parameter.
		DataModelFactory.newMethod(plmBusType, "thumbnailPicture", new I18nString("Method.ThumbnailPicture"),
				new I18nString("Method.ThumbnailPicture.Help"), I18nUtil.STR_NAVIGATION_CATEGORY,
				40, 1, Util.STANDARD_IMAGE, this);
		
		DataModelFactory.newMethodParameter(
				DataModelFactory.newMethod(plmBusType, "2DPicture", new I18nString("Method.2DPicture"),
						new I18nString("Method.2DPicture_Description"), I18nUtil.STR_NAVIGATION_CATEGORY,
						39, 1, Util.STANDARD_IMAGE, this),
				"imageFormat", I18nUtil.STR_FORMAT, Util.STANDARD_STRING, 1);
	}

	/**
	 * creates all methods to perform casting, from the source type to each subtype accessible through PLM API.
	 * @param plmTypeType   the source type.
	 */
	private void createCastingMethods(Type plmTypeType) {
		// Creates one As_ method per configured subtype. When expand-subtypes is on, deeper
		// configured subtypes are cast to from the same source Type. For example, A with
		// configured subtype B, which in turn has configured subtype C, gives As_B, and gives As_C
		// only when the property is on.
		for (Type subtype : getPLMSubtypes(plmTypeType)) {
			basicCreateCastingMethods(plmTypeType, subtype);
		}
	}

	/**
	 * creates one method to perform casting, from the source type to the input subtype.
	 * @param plmTypeType   the source type.
	 * @param subtype   the return type of the casting method.
	 */
	private void basicCreateCastingMethods(Type plmTypeType, Type subtype) {
		// Casting methods are marked non-inheritable.
		DataModelFactory.newMethod(plmTypeType, "As_" + (subtype.getSimpleName()),
				new I18nFormattedString("Method.As", subtype.labelI18n),
				new I18nString("Method.As_Description"), I18nUtil.STR_CASTING_CATEGORY, 1, 1,
				subtype, this).canBeInherited(false);

		if (getExpandSubTypesProperty().getBooleanValue()) {
			for (Type subsubtype : getPLMSubtypes(subtype)) {
				basicCreateCastingMethods(plmTypeType, subsubtype);
			}
		}
	}
	
	/**
	 * creates all "from" and "to" methods for relationship types, i.e. "from_" and "to_" prefixed methods to Type, relationship, "all" concrete types or "all" concrete relationships
	 * @param plmRelType   the source type.
	 * @throws ConnectorException
	 */
	private void createRelationshipFromToMethods(Type plmRelType) throws ConnectorException {
		// The business root and the relationship root stand in for "all". isSuperType is computed
		// once and used by the from-side checks.
		Type plmBusType, relationshipType;
		plmBusType = DataModelServices.getPLMTypeNamed(reqInfo, PLM_CONNECTOR_BUS_TYPE);
		relationshipType = DataModelServices.getPLMTypeNamed(reqInfo, PLM_CONNECTOR_REL_TYPE);
		boolean isSuperType = isSuperType(plmRelType);

		// from type
		for (String fromtypeName : PLMConnectorServices.getRelationshipSelect(context, plmRelType,
				RelationshipSelect.fromtype)) {
		
			// On the from side, "all" is expanded only for a top relationship type. The expansion
			// starts at the business root and then each of its subtypes, and the recursion inside
			// decides how deep it goes.
			if ("all".equalsIgnoreCase(fromtypeName)) {
				if (isSuperType) {
					basicCreateFromTypeMethod(plmRelType, plmBusType);
					// create all sub business types for 'all' parameter
					for (Type subtype : plmBusType.getSubtypes()) {
						basicCreateFromTypeMethod(plmRelType, subtype);
					}
				}
			} else {
				// A named end is looked up as is; basicCreateFromTypeMethod ignores a null result.
				Type fromtype = DataModelServices.getPLMTypeNamed(reqInfo, fromtypeName);
				
				basicCreateFromTypeMethod(plmRelType, fromtype);
			}
		}

		// to type
		for (String totypeName : PLMConnectorServices.getRelationshipSelect(context, plmRelType,
				RelationshipSelect.totype)) {
			// On the to side, "all" is expanded for every relationship type, not only for top
			// ones.
			if ("all".equalsIgnoreCase(totypeName)) {
				basicCreateToTypeMethod(plmRelType, plmBusType);
	
				for (Type subtype : plmBusType.getSubtypes()) {
					basicCreateToTypeMethod(plmRelType, subtype);
				}
			} else {
				Type totype = DataModelServices.getPLMTypeNamed(reqInfo, totypeName);
				basicCreateToTypeMethod(plmRelType, totype);
			}
		}

		// from relationship
		for (String fromRelName : PLMConnectorServices.getRelationshipSelect(context, plmRelType,
				RelationshipSelect.fromrel)) {
			if ("all".equalsIgnoreCase(fromRelName)) {
				if (isSuperType) {
					basicCreateFromRelMethod(plmRelType, relationshipType);
					// create all sub relationship types for 'all' parameter
					for (Type subtype : relationshipType.getSubtypes()) {
						basicCreateFromRelMethod(plmRelType, subtype);
					}
				}
			} else {
				// Named relationships pass through the relationship formatter before the lookup.
				Type fromtype = DataModelServices.getPLMTypeNamed(reqInfo, PLMConnectorServices.getRelationFormattedName(fromRelName));
				
				basicCreateFromRelMethod(plmRelType, fromtype);
			}
		}
		
		// to relationship
		for (String toRelName : PLMConnectorServices.getRelationshipSelect(context, plmRelType,
				RelationshipSelect.torel)) {
			if ("all".equalsIgnoreCase(toRelName)) {
				basicCreateToRelMethod(plmRelType,relationshipType);
	
				for (Type subtype : relationshipType.getSubtypes()) {
					basicCreateToRelMethod(plmRelType, subtype);
				}
			} else {
				Type totype = DataModelServices.getPLMTypeNamed(reqInfo, PLMConnectorServices.getRelationFormattedName(toRelName));
				basicCreateToRelMethod(plmRelType,totype);
			}
		}
		
		// relationship->mid
		try {
			// Mid relationships from RelationshipMapping add methods in the direction opposite to
			// their list. Names from getFromMidRelationships become "to_" methods, and names from
			// getToMidRelationships become "from_" methods.
			RelationshipMapping m = RelationshipMapping.getMapping(reqInfo);
			String pln = PLMConnectorServices.getPLMName(plmRelType);
			for (String midType : m.getFromMidRelationships(pln)) {
				basicCreateToRelMethod(plmRelType, DataModelServices.getPLMTypeNamed(reqInfo, PLMConnectorServices.getRelationFormattedName(midType)));					
			}			

			for (String midType : m.getToMidRelationships(pln)) {
				basicCreateFromRelMethod(plmRelType, DataModelServices.getPLMTypeNamed(reqInfo, PLMConnectorServices.getRelationFormattedName(midType)));					
			}			
		} catch (Cache.CacheException e) {
			throw new ConnectorException("Cannot get relationship Mid structure", e);
		}	
	}

	/**
	 * creates one "to" method. Creates the method for the input basic type, then recursively does the same for its subtypes.
	 * The hierarchy is browsed when the "expand types and relationships" property is on or the type is abstract.
	 * @param plmTypeType   the source type.
	 * @param toType  the target type. 
	 * @throws ConnectorException
	 */
	private void basicCreateToTypeMethod(Type plmTypeType, Type toType) throws ConnectorException {
		// Null targets from failed lookups are skipped. Creating the method and browsing the
		// subtypes are decided independently, by shallCreateRelationMethod and
		// shallBrowseSubTypes.
		if (toType != null) {
			if (shallCreateRelationMethod(toType)) {
				DataModelFactory.newMethod(plmTypeType, "to_" + toType.getSimpleName(),
						new I18nFormattedString("Method.RelationshipToX", toType.labelI18n),
						new I18nFormattedString("Method.RelationshipToX.Help", toType.labelI18n),
						I18nUtil.STR_TO_TYPES_CATEGORY, 8, 1, toType, this).canBeInherited(false);
			}

			if (shallBrowseSubTypes(toType)) {
				for (Type subToType : toType.getSubtypes()) {
					basicCreateToTypeMethod(plmTypeType, subToType);
				}
			}
		}
	}
	
	/**
	 * Returns true for concrete types, and for abstract ones when abstract display is on or
	 * hierarchy expansion is off. For example, an abstract type with display off and expansion on
	 * gets no method, but shallBrowseSubTypes still descends into it.
	 */
	private boolean shallCreateRelationMethod(Type type) {
		
		return !type.isAbstract() || getDisplayAbstractTypesProperty().getBooleanValue() || !getExpandTypesAndRelationshipsProperty().getBooleanValue();
	}

	/**
	 * Descends when expansion is on, and always descends into abstract types. With expansion off,
	 * an abstract type gets its own method and its subtypes are visited too, while a concrete type
	 * stops at itself.
	 */
	private boolean shallBrowseSubTypes(Type type) {
		return getExpandTypesAndRelationshipsProperty().getBooleanValue() || type.isAbstract();
	}
	
	/**
	 * creates one "from" method. Creates the method for the input basic type, then recursively does the same for its subtypes.
	 * The hierarchy is browsed when the "expand types and relationships" property is on or the type is abstract.
	 * @param plmTypeType   the source type.
	 * @param fromType  the source type of the relationship. 
	 * @throws ConnectorException
	 */
	private void basicCreateFromTypeMethod(Type plmTypeType, Type fromType) throws ConnectorException {
		// Applies the same create-then-recurse rule as basicCreateToTypeMethod, producing
		// non-inheritable "from_" methods in the from-types category.
		if (fromType != null) {
			if (shallCreateRelationMethod(fromType)) {
				DataModelFactory.newMethod(plmTypeType, "from_" + fromType.getSimpleName(),
						new I18nFormattedString("Method.RelationshipFromX", fromType.labelI18n),
						new I18nFormattedString("Method.RelationshipFromX.Help", fromType.labelI18n),
						I18nUtil.STR_FROM_TYPES_CATEGORY, 9, 1, fromType, this).canBeInherited(false);
			}

			if (shallBrowseSubTypes(fromType)) {
				for (Type subFromType : fromType.getSubtypes()) {
					basicCreateFromTypeMethod(plmTypeType, subFromType);
				}
			}
		}
	}

	/**
	 * creates one "from" relationship method. Creates the method for the input basic
	 * type, then recursively does the same for its subtypes. The hierarchy is browsed
	 * when the "expand types and relationships" property is on or the type is abstract.
	 * 
	 * @param plmTypeType the source type.
	 * @param fromRel     the source relationship type.
	 */
	private void basicCreateFromRelMethod(Type plmTypeType, Type fromRel) {
		// Applies the same rule for source relationships, producing "from_" methods in the
		// from-relationships category.
		if (fromRel != null) {
			if(shallCreateRelationMethod(fromRel)) {
				DataModelFactory.newMethod(plmTypeType, "from_" + fromRel.getSimpleName(),
					new I18nFormattedString("Method.RelationshipFromX", fromRel.labelI18n),
					new I18nFormattedString("Method.RelationshipFromX.Help", fromRel.labelI18n),
					I18nUtil.STR_FROM_RELATIONSHIPS_CATEGORY, 11, 2, fromRel, this).canBeInherited(false);
			}
	
			if (shallBrowseSubTypes(fromRel)) {
				for (Type subFromRel : fromRel.getSubtypes()) {
					basicCreateFromRelMethod(plmTypeType, subFromRel);
				}
			}
		}
	}

	/**
	 * creates one "to" relationship method. Creates the method for the input basic
	 * type, then recursively does the same for its subtypes. The hierarchy is browsed
	 * when the "expand types and relationships" property is on or the type is abstract.
	 * 
	 * @param plmTypeType the source type.
	 * @param toRel       the target relationship type.
	 */
	private void basicCreateToRelMethod(Type plmTypeType, Type toRel) {
		// Applies the same rule for target relationships, producing "to_" methods in the
		// to-relationships category.
		if (toRel != null) {
			if(shallCreateRelationMethod(toRel)) {
				DataModelFactory.newMethod(plmTypeType, "to_" + toRel.getSimpleName(),
					new I18nFormattedString("Method.RelationshipToX", toRel.labelI18n),
					new I18nFormattedString("Method.RelationshipToX.Help", toRel.labelI18n),
					I18nUtil.STR_TO_RELATIONSHIPS_CATEGORY, 10, 2, toRel, this).canBeInherited(false);
			}
	
			if (shallBrowseSubTypes(toRel)) {
				for (Type subToRel : toRel.getSubtypes()) {
					basicCreateToRelMethod(plmTypeType, subToRel);
				}
			}
		}
	}	

	/**
	 * creates the "GetReference" method on the associated relationship. If the source
	 * relationship declares several "totype" targets, each target gets a
	 * "GetReference<name>" method.
	 * @param plmRelType  the source relationship type.
	 * @throws ConnectorException
	 */
	private void createGetReferenceMethod(Type plmRelType) throws ConnectorException {
		// Only relationships that are kinds of the formatted PLMInstance relationship get
		// reference methods.
		Type instanceType = DataModelServices.getPLMTypeNamed(reqInfo, PLMConnectorServices.getRelationFormattedName(PLM_INSTANCE));
		if (plmRelType.isKindOf(instanceType)) {
			// get all toTypes
			try {
				// totype is dumped pipe-separated. One target gives a plain "GetReference" method.
				// Several targets give one method each; for example, "A|B" yields GetReferenceA
				// and GetReferenceB, each returning the Type named by its target.
				String values = MqlUtil.mqlCommand(context,	"print relationship $1 select $2 dump $3",  PLMConnectorServices.getPLMName(plmRelType), "totype",
						"|");
				String[] names = RgnConstants.PIPE_SPLITTER.split(values);
				for (String name : names) {
					DataModelFactory
							.newMethod(plmRelType, names.length == 1 ? "GetReference" : "GetReference" + name,
									new I18nFormattedString("Method.GetReference",
											I18nUtil.getFrameworkTypeNLS(name)),
									new I18nString("Method.GetReference_Description"),
									I18nUtil.STR_REFERENCE_CATEGORY, 12,
									1, DataModelServices.getPLMTypeNamed(reqInfo, name), this);
				}
			} catch (FrameworkException e) {
				throw new ConnectorException("PLMConnector::createGetReferenceMethod => failed to print relationship 'totype'", e);
			}
		}
	}

	@Override
	public Collection<PublicProperty> getPublicProperties(RequestNfo reqInfo) {
		// The four properties are returned in a fixed order, and they are the same objects read
		// during method creation.
		return Arrays.asList(getExpandSubTypesProperty(), getDisplayAbstractTypesProperty(), getExpandTypesAndRelationshipsProperty(), getShowRelationshipsWithTarget());
	}

	@Override
	public String getLabel() {
		return "PLM Connector";
	}
	
	@Override
	public void afterReportGeneration() throws ConnectorException {
		// Delegates to the cache that getCache returns for the current request.
		getCache(reqInfo).afterReportGeneration();
	}

	@Override
	public Map<String, String> queryElements(RequestNfo reqInfo, String typeName, String pattern) throws ConnectorException {
		// Maps each result's physical ID to its display text; a repeated ID keeps the last text.
		Map<String, String> ret = new HashMap<>();

		I18nServerContext i18nCtx = getI18nCtx();

		// derive expected rtype from type
		Type type = DataModelServices.getTypeNamed(this.reqInfo, typeName);
		// The Type's PLM name is what gets queried. Whether the Type is a relationship decides
		// between a connection query and a bus query in getResults.
		String selectType = PLMConnectorServices.getPLMName(type);
		boolean isRelationship = PLMConnectorServices.isRelationship(type);

		TclArray query = getResults(reqInfo, i18nCtx, selectType, isRelationship, pattern);		
		for (int i = 0; i < query.size(); ++i) {
			TclArray object = query.getArray(i);
			// Values are read by select name through getValue, so the names here have to match the
			// default select list built in getResults.
			String id = getValue(object, (PHYSICAL_ID));
			String name = getValue(object, NAME);
			
			// display: V_Name or Title [PLM_ExternalID or name revision]
			String plmExternalId = formattedPLMExternalId(isRelationship); 
			// The direct forms use PLMEntity, matching the "from." and "to." end selects that
			// getResults builds.
			String directPlmExternalId = formattedPLMExternalId(false); 
			String plmExternalIdValue = getValue(object, plmExternalId);
			
			String vName = formattedVName(isRelationship); 
			String directVName = formattedVName(false);
			String vNameValue = getValue(object, vName);
			String attributeTitle = getValue(object, ATTRIBUTE_TITLE);
			
			String entityPart;
			if (isRelationship) {
				String toName = getValue(object, TO_NAME);
				String toRevision = getValue(object, TO_REV);
				String toTitle = getValue(object, "to."+ATTRIBUTE_TITLE);
				String toVName = getValue(object, "to." + directVName);
				String toExternalId = getValue(object, "to." + directPlmExternalId);
				
				String fromName = getValue(object, FROM_NAME);
				String fromRevision = getValue(object, FROM_REV);
				String fromTitle = getValue(object, "from."+ATTRIBUTE_TITLE);
				String fromVName = getValue(object, "from." + directVName);
				String fromExternalId = getValue(object, "from." + directPlmExternalId);

				// Each end shows V_Name, else Title, else empty text, followed by its external ID
				// or name and its revision. For example, an empty fromVName, fromTitle "T",
				// fromExternalId "E" and fromRevision "1" give "T [E 1]".
				String from = getBusDisplay(ifNullOrEmpty(fromVName, ifNullOrEmpty(fromTitle, "")),  ifNullOrEmpty(fromExternalId, fromName),  fromRevision);
				String to = getBusDisplay(ifNullOrEmpty(toVName, ifNullOrEmpty(toTitle, "")),  ifNullOrEmpty(toExternalId, toName),  toRevision);

				// The relationship label prefers V_Name, then PLM_ExternalID, then Title.
				// FSTR_RELATIONSHIP_DISPLAY formats it together with both ends in the user's
				// locale.
				entityPart = I18nUtil.FSTR_RELATIONSHIP_DISPLAY(ifNullOrEmpty(ifNullOrEmpty(vNameValue, plmExternalIdValue), ifNullOrEmpty(attributeTitle, "")), from, to).get(i18nCtx);
			} else {
				// A business object shows V_Name or Title, then its external ID or name, then its
				// revision. With only name "N" and revision "A" available, the text is " [N A]".
				entityPart = getBusDisplay(ifNullOrEmpty(vNameValue, ifNullOrEmpty(attributeTitle,"")), ifNullOrEmpty(plmExternalIdValue, name), getValue(object, REVISION));
			}

			ret.put(id, entityPart);
		}

		return ret;
	}
	
	private String getValue(TclArray object, String key) {
		// A missing group gives null, and several values are joined with commas; for example, "a"
		// and "b" give "a,b".
		TclArray physicalArray = object.searchGroupNamed(key);
		return physicalArray ==null? null : physicalArray.collectGroupValues().stream().collect(Collectors.joining(","));
	}

	private String ifNullOrEmpty(String aValue, String aDf) {
		return aValue == null || aValue.isEmpty() ? aDf : aValue;
	}
	
	private String getBusDisplay(String entityValue, String nameValue, String revisionValue) {
		// Example: "T", "E" and "1" give "T [E 1]".
		return String.format("%s [%s %s]", entityValue, nameValue, revisionValue);
	}

	@Override
	public List<Map<String, String>> queryElementsWithSelect(RequestNfo reqInfo, String typeName, String pattern, String... selects)
			throws ConnectorException {
		List<Map<String, String>> ret = new ArrayList<>();
		
		// Without selects, the queryElements result is reshaped into one map per object, keyed
		// physicalid and name. The name entry holds the display text rather than the raw name.
		if (selects == null || selects.length == 0) {
			Map<String, String> result = queryElements(this.reqInfo, typeName, pattern);
			result.forEach((k,v) -> {
				Map<String, String> e = new HashMap<>();
				e.put(PHYSICAL_ID, k);
				e.put(NAME, v);
				ret.add(e);
			});
		} else {
			// derive expected rtype from type
			Type type = DataModelServices.getTypeNamed(this.reqInfo, typeName);
			String selectType = PLMConnectorServices.getPLMName(type);
			boolean isRelationship = PLMConnectorServices.isRelationship(type);
			
			// The leading entries of each result object are skipped: 1 for connections and 4 for
			// business objects. Each later entry i is paired with selects[i - offset]. For
			// example, a business query with selects {a, b} reads entries 4 and 5 as a and b, and
			// each value is still fetched by name through getValue.
			int srcElementIndex = isRelationship ? 1 : 4;
			
			I18nServerContext i18nCtx = getI18nCtx();

			TclArray result = getResults(reqInfo, i18nCtx, selectType, isRelationship, pattern, selects);	
			for (int n = 0; n < result.size(); ++n) {
				TclArray object = result.getArray(n);
				
				Map<String, String> localRet = new HashMap<>();
				for (int i = srcElementIndex; i < object.size(); ++i) {
					String selectable = selects[i - srcElementIndex];
					
					localRet.put(selectable, getValue(object, selectable));
				}
				ret.add(localRet);
			}
		}
		
		return ret;
	}

	private TclArray getResults(RequestNfo reqInfo, I18nServerContext i18nCtx, String selectType, boolean isRelationship,
			String pattern, String... selects) throws ConnectorException {
		
		// Rejects patterns that start with "*" or contain nothing but asterisks, including the
		// empty pattern. So "*ab", "**" and "" fail, while "ab*" passes. " *" also passes, but it
		// adds no match clause below, because its trimmed form is "*".
		if (pattern.startsWith("*") || pattern.replace("*", "").length() < 1) { //hardcoded
			throw new InputQueryConnector.QueryException(I18nUtil.STR_INVALID_PATTERN.get(i18nCtx));
		}
		super.initialize(reqInfo);

		// select parts
		String vName =  formattedVName(isRelationship);
		// Relationship queries read the PLMInstance forms on the connection and the PLMEntity
		// forms on its ends. The default list has 16 selects for connections and 6 for business
		// objects. Caller selects, when any are given, replace it entirely.
		String plmExternalId = formattedPLMExternalId(isRelationship); 
		String directVName = formattedVName(false);
		String directPlmExternalId = formattedPLMExternalId(false); 
		
		// no matter we use a connection or a bus query, the selects must be identical
		final String[] queryElementsSelect = isRelationship? 
					new String[] { PHYSICAL_ID, vName, plmExternalId, ATTRIBUTE_TITLE, NAME, REVISION, FROM_NAME, FROM_REV, "from."+ATTRIBUTE_TITLE, "from."+directVName, "from."+directPlmExternalId, TO_NAME, TO_REV, "to."+ATTRIBUTE_TITLE, "to."+directVName, "to."+directPlmExternalId } :  
					new String[] { PHYSICAL_ID, vName, plmExternalId, ATTRIBUTE_TITLE, NAME, REVISION };

		// where part
		char singleQuote = '\'';
		String ownerMatch = "";
		String projectMatch = "";
		String organizationMatch = "";
		String ownershipMatch = "";
		try {
			// Visibility clause for the current user. For user u with projects P1 and P2 and
			// organization O1, it reads "(owner == 'u' || project matchlist 'P1,P2' ',' ||
			// organization matchlist 'O1' ',' || ownership.project == 'u_PRJ')". The opening
			// parenthesis comes from ownerMatch, and the closing one is appended after the last
			// test.
			String user = this.context.getUser();

			ownerMatch = String.format("(owner == '%1$s'", user); //hardcoded
			
			// The project line also uses only positional index 2, so the comma-joined project list
			// fills its matchlist value.
			projectMatch = String.format("project matchlist '%2$s' ','", user, PersonUtil.getProjects(this.context, user, null).join(",")); //hardcoded
			// The format string uses positional index 2 only. It is the comma-joined organization
			// list that fills the matchlist value.
			organizationMatch = String.format("organization matchlist '%2$s' ','", user, PersonUtil.getOrganizations(this.context, user, null).join(",")); //hardcoded
			ownershipMatch = String.format("ownership.project == '%1$s_PRJ'", user); //hardcoded
		} catch (MatrixException e) {						
			// Any MatrixException while reading the user, projects or organizations ends the query
			// with a ConnectorException.
			throw new ConnectorException(e.toString());
		}
			
		StringBuilder whereClause = new StringBuilder();
		whereClause.append(ownerMatch).append(OR_OPERATOR).append(projectMatch).append(OR_OPERATOR).append(organizationMatch).append(OR_OPERATOR).append(ownershipMatch).append(')');
		// Business queries also exclude objects whose policy is Version.
		if (!isRelationship) {
			whereClause.append(" &&").append(" policy !== Version"); //hardcoded
		}

		// The pattern, with single quotes replaced, is matched against external ID, V_Name, Title
		// and name; any one match is enough.
		if (!pattern.isEmpty() && !pattern.trim().equals("*")) { //hardcoded
			whereClause
				.append(" && (") //hardcoded
				.append(plmExternalId).append(MATCH_OPERATOR).append(singleQuote).append(escapePattern(pattern)).append(singleQuote).append(OR_OPERATOR)
				.append(vName).append(MATCH_OPERATOR).append(singleQuote).append(escapePattern(pattern)).append(singleQuote).append(OR_OPERATOR)
				.append(ATTRIBUTE_TITLE).append(MATCH_OPERATOR).append(singleQuote).append(escapePattern(pattern)).append(singleQuote).append(OR_OPERATOR)
				.append(NAME).append(MATCH_OPERATOR).append( singleQuote).append(escapePattern(pattern)).append(singleQuote)
				.append(')');
		}
	
		// Connections go through query connection and business objects through temp query bus, and
		// both use the same select choice.
		if (isRelationship) {
			return tclQueryConnectionSelect(this.context, selectType, whereClause.toString(), selects != null && selects.length != 0? selects: queryElementsSelect);
		} else {
			return tclQueryBusSelect(this.context, selectType, whereClause.toString(), selects != null && selects.length != 0 ? selects : queryElementsSelect);
		}
	}

	/**
	 * keeps a user pattern inside its quoted match value: each single quote is
	 * replaced by the one-character wildcard.
	 * @param pattern  the user pattern.
	 * @return the pattern without single quotes.
	 */
	private String escapePattern(String pattern) {
		// Example: "a'b" becomes "a?b".
		return pattern.replace('\'', '?');
	}

	private String formattedPLMExternalId(boolean isRelationship) {
		
		// Example: false gives "attribute[PLMEntity.PLM_ExternalID]", and true gives
		// "attribute[PLMInstance.PLM_ExternalID]".
		return String.format(VPLM_ATTRIBUTE_PATTERN, isRelationship? PLM_INSTANCE: PLM_ENTITY, PLM_EXTERNAL_ID);
	}
	
	private String formattedVName(boolean isRelationship) {
		return String.format(VPLM_ATTRIBUTE_PATTERN, isRelationship? PLM_INSTANCE: PLM_ENTITY, V_NAME);
	}

	/**
	 * performs a tcl query bus (based on mql temp query bus command) on the input type, where the input where clause is applied, selecting the input selectParams.
	 * @param ctx  the current MQL context.
	 * @param selectType  the type on which to perform the query bus.
	 * @param whereClause where clause to include in the query bus; if null or empty, not included.
	 * @param selectParams  the selects to use.
	 * @throws ConnectorException
	 */
	private static TclArray tclQueryBusSelect(Context ctx, String selectType, String whereClause, String... selectParams) throws ConnectorException {
		int idx = 0;
		// The argument array holds the type, two "*" wildcards for name and revision, the optional
		// where clause, and the selects, in the same order as the $n placeholders.
		String[] args = new String[(whereClause == null || whereClause.isEmpty()) ? 3 + selectParams.length
				: 3 + 1 + selectParams.length];
		args[idx++] = selectType;
		args[idx++] = "*"; // any name
		args[idx++] = "*"; // any revision

		StringBuilder cmd = new StringBuilder("temp query bus $1 $2 $3"); //hardcoded

		if (whereClause != null && !whereClause.isEmpty()) {
			args[idx++] = whereClause;
			cmd.append(" where $4 "); //hardcoded
		}
		cmd.append(" select "); //hardcoded
		for (String s : selectParams) {
			args[idx++] = s;
			// idx has already been incremented, so it equals the placeholder number. With a where
			// clause and selects a and b, the command is "temp query bus $1 $2 $3 where $4  select
			// $5 $6 tcl". Without a where clause, the selects start at $4.
			cmd.append(" $").append(idx); //hardcoded
		}
		cmd.append(" tcl"); //hardcoded

		try {
			String output = MqlUtil.mqlCommand(ctx, cmd.toString(), args);
			TclParser parser = new TclParser(output);
			TclArray tcl = parser.read_array_elements();
			return tcl;
		} catch (FrameworkException e) {
			throw new ConnectorException(e.toString(), e);
		} catch (IOException e) {
			throw new ConnectorException(e.getMessage(), e);
		}
	}

	/**
	 * performs a tcl query connection (based on mql query connection command) on the input type, where the input where clause is applied, selecting the input selectParams.
	 * @param ctx  the current MQL context.
	 * @param selectType  the relationship type on which to perform the query connection.
	 * @param whereClause where clause to include in the query; if null or empty, not included.
	 * @param selectParams  the selects to use.
	 * @throws ConnectorException
	 */
	private static TclArray tclQueryConnectionSelect(Context ctx, String selectType, String whereClause, String... selectParams) throws ConnectorException {
		int idx = 0;
		String cmd;
		// Uses the same scheme as tclQueryBusSelect, with only the type before the where clause:
		// $1 is the type, $2 the where clause, and the selects start at $3, or at $2 when there is
		// no where clause.
		String[] args = new String[(whereClause==null||whereClause.isEmpty())?1 + selectParams.length : 1 + 1+ selectParams.length];
		args [idx++]= selectType;
		
		cmd = "query connection type $1"; //hardcoded
		if (whereClause!=null&&!whereClause.isEmpty()) {
			args[idx++]= whereClause;
			cmd += " where $2 "; //hardcoded
		}
		cmd += " select "; //hardcoded
		
		for (String s : selectParams) {
			args[idx++]= s;
			cmd += " $" +(idx); //hardcoded
		}
		 
		cmd += " tcl"; //hardcoded

		try {
			String output = MqlUtil.mqlCommand(ctx, cmd, args);
			TclParser parser = new TclParser(output);
			TclArray tcl = parser.read_array_elements();
			return tcl;
		} catch (FrameworkException e) {
			throw new ConnectorException(e.toString(), e);
		} catch (IOException e) {
			throw new ConnectorException(e.getMessage(), e);
		}
	}
	
	@Override
	public UIData getQueryElement(DocumentParameter parameter) throws ConnectorException {
		// Only business types get a pick-list element. Its title is the simple name, and its name
		// set holds the type plus the configured descendants reached through configured subtypes.
		// Any other Type yields null.
		Type queryType = DataModelServices.getTypeNamed(reqInfo, parameter.getTypeName());
		
		String title = queryType.getSimpleName();
		if(PLMConnectorServices.isType(queryType)) {
			Set<String> subTypeNames = new HashSet<>();
			collectSubTypeNames(queryType, subTypeNames);
			return new PLMUIData(title, parameter, subTypeNames, getI18nCtx());
		}
		else {
			return null;
		}
	}

	/**
	 * Walks depth first through getPLMSubtypes; the set absorbs repeats when a subtype is reached
	 * along two paths.
	 */
	private void collectSubTypeNames(Type type, Set<String> subTypeNames) {
		subTypeNames.add(type.getSimpleName());
		
		Set<Type> plmSubtypes = getPLMSubtypes(type);
		plmSubtypes.forEach((st)->{
			collectSubTypeNames(st, subTypeNames);
		});
	}
}
