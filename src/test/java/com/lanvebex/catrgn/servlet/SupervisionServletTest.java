/*
 * Drives the supervision servlet without a container: JDK dynamic proxies implement the request,
 * its session and the response, and get sends one command through doGet with the VPLMProjectLeader
 * context. The response proxy writes the last status code into the shared status cell and any
 * error message into body, so each assertion can show the servlet's output when it fails. The
 * first test checks the seeded data with MQL queries and the modeller API, then checks it is gone
 * after cleanData. The second edits the user's preference properties between getContext calls to
 * reach each source of the role in turn.
 */
package com.lanvebex.catrgn.servlet;

import static com.lanvebex.catrgn.servlet.QueryServletTest.step;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.modeller.api.ModellerException;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.reportUIModeller.ModellerApiImpl;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import matrix.db.Context;

/**
 * The supervision servlet's own work: its unguarded commands seed the sample data set (a report model
 * with three input types, a specification of chapters and requirements, functional and logical structures) on
 * the kernel stand-in's store and clean it away; getModel, once its licence check has passed, reads that model
 * back (without the reservation, which needs a licence of its own); the role comes from the request or the user.
 */
class SupervisionServletTest {

	final SupervisionServlet servlet = new SupervisionServlet();
	/**
	 * A one-element array, so the response proxy's lambda can overwrite the status code; get
	 * resets it to 200 before each call, so a command that sets no status reads as success.
	 */
	final int[] status = { 200 };
	/**
	 * Shared by every response built in one test; JUnit creates a new test instance for each test
	 * method, so the text gathers only within a single test.
	 */
	final StringWriter body = new StringWriter();

	/**
	 * Every request reports the remote user supervision-user and reads parameters from params; its
	 * session keeps attributes in a map that belongs to this request alone, and any other method
	 * answers null.
	 */
	HttpServletRequest request(Map<String, String> params) {
		Map<String, Object> attrs = new HashMap<>();
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class },
				(p, m, a) -> switch (m.getName()) {
				case "getAttribute" -> attrs.get(a[0]);
				case "setAttribute" -> attrs.put((String) a[0], a[1]);
				default -> null;
				});
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(p, m, a) -> switch (m.getName()) {
				case "getRemoteUser" -> "supervision-user";
				case "getSession" -> session;
				case "getParameter" -> params.get(a[0]);
				default -> null;
				});
	}

	/**
	 * Each call wraps the same body in a new PrintWriter, so the output of every response in a
	 * test ends up in one buffer.
	 */
	HttpServletResponse response() {
		PrintWriter writer = new PrintWriter(body, true);
		return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(p, m, a) -> switch (m.getName()) {
				// setStatus and sendError both store the code; sendError's message, when one is
				// given, is appended to body so the assertion messages below show it.
				case "setStatus", "sendError" -> {
					status[0] = (Integer) a[0];
					if (a.length > 1) body.append((String) a[1]);
					yield null;
				}
				case "getWriter" -> writer;
				default -> null;
				});
	}

	/**
	 * Resetting status first keeps an error code from an earlier command from leaking into this
	 * result.
	 */
	int get(String command) throws Exception {
		status[0] = 200;
		step(servlet, "doGet", request(Map.of("context", "VPLMProjectLeader", "command", command)), response());
		return status[0];
	}

	@Test
	void initDataSeedsTheSampleSetAndCleanDataRemovesIt() throws Exception {
		Context ctx = new Context("supervision-user");
		// body is the failure message, so a status other than 200 shows what the servlet wrote or
		// sent.
		assertEquals(200, get("initData"), body.toString());
		String pid = (String) step(servlet, "getTemplateNamedPID", ctx, "PCS-RGN");
		// Input Types is stored as comma-separated name::type pairs, one for each of the three
		// input types.
		assertEquals("p::PLM.Requirement Specification,p2::PLM.RFLPLMFunctionalReference,p3::PLM.RFLVPMLogicalReference",
				MqlUtil.mqlCommand(ctx, "print bus $1 select $2 dump", pid, "attribute[Input Types]"));
		// Revision 1 of chapter PCS-RGN-CH3 must have ten Specification Structure children; the
		// dump joins their names with commas, and split counts them.
		assertEquals(10, MqlUtil.mqlCommand(ctx, "print bus $1 $2 $3 select $4 dump", "Chapter", "PCS-RGN-CH3", "1",
				"from[Specification Structure].to.name").split(",").length);

		// getModel once its licence check has passed: the seeded model is read back through the servlet's modeller api
		ModellerApiImpl api = (ModellerApiImpl) step(servlet, "newModelerApiImpl", ctx, request(Map.of()));
		// getDocumentFromModel is reached by reflection with setAccessible, so the test does not
		// depend on its access level; it is called with the API's own request info.
		Method read = ModellerApiImpl.class.getDeclaredMethod("getDocumentFromModel", RequestNfo.class, String.class, boolean.class);
		read.setAccessible(true);
		Document model = (Document) read.invoke(api, api.reqInfo, pid, false);
		assertEquals("PCS-RGN", model.getName());
		// Each document parameter corresponds to one pair from Input Types, rendered here as name,
		// ': ', type, e.g. p::PLM.Requirement Specification becomes "p: PLM.Requirement
		// Specification".
		assertEquals(List.of("p: PLM.Requirement Specification", "p2: PLM.RFLPLMFunctionalReference", "p3: PLM.RFLVPMLogicalReference"),
				model.getDocumentParameters().stream().map(dp -> dp.getName() + ": " + dp.getTypeName()).toList());

		assertEquals(200, get("cleanData"), body.toString());
		// Removal is proven by the name lookup now throwing FrameworkException.
		assertThrows(FrameworkException.class, () -> step(servlet, "getTemplateNamedPID", ctx, "PCS-RGN"));
	}

	@Test
	void theRoleComesFromTheRequestElseFromTheUsersPreferences() throws Exception {
		// A context parameter on the request is used unchanged as the role.
		Context given = (Context) step(servlet, "getContext", request(Map.of("context", "ctx::Reader.Company.Standard")));
		assertEquals("ctx::Reader.Company.Standard", given.getRole());

		String user = "supervision-user";
		MqlUtil.mqlCommand(given, "mod person $1 remove property $2", user, "preference_DefaultSecurityContext");
		// With the default security context removed, the VPLM integration preference is the only
		// source, and its value gets the ctx:: prefix: VPLMProjectLeader.Company.Standard becomes
		// ctx::VPLMProjectLeader.Company.Standard.
		MqlUtil.mqlCommand(given, "mod person $1 property $2 value $3", user, "preference_VPLMIntegVPLMContext", "VPLMProjectLeader.Company.Standard");
		assertEquals("ctx::VPLMProjectLeader.Company.Standard", ((Context) step(servlet, "getContext", request(Map.of()))).getRole());
		// With both preferences set, the default security context takes precedence and is used as
		// stored, already prefixed.
		MqlUtil.mqlCommand(given, "mod person $1 property $2 value $3", user, "preference_DefaultSecurityContext", "ctx::Author.Company.Standard");
		assertEquals("ctx::Author.Company.Standard", ((Context) step(servlet, "getContext", request(Map.of()))).getRole());

		MqlUtil.mqlCommand(given, "mod person $1 remove property $2 remove property $3", user, "preference_DefaultSecurityContext", "preference_VPLMIntegVPLMContext");
		// With neither preference nor a context parameter, getContext throws a ModellerException
		// whose message names the user.
		Exception e = assertThrows(ModellerException.class, () -> step(servlet, "getContext", request(Map.of())));
		assertEquals("No role found for context user: " + user, e.getMessage());
	}
}
