package com.lanvebex.catrgn.reportNav.modeler.implementation;

import com.lanvebex.catrgn.reportNav.modeler.interfaces.CATRgnIReportNav.ReportNavException;
import com.lanvebex.catrgn.reportNav.services.ReportInputInformation;

import java.util.Collection;
import java.util.Map;

/**
 * This contract takes and returns physical ids; the VPLM session methods are kept only for
 * compatibility.
 */
public interface ReportModelerItf {

	/**
	 * Creates a new report on provided type.
	 *
	 * @param type report type
	 * @param vplmProperties properties
	 * @param reportInputInformation info
	 * @return physical id newly created report
	 * @throws ReportNavException
	 */
	public String createReport(String type, ReportModelerItf.VplmProperties vplmProperties, ReportInputInformation reportInputInformation)
			throws ReportNavException;

	/**
	 * Updates provided properties of a report
	 *
	 * @param reportId physical id of report
	 * @param vplmProperties properties
	 * @throws ReportNavException
	 */
	public void updateReportProperties(String reportId, ReportModelerItf.VplmProperties vplmProperties) throws ReportNavException;

	/**
	 * Replaces inputs of a report
	 *
	 * @param reportId physical id of report
	 * @param reportInputInformation all inputs
	 * @throws ReportNavException
	 */
	public void putReportInputs(String reportId, ReportInputInformation reportInputInformation) throws ReportNavException;

	/**
	 * Replaces current target report document
	 *
	 * @param reportId physical id of report
	 * @param documentId physical id of document
	 * @throws ReportNavException
	 */
	public void putReportDocument(String reportId, String documentId) throws ReportNavException;

	/**
	 * Deletes reports
	 *
	 * @param reportIds physical ids of reports
	 * @throws ReportNavException
	 */
	public void deleteReports(Collection<String> reportIds) throws ReportNavException;

	/**
	 * Starts new VPLM session
	 *
	 * @throws ReportNavException
	 * @deprecated not in use in modeler
	 */
	@Deprecated
	public void startVplmSession() throws ReportNavException;

	/**
	 * Flushes VPLM session
	 *
	 * @throws ReportNavException
	 * @deprecated not in use in modeler
	 */
	@Deprecated
    public void flushVplmSession() throws ReportNavException;

	/**
	 * Commits VPLM session to DB if true. Will flush
	 *
	 * @param clearSession clear session on commit
	 * @throws ReportNavException
	 * @deprecated not in use in modeler
	 */
	@Deprecated
    public void commitVplmSession(boolean clearSession) throws ReportNavException;

	/**
	 * Terminates VPLM session
	 *
	 * @param finalizeSession finalize session on termination
	 * @throws ReportNavException
	 * @deprecated not in use in modeler
	 */
	@Deprecated
    public void closeVplmSession(boolean finalizeSession) throws ReportNavException;

	/**
	 * Properties
	 */
	public static class VplmProperties {
		/**
		 * Null fields mean "leave unchanged" on update and are omitted on create.
		 */
		public String plmExternalId;
		public String vName;
		public String vDescription;

		@Deprecated
		public VplmProperties(Map<String, String> m) {
			// The deprecated constructor reads the short keys such as "PLM_ExternalID", not the
			// qualified "PLMEntity." attribute names.
			plmExternalId = m.get("PLM_ExternalID");
			vName = m.get("V_Name");
			vDescription = m.get("V_description");
		}

		public VplmProperties() {
		}
	}
}
