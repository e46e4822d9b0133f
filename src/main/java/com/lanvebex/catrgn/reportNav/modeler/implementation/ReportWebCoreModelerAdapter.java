/*
 * Adapts report operations to a VPLM core modeler session. startVplmSession must run first: it is
 * the only place that sets the session, the CATRgnReportNav modeler and the rule context that
 * every later call relies on. The create, update, input and document methods convert identifiers,
 * look up the report reference and call modeler operations, wrapping modeler and matrix failures
 * in ReportNavException. Flush, commit and close then act on that same session. Report inputs are
 * passed to the modeler as grouped identifier lists in a fixed order: template, output format, PLM
 * parameter values, then the optional configuration.
 */
package com.lanvebex.catrgn.reportNav.modeler.implementation;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.reportNav.modeler.interfaces.CATRgnIReportNav.ReportNavException;
import com.lanvebex.catrgn.reportNav.services.ReportInputInformation;
import com.lanvebex.catrgn.reportNav.services.interfaces.InputParameter;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.vplm.commit.CommitRecord;
import com.lanvebex.vplm.commit.CommitReport;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.PLMxTemplateFactory;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ReportWebCoreModelerAdapter implements ReportModelerItf {
	private Context context;
	IPLMTemplateContext brContext;
	private boolean isNewTyping = false;
	private CATRgnReportNav modeler;
	/**
	 * Dictionary used to read the new-typing flag at session start and to resolve the report class
	 * in createReport.
	 */
	IPLMDictionaryPublicItf dico = new IPLMDictionaryPublicFactory().getDictionary();
	/**
	 * Null until startVplmSession runs; flush, commit and close all dereference it.
	 */
	PLMCoreModelerSession session ;

	public ReportWebCoreModelerAdapter(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Resolves the session from the matrix context, then the report modeler by class name, then a
	 * template context bound to that modeler; any exception is wrapped in ReportNavException.
	 */
	public void startVplmSession() throws ReportNavException {
		Logger.info("Report Modeler start VPLM Session");
		try {
			session = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);
			modeler = (CATRgnReportNav) session.getModeler(CATRgnReportNav.class.getTypeName());
			brContext = PLMxTemplateFactory.newContext(modeler);
			// The new-typing flag is read only when both the template context and its rule context
			// are non-null; otherwise it keeps its false default.
			if (null != brContext ) {
				Context ctx = (Context) brContext.getExecuteRuleCtx();
				if (ctx!=null) {
					isNewTyping = dico.isNewTypingActivated(ctx);
				}
			}
		}
		catch (Exception exc) {
			throw new ReportNavException(exc);
		}
	}

	@Override
	public String createReport(String type, VplmProperties properties, ReportInputInformation inputs)
			throws ReportNavException {
		Logger.info("Report Modeler create report");
		try {
			Map<String, String> attributes = new HashMap<>();
			// Add mandatory attributes
			attributes.put("PLM_ExternalID", properties.plmExternalId != null ? properties.plmExternalId : (properties.vName==null?"":properties.vName));
			attributes.put("V_Name", properties.vName==null?"":properties.vName);
			attributes.put("V_description", properties.vDescription==null?"":properties.vDescription);

			// The incoming type is mapped to its modeler type before the dictionary class is
			// looked up, and that class is what the modeler creates from.
			String modelerType = PLMDictionaryServices.getPLMType(context, type, 1);
			IPLMDictionaryPublicClassItf clType = dico.getClass(context, modelerType);
			List<List<String>> toInputs = getObjectIds(inputs);

			PLMxReferenceEntity report = modeler.createCATReportReferenceFromType(clType, brContext, attributes, toInputs);
			// The new reference's PLM identifier is reduced to a physical id, which is what
			// callers receive.
			String objectId = PLMIDAnalyser.getPhysicalID(report.getPLMIdentifier());
			return objectId;
		} catch (MatrixException exc) {
			throw new ReportNavException(exc);
		}
	}

	@Override
	public void updateReportProperties(String reportId, VplmProperties properties) throws ReportNavException {
		Logger.info("Report Modeler update properties for report {}", reportId);
		try {
			// A single report id is converted, so only the first entry of each returned array is
			// used.
			String[] plmIds = modeler.convertM1ID2PLMID(Arrays.asList(reportId));
			PLMxReferenceEntity[] pdefs = modeler.getCATReportReferences(new String[] { plmIds[0] });
			// Null properties are skipped, so the existing value stays; createReport instead
			// writes empty strings for nulls.
			if (properties.plmExternalId != null) {
				pdefs[0].updateAttribute("PLM_ExternalID", properties.plmExternalId);
			}
			if (properties.vName != null) {
				pdefs[0].updateAttribute("V_Name", properties.vName);
			}
			if (properties.vDescription != null) {
				pdefs[0].updateAttribute("V_description", properties.vDescription);
			}
		} catch (PLMxModelerException exc) {
			throw new ReportNavException(exc);
		}
	}

	@Override
	public void putReportInputs(String reportId, ReportInputInformation inputs) throws ReportNavException {
		Logger.info("Report Modeler put inputs for report {}", reportId);
		try {
			String[] plmIds = modeler.convertM1ID2PLMID(Arrays.asList(reportId));
			PLMxReferenceEntity[] pdefs = modeler.getCATReportReferences(new String[] { plmIds[0] });

			List<List<String>> toInputs = getObjectIds(inputs);
			String[][] plm_toInputs = modeler.getPLMIDs(toInputs);
			// Existing input connections are deleted before the new ones are written, so the
			// inputs are replaced rather than added to.
			modeler.deleteCATReportConnectionRelations(pdefs[0]);
			modeler.updateCATReportInputsConnection(pdefs[0], plm_toInputs);
		} catch (PLMxModelerException exc) {
			throw new ReportNavException(exc);
		}
	}

	@Override
	public void putReportDocument(String reportId, String documentId) throws ReportNavException {
		Logger.info("Report Modeler put target document for report {}", reportId);
		try {
			// The report and the document are converted in one call; index 0 holds the report and
			// index 1 the document.
			String[] plmIds = modeler.convertM1ID2PLMID(Arrays.asList(reportId, documentId));
			PLMxReferenceEntity[] pdefs = modeler.getCATReportReferences(new String[] { plmIds[0] });
			// A missing reference is reported explicitly before it is passed to the modeler.
			if (pdefs[0] == null) {
				throw new ReportNavException("Report not found");
			}
			modeler.updateCATReportGeneratedDocument(pdefs[0], plmIds[1]);
		} catch (PLMxModelerException exc) {
			throw new ReportNavException(exc);
		}
	}

	@Override
	public void deleteReports(Collection<String> reportIds) throws ReportNavException {
		Logger.info("Report Modeler delete reports {}", reportIds);

		try {
			modeler.deleteCATReportReferences(reportIds.toArray(new String[reportIds.size()]));
		} catch (PLMxModelerException exc) {
			throw new ReportNavException(exc);
		}
	}

	/**
	 * Walks the cause chain and returns true as soon as any PLMxModelerException in it carries the
	 * empty-log component text together with message id C001.
	 */
	private boolean isCommitLogEmpty(PLMxModelerException exc) {
		Throwable current = exc;
		while (current != null) {
			if (current instanceof PLMxModelerException) {
				PLMxModelerException me = (PLMxModelerException) current;
				if ("PLMCoreModelerEventLog error : Log is empty".equals(me.getComponent()) && "C001".equals(me.getMsgId())) {
					return true;
				}
			}
			current = current.getCause();
		}
		return false;
	}

	@Override
	public void flushVplmSession() throws ReportNavException {
		Logger.info("Report Modeler flush VPLM Session");
		try {
			CommitReport report = session.flushSession();
			if (report.getGlobalStatus().equals(CommitReport.FAILED)) {
				throw new ReportNavException(report.toString());
			}
		}
		catch (PLMxModelerException exc) {
			// An empty-log failure is swallowed, so flushing with nothing pending succeeds
			// silently; a FAILED report or any other modeler error is raised.
			if (!isCommitLogEmpty(exc)) {
				throw new ReportNavException(exc);
			}
		}
	}

	@Override
	public void commitVplmSession(boolean needCheckin) throws ReportNavException {
		Logger.info("Report Modeler commit VPLM Session");
		try {
			CommitReport report = session.commitSession(false);
			if (report.getGlobalStatus().equals(CommitReport.FAILED)) {
				StringBuilder messages = new StringBuilder();
				// For each error record the debug info is printed to stderr; the message uses the
				// debug info, or the error code when there is none, with PLM_SecurityDenied shown
				// as "Unauthorized operation". Entries are appended one after another.
				for (CommitRecord errorRecord : report.getErrorRecords()) {
					String debugInfos = errorRecord.getDebugInfos();
					System.err.println(debugInfos);
					String errorCode = errorRecord.getErrorCode();
					errorCode = "PLM_SecurityDenied".equals(errorCode)?"Unauthorized operation":errorCode;
					// Keep only the first line of the debug information
					messages.append(debugInfos!= null?(debugInfos.contains("\n")?debugInfos.substring(0, debugInfos.indexOf("\n")):debugInfos):errorCode);
				}
				throw new ReportNavException(messages.toString());
			}
		} catch (PLMxModelerException exc) {
			throw new ReportNavException(exc);
		}
	}

	@Override
	public void closeVplmSession(boolean needCheckin) throws ReportNavException {
		Logger.info("Report Modeler close VPLM Session");
		try {
			// The check-in flag is handed straight to the session close.
			session.closeSession(needCheckin);
		} catch (PLMxModelerException exc) {
			throw new ReportNavException(exc);
		}
	}

	/**
	 * Template and output format ids are converted to physical ids, and so is the configuration id
	 * when it is non-null. Non-PLM parameters are skipped. For a PLM parameter, null and empty
	 * values are removed, the remaining values are added as given, and a parameter left with no
	 * values adds no group. Example: a PLM parameter with values ["a", "", null, "b"] yields the
	 * groups [T], [F], ["a", "b"].
	 */
	private List<List<String>> getObjectIds(ReportInputInformation inputs) throws ReportNavException {
		List<List<String>> components = new ArrayList<>();
		components.add(Collections.singletonList(getPhysicalId(inputs.getTemplateId())));
		components.add(Collections.singletonList(getPhysicalId(inputs.getOutputFormatId())));
		for (InputParameter input : inputs.getParameters()) {
			if (input.isPLMObject()) {
				List<String> values = input.getValues().stream().filter(p -> p != null && !p.isEmpty()).collect(Collectors.toList());
				if (!values.isEmpty()) {
					components.add(values);
				}
			}
		}
		String configId = inputs.getConfigId();
		if (configId != null ) {
			components.add(Collections.singletonList(getPhysicalId(configId)));
		}
		return components;
	}

	/**
	 * A MatrixException is rethrown with the failing id in the message.
	 */
	private String getPhysicalId(String absId) throws ReportNavException {
		try {
			return MatrixUtils.getPhysicalId(context, absId);
		} catch (MatrixException exc) {
			throw new ReportNavException("Failed to get physicalid for " + absId, exc);
		}
	}
}
