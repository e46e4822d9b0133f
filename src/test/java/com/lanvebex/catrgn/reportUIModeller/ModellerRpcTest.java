package com.lanvebex.catrgn.reportUIModeller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.modeller.api.PLMUIData;
import com.lanvebex.catrgn.report.modeller.datamodel.ReportDataModel;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.reportUIModeller.gwt.api.ModellerService;
import com.lanvebex.catrgn.services.util.preferences.PreferenceUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import matrix.db.Context;

/**
 * The report modeller RPC servlet (ModellerEnoviaServiceImpl) beyond closeModel: what getDataModel,
 * getMethodsOfTypes and getVisibleModels do once their licence checks have passed, for the user of the
 * servlet's request.
 */
class ModellerRpcTest {

	static HttpServletRequest request(String user) {
		Map<String, Object> attrs = new HashMap<>();
		HttpSession session = (HttpSession) Proxy.newProxyInstance(ModellerRpcTest.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(p, m, a) -> switch (m.getName()) {
				case "getAttribute" -> attrs.get(a[0]);
				case "setAttribute" -> attrs.put((String) a[0], a[1]);
				default -> null;
				});
		return (HttpServletRequest) Proxy.newProxyInstance(ModellerRpcTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> switch (m.getName()) {
				case "getRemoteUser" -> user;
				case "getSession" -> session;
				case "getLocale" -> Locale.ENGLISH;
				default -> null;
				});
	}

	static class Rpc extends ModellerEnoviaServiceImpl {
		Rpc(HttpServletRequest request) {
			perThreadRequest = new ThreadLocal<>();
			perThreadRequest.set(request);
		}

		Object call(String name, Object... args) throws Exception {
			for (Method m : ModellerEnoviaServiceImpl.class.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(this, args);
				}
			}
			throw new NoSuchMethodException(name);
		}
	}

	@Test
	void theDataModelMethodsAndParameterUiFollowTheUsersTypes() throws Exception {
		// a tenant of its own: the schema caches kept per tenant see the type stored here, and others' stay as they were
		String tenant = System.getProperty("matrix.tenant");
		System.setProperty("matrix.tenant", "modeller-rpc");
		try {
			dataModelMethodsAndParameterUi();
		} finally {
			if (tenant == null) {
				System.clearProperty("matrix.tenant");
			} else {
				System.setProperty("matrix.tenant", tenant);
			}
		}
	}

	@Test
	void aRefusedCallAnswersItsMessage() throws Exception {
		// a GWT-RPC request for closeModel("M1"): string table (module base, strong name, service, method, argument type and
		// value), then the indexes into it
		String answer = new Rpc(request("mod-user")).processCall("7|0|6|http://localhost/rgn/|0|" + ModellerService.class.getName()
				+ "|closeModel|java.lang.String/2004016611|M1|1|2|3|4|1|5|6|");
		assertTrue(answer.startsWith("//EX") && answer.contains("User is not authorized for CATRGW_AP."), answer);
	}

	@Test
	void anArgumentOfATypeTheCallsDoNotCarryIsRefused() throws Exception {
		// checkSyntax with a list of a serializable JDK class that none of the modeller's calls carry (no GWT field serializer);
		// the servlet logs a refused call through its container, which this servlet has not
		Rpc rpc = new Rpc(request("mod-user")) {
			@Override
			public void log(String message, Throwable t) { }
		};
		String list = java.util.concurrent.CopyOnWriteArrayList.class.getName() + "/" + SerializabilityUtil.getSerializationSignature(
				java.util.concurrent.CopyOnWriteArrayList.class, rpc.doGetSerializationPolicy(null, null, null));
		String answer = rpc.processCall("7|0|6|http://localhost/rgn/|0|" + ModellerService.class.getName() + "|checkSyntax|java.util.List|" + list
				+ "|1|2|3|4|1|5|6|");
		assertTrue(answer.startsWith("//EX") && answer.contains("IncompatibleRemoteServiceException"), answer);
	}

	void dataModelMethodsAndParameterUi() throws Exception {
		matrix.db.KernelStore.STORE.create(new Context("mod-user"), "RpcPart", "RP-" + System.nanoTime(), "A", "Design", null, Map.of("Mass", "3"));
		Rpc rpc = new Rpc(request("mod-user"));
		Context context = rpc.getMatrixContext();
		RequestNfo nfo = rpc.getRequestInfo(context);
		ConnectorConfigurationItf config = new ConnectorConfigurationFactory().getRGNConfig(nfo);
		config.clearCaches(nfo); // the data model is read again with the type stored above

		// getDataModel behind its licence check: the user's own input types win over the default ones
		new PreferenceUtil(nfo).setUserPreferenceProperty("preference_InputTypes", "PLM.RpcPart,Standard.String");
		ReportDataModel model = (ReportDataModel) rpc.call("getReportDataModel", context, nfo, config);
		assertEquals(List.of("PLM.RpcPart", "Standard.String"), model.documentParameterTypes.stream().map(t -> t.getName()).sorted().toList());

		// getMethodsOfTypes behind its licence check: a type's methods, with those of its supertypes
		Map<String, List<com.lanvebex.catrgn.report.datamodel.Method>> methods = new HashMap<>();
		rpc.call("addMethodsOfType", methods, nfo, config, model, model.getTypeForName("PLM.RpcPart"));
		assertTrue(methods.get("PLM.RpcPart").stream().anyMatch(m -> m.getName().equals("Mass")), methods.toString());
		assertTrue(methods.values().stream().flatMap(List::stream).anyMatch(m -> m.getName().equals("name")), methods.keySet().toString());
		// and the methods that the template's OTScript code (its second argument) adds to the type
		ModellerApiImpl.addMethodContributions(nfo, model, java.util.Set.of("PLM.RpcPart"), "METHOD PLM.RpcPart.heavy() -doc : { 2 } LABEL \"Heavy\"", methods);
		assertTrue(methods.get("PLM.RpcPart").stream().anyMatch(m -> m.getName().equals("heavy")), methods.get("PLM.RpcPart").toString());

		// getParameterUI (no licence check): a PLM parameter is searched among objects of its type
		DocumentParameter part = new DocumentParameter(new Document("RpcModel"), "part", "PLM.RpcPart", "Part");
		assertEquals(java.util.Set.of("RpcPart"), ((PLMUIData) rpc.getParameterUI(part)).getAcceptedTypeNames());

		// the models list checks the licence for each model: a refused model is left out
		matrix.db.KernelStore.STORE.create(context, "Report Model", "RM-" + System.nanoTime(), "A", "", null, Map.of("Report Model Data", ""));
		assertEquals(List.of(), rpc.getVisibleModels());
	}
}
