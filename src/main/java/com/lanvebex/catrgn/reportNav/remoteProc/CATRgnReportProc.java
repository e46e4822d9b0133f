/*
 * Runs remote report procedures for a session id. It pushes an M1 context, checks the license,
 * configures a CATRgnReportServices registry and dispatches on the action string in the first
 * argument. The second argument carries either report ids or a flat list of key/value pairs for
 * creation. Failures are caught and returned as {"error", message} instead of being thrown.
 * Actions that produce no value return {null}. The context is destroyed and popped in finally on
 * every path.
 */
package com.lanvebex.catrgn.reportNav.remoteProc;

import com.lanvebex.catrgn.api.services.ReportServices;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportServices;
import com.lanvebex.catrgn.reportNav.services.ReportInputInformation;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.lanvebex.catrgn.services.util.misc.LicenseServices;
import com.lanvebex.catrgn.services.util.misc.RequestInfo;
import com.lanvebex.vplm.dictionary.PLMDictionaryServices;
import com.lanvebex.vplm.modeler.PLMSessionManager;
import com.lanvebex.vplm.procQL.JavaInvocationWrapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class CATRgnReportProc extends JavaInvocationWrapper {
	
	/**
	 * These optional settings are passed to the registry only when they are non-null.
	 */
	protected String checkoutDirectory = null;
	protected ConnectorConfigurationItf connectorConfiguration = null;
	
	@Override
	protected Object[] doInvoke(String sessionId, Object[] functionArgs, boolean[] supportedMultipleContexts) throws Exception {
		String errorMessage = null;
		Context ctx = PLMSessionManager.getPLMSessionManager().pushM1Context(sessionId).getFrameContext("");
		try {
			LicenseServices.rgrCheck(ctx);
			String action = (String) functionArgs[0];
			// Both generation actions share one branch; "generationWithChanges" additionally sets
			// the dirty flag passed to generateReport.
			boolean isReport = action.equalsIgnoreCase("generation") || action.equalsIgnoreCase("generationWithChanges");		
			CATRgnReportServices registry = new CATRgnReportServices(ctx);
			if (connectorConfiguration!= null) {
				registry.setConnectorConfiguration(connectorConfiguration);
			}
			if (checkoutDirectory!= null) {
				registry.setCheckoutDirectory(checkoutDirectory);
			}
				
			if (isReport) {
				String reportId = ((String[]) functionArgs[1])[0];
				boolean isDirty = action.equalsIgnoreCase("generationWithChanges"); 
				CATRgnIReport report = registry.getReportWithInputs(reportId);
				registry.generateReport(report, true, false, isDirty);
			}
			else if (action.equalsIgnoreCase("creation")) {
				// info alternates key and value. An odd length makes info[i+1] throw, and that
				// exception is returned as an error.
				String[] info = (String[]) functionArgs[1];
				Map<String, String> properties = new HashMap<>();
				String customizedType = "CATReport"; //WARNING. Not a customized type.
				ReportInputInformation reportInputs = null;
				String modelName = null;
				CATRgnIReportTemplate.TemplateParameter[] templateParameters = null;
				// Counts Inputs entries in order, pairing the n-th Inputs value with the n-th
				// template parameter.
				int parameterIndex = 0;
				for (int i=0; i<info.length; i+=2) {
					String key = info[i];
					String value = info[i+1];
					// Keys with null or empty values are skipped; an empty Inputs value still
					// consumes its template parameter.
					if (value == null || value.isEmpty()) {
						if ("RGN.Report.Inputs".equals(key))
							parameterIndex++;
						continue;
					}
					switch (key) {
					case "RGN.Report.CustomizedType": customizedType = PLMDictionaryServices.getCustoFromType(value); break;
					// Model must come before Template, because Template builds the input
					// information from modelName. Template must in turn come before
					// TargetDocument, PredefinedConfiguration and Inputs, otherwise reportInputs
					// is null. For example, with Model=M, Template=T, Inputs="" and Inputs="x",
					// "x" is bound to templateParameters[1].
					case "RGN.Report.Model": 
						// Get template parameter for the model
						modelName = value;
						templateParameters = ReportServices.getTemplateRepresentation(
								RequestInfo.newInstanceForJPO(ctx, ctx.getLocale().getLanguage(), this), modelName).getParameters();
						break;
					case "RGN.Report.Template": reportInputs = new ReportInputInformation(ctx, modelName, value); break;
					case "RGN.Report.TargetDocument": reportInputs.setTargetDocumentId(value); break;
					case "RGN.Report.PredefinedConfiguration": reportInputs.setConfigId(value); break;
					case "RGN.Report.Inputs": 
						reportInputs.addParameter(templateParameters[parameterIndex++], value);
						break;
					// Any other key is passed through as a report property.
					default:
						properties.put(key, value);
					}
				}
				
				registry.createReport(customizedType, properties, reportInputs);
			}
			else if (action.equalsIgnoreCase("deletion")) {
				String[] reportIds = (String[]) functionArgs[1];
				registry.deleteReports(reportIds);
			} else if (action.equalsIgnoreCase("getGeneratedFile")) {
				String reportId = ((String[]) functionArgs[1])[0];
				CATRgnIReport report = registry.getReportWithInputs(reportId);
		        // Returns the file name derived from the report's template id and stored file
		        // name.
		        return new String[] {registry.getReportFileName(report.getTemplateId(), report.getFileName())};
			} else if (action.equalsIgnoreCase("generationStatus")) {
				String reportId = ((String[]) functionArgs[1])[0];
				CATRgnIReport report = registry.getReportWithInputs(reportId);
				return new String[] {report.getGenerationStatus().status().toString()};
			}
		}
		catch (MatrixException exc) {
			// Matrix errors are reported through toString; other exceptions prefer their message
			// and fall back to toString when the message is null.
			errorMessage =  exc.toString();
			Logger.error("Report proc failed {}", Arrays.toString(functionArgs), exc);
		}
		catch (Exception e) {
			errorMessage =  e.getMessage() != null ? e.getMessage() : e.toString();
			Logger.error("Report proc failed {}", Arrays.toString(functionArgs), e);
		}
	    finally {
			// The frame context is destroyed before the M1 context is popped, whether the action
			// succeeded or failed.
			ctx.destroy();
			PLMSessionManager.getPLMSessionManager().popM1Context(sessionId);
	    }
        // A single null element signals success; a two-element array starting with "error" carries
        // the message.
        return errorMessage == null ? new String[]{null}:new String[] {"error", errorMessage};
	}
}
