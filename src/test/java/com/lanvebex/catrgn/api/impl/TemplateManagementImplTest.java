/*
 * Tests a TemplateManagement built from the factories over a user context. Creating or reading a
 * template stops at the licence check, which surfaces as an ApiException whose cause is a
 * LicenseException. checkTNR still works for that same user: it passes for an unused type, name
 * and revision and raises TNRConflict for one that exists.
 */
package com.lanvebex.catrgn.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.catrgn.api.exception.ApiException;
import com.lanvebex.catrgn.api.template.TemplateManagement;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.factory.TemplateManagementFactory;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.MQLCommand;

import org.junit.jupiter.api.Test;

/** TemplateManagement from ApiFactoryServices, up to the licence check. */
class TemplateManagementImplTest {

	/**
	 * Each test builds its own request over its own context, with null as the request's second
	 * argument.
	 */
	private static TemplateManagement newManagement(Context ctx) throws ApiException {
		return TemplateManagementFactory.newInstance().newTemplateManagement(RequestNfoFactory.newInstance().createRequest(ctx, null));
	}

	@Test
	void guardedCallsStopAtTheLicenceCheck() throws Exception {
		Context ctx = new Context("tm-user");
		TemplateManagement tm = newManagement(ctx);
		Map<String, String> attributes = new HashMap<>();
		attributes.put("Title", "Model one");

		ApiException created = assertThrows(ApiException.class,
				() -> tm.createTemplate("Report Model", "TM-1", "A", "Report Model", attributes));
		// The licence failure arrives wrapped, so the test checks the cause's type and message.
		assertInstanceOf(LicenseException.class, created.getCause());
		assertEquals("User is not authorized for CATRTW_AP.", created.getCause().getMessage());
		assertThrows(ApiException.class, () -> tm.getTemplate("Report Model", "TM-1", "A"));
	}

	@Test
	void checkTNRFailsOnlyForATakenTNR() throws Exception {
		Context ctx = new Context("tm-user");
		TemplateManagement tm = newManagement(ctx);
		// It returns normally for a free triple, even though createTemplate was refused for this
		// user.
		tm.checkTNR("Report Model", "TM-FREE", "A");

		// The conflicting object is added directly through MQL, with $1 to $4 bound to type, name,
		// revision and policy.
		MQLCommand.exec(ctx, "add bus $1 $2 $3 policy $4", "Report Model", "TM-TAKEN", "A", "Report Model");
		ApiException e = assertThrows(ApiException.class, () -> tm.checkTNR("Report Model", "TM-TAKEN", "A"));
		assertEquals(ApiException.ErrorCode.TNRConflict, e.getCode());
	}
}
