package com.lanvebex.catrgn.rest.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.services.util.misc.MQLServices;
import com.matrixone.apps.domain.DomainObject;

import matrix.db.Context;
import matrix.db.KernelStore;

/**
 * The modeller RPC's closeModel from just behind its licence check (ApiServices.unreserve): the
 * model reserved for edition by the user is released; one reserved by someone else stays reserved.
 */
class ApiServicesTest {

	/**
	 * Creates a model and reserves it as owner, opening it before the reservation and closing it
	 * after.
	 */
	static String reservedModel(Context owner) throws Exception {
		String id = KernelStore.STORE.create(owner, "Report Model", "RM-" + System.nanoTime(), "A", "", null, Map.of()).id;
		DomainObject model = DomainObject.newInstance(owner, id);
		model.open(owner);
		model.reserve(owner, "Report Template Edition");
		model.close(owner);
		return id;
	}

	@Test
	void closingAModelReleasesOnlyTheUsersOwnReservation() throws Exception {
		Context me = new Context("modeller-a");
		Context other = new Context("modeller-b");
		String mine = reservedModel(me);
		String theirs = reservedModel(other);

		ApiServices.unreserve(me, mine);
		// Releasing someone else's model raises nothing; the reservation is simply kept.
		ApiServices.unreserve(me, theirs);

		// Lower-cased so the check does not depend on how the flag is capitalised.
		assertEquals("false", MQLServices.mqlPrintBusSelects(me, mine, "reserved")[0].toLowerCase());
		assertEquals("true", MQLServices.mqlPrintBusSelects(me, theirs, "reserved")[0].toLowerCase());
	}
}
