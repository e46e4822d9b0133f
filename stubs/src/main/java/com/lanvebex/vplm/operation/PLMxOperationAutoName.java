// Stand-in for the PLM platform's PLMxOperationAutoName: naming requests answered at commit with
// a per-type counter kept in the kernel stand-in's store (admin "autoname <type>").
package com.lanvebex.vplm.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.vplm.commit.CommitReport;

public class PLMxOperationAutoName {
	private final List<String[]> requests = new ArrayList<>();

	public void addNamingRequest(String type, String discipline, String usage, String prefix, int count) {
		for (int i = 0; i < count; i++) {
			requests.add(new String[] { type, prefix });
		}
	}

	/** Runs the requests, adding one generated value per request to the report. */
	public void run(CommitReport report) {
		Map<String, Map<String, String>> admin = matrix.db.KernelStore.STORE.adminProperties;
		synchronized (matrix.db.KernelStore.STORE) {
			for (String[] r : requests) {
				Map<String, String> counter = admin.computeIfAbsent("autoname " + r[0], k -> new HashMap<>());
				long next = Long.parseLong(counter.getOrDefault("next", "1"));
				counter.put("next", String.valueOf(next + 1));
				report.getNamingResults().add(new CommitReport.NamingResult(r[1] + String.format("%08d", next)));
			}
		}
	}
}
