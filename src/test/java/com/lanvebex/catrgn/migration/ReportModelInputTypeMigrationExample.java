// Example, not a test: it stands for the PLM server's data-migration tool, which loads an IDataMigration and drives
// it (init, createObjectIterator, a processor per batch of MTParameters' size: init, process, close; then close).
// Run on a built checkout: see README, "Data migration example". Argument: the batch size (default 2).
package com.lanvebex.catrgn.migration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.matrixone.datamigration.mt.IDataMigrationProcessor;
import com.matrixone.datamigration.mt.MTParameters;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;

public class ReportModelInputTypeMigrationExample {

	public static void main(String[] args) throws Exception {
		Context ctx = new Context("migrator");
		String[][] models = { { "RM-1", "in1:Requirement:PLM.Requirement,in2:Document:PLM.Document" },
				{ "RM-2", "in1:Product:PLM.VPMReference" }, { "RM-3", "a:b:x.y.Folder,c:d:Part,e:f:PLM.Issue" } };
		List<String> ids = new ArrayList<>();
		for (String[] m : models) {
			// $5 and $6 give an attribute and its value. "select physicalid dump" prints the new
			// object's id, and trim drops the line end.
			ids.add(MQLCommand.exec(ctx, "add bus $1 $2 $3 policy $4 $5 $6 select $7 dump", "Report Model", m[0], "A",
					"Report Model", ReportModelInputTypeMigration.INPUT_TYPES, m[1], "physicalid").trim());
		}
		// The first argument is the batch size, default 2. With three models selected, run 1 gives
		// batches of 2 and then 1.
		MTParameters parameters = new MTParameters(args.length > 0 ? Integer.parseInt(args[0]) : 2);
		print(ctx, ids, "before");
		System.out.println("run 1: " + migrate(ctx, parameters, args) + " selected");
		print(ctx, ids, "after");
		// Migrated models are not selected again, so the second run is expected to select 0.
		System.out.println("run 2: " + migrate(ctx, parameters, args) + " selected");
	}

	/** The tool's part: drives the migration over batches of the parameters' size; answers how many it selected. */
	private static int migrate(Context ctx, MTParameters parameters, String[] args) throws Exception {
		ReportModelInputTypeMigration migration = new ReportModelInputTypeMigration();
		migration.init(ctx, parameters, args);
		Iterator<BusinessObjectWithSelect> it = migration.createObjectIterator(ctx);
		int selected = 0;
		while (it.hasNext()) {
			List<BusinessObjectWithSelect> batch = new ArrayList<>();
			// The last batch may be smaller than the batch size.
			while (it.hasNext() && batch.size() < parameters.getBatchSize()) {
				batch.add(it.next());
			}
			// A new processor for each batch, driven through init, process and close as the tool
			// does.
			IDataMigrationProcessor<BusinessObjectWithSelect> processor = migration.createObjectProcessor();
			processor.init(ctx);
			processor.process(ctx, batch);
			processor.close(ctx);
			selected += batch.size();
			System.out.println("  batch of " + batch.size());
		}
		// Closed once, after all batches are processed.
		migration.close(ctx);
		return selected;
	}

	private static void print(Context ctx, List<String> ids, String when) throws Exception {
		System.out.println(when + ":");
		for (String id : ids) {
			System.out.println("  " + MQLCommand.exec(ctx, "print bus $1 select $2 dump", id, "name").trim() + "  Input Types \""
					+ MQLCommand.exec(ctx, "print bus $1 select $2 dump", id, ReportModelInputTypeMigration.ATTRIBUTE_INPUT_TYPES).trim()
					+ "\"  Report Model Input Type \"" + MQLCommand.exec(ctx, "print bus $1 select $2 dump $3", id,
							ReportModelInputTypeMigration.ATTRIBUTE_REPORT_MODEL_INPUT_TYPE, " | ").trim() + "\"");
		}
	}
}
