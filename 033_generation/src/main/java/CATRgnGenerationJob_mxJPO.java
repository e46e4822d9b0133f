import com.lanvebex.catrgn.engine.report.generation.util.JobUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportServices;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.misc.RequestInfo;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

/**
 * Program of the background report generation jobs: JobUtil.GenerationJob starts it as program
 * "CATRgnGenerationJob", method generateReport, with the arguments of getGenerateReportJpoArgs.
 */
public class CATRgnGenerationJob_mxJPO {

	/**
	 * Generates the report data object named by the arguments (name/value pairs: reportDataId,
	 * withPostEdit, withChanges, language, notify and an optional outputFormatName).
	 */
	public static void generateReport(Context context, String[] args) throws Exception {
		Map<String, String> arguments = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			arguments.put(args[i], args[i + 1]);
		}
		String reportDataId = arguments.get("reportDataId");
		String language = arguments.get("language");
		try {
			RequestNfo requestNfo = RequestInfo.newInstanceForJPO(context, language, new CATRgnGenerationJob_mxJPO());
			// the HTTP request of the launch, cached by JobUtil under the report data id
			JobUtil.initializeBackgroundRequestInfoFor(requestNfo, reportDataId);
			new CATRgnReportServices(requestNfo).generateReport(reportDataId, Boolean.parseBoolean(arguments.get("withPostEdit")),
					Boolean.parseBoolean(arguments.get("withChanges")), language);
		} catch (Exception e) {
			// the reason is kept on the report data, where the generation status is read
			ReportDataServices.saveGenerationMessage(context, reportDataId, e.getMessage());
			throw e;
		}
	}
}
