package com.lanvebex.catrgn.reportNav.modeler.implementation;

import com.lanvebex.PLMJCoreData.data.error.PLMCoreOperationError;
import com.lanvebex.catrgn.constants.RgnConstants;
import com.lanvebex.catrgn.reportNav.modeler.interfaces.CATRgnIReportNav;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.vplm.commit.CommitReport;
import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.PLMxJResultSet;
import com.lanvebex.vplm.data.PLMxNavigateRelation;
import com.lanvebex.vplm.data.interfaces.IPLMSecurityToken;
import com.lanvebex.vplm.data.query.PLMxQuerySelect;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.modeler.PLMCoreAbstractModeler;
import com.lanvebex.vplm.modeler.PLMxConnectionTemplate;
import com.lanvebex.vplm.modeler.PLMxReferenceTemplate;
import com.lanvebex.vplm.modeler.PLMxReportSecurityToken;
import com.lanvebex.vplm.modeler.PLMxTemplateFactory;
import com.lanvebex.vplm.modeler.entity.PLMxConnectionEntity;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxEntityPath;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxSemanticRelation;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.lanvebex.vplm.modeler.template.IPLMConnectionTemplate;
import com.lanvebex.vplm.modeler.template.IPLMReferenceTemplate;
import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;
import com.lanvebex.vplm.operation.PLMxOperationAutoName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Report modeler built on the inherited core modeler operations (create, delete, search,
 * getProperties, getConnections, navigate, ID conversion and short commits), which every method
 * here calls in combination.
 */
@Deprecated
public class CATRgnReportNav extends PLMCoreAbstractModeler implements CATRgnIReportNav {

    /**
     * Default for a missing usage or discipline during auto-naming, and the result of getPLMID
     * when the identifier form is not recognised.
     */
    private static final String EMPTY_STRING = "";
    /**
     * Role name shared by every relation of the inputs connection and by the relation that points
     * back to it from the generated-document connection.
     */
    private static final String REFERENCE3 = "Reference3";
	/**
	 * Separator between the source type and the package in a type name such as
	 * "CATReport/CATReportReference".
	 */
	private static final char SLASH_CHAR = '/';
    /**
     * This key and the next two are taken out of the attribute map and passed to dedicated
     * template setters instead of the generic attribute setter.
     */
    private static final String V_USAGE = "V_usage";
    private static final String V_NATURE = "V_nature";
    private static final String V_DISCIPLINE = "V_discipline";
    private static final String MESSAGE_FAILED_TO_GENERATE_A_UNIQUE_ID = "Failed to generate a unique ID";
    /**
     * External ID key: read from the caller's attributes, auto-filled when absent, and used to
     * build the inputs connection's external ID.
     */
    private static final String PLM_EXTERNAL_ID = "PLM_ExternalID";


    public String getModelerName() {
        return "Report Generation Modeler";
    }

    public String getModelerPackageName() {
        return "CATReport";
    }

    protected IPLMSecurityToken getSecurityToken() {
        return PLMxReportSecurityToken.token;
    }

    /**
     * Loads all requested reports in one batch per type through getCATReportReferences, then
     * deletes them one by one in the order of the given IDs.
     */
    public void deleteCATReportReferences(String[] plmIds) throws PLMxModelerException {
        PLMxReferenceEntity[] reports = getCATReportReferences(plmIds);
        for (PLMxReferenceEntity report : reports) {
            delete((PLMxEntityDef) report);
        }
    }

    public PLMxReferenceEntity createCATReportReferenceFromType(IPLMDictionaryPublicClassItf publicTypeItf, IPLMTemplateContext context,
            Map<String, String> attributes, List<List<String>> inputs) throws ReportNavException {
        IPLMReferenceTemplate newReportTemplate = createCATReportReferenceTemplateFromType(publicTypeItf, context, attributes, true);
        PLMxReferenceEntity newReportEntity = null;
        try {
            newReportEntity = createReference(newReportTemplate);
        } catch (PLMxModelerException e) {
            e.printStackTrace();
            throw new ReportNavException("Failed to create CATReportReference from type: " + publicTypeItf.getName(), e);
        }
        if (newReportEntity == null) {
            throw new ReportNavException("Report Reference creation failed: " + attributes.get(PLM_EXTERNAL_ID));
        }
        connectCATReportReferenceInputs(newReportEntity, inputs);
        return newReportEntity;
    }

    /**
     * Validates the rule context, NewTyping activation, policy and report kind, then fills a
     * template. The caller's attributes are copied, and the four special keys are moved into
     * dedicated setters so that only ordinary attributes reach setAttributes.
     */
    private IPLMReferenceTemplate createCATReportReferenceTemplateFromType(IPLMDictionaryPublicClassItf publicTypeItf,
            IPLMTemplateContext context, Map<String, String> attributes, boolean isVplmControl) throws ReportNavException {

        String name = null;
        IPLMReferenceTemplate newReportTemplate = null;
        IPLMDictionaryPublicItf dictionary = new IPLMDictionaryPublicFactory().getDictionary();

        // The dictionary calls below need the execute-rule context as a matrix Context, so
        // creation stops when it is null.
        Context ctx = (Context)context.getExecuteRuleCtx();
        if (ctx == null) {
            throw new ReportNavException("CATReportReference creation from type failed because context is null");
        }

        // NewTyping must be active or this throws. The policy is computed and stored in the shared
        // template context only when the context has none, so a caller-set policy is kept.
        checkNewTypingIsActivated(dictionary, context, ctx);
        checkOrSetPolicy(dictionary, publicTypeItf, context, ctx);
        if (publicTypeItf == null) {
            throw new ReportNavException("CATReportReference creation from type failed because type is null");
        } else {
            name = publicTypeItf.getName();
            try {
                // A MatrixException from the kind check is reported the same way as a type that is
                // not a CATReportReference.
                if (!publicTypeItf.isKindOf(ctx, "CATReportReference")) {
                    throw new ReportNavException(name + " is not a Report type");
                }

            } catch (MatrixException e1) {
                throw new ReportNavException(name + " is not a Report type");
            }
            try {
                newReportTemplate = (IPLMReferenceTemplate) PLMxTemplateFactory.createTemplate(publicTypeItf, context);
            } catch (PLMxModelerException e) {
                throw new ReportNavException("Failed to create Template from type " + name);
            }
            // Working on a copy keeps the removals below from changing the caller's map.
            Map<String, String> attributesLocal = new HashMap<>();
            attributesLocal.putAll(attributes);
            newReportTemplate.setVPLMControl(isVplmControl);
            // keySet is a live view of attributesLocal, so each contains check sees the removals
            // made by the steps before it.
            Set<String> keys = attributesLocal.keySet();

            // A missing or empty external ID is replaced by an auto name built from the class
            // name. For example, a class named "MyReport" is passed on as "CATReport/MyReport" and
            // yields "Report_" followed by the generated value.
            String externalID = attributesLocal.get(PLM_EXTERNAL_ID);
            if (externalID == null || externalID.isEmpty()) {
                try {
                    externalID = generateAutoID(name, attributesLocal);
                } catch (Exception e) {
                    throw new ReportNavException("Failed to generate autoname");
                }
            }
            // The external ID travels through setExternalID, so the key is dropped to keep it out
            // of the generic attributes.
            if (keys.contains(PLM_EXTERNAL_ID)) {
                attributesLocal.remove(PLM_EXTERNAL_ID);
            }
            newReportTemplate.setExternalID(externalID);

            // The same pattern applies to discipline, nature and usage. A non-null value goes to
            // its setter, and the key is removed even when its value is null.
            String discipline = attributesLocal.get(V_DISCIPLINE);
            if (discipline != null) {
                newReportTemplate.setDiscipline(discipline);
            }
            if (keys.contains(V_DISCIPLINE)) {
                attributesLocal.remove(V_DISCIPLINE);
            }

            String nature = attributesLocal.get(V_NATURE);
            if (nature != null) {
                newReportTemplate.setNature(nature);
            }
            if (keys.contains(V_NATURE)) {
                attributesLocal.remove(V_NATURE);
            }

            String usage = attributesLocal.get(V_USAGE);
            if (usage != null) {
                newReportTemplate.setUsage(usage);
            }
            if (keys.contains(V_USAGE)) {
                attributesLocal.remove(V_USAGE);
            }

            // Only the attributes left after the special keys are removed are applied as ordinary
            // attributes.
            newReportTemplate.setAttributes(attributesLocal);
        }
        return newReportTemplate;
    }


    /**
     * A MatrixException while querying the dictionary leaves the flag false, so a failed check
     * throws the same exception as an inactive NewTyping.
     */
    private void checkNewTypingIsActivated(IPLMDictionaryPublicItf dictionary, IPLMTemplateContext context, Context ctx)
            throws ReportNavException {

        boolean isNewTypingActivated = false;
        try {
            isNewTypingActivated = dictionary.isNewTypingActivated(ctx);
        } catch (MatrixException e) {
            e.printStackTrace();
        }

        if (isNewTypingActivated) {
            // nothing to do if already activated
        } else {
            throw new ReportNavException("NewTyping creation methods require NewTyping activation");
        }
    }

    /**
     * Writes a computed policy into the context only when it is null or empty. The computation
     * receives an empty list, and a MatrixException is wrapped with its text.
     */
    private void checkOrSetPolicy(IPLMDictionaryPublicItf dictionary, IPLMDictionaryPublicClassItf publicClassItf,
            IPLMTemplateContext context, Context ctx) throws ReportNavException {
        try {

            String policyContext = context.getPolicy();

            if (policyContext == null || policyContext.isEmpty()) {
                context.setPolicy(dictionary.computeNewPolicyToUse2(ctx, publicClassItf, new ArrayList<>()));
            }

        } catch (MatrixException e) {
            e.printStackTrace();
            throw new ReportNavException("checkOrSetPolicy failed: " + e.toString(), e);
        }
    }


    public PLMxReferenceEntity createReportReference(String baseType, Map<String, String> attributes, List<List<String>> inputs)
            throws PLMxModelerException, ReportNavException {
        PLMxReferenceEntity newReportEntity = null;
        newReportEntity = createReference(createReferenceTemplate(baseType, attributes));
        if (newReportEntity == null) {
            throw new ReportNavException("Report Reference creation failed: " + attributes.get(PLM_EXTERNAL_ID));
        }
        connectCATReportReferenceInputs(newReportEntity, inputs);
        return newReportEntity;
    }

    /**
     * Lists every report reference with a query whose condition holds for all rows. The filter
     * column depends on the dictionary mapping mode.
     */
    public List<PLMxReferenceEntity> getCATReportReferences() throws PLMxModelerException {

        // Stays true, selecting the "originated" column, when the context or its rule context is
        // null or the mode query throws. Only an explicit false switches to "C_created".
        boolean isModeFromOriginatedPanel = true;
        IPLMTemplateContext context = null;
        context = PLMxTemplateFactory.newContext(this);
        IPLMDictionaryPublicItf dictionarItf = new IPLMDictionaryPublicFactory().getDictionary();

        if (context != null) {
            Context ctx = (Context)context.getExecuteRuleCtx();
            if (ctx != null) {
                try {
                    isModeFromOriginatedPanel = dictionarItf.isNoBasicMappingMode(ctx);
                } catch (MatrixException e) {
                    e.printStackTrace();
                }
            }
        }

        String ctxQuery = "SELECT T0.* FROM " + "CATReport/CATReportReference" + " T0 WHERE T0."
                + (isModeFromOriginatedPanel ? "originated" : "C_created") + " >= 0;";
        PLMxJResultSet resultSet;
        List<PLMxReferenceEntity> reports = new ArrayList<>();
        try {
            // Each row is turned into an entity. Any search or extraction failure is printed and
            // rethrown as a generic search exception.
            resultSet = this.search(ctxQuery, false, 0, -1);
            while (resultSet.next()) {
                reports.add((PLMxReferenceEntity) resultSet.extractEntityFromRow());
            }
        } catch (PLMxModelerException plmException) {
            plmException.printStackTrace();
            throw new PLMxModelerException("getCATReportReferencePLMIds", "Search exception");
        }

        return reports;
    }


    /**
     * Creates the inputs connection owned by the report. Its external ID is the prefix plus the
     * report's external ID; for example, a report "Report_0001" gets "CATReportConn_Report_0001".
     * One relation is added per input array.
     */
    public void createCATReportInputsConnection(PLMxReferenceEntity report, String[][] inputs) throws PLMxModelerException,
            ReportNavException {

        PLMxConnectionTemplate template;
        String CATReportInputsConnectName = "CATReportConn_";

        IPLMTemplateContext context = PLMxTemplateFactory.newContext(this);
        // The prefix is also set as the id string of the fresh template context before the
        // template is built from it.
        context.setIdString(CATReportInputsConnectName);
        template = createCATReportConnectionTemplate("CATReport", context, report, new Hashtable<>());

        template.setExternalID(CATReportInputsConnectName + report.getAttributes().get(PLM_EXTERNAL_ID));

        ArrayList<PLMxSemanticRelation> relationList = new ArrayList<>();
        basicAddInputsConnectionRelations(inputs, relationList);

        for (PLMxSemanticRelation st : relationList) {
            template.addRelation(st);
        }

        basicCreateCATReportConnection(template, report.getPLMIdentifier());
    }


    /**
     * Appends new input relations to the existing inputs connection without removing the old ones,
     * then records the report's modification in the log.
     */
    public void updateCATReportInputsConnection(PLMxReferenceEntity report, String[][] inputs) throws PLMxModelerException {

        PLMxSemanticRelation[] relations;
        PLMxConnectionEntity connection = getReportReferenceConnection(report, "CATReport");
        ArrayList<PLMxSemanticRelation> relationList = new ArrayList<>();

        basicAddInputsConnectionRelations(inputs, relationList);
        relations = new PLMxSemanticRelation[relationList.size()];
        relations = relationList.toArray(relations);
        addRelationsOnExistingConnection(connection.getPLMIdentifier(), relations);
        addReferenceToLog(report);
    }


    /**
     * Creates the generated-document connection with a random UUID external ID. Its relations
     * point to the document and to the report's inputs connection, so that connection must already
     * exist.
     */
    public void createCATReportGeneratedDocument(PLMxReferenceEntity report, String generatedDocID) throws PLMxModelerException,
            ReportNavException {

        PLMxConnectionTemplate template;
        final String CATREPORTGENERATEDDOCCONN_PREFIX = "CATReportGenDocConn_";

        IPLMTemplateContext context = PLMxTemplateFactory.newContext(this);
        context.setIdString(CATREPORTGENERATEDDOCCONN_PREFIX);

        template = createCATReportConnectionTemplate("CATReportCnx", context, report, new Hashtable<>());
        template.setExternalID(UUID.randomUUID().toString());

        ArrayList<PLMxSemanticRelation> relationList = new ArrayList<>();

        basicAddGeneratedDocRelations(report, generatedDocID, relationList);
        for (PLMxSemanticRelation st : relationList) {
            template.addRelation(st);
        }
        basicCreateCATReportConnection(template, report.getPLMIdentifier());
    }

    /**
     * Creates the connection when the report has none. Otherwise it clears every relation and
     * re-adds the document relations only for a non-null ID, so passing null leaves the connection
     * with no relations. Only the existing-connection branch logs the report.
     */
    public void updateCATReportGeneratedDocument(PLMxReferenceEntity report, String generatedDocID) throws PLMxModelerException,
            ReportNavException {

        PLMxSemanticRelation[] relations;
        PLMxConnectionEntity connection = getReportReferenceConnection(report, "CATReportCnx");

        if (connection == null) {
            createCATReportGeneratedDocument(report, generatedDocID);
        } else {
            deleteRelationsOnExistingConnection(connection.getPLMIdentifier(), connection.getRelations());
            ArrayList<PLMxSemanticRelation> relationList = new ArrayList<>();
            if (generatedDocID != null) {
                basicAddGeneratedDocRelations(report, generatedDocID, relationList);
                relations = new PLMxSemanticRelation[relationList.size()];
                relations = relationList.toArray(relations);
                addRelationsOnExistingConnection(connection.getPLMIdentifier(), relations);
            }
            addReferenceToLog(report);
        }
    }


    /**
     * Strips all relations from the inputs connection but keeps the connection entity itself.
     */
    public void deleteCATReportConnectionRelations(PLMxReferenceEntity report) throws PLMxModelerException {
        PLMxConnectionEntity connection = getReportReferenceConnection(report, "CATReport");
        deleteRelationsOnExistingConnection(connection.getPLMIdentifier(), connection.getRelations());
    }


    /**
     * Delegates to the inherited conversion and wraps any exception, checked or runtime, as a
     * modeler exception.
     */
    public String[] convertPLMID2M1ID(List<String> plmIds) throws PLMxModelerException {
        String[] result;
        try {
            result = PLMID2M1ID(plmIds);
        } catch (Exception e) {
            throw new PLMxModelerException(e, "CATRgnReportNav", "convertPLMID2M1ID");
        }
        return result;
    }


    /**
     * Converts each distinct ID only once, then maps the results back so the output matches the
     * input order and keeps duplicates.
     */
    public String[] convertM1ID2PLMID(List<String> beforeUni) throws PLMxModelerException {
        String[] result;
        try {
            List<String> ids = new ArrayList<>(new HashSet<>(beforeUni));
            String[] idResult = M1ID2PLMID(ids);
            int nbIds = beforeUni.size();
            result = new String[nbIds];
            for (int i = 0; i < nbIds; i++) {
                // Example: for input [a, b, a] with ids = [b, a] and idResult = [B, A], the loop
                // gives result = [A, B, A], because indexOf finds each ID's position in the
                // deduplicated list.
                result[i] = idResult[ids.indexOf(beforeUni.get(i))];
            }
        } catch (Exception e) {
            throw new PLMxModelerException(e, "CATRgnReportNav", "convertM1ID2PLMID");
        }
        return result;
    }


    /**
     * Converts a single entity's identifier and returns the first result, or null when the
     * conversion returns nothing.
     */
    public String getObjectId(PLMxEntityDef ent) throws PLMxModelerException {
        String[] result;
        try {
            List<String> plmIds = new ArrayList<>();
            plmIds.add(ent.getPLMIdentifier());
            result = super.PLMID2M1ID(plmIds);
        } catch (Exception e) {
            throw new PLMxModelerException(e, "CATRgnReportNav", "getObjectId");
        }
        return result != null && result.length > 0 ? result[0] : null;
    }

    /**
     * Returns the target of each relation on the inputs connection, in the order the connection
     * supplies them. It returns null when the report has no inputs connection.
     */
    public String[] getCATReportReferenceInputsIds(PLMxReferenceEntity report) throws PLMxModelerException {

        PLMxConnectionEntity modelInputConnection = getReportReferenceConnection(report, "CATReport");
        if (modelInputConnection == null) {
            return null;
        }
        PLMxSemanticRelation[] modelInputRelations = modelInputConnection.getRelations();
        int inputsNb = modelInputRelations.length;
        String[] inputIds = new String[inputsNb];
        for (int i = 0; i < inputsNb; i++) {
            PLMxSemanticRelation semanticRelation = modelInputRelations[i];
            inputIds[i] = semanticRelation.getEntityPath().getTarget();

        }
        return inputIds;
    }

    /**
     * Reads the target of the first relation on the generated-document connection.
     * basicAddGeneratedDocRelations adds the document relation first. Returns null when there is
     * no connection or it has no relations.
     */
    public String getCATReportReferenceGeneratedDocId(PLMxReferenceEntity report) throws PLMxModelerException {

        String generatedDocId = null;
        PLMxConnectionEntity modelInputConnection = getReportReferenceConnection(report, "CATReportCnx");
        if (modelInputConnection == null) {
            return null;
        }
        PLMxSemanticRelation[] modelInputRelations = modelInputConnection.getRelations();
        if (modelInputRelations == null || modelInputRelations.length == 0) {
            return null;
        }
        generatedDocId = modelInputRelations[0].getEntityPath().getTarget();
        return generatedDocId;
    }

    /**
     * Groups the IDs by the type encoded in each ID so that getProperties runs once per type. Each
     * loaded entity is then placed back at its original index. Slots whose ID yields no row stay
     * null.
     */
    public PLMxReferenceEntity[] getCATReportReferences(String[] plmIds) throws PLMxModelerException {
        HashMap<String, Integer> positionsIds = new HashMap<>();
        HashMap<String, List<String>> typeMap = new HashMap<>();
        for (int i = 0; i < plmIds.length; i++) {
            String id = plmIds[i];
            String type = PLMIDAnalyser.getTypeName(id);
            List<String> plmTypeIds = typeMap.get(type);
            if (plmTypeIds == null) {
                plmTypeIds = new ArrayList<>();
            }
            plmTypeIds.add(id);
            typeMap.put(type, plmTypeIds);
            // For a duplicated ID, the map keeps only its last index, so only that slot is filled
            // and the earlier occurrence stays null.
            positionsIds.put(id, i);
        }
        PLMxReferenceEntity[] allReports = new PLMxReferenceEntity[plmIds.length];
        for (String type : typeMap.keySet()) {
            List<String> plmTypeIds = typeMap.get(type);
            String[] plmTypeIdsTab = new String[plmTypeIds.size()];
            plmTypeIds.toArray(plmTypeIdsTab);
            PLMxJResultSet resultSet = getProperties(plmTypeIdsTab, null);
            while (resultSet.next()) {
                PLMxReferenceEntity entity = (PLMxReferenceEntity) resultSet.extractEntityFromRow();
                Integer position = positionsIds.get(entity.getPLMIdentifier());
                allReports[position] = entity;
            }
        }
        return allReports;
    }

    /**
     * Navigates from one input object to the reports whose inputs connection references it. There
     * are three query slots: the input's source reference, the inputs connection, and the owning
     * report. Each slot pairs a select with a navigation step.
     */
    @SuppressWarnings("deprecation")
    public PLMxJExpandSet getCATReportsHavingInputConnectionOnObject(String inputUUID) throws PLMxModelerException, ReportNavException {

        int queryCount = 0;
        // The post-increments number the slots 0, 1 and 2 and leave queryCount at 3, which sizes
        // both arrays below.
        final int QUERY_CONNECT_TYPES = queryCount++;
        final int QUERY_CONNECT_REL = queryCount++;
        final int QUERY_RET_SOURCE_APP = queryCount++;

        PLMxQuerySelect[] queriesSelect = null;
        PLMxNavigateRelation[] queriesRelation = null;

        String inputPLMID = null;
        String inputPackage = null;
        String inputVPMType = null;
        String inputType = null;

        queriesSelect = new PLMxQuerySelect[queryCount];
        queriesRelation = new PLMxNavigateRelation[queryCount];

        // The incoming identifier is normalised to a PLM ID, and its type name drives how the
        // package and VPM type are derived.
        inputPLMID = getPLMID(inputUUID);
        inputType = PLMIDAnalyser.getTypeName(inputPLMID);
        int coreInputType = PLMDictionaryServices.getCoreType(inputType);
        boolean isCoreV1 = false;
        if ((7 == coreInputType) || (8 == coreInputType)) {
            isCoreV1 = true;
        }

        // Takes the text before the first slash. For example, "Src/Pkg" gives "Src", which the
        // core-type branch below uses as the source type.
        String inputSourceType = inputType.substring(0, inputType.indexOf(SLASH_CHAR));

        // For core types 7 and 8, the part after the slash serves as both the package and the VPM
        // type, and the select reads "name". Other types resolve both through the dictionary and
        // read the external ID.
        if (isCoreV1) {
            inputPackage = inputType.substring(inputType.indexOf(SLASH_CHAR) + 1, inputType.length());
            inputVPMType = inputPackage;

        } else {
            inputPackage = PLMDictionaryServices.getPLMType(inputSourceType, coreInputType);
            inputVPMType = PLMDictionaryServices.getCustoFromType(inputPackage);
        }

        PLMxQuerySelect connsTypes = null;
        PLMxQuerySelect inputSourceQuery = null;
        PLMxQuerySelect reportQuery = null;

        // The report and connection selects are built only when the dictionary returns a type for
        // them; otherwise their slots stay null.
        String vpmRepType = PLMDictionaryServices.getPLMType("CATReport", 1);
        if (vpmRepType != null) {
            reportQuery = new PLMxQuerySelect("CATReport", this.getModelerPackageName(),
                    "PLMCoreReference");
            reportQuery.setVPMType(vpmRepType);
            reportQuery.addAttribute(PLM_EXTERNAL_ID);
        }

        if (inputPackage != null) {
            inputSourceQuery = new PLMxQuerySelect(inputSourceType, inputVPMType, "PLMCoreReference");
            inputSourceQuery.setVPMType(inputPackage);
            if (isCoreV1) {
                inputSourceQuery.addAttribute("name");
            } else {
                inputSourceQuery.addAttribute(PLM_EXTERNAL_ID);
            }

        }

        String vpmConnectionType = PLMDictionaryServices.getPLMType("CATReport", 5);
        if (vpmConnectionType != null) {
            connsTypes = new PLMxQuerySelect("CATReport", this.getModelerPackageName(),
                    "PLMConnection");
            connsTypes.setVPMType(vpmConnectionType);
            connsTypes.addAttribute("PLMID");
            connsTypes.addAttribute(PLM_EXTERNAL_ID);
            connsTypes.addAttribute("V_Owner");

        }

        queriesSelect[QUERY_CONNECT_TYPES] = inputSourceQuery;
        queriesSelect[QUERY_CONNECT_REL] = connsTypes;
        queriesSelect[QUERY_RET_SOURCE_APP] = reportQuery;
        // The first two steps chain from the quoted input type to the inputs connection and then
        // to the report reference. The third step follows ownership.
        queriesRelation[QUERY_CONNECT_TYPES] = new PLMxNavigateRelation(0, "\"" + inputSourceType + "/" + inputPackage + "\"",
                "CATReport/CATReportInputsConnection", 10);
        queriesRelation[QUERY_CONNECT_REL] = new PLMxNavigateRelation(1, "CATReport/CATReportInputsConnection",
                "CATReport/CATReportReference", 11);
        queriesRelation[QUERY_RET_SOURCE_APP] = new PLMxNavigateRelation(20, "ISOWNEDBY", null);
        return navigate(inputPLMID, queriesSelect, queriesRelation, 1);
    }

    protected PLMxReferenceEntity createReference(IPLMReferenceTemplate template) throws PLMxModelerException {
        return createPLMReferenceEntity((PLMxReferenceTemplate) template);
    }

    protected IPLMReferenceTemplate createReferenceTemplate(String type, Map<String, String> attributes) throws ReportNavException {

        String localType = type;
        IPLMReferenceTemplate template = null;
        if (localType == null) {
            localType = "CATReport";
        }
        if (attributes.get(PLM_EXTERNAL_ID) == null) {
            // The name request uses "type/dictionaryType", so generateAutoName does not add its
            // own "CATReport/" prefix here.
            attributes.put(PLM_EXTERNAL_ID, generateAutoID(localType + "/" + PLMDictionaryServices.getPLMType(localType, 1), attributes));
        }
        // create template
        String dictionaryType = PLMDictionaryServices.getPLMType(localType, 1);
        try {
            template = (IPLMReferenceTemplate) PLMxTemplateFactory.newTemplate(localType, dictionaryType);
        } catch (PLMxModelerException e) {
            if (RgnConstants.IS_DEBUG) {
               e.printStackTrace();
            }
            throw new ReportNavException(e);
        }
        // Because the external ID was put into the map above, the map is never empty at this
        // point, so setAttributes always runs and a false result aborts.
        if (!attributes.isEmpty() && !template.setAttributes(attributes)) {
            throw new ReportNavException(localType + "CreateTemplate - SetAttribute_Error");
        }
        return template;
    }

    protected void addReferenceToLog(PLMxReferenceEntity reference) throws PLMxModelerException {
        putModificationsInLog(reference);
    }

    /**
     * Fetches the report's connections of the given type and returns the first one. It returns
     * null when the fetch or its connection array is null.
     */
    protected PLMxConnectionEntity getReportReferenceConnection(PLMxReferenceEntity report, String connectionType) throws PLMxModelerException {

        PLMxReferenceEntity fetchConnection = (PLMxReferenceEntity) getConnections(report, new String[] { connectionType });
        if (fetchConnection == null) {
            return null;
        }
        PLMxConnectionEntity[] modelInputConnections = fetchConnection.getConnections();
        if (modelInputConnections == null) {
            return null;
        }
        return modelInputConnections[0];
    }

    /**
     * Converts every input group to PLM IDs and creates the inputs connection. Any failure in
     * either step is reported as an input that is not accessible to the current user.
     */
    protected void connectCATReportReferenceInputs(PLMxReferenceEntity newReportEntity, List<List<String>> inputs) throws ReportNavException {
        try {
            String[][] inputsPlmIds = getPLMIDs(inputs);
            createCATReportInputsConnection(newReportEntity, inputsPlmIds);
        } catch (Exception e) {
            throw new ReportNavException("One of input objects may not belong to current user, it is not accessible", e);
        }
    }

    /**
     * Converts each inner list separately while keeping the outer order. An empty inner list
     * becomes an empty array rather than being passed to the converter.
     */
    public String[][] getPLMIDs(List<List<String>> inputs) throws PLMxModelerException {
        int inputsSize = inputs.size();
        String[][] inputsPlmIds = new String[inputsSize][];
        for (int i = 0; i < inputsSize; i++) {
            List<String> input = inputs.get(i);
            inputsPlmIds[i] = input.isEmpty() ? new String[0] : convertM1ID2PLMID(input);
        }
        return inputsPlmIds;
    }

    private PLMxConnectionEntity basicCreateCATReportConnection(IPLMConnectionTemplate template, String inputReportID)
            throws PLMxModelerException {
        return createPLMConnectionEntity((PLMxConnectionTemplate) template, inputReportID);
    }

    /**
     * Builds a connection template for the report from a dictionary type. NewTyping and policy
     * failures are swallowed so that connection creation can still proceed. The context policy,
     * possibly null, is copied onto the template.
     */
    private PLMxConnectionTemplate createCATReportConnectionTemplate(String baseType, IPLMTemplateContext context,
            PLMxReferenceEntity report, Map<String, String> attributes) throws PLMxModelerException, ReportNavException {
        IPLMConnectionTemplate connTemplateProv;
        try {
            String vpmConnectionType = PLMDictionaryServices.getPLMType(baseType, 5);

            Context ctx = (Context)context.getExecuteRuleCtx();
            if (ctx == null) {
                throw new ReportNavException("Context null");
            }

            IPLMDictionaryPublicItf dictionary = new IPLMDictionaryPublicFactory().getDictionary();
            IPLMDictionaryPublicClassItf iPLMDictionaryClass = dictionary.getClass(ctx, vpmConnectionType);
            try {
                checkNewTypingIsActivated(dictionary, context, ctx);
                checkOrSetPolicy(dictionary, iPLMDictionaryClass, context, ctx); // no exception on connection
            } catch (ReportNavException e) {
                // nothing to do
            }
            // create template
            PLMxConnectionTemplate connTemplate = (PLMxConnectionTemplate) PLMxTemplateFactory.newPortOrConnectionTemplate(baseType, vpmConnectionType, report, context);

            // check attributes set is OK
            if (!attributes.isEmpty() && !connTemplate.setAttributes(attributes)) {
                throw new PLMxModelerException("createCATReportConnectionTemplate", "SetAttribute_Error");
            }
            // set policy from the context
            connTemplate.setPolicy(context.getPolicy());
            connTemplateProv = connTemplate;
        } catch (MatrixException e) {
            throw new ReportNavException(e);
        }
        return (PLMxConnectionTemplate) connTemplateProv;
    }


    /**
     * The position of an input sets its relation role: index 0 is the model and index 1 the
     * template, each using only its first ID, so those arrays must be non-empty. Later indexes are
     * input data whose path uses the whole array. For example, [[m], [t], [d1, d2]] gives three
     * relations.
     */
    protected void basicAddInputsConnectionRelations(String[][] inputs, List<PLMxSemanticRelation> relationList) {
        PLMxSemanticRelation semanticRelation;
        for (int inputIndex = 0; inputIndex < inputs.length; inputIndex++) {

            switch (inputIndex) {
            case 0:
                semanticRelation = new PLMxSemanticRelation("CATReportModel", REFERENCE3);
                semanticRelation.setPath(new PLMxEntityPath(inputs[inputIndex][0]));
                break;
            case 1:
                semanticRelation = new PLMxSemanticRelation("CATReportTemplate", REFERENCE3);
                semanticRelation.setPath(new PLMxEntityPath(inputs[inputIndex][0]));
                break;
            default:
                semanticRelation = new PLMxSemanticRelation("CATReportInputData", REFERENCE3);
                semanticRelation.setPath(new PLMxEntityPath(inputs[inputIndex]));
                break;
            }
            relationList.add(semanticRelation);
        }
    }

    /**
     * Adds two relations in a fixed order: the generated document with role "Reference6", then the
     * report's inputs connection. Readers rely on the document relation coming first.
     */
    protected void basicAddGeneratedDocRelations(PLMxReferenceEntity report, String generatedDocID, List<PLMxSemanticRelation> relationList)
            throws PLMxModelerException {

        PLMxSemanticRelation semanticRelation = new PLMxSemanticRelation("CATReportGeneratedDoc", "Reference6");
        semanticRelation.setPath(new PLMxEntityPath(generatedDocID));
        relationList.add(semanticRelation);
        semanticRelation = new PLMxSemanticRelation("CATReportInput", REFERENCE3);
        semanticRelation.setPath(new PLMxEntityPath(getReportReferenceConnection(report, "CATReport")));
        relationList.add(semanticRelation);

    }

    /**
     * Accepts either identifier form. A value containing a dot or exactly 32 characters long is
     * converted, while one starting with "PLMID" is returned as is. A null, empty or unrecognised
     * value gives an empty string.
     */
    private String getPLMID(String uuid) throws ReportNavException {
        try {
            String id = EMPTY_STRING;
            if (uuid != null && !uuid.isEmpty()) {
                if (uuid.contains(".") || uuid.length() == 32) {
                    List<String> ifR5 = new ArrayList<>();
                    ifR5.add(uuid);
                    String[] resultID = M1ID2PLMID(ifR5, 2);
                    if (resultID != null && resultID.length > 0) {
                        id = resultID[0];
                    }
                } else if (uuid.startsWith("PLMID", 0)) {
                    id = uuid;
                }
            }
            return id;
        } catch (Exception exception) {
            throw new ReportNavException(exception);
        }
    }

    /**
     * Requests one auto name with prefix "Report", using the usage and discipline attributes or
     * empty strings when they are absent.
     */
    protected String generateAutoID(String type, Map<String, String> attributes) throws ReportNavException {
        String usage = attributes.getOrDefault(V_USAGE, EMPTY_STRING);
        String discipline = attributes.getOrDefault(V_DISCIPLINE, EMPTY_STRING);

        return generateAutoName("Report", type, usage, discipline, 1);
    }

    /**
     * Commits a short naming transaction for one name. The type is qualified with "CATReport/"
     * when it has no slash. A status other than SUCCEEDED, or a null first value, throws. For
     * example, a generated value "0001" returns "Report_0001".
     */
    private String generateAutoName(String prefix, String type, String vusage, String discipline, int nb) throws ReportNavException {

        PLMxOperationAutoName autonameOperation = new PLMxOperationAutoName();
        CommitReport report = null;
        try {
            String refDocType = (type.indexOf(SLASH_CHAR) < 0) ? "CATReport" + SLASH_CHAR + type
                    : type;
            autonameOperation.addNamingRequest(refDocType, discipline, vusage, EMPTY_STRING, nb);
            report = commitShortTrans(autonameOperation);
        } catch (PLMCoreOperationError | PLMxModelerException e) {
            throw new ReportNavException(e);
        }
        if (!CommitReport.SUCCEEDED.equals(report.getGlobalStatus())) {
            throw new ReportNavException(MESSAGE_FAILED_TO_GENERATE_A_UNIQUE_ID);
        }

        List<CommitReport.NamingResult> namingresults = report.getNamingResults();
        String autoName = namingresults.get(0).getValue();
        if (autoName == null) {
            throw new ReportNavException(MESSAGE_FAILED_TO_GENERATE_A_UNIQUE_ID);
        }

        return prefix + "_" + autoName;
    }

 }
