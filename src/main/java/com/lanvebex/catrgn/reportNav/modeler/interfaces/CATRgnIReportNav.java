/*
 * Declares modeler-level operations on report references: lookup by id, creation from properties
 * and nested input id lists, linking inputs and generated documents, deletion, and id conversion.
 * Most methods report modeler failures as PLMxModelerException, and creation and update methods
 * may also throw the nested ReportNavException. The whole interface is deprecated.
 */
package com.lanvebex.catrgn.reportNav.modeler.interfaces;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;

import java.util.List;
import java.util.Map;

/**
 * Access to the CATReport technical model/modeler.
 *
 * @deprecated
 */
@Deprecated
public interface CATRgnIReportNav {

	public static final String CATREPORT_CUSTO = "CATReport";
	public static final String CATREPORTCNX_CUSTO = "CATReportCnx";

	public String getModelerName();
	public String getModelerPackageName();

	@Deprecated
	public List<PLMxReferenceEntity> getCATReportReferences() throws PLMxModelerException;
	@Deprecated
	public String getObjectId(PLMxEntityDef anEntity) throws PLMxModelerException;
	/**
	 * The array form takes explicit report ids, unlike the deprecated no-argument overload, which
	 * has no filter.
	 */
	public PLMxReferenceEntity[] getCATReportReferences(String[] reportIds) throws PLMxModelerException;

	public String getCATReportReferenceGeneratedDocId(PLMxReferenceEntity aCATReportReference) throws PLMxModelerException;
	@Deprecated
	public String[] getCATReportReferenceInputsIds(PLMxReferenceEntity aCATReportReference) throws PLMxModelerException;

	/**
	 * Input ids come as a nested list, the list form of the String[][] taken by
	 * updateCATReportInputsConnection and returned by getPLMIDs.
	 */
	public PLMxReferenceEntity createReportReference(String reportName, Map<String, String> properties, List<List<String>> inputIds) throws PLMxModelerException,ReportNavException;
	@Deprecated
	public void createCATReportInputsConnection(PLMxReferenceEntity aCATReportReference, String[][] inputsIds) throws PLMxModelerException,ReportNavException;
	@Deprecated
	public void createCATReportGeneratedDocument(PLMxReferenceEntity aCATReportReference, String genDocId) throws PLMxModelerException,ReportNavException;
	public void updateCATReportGeneratedDocument(PLMxReferenceEntity aCATReportReference, String genDocId) throws PLMxModelerException,ReportNavException;
	/**
	 * Unlike the other update method, this one declares only PLMxModelerException.
	 */
	public void updateCATReportInputsConnection(PLMxReferenceEntity aCATReportReference, String[][] inputsId) throws PLMxModelerException;

	public void deleteCATReportReferences(String[] referencesIds) throws PLMxModelerException;
	public void deleteCATReportConnectionRelations(PLMxReferenceEntity aCATReportReference) throws PLMxModelerException;

	@Deprecated
	public PLMxJExpandSet getCATReportsHavingInputConnectionOnObject(String anObjectId) throws PLMxModelerException,ReportNavException;

	@Deprecated
	public String[] convertPLMID2M1ID(List<String> plmIds) throws PLMxModelerException;
	@Deprecated
	public String[] convertM1ID2PLMID(List<String> m1Ids) throws PLMxModelerException;
	@Deprecated
	public String[][] getPLMIDs(List<List<String>> anArrayOfArrayOfObjectsIds) throws PLMxModelerException;

	/**
	 * Builds the reference from a dictionary class and template context, and declares only
	 * ReportNavException, not PLMxModelerException.
	 */
	public PLMxReferenceEntity createCATReportReferenceFromType(IPLMDictionaryPublicClassItf aReportType, IPLMTemplateContext context, Map<String, String> properties, List<List<String>> aninput) throws ReportNavException;
	
	/**
	 * Checked exception with the usual message, cause and message-plus-cause constructors, all
	 * passed straight to Exception.
	 */
	class ReportNavException extends Exception {
		/**
		 * A fixed serialVersionUID keeps serialized instances readable after the class is
		 * recompiled.
		 */
		private static final long serialVersionUID = -7906992432039851886L;
		
		public ReportNavException(String message) {
			super(message);
		}
		
		public ReportNavException(Throwable cause) {
			super(cause);
		}
		
		public ReportNavException(String message,Throwable cause) {
			super(message,cause);
		}
	}
}
