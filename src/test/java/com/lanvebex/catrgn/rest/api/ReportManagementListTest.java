package com.lanvebex.catrgn.rest.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.service.reports.ReportEndpointsTest;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import matrix.db.Context;

/**
 * The report list of rest.api.ReportManagement from just behind its licence check: the report query,
 * narrowed to the requested ids, finds the stored report, whose JSON names its template and output format.
 */
class ReportManagementListTest {

	@Test
	void theRequestedReportIsListedWithItsTemplateAndOutputFormat() throws Exception {
		ReportEndpointsTest.login();
		String id = ReportEndpointsTest.storedReport("Listed report");
		// A second report is stored so the id clause is really tested. Without
		// addWhereIdMatchClause the query would answer this one too, and the size check would
		// fail.
		ReportEndpointsTest.storedReport("Unlisted report");
		Field query = ReportManagement.class.getDeclaredField("REPORT_QUERY");
		query.setAccessible(true);

		JsonArray rows = ((ApiServices.QueryInfo) query.get(null)).addWhereIdMatchClause(id)
				.processMQLRequest(ReportEndpointsTest.nfo.getProperty(Context.class));
		assertEquals(1, rows.size());
		assertEquals("Listed report", rows.getJsonObject(0).getString("attribute[PLMEntity.V_Name]"));
		// The row only supplies the physical id. The template and output format titles come from
		// the report API's JSON.
		JsonObject report = ReportAPIFactory.newInstance().createReportAPI(ReportEndpointsTest.nfo).getReport(rows.getJsonObject(0).getString("physicalid")).toJson();
		assertEquals("Quarterly", report.getString("templateTitle"));
		assertEquals("Letter", report.getString("ofTitle"));
	}
}
