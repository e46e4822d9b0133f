/*
 * Creates one Report Model with a legacy "Input Types" value, then runs the migration's object
 * iterator and processor directly, without the batching loop of the migration tool. It checks the
 * new attribute's content and that an already migrated model is no longer selected.
 */
package com.lanvebex.catrgn.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;

import org.junit.jupiter.api.Test;

/** The migration rewrites a report model's legacy input types into the new attribute. */
class ReportModelInputTypeMigrationTest {

	@Test
	void migratesLegacyInputTypesOnce() throws Exception {
		Context ctx = new Context("migrator");
		String id = MQLCommand.exec(ctx, "add bus $1 $2 $3 policy $4 $5 $6 select $7 dump",
				"Report Model", "MIG-1", "A", "Report Model", "Input Types",
				"p1:Product:PLM.VPMReference,p2:Part:Part", "physicalid").trim();

		ReportModelInputTypeMigration migration = new ReportModelInputTypeMigration();
		List<BusinessObjectWithSelect> found = list(migration.createObjectIterator(ctx));
		assertEquals(1, found.size());

		migration.createObjectProcessor().process(ctx, found);

		String migrated = MQLCommand.exec(ctx, "print bus $1 select $2 dump $3", id,
				ReportModelInputTypeMigration.ATTRIBUTE_REPORT_MODEL_INPUT_TYPE, ",").trim();
		// Each "name:label:type" entry keeps only its type without the "PLM." prefix:
		// "PLM.VPMReference" becomes "VPMReference" and "Part" stays "Part", in the original
		// order.
		assertEquals("VPMReference,Part", migrated);
		// a migrated model is not selected again
		assertFalse(migration.createObjectIterator(ctx).hasNext());
	}

	/**
	 * Drains the iterator into a list so that the count can be asserted and the same objects
	 * handed to the processor.
	 */
	private static List<BusinessObjectWithSelect> list(Iterator<BusinessObjectWithSelect> it) {
		List<BusinessObjectWithSelect> out = new ArrayList<>();
		it.forEachRemaining(out::add);
		return out;
	}
}
