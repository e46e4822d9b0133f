package com.lanvebex.catrgn.api;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import matrix.db.Context;

import org.junit.jupiter.api.Test;

/** Job 14: ReportManagementItf.getInstance joins its implementation; new reports stop at the licence check. */
class ReportManagementItfTest {

	@Test
	void newReportIsRefusedWithoutLicence() throws Exception {
		ReportManagementItf management = ReportManagementItf.getInstance(new Context("rm-user"));
		ReportManagementItf.InvalidLicenseException e = assertThrows(ReportManagementItf.InvalidLicenseException.class, management::newReport);
		assertTrue(e.getMessage().contains("User is not authorized for CATRGW_AP."), e.getMessage());
		assertThrows(ReportManagementItf.InvalidLicenseException.class, () -> management.getReport("unknown"));
	}
}
