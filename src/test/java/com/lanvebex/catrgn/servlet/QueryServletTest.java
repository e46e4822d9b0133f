/*
 * These tests drive the query servlet's build steps directly by reflection, in the order the
 * servlet uses them: the query instruction, any where clauses, the select clause and the dump
 * clause. Each step appends text to one shared StringBuilder and values to one shared argument
 * list. The finished command runs through MQLCommand.exec, and the servlet's result processor
 * turns the output into maps. KernelStore.STORE is one static store shared by every test, so each
 * test makes its type or name unique with System.nanoTime.
 */
package com.lanvebex.catrgn.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import matrix.db.Context;
import matrix.db.KernelStore;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * The query servlet's work just behind its licence check: the request JSON becomes an MQL command
 * with parameters, which runs on the kernel stand-in's store, and its dump becomes the answer.
 */
class QueryServletTest {

	final QueryServlet servlet = new QueryServlet();
	final Context context = new Context("query-user");

	/** Runs a servlet's own method of that name and arity, throwing what it throws. */
	static Object step(Object servlet, String name, Object... args) throws Exception {
		// Only the class's own methods are searched. The first one with a matching name and
		// parameter count is used, and parameter types are not compared.
		for (Method m : servlet.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				// This lets non-public steps be called.
				m.setAccessible(true);
				try {
					return m.invoke(servlet, args);
				} catch (InvocationTargetException e) {
					// The step's own exception is unwrapped, so tests can assert on its message,
					// as with INVALID_TNR.
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	static JsonObject json(String s) {
		// readObject fails on malformed JSON or on input that is not a single JSON object.
		return Json.createReader(new StringReader(s)).readObject();
	}

	@Test
	@SuppressWarnings("unchecked")
	void printBusAnswersTheSelectsOfTheObject() throws Exception {
		KernelStore.Obj o = KernelStore.STORE.create(context, "Report Model", "QS-" + System.nanoTime(), "A", "", null, Map.of("Title", "Quarterly"));
		JsonObject request = json("{\"queryType\":\"printBus\",\"objectId\":\"" + o.id + "\",\"select\":[\"name\",\"attribute[Title]\"]}");
		List<String> args = new ArrayList<>();
		StringBuilder instr = new StringBuilder();
		// These steps must run in this order because each one appends to the same instr and args.
		step(servlet, "addPrintBusInstruction", request, args, instr);
		// The returned select list is needed later to match the dump's fields back to their select
		// expressions.
		String[] selects = (String[]) step(servlet, "addSelectClause", request, args, instr);
		step(servlet, "addDumpClause", QueryServlet.PIPE_STR, args, instr);
		Map<String, String> answer = (Map<String, String>) step(servlet, "processPrintResult",
				MQLCommand.exec(context, instr.toString(), args.toArray(new String[0])), selects);
		// The answer is keyed by the select text, so "attribute[Title]" maps to "Quarterly".
		assertEquals(Map.of("name", o.name, "attribute[Title]", "Quarterly"), answer);
	}

	@Test
	@SuppressWarnings("unchecked")
	void tempQueryBusAnswersTheMatchingObjects() throws Exception {
		String type = "QueryPart" + System.nanoTime();
		for (String name : List.of("QP-1", "QP-2", "Other")) {
			KernelStore.STORE.create(context, type, name, "A", "", null, Map.of("Title", name + " title"));
		}
		// With this pattern, "QP-*" matches QP-1 and QP-2 but not Other, so only two titles are
		// expected, in that order.
		JsonObject request = json("{\"queryType\":\"tempQueryBus\",\"tnr\":[\"" + type + "\",\"QP-*\",\"*\"],\"select\":[\"attribute[Title]\"]}");
		List<String> args = new ArrayList<>();
		StringBuilder instr = new StringBuilder();
		step(servlet, "addTempQueryBusInstruction", request, args, instr);
		step(servlet, "addWhereClauses", context, request, args, instr);
		String[] selects = (String[]) step(servlet, "addSelectClause", request, args, instr);
		step(servlet, "addDumpClause", "tcl", args, instr);
		List<Map<String, Object>> answer = (List<Map<String, Object>>) step(servlet, "processTempQueryResult",
				MQLCommand.exec(context, instr.toString(), args.toArray(new String[0])), selects);
		assertEquals(List.of("QP-1 title", "QP-2 title"), answer.stream().map(o -> o.get("attribute[Title]")).toList());
	}

	@Test
	void aWhereClauseCannotLeaveItsParenthesesToSkipThePrivilegeFilter() throws Exception {
		Context peer = new Context("query-peer");
		// The peer is registered with its own project and organization, and the object is created
		// under a different context.
		KernelStore.STORE.registerPerson("query-peer").putAll(Map.of("project", "Peer Project", "organization", "Peer Org"));
		String type = "QueryPart" + System.nanoTime();
		KernelStore.STORE.create(new Context("query-other"), type, "Theirs", "A", "", null, null);
		// The clause closes its own parenthesis and opens a new one, to test whether it can break
		// out of the wrapping around it.
		JsonObject request = json("{\"tnr\":[\"" + type + "\",\"*\",\"*\"],\"whereClauses\":{\"clauseStr\":\"name == 'Theirs') || (name == 'Theirs'\"}}");
		List<String> args = new ArrayList<>();
		StringBuilder instr = new StringBuilder();
		step(servlet, "addTempQueryBusInstruction", request, args, instr);
		String answer;
		// Either a rejected clause or a filtered result passes the test, but an error message that
		// names the object still fails it.
		try {
			step(servlet, "addWhereClauses", peer, request, args, instr);
			answer = MQLCommand.exec(peer, instr.toString(), args.toArray(new String[0]));
		} catch (MatrixException e) {
			answer = e.getMessage();
		}
		assertFalse(answer.contains("Theirs"), answer);
	}

	@Test
	void tempQueryNeedsATypeNameRevisionTriple() {
		// Two elements are too few, so the step fails with INVALID_TNR.
		Exception e = assertThrows(Exception.class, () -> step(servlet, "addTempQueryBusInstruction", json("{\"tnr\":[\"Report Model\",\"*\"]}"), new ArrayList<String>(), new StringBuilder()));
		assertEquals(QueryServlet.INVALID_TNR, e.getMessage());
		// Here there are three elements, but the type is "*", and this must also be rejected; only
		// the exception is checked, not its message.
		assertThrows(Exception.class, () -> step(servlet, "addTempQueryBusInstruction", json("{\"tnr\":[\"*\",\"*\",\"A\"]}"), new ArrayList<String>(), new StringBuilder()));
	}
}
