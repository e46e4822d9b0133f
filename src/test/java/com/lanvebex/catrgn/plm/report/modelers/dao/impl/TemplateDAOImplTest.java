/*
 * Creates Report Model objects in the shared KernelStore: DaoMain in revisions 1 and 2 and DaoSub
 * in revision 1. It then checks that TemplateDAOImpl maps each requested name to the id of its
 * last revision, and returns null for a name with no object.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;

/** The engine reads each template (and sub-template) a model names in its last revision. */
class TemplateDAOImplTest {

	@Test
	void eachNameGivesItsOwnLastRevision() throws Exception {
		Context ctx = new Context("dao-user");
		KernelStore store = KernelStore.STORE;
		store.create(ctx, "Report Model", "DaoMain", "1", "Design", null, Map.of());
		// The revision-2 object is kept because its id is the one expected for DaoMain, not
		// revision 1's.
		KernelStore.Obj main2 = store.create(ctx, "Report Model", "DaoMain", "2", "Design", null, Map.of());
		KernelStore.Obj sub = store.create(ctx, "Report Model", "DaoSub", "1", "Design", null, Map.of());

		assertEquals(Map.of("DaoMain", main2.id, "DaoSub", sub.id),
				new TemplateDAOImpl(ctx).findLastTemplatesRevisionNamed(Set.of("DaoMain", "DaoSub")));
		// No Report Model named DaoMissing exists, so no id is found.
		assertEquals(null, new TemplateDAOImpl(ctx).findLastTemplateRevisionNamed("DaoMissing"));
	}
}
