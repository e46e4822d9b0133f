/*
 * Creates, updates and deletes report objects through a Matrix Context, and stores each report's
 * links to its template, output format, PLM input objects, configuration and generated document as
 * semantic relation paths on connection objects that the report owns. createReport creates the
 * report reference, then a CATReportInputsConnection composee owned by it, then passes the
 * prepared relations to ReportSemanticRelations.createSRelPaths. putReportInputs and
 * putReportDocument find the existing connection by expanding from the report, remove all of its
 * paths and write new ones, so each call replaces the links rather than adding to them. Every
 * method uses the one Context given at construction, and Matrix failures are rethrown as
 * ReportNavException.
 */
package com.lanvebex.catrgn.reportNav.modeler.implementation;

import static com.lanvebex.catrgn.reportNav.modeler.implementation.ReportSemanticRelations.createSRelPaths;
import static com.lanvebex.catrgn.reportNav.modeler.implementation.ReportSemanticRelations.RoleSemantics.CATReportGeneratedDocReference6;
import static com.lanvebex.catrgn.reportNav.modeler.implementation.ReportSemanticRelations.RoleSemantics.CATReportInputDataReference3;
import static com.lanvebex.catrgn.reportNav.modeler.implementation.ReportSemanticRelations.RoleSemantics.CATReportInputReference3;
import static com.lanvebex.catrgn.reportNav.modeler.implementation.ReportSemanticRelations.RoleSemantics.CATReportModelReference3;
import static com.lanvebex.catrgn.reportNav.modeler.implementation.ReportSemanticRelations.RoleSemantics.CATReportTemplateReference3;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.reportNav.modeler.implementation.ReportSemanticRelations.SemanticRelation;
import com.lanvebex.catrgn.reportNav.modeler.interfaces.CATRgnIReportNav.ReportNavException;
import com.lanvebex.catrgn.reportNav.services.ReportInputInformation;
import com.lanvebex.catrgn.reportNav.services.interfaces.InputParameter;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.i3dx.kwe.I3DXProxyBuilder;
import com.lanvebex.i3dx.lwc.util.AutoNamingServices;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.ComposeeParameters;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.ExpandParams;
import matrix.db.ExpansionIterator;
import matrix.db.Path;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;

/**
 * Implementation of {@link ReportModelerItf} to be used within I3DX Kwe-Proxy context.
 */
public class ReportModelerI3DX implements ReportModelerItf {
	private static final I3DXProxyBuilder i3DXProxyBuilder = new I3DXProxyBuilder();
	/**
	 * Read once, when the class loads. If the environment variable is exactly "1", createReference
	 * and createConnection add an explicit policy attribute to the objects they build; any other
	 * value, or no variable, leaves policy out.
	 */
	private static boolean skipVPLMPolicyBL = "1".equals(System.getenv("RGN_SKIP_VPLM_POLICY_BL"));

	/**
	 * The Matrix context used for every query, creation and removal made by this instance.
	 */
	private final Context context;

	public ReportModelerI3DX(Context context) {
		this.context = context;
	}

	/**
	 * The order matters. Inputs are resolved to physical ids before anything is created, so a bad
	 * template or input id fails first. Then the reference is created, then its inputs connection,
	 * then the paths on that connection.
	 */
	@Override
	public String createReport(String type, VplmProperties vplmProperties, ReportInputInformation reportInputInformation)
			throws ReportNavException {

		Logger.info("Report Modeler create report");

		String reportType = getReportTypeFromCusto(type);

		List<SemanticRelation> rels = prepareInputsSRels(reportInputInformation);

		// A missing or empty external id is replaced on the caller's own VplmProperties object.
		// With type null, reportType is CATReportReference, so the name becomes "Report_" followed
		// by one id from the naming service.
		if (vplmProperties.plmExternalId == null || vplmProperties.plmExternalId.isEmpty()) {
			vplmProperties.plmExternalId = generateCATReportAutoName("Report", reportType, null, null);
		}

		BusinessObject reportReference = createReference(reportType, Collections.emptyList(), vplmProperties);

		String reportId = getPhysicalId(reportReference);

		// The connection's PLM_ExternalID is derived from the report's: external id "Report_7"
		// gives "CATReportConn_Report_7".
		String connectionName = "CATReportConn_" + vplmProperties.plmExternalId;
		String connectionType = "CATReportInputsConnection";
		BusinessObject reportConnection = createConnection(reportId, connectionType, RelationShips.V_OWNER,
				Collections.emptyList(), connectionName);

		createSRelPaths(context, reportConnection, rels);

		return reportId;
	}

	/**
	 * Only non-null properties are written, so a null field keeps its stored value. Unlike
	 * createReference, an empty string is written as it is.
	 */
	@Override
	public void updateReportProperties(String reportId, VplmProperties vplmProperties) throws ReportNavException {

		Logger.info("Report Modeler update properties for report {}", reportId);
		try {
			Map<String, String> vplmAttributes = new HashMap<>();
			putAttributes(vplmProperties, vplmAttributes);

			AttributeList attributeList = toMatrixAttributeList(vplmAttributes);

			getBusinessObject(reportId).setAttributeValues(context, attributeList);
		} catch (MatrixException e) {
			throw new ReportNavException("Failed to update report properties", e);
		}
	}

	@Override
	public void putReportInputs(String reportId, ReportInputInformation reportInputInformation)
			throws ReportNavException {

		Logger.info("Report Modeler put inputs for report {}", reportId);

		List<SemanticRelation> rels = prepareInputsSRels(reportInputInformation);

		String connectionType = "CATReportInputsConnection";

		// With required=true, a report that has no inputs connection, or more than one, throws
		// instead of getting a new connection.
		String connectionId = getExistingConnection(reportId, connectionType, true);

		// All existing paths are cleared first, so the new relations replace the whole input set
		// instead of being added to it.
		removeAllPaths(connectionId);

		BusinessObject bo = getBusinessObject(connectionId);

		createSRelPaths(context, bo, rels);
	}

	@Override
	public void putReportDocument(String reportId, String documentId) throws ReportNavException {

		Logger.info("Report Modeler put target document for report {}", reportId);

		String connectionType = "CATReportGeneratedDoc";

		// A null documentId means "clear"; rels is then null and is never used. Otherwise two
		// paths are written: IDRel 1 points to the document and IDRel 2 points back to the report.
		List<SemanticRelation> rels = documentId == null ? null
				: Arrays.asList(
						new SemanticRelation(CATReportGeneratedDocReference6, getPhysicalId(documentId)),
						new SemanticRelation(CATReportInputReference3, reportId)
						);

		// With required=false, a report with no generated-document connection gives null instead
		// of an exception; more than one such connection still throws.
		String connectionId = getExistingConnection(reportId, connectionType, false);

		// On an existing connection the paths are always cleared, and new ones are added only for
		// a non-null document, so putReportDocument(id, null) leaves an empty connection in place.
		if (connectionId != null) {
			BusinessObject connectionBo = getBusinessObject(connectionId);
			removeAllPaths(connectionId);
			if (documentId != null) {
				createSRelPaths(context, connectionBo, rels);
			}
		} else if (documentId != null) {
			String reverseConnName = "CATReportGenDocConn_";
			BusinessObject newConnection = createConnection(reportId, connectionType, RelationShips.V_OWNER, Collections.emptyList(), reverseConnName);
			createSRelPaths(context, newConnection, rels);
		}
	}

	@Override
	public void deleteReports(Collection<String> reportIds) throws ReportNavException {

		Logger.info("Report Modeler delete reports {}", reportIds);

		// Ids are checked and removed one at a time, so when a later id is not a report or fails,
		// the reports before it have already been removed.
		try {
			for (String reportId : reportIds) {
				BusinessObject bo = new BusinessObject(reportId);

				// The select yields "TRUE" when the object's type is CATReportReference or derives
				// from it.
				String isReportSelect = "type.kindof[" + "CATReportReference" + "]";
				String isReport = bo.select(context, isReportSelect);

				if ("TRUE".equals(isReport)) {
					BusinessObject reportBo = new BusinessObject(reportId);
					reportBo.remove(context);
				} else {
					throw new ReportNavException("Object " + reportId + " is not a report");
				}
			}
		} catch (MatrixException e) {
			throw new ReportNavException("Failed to delete reports " + reportIds, e);
		}
	}

	/**
	 * Maps a customization type name to its internal PLM type and requires that type to derive
	 * from CATReportReference. Null and "CATReport" return the base type without a dictionary
	 * lookup.
	 */
	private String getReportTypeFromCusto(String type) throws ReportNavException {

		Logger.trace("Report Modeler get report type for custo {}", type);

		if (type == null || type.equals("CATReport")) {
			return "CATReportReference";
		}

		String internalType = PLMDictionaryServices.getPLMType(context, type, 1);

		Logger.trace("PLMDictionaryServices.getPLMType returned {}", internalType);

		try {
			if (!StaticDictionaryHolder.dictionary.getClass(context, internalType).isKindOf(context, "CATReportReference")) {
				throw new ReportNavException(internalType + " is not a Report type");
			}
		} catch (MatrixException e) {
			throw new ReportNavException("Dictionary failure for " + type + " - " + internalType, e);
		}

		return internalType;
	}

	/**
	 * Builds the creation parameters through the proxy builder, with the VPLM properties as
	 * attributes, and names the object after the external id that createReport has already filled
	 * in when it was missing.
	 */
	private BusinessObject createReference(String type, List<String> referencedReports, VplmProperties vplmProperties)
			throws ReportNavException {

		Logger.trace("Report Modeler create reference {}", type);

		try {
			Map<String, String> attributeValues = new HashMap<>();
			putAttributes(vplmProperties, attributeValues);
			//drop empty/null attributes
			attributeValues.entrySet().removeIf(e -> (e.getValue() == null) || (e.getValue().isEmpty()));

			// The policy is added after the empty-value filter, so it is always kept when the flag
			// is set.
			if (skipVPLMPolicyBL) {
				attributeValues.put("policy", "VPLM_SMB_Definition");
			}

			CreateParameters createParams = i3DXProxyBuilder
					.buildBusinessObjectProxy(context, type, null, attributeValues).get();
			createParams.setName(vplmProperties.plmExternalId);

			return createParams.create(context);

		} catch (MatrixException e) {
			throw new ReportNavException("Failed to create reference " + type, e);
		}
	}

	/**
	 * Creates a composee of connectionType owned by parentId through parentRel. Its PLM_ExternalID
	 * is connectionName, while its object name is set to the physical id the proxy assigned,
	 * before the object is created.
	 */
	private BusinessObject createConnection(String parentId, String connectionType, String parentRel,
			List<String> refIds, String connectionName) throws ReportNavException {

		Logger.trace("Report Modeler create connection {} for {}", connectionType, parentId);

		try {
			Map<String, String> attributeValues = new HashMap<>();
			attributeValues.put("PLMEntity.PLM_ExternalID", connectionName);

			if (skipVPLMPolicyBL) {
				attributeValues.put("policy", "VPLM_SMB_CX_Definition");
			}

			ComposeeParameters composeeParams = i3DXProxyBuilder
					.buildComposeeProxy(context, connectionType, parentId, parentRel, null, attributeValues).get();
			composeeParams.setName(composeeParams.getPhysicalId());

			return composeeParams.create(context);
		} catch (MatrixException e) {
			throw new ReportNavException("Failed to create composee " + connectionType, e);
		}
	}

	/**
	 * Expands from objectId along outgoing connections that match the type pattern and returns the
	 * related object's physicalid. With required=false, zero matches return null; with
	 * required=true they throw. More than one match always throws.
	 */
	private String getExistingConnection(String objectId, String connectionTypePattern, boolean required)
			throws ReportNavException {

		Logger.trace("Report Modeler get existing {} for {}", connectionTypePattern, objectId);

		try {
			List<RelationshipWithSelect> lstConnectionId = null;
			// The try-with-resources block closes the iterator once the results are collected into
			// a list, before they are counted.
			try (ExpansionIterator exp = ExpandParams.getParams()
					.setId(objectId)
					.setGetFrom()
					.setTypePattern(connectionTypePattern)
					.setBusSelects(new String[] { PHYSICAL_ID })
					.exec(context)) {

				lstConnectionId = exp.stream().collect(Collectors.toList());
			}

			if ((!required) && lstConnectionId.isEmpty()) {
				return null;
			}

			if (lstConnectionId.size() != 1) {
				throw new ReportNavException("Exactly one " + connectionTypePattern + " was expected but got "
						+ lstConnectionId.size() + " for " + objectId);
			}

			return lstConnectionId.get(0).getTargetSelectData(PHYSICAL_ID);

		} catch (MatrixException e) {
			throw new ReportNavException("Failed to get existing " + connectionTypePattern + " for " + objectId, e);
		}
	}

	/**
	 * Splits the extension at its first slash: "AAA/BBB" gives prefix "AAA" and extension "BBB".
	 * Without a slash, as for "CATReportReference" from createReport, the prefix is "CATReport"
	 * and the extension is the whole string.
	 */
	public String generateCATReportAutoName(String objectType, String customerExtension, String customerNamingSet,
			String namingScope) throws ReportNavException {

		Logger.trace("Report Modeler generate auto name");

		try {
			// customerExtension is like AAA/BBB, must split in two
			int slash = customerExtension.indexOf('/');
			String customerPrefix = slash == -1 ? "CATReport" : customerExtension.substring(0, slash);
			String autoNameExt = slash == -1 ? customerExtension : customerExtension.substring(slash + 1);

			String name = getAutonameUsingContext(context, objectType, autoNameExt, customerPrefix, customerNamingSet,
					namingScope);

			return name;
		} catch (MatrixException e) {
			throw new ReportNavException("Failed to generate autoname", e);
		}
	}

	@SuppressWarnings("unused")
	private static String getAutonameUsingAnonymousContext(String pid, String customerExtension, String customerPrefix,
			String customerNamingSet, String namingScope) throws MatrixException {
		return getAutonameUsingContext(Context.getAnonymousContext(), pid, customerExtension, customerPrefix,
				customerNamingSet, namingScope);
	}

	/**
	 * Asks the naming service for exactly one id and prefixes it with pid and an underscore: pid
	 * "Report" and id N give "Report_N".
	 */
	private static String getAutonameUsingContext(Context ctx, String pid, String customerExtension,
			String customerPrefix, String customerNamingSet, String namingScope) throws MatrixException {
		// We expect only one id generated here.
		String prefix1 = AutoNamingServices.getIds(ctx, customerExtension, customerPrefix, customerNamingSet,
				namingScope, 1)[0];
		return pid + "_" + prefix1;
	}

	/**
	 * Maps the three fields to PLMEntity attribute names and skips null fields, so callers can
	 * make partial updates.
	 */
	private void putAttributes(VplmProperties vplmProperties, Map<String, String> vplmAttributes) {
		if (vplmProperties.plmExternalId != null) {
			vplmAttributes.put("PLMEntity.PLM_ExternalID", vplmProperties.plmExternalId);
		}

		if (vplmProperties.vName != null) {
			vplmAttributes.put("PLMEntity.V_Name", vplmProperties.vName);
		}

		if (vplmProperties.vDescription != null) {
			vplmAttributes.put("PLMEntity.V_description", vplmProperties.vDescription);
		}
	}

	/**
	 * The list order sets each path's IDRel in createSRelPaths: template is 1, output format is 2,
	 * then one entry per PLM parameter, then the configuration if there is one.
	 */
	private List<SemanticRelation> prepareInputsSRels(ReportInputInformation reportInputInformation)
			throws ReportNavException {

		try {
			List<SemanticRelation> result = new ArrayList<>();

			Logger.trace("Report Modeler prepare SR for template");

			// template
			result.add(
					new SemanticRelation(CATReportModelReference3, getPhysicalId(reportInputInformation.getTemplateId())));

			Logger.trace("Report Modeler prepare SR for output format");

			// outputformat
			result.add(new SemanticRelation(CATReportTemplateReference3,
					getPhysicalId(reportInputInformation.getOutputFormatId())));

			Logger.trace("Report Modeler prepare SR for inputs");

			// parameters
			for (InputParameter p : reportInputInformation.getParameters()) {
				// Parameters that are not PLM objects are not stored as relations.
				if (!p.isPLMObject())
					continue;

				List<String> path = new ArrayList<>();

				// Values are taken as object ids, and null or empty entries are dropped. Values
				// [a, null, b] give one two-element path [pid(a), pid(b)] and a warning; values
				// that are all empty add no relation.
				for (String id : (List<String>) (List<?>) p.getValues()) {
					if ((id == null) || id.isEmpty()) {
						continue;
					}
					path.add(getPhysicalId(id));
				}

				if (path.isEmpty()) {
					Logger.warn("Report parameter {} is empty or it contains only null or empty values", p.getName());
					continue;
				} else if (path.size() != p.getValues().size()) {
					Logger.warn("Report parameter {} contains null or empty value", p.getName());
				}

				result.add(new SemanticRelation(CATReportInputDataReference3, path));
			}

			Logger.trace("Report Modeler prepare SR for config");

			// The configuration is optional and, like the parameters, uses the input-data role.
			if (reportInputInformation.getConfigId() != null) {

				// config
				String configId = reportInputInformation.getConfigId();
				result.add(new SemanticRelation(CATReportInputDataReference3, getPhysicalId(configId)));
			}

			return result;
		} catch (ReportNavException e) {
			throw new ReportNavException("Failed to process report inputs", e);
		}
	}

	/**
	 * Selects the ids of every SemanticRelation path on the connection and removes them in a
	 * single call. A null select result is only logged, and the elapsed time is traced.
	 */
	private void removeAllPaths(String connectionId) throws ReportNavException {
		Instant start = Instant.now();

		Logger.trace("Report Modeler remove all paths for {}", connectionId);

		try {
			List<String> selectData = MatrixUtils.boSelect(context, connectionId,
					new String[] { SELECT_PATHS_PATH_ID }).getSelectDataList(SELECT_PATHS_PATH_ID);
			if (selectData == null) {
				Logger.warn("Report Modeler remove all paths for {} - no result with paths selector", connectionId);
			} else {
				Path.remove(context, selectData.toArray(new String[selectData.size()]));
			}

			Logger.trace("Report Modeler remove all paths completed for {} in {}", connectionId,
					Duration.between(start, Instant.now()));

		} catch (MatrixException e) {
			throw new ReportNavException("Failed to remove paths", e);
		}
	}

	/**
	 * Overload for an object already in hand, such as a newly created reference.
	 */
	private String getPhysicalId(BusinessObject bo) throws ReportNavException {
		try {
			return bo.getPhysicalId(context);
		} catch (MatrixException e) {
			throw new ReportNavException("Failed to get physicalid", e);
		}
	}

	/**
	 * Overload that resolves a string object id to its physical id through MatrixUtils.
	 */
	private String getPhysicalId(String bo) throws ReportNavException {
		try {
			return MatrixUtils.getPhysicalId(context, bo);
		} catch (MatrixException e) {
			throw new ReportNavException("Failed to get physicalid for " + bo, e);
		}
	}

	private BusinessObject getBusinessObject(String objectId) throws ReportNavException {
		try {
			return new BusinessObject(objectId);
		} catch (MatrixException e) {
			throw new ReportNavException("Failed to get business object for " + objectId, e);
		}
	}

	/**
	 * The four VPLM session hooks do nothing in this implementation.
	 */
	@Override
	public void startVplmSession() throws ReportNavException {
		// not needed in modeler
	}

	@Override
	public void flushVplmSession() throws ReportNavException {
		// not needed in modeler
	}

	@Override
	public void commitVplmSession(boolean clearSession) throws ReportNavException {
		// not needed in modeler
	}

	@Override
	public void closeVplmSession(boolean initNavExEnding) throws ReportNavException {
		// not needed in modeler
	}

	/**
	 * Turns each map entry into a Matrix attribute named by its key, so the values can be set in
	 * one setAttributeValues call.
	 */
	private static AttributeList toMatrixAttributeList(Map<String, String> vplmAttributes) {
		AttributeList result = new AttributeList();

		for (Map.Entry<String, String> e : vplmAttributes.entrySet()) {
			result.add(new Attribute(new AttributeType(e.getKey()), e.getValue()));
		}

		return result;
	}

	private final static String PHYSICAL_ID = "physicalid";
	/**
	 * A select on a connection that lists the ids of its SemanticRelation paths; removeAllPaths
	 * uses it.
	 */
	private final static String SELECT_PATHS_PATH_ID = "paths[SemanticRelation].path.id";

	/**
	 * V_Owner is the relationship createConnection uses to make each connection owned by its
	 * report.
	 */
	private final static class RelationShips {
		private final static String V_OWNER = "VPLMrel/PLMConnection/V_Owner";
	}

}
