package com.lanvebex.catrgn.api;

import com.lanvebex.catrgn.factory.ReportManagementFactory;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

/**
 * The Report Management class allows to manage the reports edited with the PARAmount !Create solution.
 * 
 */
public interface ReportManagementItf {

	/**
	 * Exception class used to manage exception while execute generate report rule
	 */
	public static class ReportManagementException extends Exception {

		/**
		 * Keep this value fixed so that serialized instances stay readable.
		 */
		private static final long serialVersionUID = 5489800989888308505L;

		/**
		 * No constructor takes only a cause, so every wrap has to supply a message.
		 */
		public ReportManagementException(String m) {
			super(m);
		}

		public ReportManagementException(String m, Throwable cause) {
			super(m, cause);
		}
	}

	/**
	 * Exception class used to manage invalid access right to the PARAmount solution
	 */
	public static class InvalidLicenseException extends Exception {

		/**
		 * Keep this value fixed so that serialized instances stay readable.
		 */
		private static final long serialVersionUID = 3207710541697346718L;

		/**
		 * The only constructor requires both a message and a cause.
		 */
		public InvalidLicenseException(String m, Throwable cause) {
			super(m, cause);
		}
	}

	/**
	 * Also used by ReportItf.getStatus, so adding or reordering constants changes ordinal values
	 * for every caller that stores or compares them.
	 */
	public enum ReportStatus {
		None, Created, Submitted, Running, Succeeded, Failed, Unknown, Aborted, NeedPostEdition, NeedPostEditionAndWithChanges
	}

	/**
	 * Gets an instance of ReportManagementItf.
	 * 
	 * @param context
	 * 		the context from the java request
	 * @return an instance of ReportManagementItf
	 * @throws ReportManagementException
	 * @see #getInstance(RequestNfo)
	 */
	public static ReportManagementItf getInstance(Object context) throws ReportManagementException {
		// No servlet request is passed, so anything built from a request, such as a URL, is
		// missing from this RequestNfo.
		RequestNfo requestNfo = RequestNfoFactory.newInstance().createRequest(context, null);
		return ReportManagementFactory.newInstance().newReportManagement(requestNfo);
	}

	/**
	 * Gets an instance of ReportManagementItf.
	 * 
	 * @param requestNfo
	 * 		the request information
	 * @return an instance of ReportManagementItf
	 * @throws ReportManagementException
	 */
	public static ReportManagementItf getInstance(RequestNfo requestNfo) throws ReportManagementException {
		// Every call creates a new factory and a new ReportManagementItf; nothing here is cached.
		return ReportManagementFactory.newInstance().newReportManagement(requestNfo);
	}

	/**
	 * Get an instance of ReportManagement from the given context and from the given request
	 * @param context
	 * 		the context from the java request
	 * @param request
	 * 		the Java request to build the url
	 * @return an instance of ReportManagementItf
	 * @throws ReportManagementException
	 */
	public static ReportManagementItf getInstance(Object context, HttpServletRequest request) throws ReportManagementException {
		// The request is passed with the context so that the RequestNfo can build URLs from it.
		RequestNfo requestNfo = RequestNfoFactory.newInstance().createRequest(context, request);
		return ReportManagementFactory.newInstance().newReportManagement(requestNfo);
	}

	/**
	 * Returns a new instance of ReportItf.
	 * 
	 * @return an instance of ReportItf
	 */
	ReportItf newReport() throws ReportItf.ReportException, InvalidLicenseException;

	/**
	 * Returns the instance of ReportItf associated to the given report data id.
	 * @param reportDataId
	 * 		the id of the queried report data
	 * @return
	 * 		the related report
	 * @throws ReportItf.ReportException
	 */
	ReportItf getReport(String reportDataId) throws ReportItf.ReportException, InvalidLicenseException;

	/**
	 * Generate a report for all the given reports.
	 * 
	 * @param reports
	 * @param target
	 * @throws ReportItf.ReportException
	 */
	void generateReports(List<ReportItf> reports, String target) throws ReportItf.ReportException, InvalidLicenseException;

	/**
	 * Get the status of all given reports.
	 * @param reports
	 * 		the list of the queried reports
	 * @return the status of all reports
	 * @throws ReportItf.ReportException
	 */
	List<ReportStatus> getStatus(List<ReportItf> reports) throws ReportItf.ReportException;

}
