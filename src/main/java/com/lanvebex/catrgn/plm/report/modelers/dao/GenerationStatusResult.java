/*
 * Groups generation statuses and generation failures in two maps keyed by id that keep insertion
 * order.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao;

import com.lanvebex.catrgn.exceptions.ReportServiceException;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenerationStatusResult {
	public Map<String, ReportServiceException> failures = new LinkedHashMap<>();
	public Map<String, GenerationStatus> statuses = new LinkedHashMap<>();
}
