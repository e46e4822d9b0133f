/*
 * Tests call InternalWebService endpoints and helpers directly, with RequestNfo objects built here
 * on proxy servlet requests that answer only the remote user. Input type preferences are set both
 * as a user and as an administrator to show that the two stay apart, and the shared schema
 * property is restored afterwards. The job and configuration tests rely on the report data that
 * ReportEndpointsTest.login sets up once for the class.
 */
package com.lanvebex.catrgn.restservice.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.engine.report.generation.util.JobUtil;
import com.lanvebex.catrgn.connector.interfaces.DualListPublicProperty;
import com.lanvebex.catrgn.factory.RequestNfoFactory;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.service.reports.ReportEndpointsTest;
import com.lanvebex.catrgn.reportNav.services.interfaces.PreferenceManager;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;
import com.lanvebex.platform.model.services.KernelStore;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import matrix.db.Context;

/**
 * InternalWebService: the input type settings as its endpoints handle them once their licence check
 * has passed, and the report job delete and job list (no licence check).
 */
class InternalSettingsTest {

	final InternalWebService service = new InternalWebService();

	/**
	 * Every method except getRemoteUser returns null, so the code under test can use only the user
	 * name from this request.
	 */
	static HttpServletRequest request(String user) {
		return (HttpServletRequest) Proxy.newProxyInstance(InternalSettingsTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> "getRemoteUser".equals(m.getName()) ? user : null);
	}

	/**
	 * With a null role the context keeps the role contextFor gives it; the language passed to the
	 * request is always en.
	 */
	static RequestNfo nfo(String user, String role) {
		Context context = KernelStore.contextFor(user, true);
		if (role != null) {
			context.setRole(role);
		}
		return RequestNfoFactory.newInstance().createRequest(context, request(user), "en");
	}

	/**
	 * getDefaultInputTypesPref is reached through reflection; its selected values are the default
	 * input types as the given user sees them.
	 */
	DualListPublicProperty defaults(RequestNfo nfo) throws Exception {
		Method m = InternalWebService.class.getDeclaredMethod("getDefaultInputTypesPref", RequestNfo.class);
		m.setAccessible(true);
		return (DualListPublicProperty) m.invoke(service, nfo);
	}

	@BeforeAll
	static void reports() {
		ReportEndpointsTest.login();
	}

	@Test
	void userAndDefaultInputTypesAreKeptApart() throws Exception {
		RequestNfo user = nfo("settings-user", null);
		PreferenceUtil preference = new PreferenceUtil(user);
		preference.setUserPreferenceProperty("preference_InputTypes", "PLM.Document,Standard.String");
		// The value is read back through a new PreferenceUtil, so it must have been stored and not
		// just kept in the instance that set it.
		assertEquals("PLM.Document,Standard.String", new PreferenceUtil(user).getUserPreferenceProperty("preference_InputTypes"));
		// Before the administrator saves anything, the defaults include PLM.Document.
		assertTrue(defaults(user).getSelectedValues().contains("PLM.Document"));

		// the default input types are an administrator's setting
		assertThrows(PreferenceManager.PreferenceException.class, () -> preference.savePublicProperty("preference_DefaultInputTypes", "Standard.String"));
		PreferenceUtil admin = new PreferenceUtil(nfo("settings-admin", "ctx::VPLMAdmin.Company.Space"));
		// the public setting is a property of the type "Report Model": the schema is left as found
		Map<String, String> schema = matrix.db.KernelStore.STORE.adminProperties.get("type Report Model");
		// A copy is kept rather than the live map, since the save below may change that map; null
		// records that the type had no properties.
		Map<String, String> before = schema == null ? null : new java.util.LinkedHashMap<>(schema);
		try {
			admin.savePublicProperty("preference_DefaultInputTypes", "Standard.String");
			// The defaults become exactly the saved list, while the user's own preference stays as
			// it was.
			assertEquals(List.of("Standard.String"), defaults(user).getSelectedValues());
			assertEquals("PLM.Document,Standard.String", new PreferenceUtil(user).getUserPreferenceProperty("preference_InputTypes"));
		} finally {
			if (before == null) {
				matrix.db.KernelStore.STORE.adminProperties.remove("type Report Model");
			} else {
				matrix.db.KernelStore.STORE.adminProperties.put("type Report Model", before);
			}
		}
	}

	@Test
	void aReportsGenerationJobIsListedThenDeleted() throws Exception {
		String id = ReportEndpointsTest.storedReport("Job report");
		// the generation job of the report's data, as a launch creates it before starting it
		JobUtil.newGenerationJob(ReportEndpointsTest.nfo, com.lanvebex.catrgn.api.impl.Report.fromId(ReportEndpointsTest.nfo, id).getReportDataId(), false, false);
		Context context = KernelStore.contextFor("rep-user", true);

		// The job created above must appear, with its reportId entry equal to the report's id.
		List<Map<String, String>> jobs = service.getJobList(context, false);
		assertTrue(jobs.stream().anyMatch(job -> id.equals(job.get("reportId"))), jobs.toString());
		// Deleting by report id removes that job from the next listing.
		service.deleteReportJob(request("rep-user"), null, id);
		assertTrue(service.getJobList(context, false).stream().noneMatch(job -> id.equals(job.get("reportId"))));

		// A Report Template object has no report data, and deleting its job answers 400.
		WebApplicationException noData = assertThrows(WebApplicationException.class,
				() -> service.deleteReportJob(request("rep-user"), null, ReportEndpointsTest.object("Report Template", Map.of())));
		assertEquals(400, noData.getResponse().getStatus());
	}

	@Test
	void onlyAnAdministratorListsEveryUsersJobs() {
		// Passing true asks for every user's pending jobs; the request of rep-user, who has no
		// role set here, is refused with 403.
		WebApplicationException refused = assertThrows(WebApplicationException.class, () -> service.getPendingJobsList(request("rep-user"), null, true));
		assertEquals(403, refused.getResponse().getStatus());
	}

	@Test
	void attachedConfigurationsAreNamedByTheirMarketingName() throws Exception {
		RequestNfo nfo = nfo("settings-user", null);
		// The configuration's Title and Marketing Name differ, so the last check shows which one
		// becomes its title.
		String configuration = ReportEndpointsTest.object("Product Configuration", Map.of("Title", "CFG-1", "Marketing Name", "Summer edition"));
		String product = ReportEndpointsTest.object("Products", Map.of("Title", "Bike"));
		// Configuration Context links the product to the configuration, and
		// getConfigurationsOfInput follows that link from the product id.
		matrix.db.KernelStore.STORE.connect("Configuration Context", product, configuration, Map.of());
		// getConfigurationsAttachedTo: the configurations of the inputs, described as the service answers them
		List<String> found = com.lanvebex.catrgn.reportNav.services.CATRgnReportServices.getConfigurationsOfInput(nfo.getProperty(Context.class), new String[] { product });
		assertEquals(List.of(configuration), found);
		com.lanvebex.catrgn.reportNav.services.jpo.ConfigurationDataContainer described = new com.lanvebex.catrgn.reportNav.services.jpo.ConfigurationDataContainer(nfo,
				new java.util.HashSet<>(found));
		assertEquals("Summer edition", described.getAllBusObjects().get(configuration).getTitle());
	}
}
