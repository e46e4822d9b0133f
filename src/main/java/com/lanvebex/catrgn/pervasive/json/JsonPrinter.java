/*
 * Renders a token tree back to JSON text by visiting each node and appending to a buffer that
 * print() creates for each call. Object keys are written in sorted order. In pretty mode, a
 * newline and one tab per nesting level follow each opening bracket and comma, and precede each
 * closing bracket. Empty arrays and objects stay "[]" and "{}".
 */
package com.lanvebex.catrgn.pervasive.json;

import com.lanvebex.catrgn.pervasive.json.tokens.JsonArray;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonBoolean;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonNull;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonNumber;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonObject;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonString;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonValue;
import com.lanvebex.catrgn.pervasive.json.tokens.JsonValueVisitor;

import java.util.Iterator;
import java.util.stream.Collectors;

/**
 * The simplest possible JSON tree printer.
 * 
 *
 */
public class JsonPrinter implements JsonValueVisitor {
	private StringBuilder sb;
	/**
	 * Current nesting depth; it is updated in both modes but only reaches the output when pretty
	 * is set.
	 */
	private int indent;
	private boolean pretty;

	/**
	 * Creates a new printer.
	 */
	public JsonPrinter() {
		this(false);
	}

	/**
	 * Creates a new printer.
	 * 
	 * @param pretty true- pretty output, false output will be on a single line
	 *               (default).
	 */
	public JsonPrinter(boolean pretty) {
		this.pretty = pretty;
	}

	/**
	 * Escapes only backslashes and double quotes; a null string is written as the bare word null.
	 */
	private void appendStringValue(String key) {
		if (key != null) {
			sb.append("\"");
			sb.append(key.replace("\\", "\\\\").replace("\"", "\\\""));
			sb.append("\"");
		} else {
			sb.append("null");
		}
	}

	private void handlePrettyPrint() {		
		handlePrettyPrint(0);
	}
	
	/**
	 * In pretty mode {"a":"x","b":"y"} becomes "{", newline, tab, "\"a\":\"x\",", newline, tab,
	 * "\"b\":\"y\"", newline, "}".
	 */
	private void handlePrettyPrint(int i) {
		indent+=i;
		if(pretty) {			
			newLine();
			indent();			
		}
	}

	private void indent() {
		for(int i=0; i<indent; i++) {
			sb.append('\t');
		}
	}
	
	private void newLine() {
		sb.append('\n');
	}

	/**
	 * Returns a String representation of the given token.
	 * 
	 * @param token token.
	 * @return a string representation of the given JSON token.
	 */
	public String print(JsonValue<?> token) {
		// Resetting the buffer here lets one printer be reused for several trees.
		sb = new StringBuilder();
		token.accept(this);
		if(pretty) {
			newLine();
		}
		return sb.toString();
	}

	@Override
	public void visit(JsonArray array) {
		Iterator<JsonValue<?>> i = array.getValue().iterator();
		this.sb.append("[");
		if(!array.getValue().isEmpty()) {
			handlePrettyPrint(+1);
		}
		
		while (i.hasNext()) {
			JsonValue<?> next = i.next();
			next.accept(this);
			if (i.hasNext()) {
				sb.append(",");
				handlePrettyPrint();
			}
		}
		if(!array.getValue().isEmpty()) {
			handlePrettyPrint(-1);
		}
		this.sb.append("]");
	}

	@Override
	public void visit(JsonBoolean jb) {
		this.sb.append(jb.getValue());
	}

	@Override
	public void visit(JsonNull jn) {
		this.sb.append(jn.getValue());
	}

	@Override
	public void visit(JsonNumber number) {
		this.sb.append(number.getValue());
	}

	@Override
	public void visit(JsonObject object) {
		// Sorting the keys makes equal objects print the same text whatever their map order.
		Iterator<String> i = object.getValue().keySet().stream().sorted().collect(Collectors.toList()).iterator();
		this.sb.append("{");
		if(!object.getValue().isEmpty()) {
			handlePrettyPrint(+1);
		}
		while (i.hasNext()) {
			String key = i.next();

			appendStringValue(key);
			sb.append(":");

			object.get(key).accept(this);

			if (i.hasNext()) {
				sb.append(",");
				handlePrettyPrint();				
			}
		}
		if(!object.getValue().isEmpty()) {
			handlePrettyPrint(-1);
		}
		
		this.sb.append("}");
	}

	@Override
	public void visit(JsonString string) {
		appendStringValue(string.getValue());
	}
}
