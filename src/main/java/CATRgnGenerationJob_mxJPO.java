import com.lanvebex.catrgn.engine.report.generation.util.JobUtil;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.CATRgnReportServices;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.misc.RequestInfo;
import com.matrixone.apps.domain.Job;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import matrix.db.Context;
import matrix.db.FcsSupport;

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
		// Arguments come as name/value pairs. A trailing name without a value is dropped, and a
		// repeated name keeps its last value.
		for (int i = 0; i + 1 < args.length; i += 2) {
			arguments.put(args[i], args[i + 1]);
		}
		String reportDataId = arguments.get("reportDataId");
		String language = arguments.get("language");
		String outputFormatName = arguments.get("outputFormatName");
		try {
			RequestNfo requestNfo = RequestInfo.newInstanceForJPO(context, language, new CATRgnGenerationJob_mxJPO());
			// the HTTP request of the launch, cached by JobUtil under the report data id
			JobUtil.initializeBackgroundRequestInfoFor(requestNfo, reportDataId);
			// an output format given on the fly is in the job's work folder, else checked in to the job as format
			// Input (a name alone is one of the library's); the engine looks for it in the generation folder it is given
			Optional<File> generationDir = Optional.empty();
			// Without an output format name the engine gets no generation folder.
			if (outputFormatName != null) {
				Job job = new Job(JobUtil.getJobDataId(context, reportDataId));
				File workDir = new File(job.getWorkDir(context));
				// The checkout runs only when the file is not already in the work folder and the
				// job has files under Input.
				if (!new File(workDir, outputFormatName).exists() && !job.getFiles(context, "Input").isEmpty()) {
					FcsSupport.fcsCheckout(job.getObjectId(context), context, false, "Input", outputFormatName, workDir.getPath());
				}
				generationDir = Optional.of(workDir);
			}
			new CATRgnReportServices(requestNfo).generateReport(reportDataId, Boolean.parseBoolean(arguments.get("withPostEdit")),
					Boolean.parseBoolean(arguments.get("withChanges")), language, generationDir);
		} catch (Exception e) {
			// the reason is kept on the report data, where the generation status is read
			ReportDataServices.saveGenerationMessage(context, reportDataId, e.getMessage());
			// The exception is rethrown after the message is saved, so the job itself still ends
			// in failure.
			throw e;
		} finally {
			// "default" leaves it to the job's own setting
			if (Boolean.parseBoolean(arguments.get("notify"))) {
				// This runs in finally, so the user is notified after a failure as well as after a
				// success.
				new Job(JobUtil.getJobDataId(context, reportDataId)).notifyUser(context);
			}
		}
	}
}
