/*
 * Runs TemplateWebService's private request checks through reflection: call finds a method by name
 * and argument count and rethrows what it threw, template builds request objects, and NLS gives
 * the checks their message context. The tests cover which creation lists are accepted and how
 * export references become an Id or a TNR.
 */
package com.lanvebex.catrgn.restservice.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.api.template.Template;
import com.lanvebex.catrgn.service.Util;
import com.lanvebex.catrgn.service.data.StoredTemplatesTest;
import com.lanvebex.catrgn.service.schemas.Id;
import com.lanvebex.catrgn.service.schemas.TNR;
import com.lanvebex.catrgn.services.util.nls.I18nServerContext;

/** TemplateWebService's request rules: what a creation must hold, how export references are read. */
class TemplateRulesTest {

	/**
	 * One NLS context for all calls, built from the stored-templates test's request.
	 */
	static final I18nServerContext NLS = new I18nServerContext(StoredTemplatesTest.NFO);

	/**
	 * Takes the first declared method with this name and argument count; unwrapping
	 * InvocationTargetException lets assertThrows see the method's own exception, and no match
	 * throws NoSuchMethodException.
	 */
	static Object call(String name, Object... args) throws Exception {
		for (Method m : TemplateWebService.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				try {
					return m.invoke(new TemplateWebService(), args);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	static Template template(String id, String name, String revision, String title) {
		Template t = new Template();
		t.id = id;
		t.name = name;
		t.revision = revision;
		t.title = title;
		return t;
	}

	@Test
	void aCreationNeedsOneTemplateWithATitle() throws Exception {
		// An empty list is refused, and so is a list where every title is empty or null; one
		// titled template is enough.
		assertThrows(Util.BadRequestException.class, () -> call("checkTemplates", List.of(), NLS));
		assertThrows(Util.BadRequestException.class, () -> call("checkTemplates", List.of(template(null, "A", "1", ""), template(null, "B", "1", null)), NLS));
		call("checkTemplates", List.of(template(null, "A", "1", ""), template(null, "B", "1", "Titled")), NLS);
	}

	@Test
	void exportReferencesAreAnIdOrANameAndRevision() throws Exception {
		// A 32-digit uppercase hex id becomes an Id; a name with revision becomes a TNR.
		List<?> ids = (List<?>) call("getTemplatesId", List.of(template("0123456789ABCDEF0123456789ABCDEF", null, null, null), template(null, "A", "1", null)), NLS);
		assertInstanceOf(Id.class, ids.get(0));
		assertEquals("A", ((TNR) ids.get(1)).name);
		// A name with an empty revision is refused, and the message names the revision.
		Exception missing = assertThrows(Util.BadRequestException.class, () -> call("getTemplatesId", List.of(template(null, "A", "", null)), NLS));
		assertTrue(missing.getMessage().contains("revision"), missing.getMessage());
		// A malformed id is refused even when name and revision are present.
		assertThrows(Util.BadRequestException.class, () -> call("getTemplatesId", List.of(template("bad", "A", "1", null)), NLS));
	}
}
