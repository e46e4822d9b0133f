/*
 * Drives one Report Model through creation, reading, update and revision against the shared
 * KernelStore, using a TemplateManagement built from a request on a fresh Context. Creation calls
 * the implementation's runCommand by reflection. The read uses the implementation's own ATTRIBUTES
 * select list, so the test selects what the implementation loads. The update and revise calls must
 * fail with a licence refusal, and the checks after each show the store already holds their
 * changes.
 */
package com.lanvebex.catrgn.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.catrgn.api.exception.ApiException;
import com.lanvebex.catrgn.api.services.ReportServices;
import com.lanvebex.catrgn.api.template.TemplateManagement;
import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.factory.TemplateManagementFactory;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;

/**
 * TemplateManagement from ApiFactoryServices. Creating writes the template as createTemplate does before
 * its load (the command it builds); the load's selects feed what newTemplate reads once its licence check passed;
 * update and revise run up to that check, which refuses, and leave their changes in the store.
 */
class TemplateManagementLifecycleTest {

	@Test
	void aTemplateIsCreatedReadUpdatedAndRevised() throws Exception {
		Context ctx = new Context("tm15-user");
		TemplateManagement tm = TemplateManagementFactory.newInstance().newTemplateManagement(RequestNfoFactory.newInstance().createRequest(ctx, null));
		// nanoTime keeps the name unique, so reruns or other tests sharing the store do not hit an
		// existing Report Model of that name.
		String name = "TM-" + System.nanoTime();
		Document model = new Document(name);
		// A single parameter "part" of type PLM.GenPart labelled Part; once written as XML it
		// becomes the Report Model Data that getTemplateInformation reads back as
		// "part:Part:PLM.GenPart".
		model.add(new DocumentParameter(model, "part", "PLM.GenPart", "Part"));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new XmlWriter().write(List.of(model), xml);

		// Basics such as policy, current and owner travel in the same map as attributes, and the
		// select check below shows they land as the object's policy, state and owner. The comma
		// list of input types is stored split on KernelStore.BEL.
		Map<String, String> attributes = new HashMap<>(Map.of("policy", "Report Model", "Title", "Fifteen", "current", "FROZEN",
				"owner", "tm15-owner", "Report Model Data", xml.toString(StandardCharsets.UTF_8), "TemplateInputTypes", "PLM.GenPart,PLM.Doc"));
		// The parameter types must match the declaration exactly or getDeclaredMethod throws
		// NoSuchMethodException; the list carries type, name and revision.
		Method create = TemplateManagementImpl.class.getDeclaredMethod("runCommand", String.class, List.class, Map.class);
		create.setAccessible(true);
		create.invoke(tm, "add bus", List.of("Report Model", name, "1"), attributes);

		// ATTRIBUTES is static, hence get(null), and holds the select expressions as a String
		// array.
		Field selects = TemplateManagementImpl.class.getDeclaredField("ATTRIBUTES");
		selects.setAccessible(true);
		BusinessObjectWithSelect bows = MatrixUtils.boSelectFromTNR(ctx, "Report Model", name, "1", (String[]) selects.get(null));
		assertEquals(List.of(name, "Fifteen", "FROZEN", "tm15-owner", "Report Model"), List.of(bows.getSelectData("name"),
				bows.getSelectData("attribute[Title]"), bows.getSelectData("current"), bows.getSelectData("owner"), bows.getSelectData("policy")));
		assertEquals(List.of("PLM.GenPart", "PLM.Doc"), List.of(KernelStore.STORE.obj(bows.getSelectData("physicalid")).attrs.get("Report Model Input Type").split(KernelStore.BEL)));
		assertEquals("part:Part:PLM.GenPart", ReportServices.getTemplateInformation(name, bows.getSelectData("attribute[Report Model Data]")).getInputTypes());
		String id = bows.getSelectData("physicalid");

		ApiException updated = assertThrows(ApiException.class, () -> tm.updateTemplate(id, Map.of("Title", "Fifteen bis", "current", "RELEASED")));
		assertInstanceOf(LicenseException.class, updated.getCause());
		// Title and state have changed even though the call was refused.
		assertEquals(List.of("Fifteen bis", "RELEASED"), List.of(KernelStore.STORE.obj(id).attrs.get("Title"), KernelStore.STORE.obj(id).current));

		ApiException revised = assertThrows(ApiException.class, () -> tm.reviseTemplate("Report Model", name, "1", Map.of("Title", "Second")));
		assertInstanceOf(LicenseException.class, revised.getCause());
		// Revising revision 1 left a revision 2 with the new Title, whose state is IN_WORK rather
		// than the FROZEN of the first.
		BusinessObjectWithSelect second = MatrixUtils.boSelectFromTNR(ctx, "Report Model", name, "2", "attribute[Title]", "current");
		assertEquals(List.of("Second", "IN_WORK"), List.of(second.getSelectData("attribute[Title]"), second.getSelectData("current")));
	}
}
