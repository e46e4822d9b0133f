package com.lanvebex.catrgn.rest.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import matrix.db.Context;

/**
 * The output format policies from just behind OFManagement's licence check: the query it runs
 * answers the policies the schema gives the output format type, as a JSON array.
 */
class OFManagementPoliciesTest {

	@Test
	void policiesOfTheOutputFormatType() throws Exception {
		// OF_POLICIES_QUERY is a private static field, so it is read by reflection and get(null)
		// needs no instance.
		Field query = OFManagement.class.getDeclaredField("OF_POLICIES_QUERY");
		query.setAccessible(true);
		Object policies = ((ApiServices.QueryInfo) query.get(null)).processMQLRequest(new Context("of-user")).getJsonObject(0).get("policy");
		assertEquals("[\"Report Model\",\"Version\"]", policies.toString());
	}
}
