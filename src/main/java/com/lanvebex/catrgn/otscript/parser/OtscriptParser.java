/*
 * Parses otscript with a CUP LR parser whose tables come from OtscriptGrammar. Reductions are
 * handed to the actions object built in init_actions. Recoverable errors are collected as strings,
 * while fatal ones throw OtsParseException. Both kinds of message turn symbol offsets into line
 * and column using the scanner's linePositions, so the scanner must be an OtscriptLex.
 */
package com.lanvebex.catrgn.otscript.parser;

import com.lanvebex.catrgn.otscript.ast.OTSyntaxElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class OtscriptParser extends lr_parser {

	public OtscriptParser() {
		super();
	}

	public OtscriptParser(Scanner s) {
		super(s);
	}

	protected static final short _production_table[][] = OtscriptGrammar._production_table;

	public short[][] production_table() {
		return _production_table;
	}

	protected static final short _action_table[][] = OtscriptGrammar._action_table;

	public short[][] action_table() {
		return _action_table;
	}

	protected static final short _reduce_table[][] = OtscriptGrammar._reduce_table;

	public short[][] reduce_table() {
		return _reduce_table;
	}

	protected CUP$OtscriptParser$actions action_obj;

	// do_action uses action_obj, so this must run before any reduction.
	protected void init_actions() {
		action_obj = new CUP$OtscriptParser$actions(this);
	}

	public Symbol do_action(int act_num, lr_parser parser, Stack stack, int top) throws java.lang.Exception {
		return action_obj.CUP$OtscriptParser$do_action(act_num, parser, stack, top);
	}

	public int start_state() {
		return 0;
	}

	public int start_production() {
		return 1;
	}

	public int EOF_sym() {
		return 0;
	}

	public int error_sym() {
		return 1;
	}

	public Class getSymbolContainer() {
		return Terminals.class;
	}

	private List<String> errors = new ArrayList<>();

	// The left and right offsets are appended only when they are not negative. The column is the
	// offset minus the linePositions entry at lpos: with an entry of 10 and an offset of 14, cpos
	// is 4, which is printed as column 5.
	public String makeErrorMessage(Symbol info, String message) {
		List<Integer> nlp = ((OtscriptLex) getScanner()).linePositions;
		int left = info.left;
		int right = info.right;
		StringBuilder sb = new StringBuilder();

		if (left >= 0) {
			int lpos = OTSyntaxElement.findLinePos(nlp, left);
			int cpos = left - nlp.get(lpos);
			sb.append(String.format("", lpos + 1, cpos + 1));
			if (right >= 0) {
				lpos = OTSyntaxElement.findLinePos(nlp, right);
				cpos = right - nlp.get(lpos);
				sb.append(String.format("", lpos + 1, cpos + 1));
			}
			sb.append(' ');
		}

		if (info.value != null) {
			sb.append("" + info.value + "");
		}
		sb.append(message);
		return sb.toString();
	}

	public void report_error(String message, Object info) {
		// Errors are stored rather than thrown, and info that is not a Symbol keeps the bare
		// message.
		errors.add(info instanceof Symbol ? makeErrorMessage((Symbol) info, message) : message);
	}

	// Returns the live list, not a copy.
	public List<String> getErrors() {
		return errors;
	}

	public void report_fatal_error(String message, Object info) throws Exception {
		throw new OtsParseException(info instanceof Symbol ? makeErrorMessage((Symbol) info, message) : message);
	}
}
