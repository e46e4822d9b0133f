// Stand-in for the PLM server kernel API: matrix.util.MQLExecWithBindParams, a "list" MQL command whose result
// comes back as rows with their selects (name and the selects asked for).
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Mql;
import matrix.db.ObjectWithSelect;

public class MQLExecWithBindParams extends MQLExecParams {
	private final List<String> selects = new ArrayList<>();

	public static MQLExecWithBindParams getParams() {
		return new MQLExecWithBindParams();
	}

	@Override
	public MQLExecWithBindParams setCmd(String cmd) {
		super.setCmd(cmd);
		return this;
	}

	@Override
	public MQLExecWithBindParams setArgs(String... args) {
		super.setArgs(args);
		return this;
	}

	public MQLExecWithBindParams setSelects(String... selects) {
		this.selects.addAll(Arrays.asList(selects));
		return this;
	}

	/** Runs the command once per select (tcl output) and gathers the values per row name. */
	public MQLIterator getIterator(Context context) throws MatrixException {
		List<ObjectWithSelect> rows = new ArrayList<>();
		StringBuilder sel = new StringBuilder(cmd);
		List<String> a = new ArrayList<>(Arrays.asList(args));
		sel.append(" select");
		List<String> all = new ArrayList<>(selects);
		if (!all.contains("name")) {
			all.add(0, "name");
		}
		for (String s : all) {
			a.add(s);
			sel.append(" $").append(a.size());
		}
		sel.append(" tcl");
		String out = Mql.exec(context, sel.toString(), a.toArray(new String[0]));
		for (List<Object> rec : Tcl.parse(out)) {
			Map<String, List<String>> m = new LinkedHashMap<>();
			for (Object g : rec) {
				if (g instanceof List) {
					@SuppressWarnings("unchecked")
					List<Object> group = (List<Object>) g;
					List<String> vals = new ArrayList<>();
					for (int i = 1; i < group.size(); i++) {
						@SuppressWarnings("unchecked")
						List<Object> pair = (List<Object>) group.get(i);
						vals.add((String) pair.get(1));
					}
					m.put((String) group.get(0), vals);
				}
			}
			rows.add(() -> m);
		}
		return new MQLIterator(rows);
	}

	/** The rows of the result. */
	public static class MQLIterator implements Iterable<ObjectWithSelect>, Iterator<ObjectWithSelect>, AutoCloseable {
		private final Iterator<ObjectWithSelect> it;

		MQLIterator(List<ObjectWithSelect> rows) {
			this.it = rows.iterator();
		}

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}

		@Override
		public ObjectWithSelect next() {
			return it.next();
		}

		@Override
		public Iterator<ObjectWithSelect> iterator() {
			return this;
		}

		@Override
		public void close() {
		}
	}

	/** Reader of the interpreter's tcl output: records of braced words and groups. */
	static final class Tcl {
		private final String s;
		private int i;

		private Tcl(String s) {
			this.s = s;
		}

		static List<List<Object>> parse(String s) {
			Tcl t = new Tcl(s);
			List<List<Object>> out = new ArrayList<>();
			t.ws();
			while (t.i < s.length()) {
				@SuppressWarnings("unchecked")
				List<Object> rec = (List<Object>) t.item();
				out.add(rec);
				t.ws();
			}
			return out;
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		/** A braced item: a word when it holds no nested brace at its start, else a list. */
		private Object item() {
			i++; // '{'
			if (i < s.length() && s.charAt(i) == '{') {
				List<Object> l = new ArrayList<>();
				ws();
				while (i < s.length() && s.charAt(i) != '}') {
					l.add(item());
					ws();
				}
				i++;
				return l;
			}
			StringBuilder sb = new StringBuilder();
			while (i < s.length() && s.charAt(i) != '}') {
				char c = s.charAt(i++);
				if (c == '\\' && i < s.length()) {
					c = s.charAt(i++);
				}
				sb.append(c);
			}
			i++;
			return sb.toString();
		}
	}
}
