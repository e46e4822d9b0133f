// Stand-in for the PLM server's MQL command interpreter: runs the command forms the callers send against the
// KernelStore, with $1..$n bound as values. A form it does not know is refused with a MatrixException naming it.
package matrix.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.util.MatrixException;

public final class Mql {
	private static final KernelStore S = KernelStore.STORE;
	private static final Set<String> BUS_FIELDS = new LinkedHashSet<>(
			Arrays.asList("type", "name", "revision", "policy", "vault", "owner", "description", "current", "organization", "project"));

	private final Context ctx;
	private final List<String> t = new ArrayList<>();
	private final String command;
	private int p;

	private Mql(Context ctx, String command, String[] args) throws MatrixException {
		this.ctx = ctx;
		this.command = command;
		tokenize(command.trim(), args == null ? new String[0] : args);
	}

	/** Runs one MQL command. */
	public static String exec(Context ctx, String command, String... args) throws MatrixException {
		String c = command.trim();
		if (c.endsWith(";")) {
			c = c.substring(0, c.length() - 1);
		}
		synchronized (S) {
			return new Mql(ctx, c, args).run();
		}
	}

	private void tokenize(String c, String[] args) throws MatrixException {
		int i = 0, n = c.length();
		boolean joinNext = false;
		while (i < n) {
			char ch = c.charAt(i);
			if (Character.isWhitespace(ch)) {
				i++;
			} else if (ch == '\'' || ch == '"') {
				int e = c.indexOf(ch, i + 1);
				e = e < 0 ? n : e;
				t.add(c.substring(i + 1, e));
				i = e + 1;
			} else {
				int s = i;
				while (i < n && !Character.isWhitespace(c.charAt(i))) {
					i++;
				}
				String w = c.substring(s, i);
				// "$5, $6": values of a multi-valued attribute, kept as one token joined with the BEL character
				boolean more = w.matches("\\$\\d+,");
				if (more) {
					w = w.substring(0, w.length() - 1);
				}
				String v = w;
				if (w.matches("\\$\\d+")) {
					int k = Integer.parseInt(w.substring(1));
					if (k < 1 || k > args.length) {
						throw new MatrixException("MQL argument " + w + " is not given in '" + c + "'");
					}
					v = args[k - 1] == null ? "" : args[k - 1];
				}
				if (joinNext) {
					t.set(t.size() - 1, t.get(t.size() - 1) + KernelStore.BEL + v);
				} else {
					t.add(v);
				}
				joinNext = more;
			}
		}
	}

	private String peek() {
		return p < t.size() ? t.get(p) : null;
	}

	private boolean is(String... words) {
		String w = peek();
		for (String x : words) {
			if (x.equalsIgnoreCase(w)) {
				return true;
			}
		}
		return false;
	}

	private String next() throws MatrixException {
		if (p >= t.size()) {
			throw unknown();
		}
		return t.get(p++);
	}

	private MatrixException unknown() {
		return new MatrixException("MQL command form not supported by the stand-in: '" + command + "'");
	}

	private String run() throws MatrixException {
		String verb = next().toLowerCase(Locale.ROOT);
		String what = peek() == null ? "" : peek().toLowerCase(Locale.ROOT);
		switch (verb) {
		case "add":
			p++;
			if (what.equals("bus") || what.equals("businessobject")) {
				return addBus();
			}
			if (what.equals("connection")) {
				return addConnection();
			}
			if (what.equals("page")) {
				return setPage(next(), true);
			}
			break;
		case "print":
			p++;
			return print(what);
		case "mod":
		case "modify":
			p++;
			if (what.equals("bus") || what.equals("businessobject")) {
				return modifyBus(busRef());
			}
			if (what.equals("page")) {
				return setPage(next(), false);
			}
			if (what.equals("connection")) {
				return modifyRel(next());
			}
			return modifyAdmin(what, next());
		case "del":
		case "delete":
			p++;
			if (what.equals("bus") || what.equals("businessobject")) {
				S.delete(busRef());
				return "";
			}
			if (what.equals("connection")) {
				return delConnection();
			}
			if (what.equals("page")) {
				if (S.pages.remove(next()) == null) {
					throw new MatrixException("Page does not exist");
				}
				return "";
			}
			break;
		case "promote":
		case "demote":
			p++;
			if (what.equals("bus") || what.equals("businessobject")) {
				S.promote(busRef(), verb.equals("promote") ? 1 : -1);
				return "";
			}
			break;
		case "revise":
			p++;
			if (what.equals("bus") || what.equals("businessobject")) {
				return revise(busRef());
			}
			break;
		case "temp":
			if (what.equals("query")) {
				p++;
				if (is("bus", "businessobject")) {
					p++;
					return queryBus();
				}
			}
			break;
		case "query":
			p++;
			if (what.equals("connection")) {
				return queryConnection();
			}
			if (what.equals("path")) {
				return queryPath();
			}
			if (what.equals("bus") || what.equals("businessobject")) {
				return queryBus();
			}
			break;
		case "expand":
			p++;
			if (what.equals("bus") || what.equals("businessobject")) {
				return expandBus(busRef());
			}
			break;
		case "list":
			p++;
			return list(what);
		default:
			break;
		}
		throw unknown();
	}

	// ------------------------------------------------------------------ references

	/** An object given by id, or by type name revision. */
	private String busRef() throws MatrixException {
		String a = next();
		if (S.objects.containsKey(a)) {
			return a;
		}
		if (p + 1 < t.size()) {
			KernelStore.Obj o = S.find(a, t.get(p), t.get(p + 1));
			if (o != null) {
				p += 2;
				return o.id;
			}
		}
		throw new MatrixException("Business object '" + a + (p + 1 < t.size() ? " " + t.get(p) + " " + t.get(p + 1) : "")
				+ "' does not exist");
	}

	// ------------------------------------------------------------------ select / output

	private static final class Out {
		final List<String> selects = new ArrayList<>();
		boolean dump, tcl, bus;
		String sep = ",";
	}

	/** Reads "[select [bus] S...] [dump [SEP]] [tcl] [recordseparator X]". */
	private Out output() throws MatrixException {
		Out o = new Out();
		while (peek() != null) {
			if (is("select")) {
				p++;
				if (is("bus")) {
					o.bus = true;
					p++;
				}
				while (peek() != null && !is("dump", "tcl", "where", "recurse")) {
					o.selects.add(next());
				}
			} else if (is("dump")) {
				p++;
				o.dump = true;
				if (peek() != null && !is("tcl", "select")) {
					o.sep = next();
				}
				if ("tcl".equalsIgnoreCase(o.sep)) {
					o.tcl = true;
					o.sep = ",";
				}
			} else if (is("tcl")) {
				p++;
				o.tcl = true;
			} else {
				throw unknown();
			}
		}
		return o;
	}

	private static String tcl(String s) {
		return "{" + s.replace("\\", "\\\\").replace("}", "\\}").replace("{", "\\{") + "}";
	}

	/** The values of one select as a Tcl list: {{v1} {v2}}; {{}} when there is none. */
	private static String tclGroup(List<String> values) {
		StringBuilder sb = new StringBuilder("{");
		for (String v : values) {
			sb.append(sb.length() == 1 ? "" : " ").append(tcl(v));
		}
		return sb.append(values.isEmpty() ? "{}}" : "}").toString();
	}

	/** One record: header words then the values of each select. */
	private String record(List<String> head, String id, Out o) {
		if (o.tcl) {
			StringBuilder sb = new StringBuilder("{");
			for (String h : head) {
				sb.append(tcl(h)).append(' ');
			}
			for (String sel : o.selects) {
				if (o.dump) {
					sb.append(tclGroup(S.select(ctx, id, sel))).append(' ');
				} else {
					sb.append('{').append(tcl(sel));
					int i = 0;
					for (String v : S.select(ctx, id, sel)) {
						sb.append(" {").append(tcl(String.valueOf(i++))).append(' ').append(tcl(v)).append('}');
					}
					sb.append("} ");
				}
			}
			return sb.toString().trim() + "}";
		}
		if (o.dump) {
			List<String> vals = new ArrayList<>(head);
			for (String sel : o.selects) {
				vals.addAll(S.select(ctx, id, sel));
			}
			return String.join(o.sep, vals);
		}
		StringBuilder sb = new StringBuilder(String.join(" ", head));
		for (String sel : o.selects) {
			for (String v : S.select(ctx, id, sel)) {
				sb.append("\n    ").append(sel).append(" = ").append(v);
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ business objects

	private Map<String, String> fields(KernelStore.Obj o, Map<String, String> attrs) throws MatrixException {
		Map<String, String> rest = new LinkedHashMap<>();
		while (peek() != null && !is("select", "dump", "tcl")) {
			String k = next();
			String kl = k.toLowerCase(Locale.ROOT);
			if (kl.equals("add") || kl.equals("remove")) {
				String what = next().toLowerCase(Locale.ROOT);
				String v = next();
				if (!what.equals("interface")) {
					throw unknown();
				}
				if (kl.equals("add")) {
					o.interfaces.add(v);
				} else {
					o.interfaces.remove(v);
				}
				continue;
			}
			String v = next();
			if (BUS_FIELDS.contains(kl)) {
				rest.put(kl, v);
			} else if (kl.equals("interface")) {
				o.interfaces.add(v);
			} else {
				attrs.put(k, v);
			}
		}
		return rest;
	}

	private void apply(KernelStore.Obj o, Map<String, String> f) {
		for (Map.Entry<String, String> e : f.entrySet()) {
			switch (e.getKey()) {
			case "name":
				o.name = e.getValue();
				break;
			case "type":
				o.type = e.getValue();
				break;
			case "revision":
				o.revision = e.getValue();
				break;
			case "policy":
				o.policy = e.getValue();
				break;
			case "vault":
				o.vault = e.getValue();
				break;
			case "owner":
				o.owner = e.getValue();
				break;
			case "description":
				o.description = e.getValue();
				break;
			case "current":
				o.current = e.getValue();
				break;
			case "organization":
				o.organization = e.getValue();
				break;
			default:
				o.project = e.getValue();
				break;
			}
		}
	}

	private String addBus() throws MatrixException {
		String type = next(), name = next(), rev = next();
		KernelStore.Obj tmp = new KernelStore.Obj();
		Map<String, String> attrs = new LinkedHashMap<>();
		Map<String, String> f = fields(tmp, attrs);
		KernelStore.Obj o = S.create(ctx, type, name, rev, f.remove("policy"), f.remove("vault"), attrs);
		o.interfaces.addAll(tmp.interfaces);
		apply(o, f);
		Out out = output();
		return out.selects.isEmpty() ? "" : record(new ArrayList<>(), o.id, out);
	}

	private String modifyBus(String id) throws MatrixException {
		KernelStore.Obj o = S.obj(id);
		Map<String, String> attrs = new LinkedHashMap<>();
		Map<String, String> f = fields(o, attrs);
		o.attrs.putAll(attrs);
		apply(o, f);
		o.modified = S.event(o.history, "modify - user: " + ctx.getUser());
		Out out = output();
		return out.selects.isEmpty() ? "" : record(new ArrayList<>(), o.id, out);
	}

	private String revise(String id) throws MatrixException {
		KernelStore.Obj o = S.obj(id);
		String rev = o.revision;
		if (peek() != null && !is("select", "dump", "tcl")) {
			rev = next();
		} else {
			// When revise names no revision, the next one comes from the text of the last revision
			// through nextRevision. The server kernel instead takes the next revision from the
			// revision sequence of the object's policy.
			List<String> last = S.select(ctx, id, "last");
			rev = nextRevision(last.isEmpty() ? rev : last.get(0));
		}
		KernelStore.Obj n = S.create(ctx, o.type, o.name, rev, o.policy, o.vault, o.attrs);
		n.description = o.description;
		n.interfaces.addAll(o.interfaces);
		Out out = output();
		return out.selects.isEmpty() ? "" : record(new ArrayList<>(), n.id, out);
	}

	/** Next revision: a number or a trailing letter counts up, anything else gets ".1" appended. */
	static String nextRevision(String rev) {
		if (rev.matches("\\d+")) {
			return String.valueOf(Long.parseLong(rev) + 1);
		}
		if (rev.matches(".*\\.\\d+")) {
			int i = rev.lastIndexOf('.');
			return rev.substring(0, i + 1) + (Long.parseLong(rev.substring(i + 1)) + 1);
		}
		if (!rev.isEmpty() && Character.isLetter(rev.charAt(rev.length() - 1)) && rev.charAt(rev.length() - 1) != 'z'
				&& rev.charAt(rev.length() - 1) != 'Z') {
			return rev.substring(0, rev.length() - 1) + (char) (rev.charAt(rev.length() - 1) + 1);
		}
		return rev + ".1";
	}

	private String queryBus() throws MatrixException {
		String type = next(), name = peek() != null && !is("where", "select", "dump", "limit") ? next() : "*";
		String rev = peek() != null && !is("where", "select", "dump", "limit") ? next() : "*";
		int limit = Integer.MAX_VALUE;
		if (is("limit")) {
			p++;
			limit = Integer.parseInt(next());
		}
		String where = "";
		if (is("where")) {
			p++;
			where = next();
		}
		Out o = output();
		StringBuilder sb = new StringBuilder();
		List<String> ids = S.query(ctx, type, name, rev, where);
		for (String id : ids.subList(0, Math.min(limit, ids.size()))) {
			KernelStore.Obj x = S.objects.get(id);
			sb.append(sb.length() == 0 ? "" : "\n").append(record(Arrays.asList(x.type, x.name, x.revision), id, o));
		}
		return sb.toString();
	}

	private String expandBus(String id) throws MatrixException {
		ExpandParams params = ExpandParams.getParams().setId(id);
		Out o = new Out();
		List<String> relSelects = new ArrayList<>();
		while (peek() != null) {
			if (is("from")) {
				p++;
				params.setGetFrom();
			} else if (is("to")) {
				p++;
				params.setGetTo();
			} else if (is("rel", "relationship")) {
				p++;
				params.setRelPattern(next());
			} else if (is("type")) {
				p++;
				params.setTypePattern(next());
			} else if (is("recurse")) {
				p++;
				if (is("to")) {
					p++;
				}
				String d = next();
				params.setRecurse(d.equalsIgnoreCase("all") ? 0 : Short.parseShort(d));
			} else if (is("select")) {
				p++;
				boolean bus = !is("rel", "relationship");
				p++;
				while (peek() != null && !is("select", "dump", "tcl", "recurse")) {
					(bus ? o.selects : relSelects).add(next());
				}
			} else if (is("dump")) {
				p++;
				o.dump = true;
				if (peek() != null) {
					o.sep = next();
				}
			} else if (is("tcl")) {
				p++;
				o.tcl = true;
			} else {
				throw unknown();
			}
		}
		params.setBusSelects(o.selects).setRelSelects(relSelects);
		StringBuilder sb = new StringBuilder();
		try (ExpansionIterator it = params.exec(ctx)) {
			for (RelationshipWithSelect r : it) {
				KernelStore.Rel rel = S.rels.get(r.id);
				KernelStore.Obj x = S.objects.get(r.getTarget().getObjectId());
				boolean from = rel.fromId.equals(x.id);
				List<String> head = new ArrayList<>(Arrays.asList(String.valueOf(r.getLevel()), rel.type, from ? "from" : "to",
						x.type, x.name, x.revision));
				Out both = new Out();
				both.dump = o.dump;
				both.tcl = o.tcl;
				both.sep = o.sep;
				both.selects.addAll(o.selects);
				String line = record(head, x.id, both);
				if (!relSelects.isEmpty()) {
					Out rs = new Out();
					rs.dump = o.dump;
					rs.tcl = o.tcl;
					rs.sep = o.sep;
					rs.selects.addAll(relSelects);
					String relRecord = record(new ArrayList<>(), rel.id, rs);
					// in Tcl the connection's selects join the row of the object reached
					line = o.tcl ? line.substring(0, line.length() - 1) + " " + relRecord.substring(1)
							: line + (o.dump ? o.sep : "") + relRecord;
				}
				sb.append(sb.length() == 0 ? "" : "\n").append(line);
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ connections

	private String addConnection() throws MatrixException {
		String type = next();
		String from = null, to = null;
		Map<String, String> attrs = new LinkedHashMap<>();
		while (peek() != null) {
			if (is("from")) {
				p++;
				from = busRef();
			} else if (is("to")) {
				p++;
				to = busRef();
			} else if (is("fromrel")) {
				p++;
				from = S.rel(next()).id;
			} else if (is("torel")) {
				p++;
				to = S.rel(next()).id;
			} else if (is("select", "dump")) {
				break;
			} else {
				attrs.put(next(), next());
			}
		}
		if (from == null || to == null) {
			throw unknown();
		}
		KernelStore.Rel r = S.connect(type, from, to, attrs);
		r.owner = ctx.getUser();
		Out o = output();
		return o.selects.isEmpty() ? "" : record(new ArrayList<>(), r.id, o);
	}

	private String modifyRel(String id) throws MatrixException {
		KernelStore.Rel r = S.rel(id);
		while (peek() != null) {
			r.attrs.put(next(), next());
		}
		r.modified = S.event(r.history, "modify - user: " + ctx.getUser());
		return "";
	}

	private String delConnection() throws MatrixException {
		if (is("bus", "businessobject")) {
			p++;
			String from = busRef();
			if (!is("to")) {
				throw unknown();
			}
			p++;
			String to = busRef();
			String type = "*";
			if (is("relationship", "rel")) {
				p++;
				type = next();
			}
			boolean removed = false;
			for (KernelStore.Rel r : new ArrayList<>(S.rels.values())) {
				if (r.fromId.equals(from) && r.toId.equals(to) && KernelStore.matches(type, r.type)) {
					S.rels.remove(r.id);
					removed = true;
				}
			}
			if (!removed) {
				throw new MatrixException("Connection does not exist");
			}
			return "";
		}
		S.rels.remove(S.rel(next()).id);
		return "";
	}

	private String queryConnection() throws MatrixException {
		String type = "*", where = "", fromId = null, toId = null;
		while (peek() != null && !is("select", "dump", "tcl")) {
			if (is("type", "relationship")) {
				p++;
				type = next();
			} else if (is("from")) {
				p++;
				fromId = refAny();
			} else if (is("to")) {
				p++;
				toId = refAny();
			} else if (is("fromrel")) {
				p++;
				fromId = next();
			} else if (is("torel")) {
				p++;
				toId = next();
			} else if (is("where")) {
				p++;
				where = next();
			} else {
				throw unknown();
			}
		}
		Out o = output();
		StringBuilder sb = new StringBuilder();
		for (String id : S.queryRels(ctx, type, where)) {
			KernelStore.Rel r = S.rels.get(id);
			if ((fromId == null || r.fromId.equals(fromId)) && (toId == null || r.toId.equals(toId))) {
				sb.append(sb.length() == 0 ? "" : "\n").append(record(Arrays.asList(id), id, o));
			}
		}
		return sb.toString();
	}

	private String refAny() throws MatrixException {
		String a = peek();
		if (a != null && (S.rels.containsKey(a) || S.objects.containsKey(a))) {
			p++;
			return a;
		}
		return busRef();
	}

	private String queryPath() throws MatrixException {
		PathQuery q = new PathQuery();
		while (peek() != null && !is("select", "dump", "tcl")) {
			if (is("type")) {
				p++;
				q.setPathType(next());
			} else if (is("where")) {
				p++;
				q.setWhereExpression(next());
			} else if (is("ending", "starting", "containing")) {
				String k = next().toLowerCase(Locale.ROOT);
				if (is("with")) {
					p++;
				}
				List<String> ids = Arrays.asList(next().split(","));
				q.setCriterion(k.equals("ending") ? PathQuery.QueryKind.ENDS_WITH
						: k.equals("starting") ? PathQuery.QueryKind.STARTS_WITH : PathQuery.QueryKind.CONTAINS, ids);
			} else {
				throw unknown();
			}
		}
		Out o = output();
		StringBuilder sb = new StringBuilder();
		for (KernelStore.PathRec pr : q.find(ctx)) {
			// a dump row begins with the path's id, then the select values
			List<String> head = o.dump && !o.tcl ? Arrays.asList(pr.id) : new ArrayList<>();
			sb.append(sb.length() == 0 ? "" : "\n").append(record(head, pr.id, o));
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ print

	private String print(String what) throws MatrixException {
		switch (what) {
		case "bus":
		case "businessobject": {
			String id = busRef();
			Out o = output();
			KernelStore.Obj x = S.objects.get(id);
			return record(o.dump ? new ArrayList<>() : Arrays.asList("business object", x.type, x.name, x.revision), id, o);
		}
		case "connection": {
			String id = S.rel(next()).id;
			Out o = output();
			return record(o.dump ? new ArrayList<>() : Arrays.asList("connection", id), id, o);
		}
		case "page": {
			String name = next();
			String c = S.pages.get(name);
			if (c == null) {
				throw new MatrixException("Page '" + name + "' does not exist");
			}
			Out o = output();
			List<String> vals = new ArrayList<>();
			for (String s : o.selects) {
				vals.add(s.equals("content") ? c : s.equals("name") ? name : "");
			}
			return String.join(o.sep, vals);
		}
		default:
			return printAdmin(what, next());
		}
	}

	// ------------------------------------------------------------------ admin objects (schema as stored)

	private static String kind(String what) {
		switch (what) {
		case "rel":
		case "relationship":
			return "relationship";
		case "attr":
		case "attribute":
			return "attribute";
		default:
			return what;
		}
	}

	/** Names of the admin objects of a kind, as the store holds them. */
	private Set<String> adminNames(String kind) throws MatrixException {
		Set<String> names = new LinkedHashSet<>();
		switch (kind) {
		case "type":
			S.objects.values().forEach(o -> names.add(o.type));
			break;
		case "relationship":
			S.rels.values().forEach(r -> names.add(r.type));
			break;
		case "attribute":
			S.objects.values().forEach(o -> names.addAll(o.attrs.keySet()));
			S.rels.values().forEach(r -> names.addAll(r.attrs.keySet()));
			break;
		case "interface":
			S.objects.values().forEach(o -> names.addAll(o.interfaces));
			break;
		case "pathtype":
			S.paths.values().forEach(x -> names.add(x.type));
			break;
		case "page":
			names.addAll(S.pages.keySet());
			break;
		case "person":
		case "user":
			names.addAll(S.persons.keySet());
			break;
		case "expression":
			names.addAll(S.expressions.keySet());
			break;
		case "policy":
			S.objects.values().forEach(o -> names.add(o.policy));
			break;
		default:
			throw unknown();
		}
		for (String k : S.adminProperties.keySet()) {
			if (k.startsWith(kind + " ")) {
				names.add(k.substring(kind.length() + 1));
			}
		}
		return names;
	}

	/** Selects on an admin object. */
	List<String> adminSelect(String kind, String name, String sel) {
		List<String> out = new ArrayList<>();
		Map<String, String> props = S.adminProperties.getOrDefault(kind + " " + name, new LinkedHashMap<>());
		if (sel.startsWith("property[")) {
			String pn = sel.substring(9, sel.indexOf(']'));
			String v = props.get(pn);
			if (v != null) {
				out.add(sel.endsWith(".value") ? v : pn + " value " + v);
			}
			return out;
		}
		switch (sel) {
		case "name":
			out.add(name);
			break;
		case "property":
			props.forEach((k, v) -> out.add(k + " value " + v));
			break;
		case "value":
			if (kind.equals("expression")) {
				out.add(S.expressions.getOrDefault(name, ""));
			}
			break;
		case "content":
			if (kind.equals("page")) {
				out.add(S.pages.getOrDefault(name, ""));
			}
			break;
		case "state":
			if (kind.equals("policy")) {
				out.addAll(KernelStore.policyStates(name));
			}
			break;
		case "owner.name":
		case "owner.admintype":
			// an attribute owned by a type, relationship or interface (adminProperties "attribute A": "owner",
			// "ownerkind"); the store's other attributes are global and have no owner
			if (kind.equals("attribute") && props.get("owner") != null && !props.get("owner").isEmpty()) {
				out.add(sel.equals("owner.name") ? props.get("owner") : props.getOrDefault("ownerkind", "type"));
			}
			break;
		case "fromrel":
		case "fromrel.name":
		case "torel":
		case "torel.name":
		case "fromtype":
		case "fromtype.name":
		case "totype":
		case "totype.name":
			out.addAll(ends(kind, name, sel.replace(".name", "")));
			break;
		case "immediateattribute":
			out.addAll(immediateAttributes(kind, name));
			break;
		case "policy":
			// the policies governing a type: its definition's (and its ancestors') "policy" list, else the policies
			// of the store's objects of the type
			if (kind.equals("type")) {
				List<String> policies = S.typeList(name, "policy");
				if (policies == null) {
					Set<String> used = new LinkedHashSet<>();
					S.objects.values().stream().filter(o -> o.type.equals(name) && !o.policy.isEmpty()).forEach(o -> used.add(o.policy));
					policies = new ArrayList<>(used);
				}
				out.addAll(policies);
			}
			break;
		case "hidden":
		case "abstract":
			// flags of the admin object as stored (modify ... property hidden/abstract value TRUE), else FALSE
			String flag = props.get(sel);
			out.add(flag == null || flag.isEmpty() ? "FALSE" : flag.toUpperCase(Locale.ROOT));
			break;
		case "derived":
		case "parent":
			if (props.get("derived") != null && !props.get("derived").isEmpty()) {
				out.add(props.get("derived"));
			}
			break;
		case "derivative":
			// every admin object of the kind derived (directly or not) from this one
			for (String n : S.adminProperties.keySet()) {
				if (n.startsWith(kind + " ") && derivesFrom(n, kind + " " + name)) {
					out.add(n.substring(kind.length() + 1));
				}
			}
			break;
		case "attribute":
			if (props.get("attribute") != null) {
				for (String x : props.get("attribute").split(",")) {
					if (!x.trim().isEmpty()) {
						out.add(x.trim());
					}
				}
			}
			break;
		default:
			if (sel.startsWith("immediateattribute.") || sel.startsWith("attribute.")) {
				String sub = sel.substring(sel.indexOf('.') + 1);
				for (String a : adminSelect(kind, name, sel.substring(0, sel.indexOf('.')))) {
					out.add(attributeProperty(a, sub));
				}
				break;
			}
			if (kind.equals("attribute")) {
				String v = attributeProperty(name, sel);
				if (!v.isEmpty()) {
					out.add(v);
				}
				break;
			}
			if (kind.equals("person") && S.persons.containsKey(name)) {
				String v = S.persons.get(name).get(sel);
				if (v != null) {
					out.add(v);
				}
			}
			// derivative, derived, parent, owner...: the store keeps no schema hierarchy, so no value
			break;
		}
		return out;
	}

	/** A property of attribute a as the store declares it (adminProperties "attribute A"): type (default string),
	 * hidden (default FALSE), owner, dimension, default... ("" when not set). */
	private String attributeProperty(String a, String sub) {
		Map<String, String> ap = S.adminProperties.getOrDefault("attribute " + a, new LinkedHashMap<>());
		String key = sub.equals("owner.name") ? "owner" : sub;
		String v = ap.get(key);
		switch (key) {
		case "name":
			return a;
		case "type":
			return v == null || v.isEmpty() ? "string" : v;
		case "hidden":
			return v == null || v.isEmpty() ? "FALSE" : v.toUpperCase(Locale.ROOT);
		default:
			return v == null ? "" : v;
		}
	}

	/** Names of an admin object's ancestors (adminProperties "derived"), nearest first. */
	private List<String> ancestors(String kind, String name) {
		List<String> out = new ArrayList<>();
		String k = kind + " " + name;
		while (true) {
			Map<String, String> pr = S.adminProperties.get(k);
			String parent = pr == null ? null : pr.get("derived");
			if (parent == null || parent.isEmpty() || out.contains(parent) || parent.equals(name)) {
				return out;
			}
			out.add(parent);
			k = kind + " " + parent;
		}
	}

	private static List<String> split(String list) {
		List<String> out = new ArrayList<>();
		for (String x : list.split(",")) {
			if (!x.trim().isEmpty()) {
				out.add(x.trim());
			}
		}
		return out;
	}

	/** Attributes declared on the admin object itself: adminProperties "attribute" when set, else the attributes
	 * the store's objects, connections or paths of that type carry, less those its ancestors declare. */
	private List<String> immediateAttributes(String kind, String name) {
		Map<String, String> props = S.adminProperties.getOrDefault(kind + " " + name, new LinkedHashMap<>());
		if (props.get("attribute") != null) {
			return split(props.get("attribute"));
		}
		Set<String> carried = new LinkedHashSet<>();
		switch (kind) {
		case "type":
			S.objects.values().stream().filter(o -> o.type.equals(name)).forEach(o -> carried.addAll(o.attrs.keySet()));
			break;
		case "relationship":
			S.rels.values().stream().filter(r -> r.type.equals(name)).forEach(r -> carried.addAll(r.attrs.keySet()));
			break;
		case "pathtype":
			S.paths.values().stream().filter(x -> x.type.equals(name)).forEach(x -> carried.addAll(x.attrs.keySet()));
			break;
		default:
			break;
		}
		for (String a : ancestors(kind, name)) {
			carried.removeAll(split(S.adminProperties.get(kind + " " + a).getOrDefault("attribute", "")));
		}
		return new ArrayList<>(carried);
	}

	/** True when the type named t is name or derives from it. */
	private boolean kindOf(String kind, String t, String name) {
		return t.equals(name) || ancestors(kind, t).contains(name);
	}

	/**
	 * Ends of connections. On a relationship R: fromtype/totype are the types allowed on R's from/to end and
	 * fromrel/torel the relationship types allowed there (adminProperties "relationship R" keys of those names,
	 * comma separated, may be "all"; when not set, what the store's connections of type R have at that end). On a
	 * type T: fromrel/torel are the relationship types that may have T on their from/to end.
	 */
	private List<String> ends(String kind, String name, String sel) {
		Set<String> out = new LinkedHashSet<>();
		boolean from = sel.startsWith("from");
		if (kind.equals("relationship")) {
			Map<String, String> props = S.adminProperties.getOrDefault(kind + " " + name, new LinkedHashMap<>());
			if (props.get(sel) != null) {
				return split(props.get(sel));
			}
			boolean rel = sel.endsWith("rel");
			for (KernelStore.Rel r : S.rels.values()) {
				if (r.type.equals(name)) {
					String end = from ? r.fromId : r.toId;
					if (rel && S.rels.containsKey(end)) {
						out.add(S.rels.get(end).type);
					} else if (!rel && S.objects.containsKey(end)) {
						out.add(S.objects.get(end).type);
					}
				}
			}
			return new ArrayList<>(out);
		}
		if (sel.endsWith("type")) {
			return new ArrayList<>(out);
		}
		String key = from ? "fromtype" : "totype";
		Set<String> rels = new LinkedHashSet<>();
		S.rels.values().forEach(r -> rels.add(r.type));
		for (String k : S.adminProperties.keySet()) {
			if (k.startsWith("relationship ")) {
				rels.add(k.substring("relationship ".length()));
			}
		}
		for (String r : rels) {
			Map<String, String> props = S.adminProperties.getOrDefault("relationship " + r, new LinkedHashMap<>());
			if (props.get(key) != null) {
				for (String t : split(props.get(key))) {
					if (t.equalsIgnoreCase("all") || kindOf(kind, name, t)) {
						out.add(r);
					}
				}
				continue;
			}
			for (KernelStore.Rel c : S.rels.values()) {
				KernelStore.Obj end = S.objects.get(from ? c.fromId : c.toId);
				if (c.type.equals(r) && end != null && kindOf(kind, end.type, name)) {
					out.add(r);
					break;
				}
			}
		}
		return new ArrayList<>(out);
	}

	private boolean derivesFrom(String key, String ancestor) {
		Set<String> seen = new LinkedHashSet<>();
		String k = key;
		while (seen.add(k)) {
			Map<String, String> pr = S.adminProperties.get(k);
			String parent = pr == null ? null : pr.get("derived");
			if (parent == null || parent.isEmpty()) {
				return false;
			}
			k = k.substring(0, k.indexOf(' ') + 1) + parent;
			if (k.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	private String adminRecord(String kind, String name, Out o) {
		if (o.tcl && o.dump) {
			StringBuilder sb = new StringBuilder("{");
			for (String sel : o.selects) {
				sb.append(sb.length() == 1 ? "" : " ").append(tclGroup(adminSelect(kind, name, sel)));
			}
			return sb.append('}').toString();
		}
		if (o.tcl) {
			StringBuilder sb = new StringBuilder("{").append(tcl(kind)).append(' ').append(tcl(name));
			for (String sel : o.selects) {
				sb.append(" {").append(tcl(sel));
				if (sel.startsWith("immediateattribute.") || sel.startsWith("attribute.")) {
					// one group per attribute, named base[A].sub, holding its value
					String base = sel.substring(0, sel.indexOf('.'));
					String sub = sel.substring(sel.indexOf('.') + 1);
					for (String a : adminSelect(kind, name, base)) {
						sb.append(" {").append(tcl(base + "[" + a + "]." + sub)).append(' ').append(tcl(attributeProperty(a, sub)))
								.append('}');
					}
				} else {
					int i = 0;
					for (String v : adminSelect(kind, name, sel)) {
						sb.append(" {").append(tcl(String.valueOf(i++))).append(' ').append(tcl(v)).append('}');
					}
				}
				sb.append('}');
			}
			return sb.append('}').toString();
		}
		if (o.selects.isEmpty()) {
			return name;
		}
		if (o.dump) {
			List<String> vals = new ArrayList<>();
			for (String sel : o.selects) {
				vals.addAll(adminSelect(kind, name, sel));
			}
			return String.join(o.sep, vals);
		}
		StringBuilder sb = new StringBuilder(kind + " " + name);
		for (String sel : o.selects) {
			for (String v : adminSelect(kind, name, sel)) {
				sb.append("\n    ").append(sel).append(" = ").append(v);
			}
		}
		return sb.toString();
	}

	private String printAdmin(String what, String name) throws MatrixException {
		String kind = kind(what);
		if (!adminNames(kind).contains(name)) {
			throw new MatrixException(kind + " '" + name + "' does not exist");
		}
		return adminRecord(kind, name, output());
	}

	private String list(String what) throws MatrixException {
		String kind = kind(what);
		String pattern = peek() != null && !is("select", "dump", "where", "tcl") ? next() : "*";
		String where = "";
		if (is("where")) {
			p++;
			where = next();
		}
		Out o = output();
		StringBuilder sb = new StringBuilder();
		for (String n : adminNames(kind)) {
			if (KernelStore.matches(pattern, n) && adminWhere(kind, n, where)) {
				sb.append(sb.length() == 0 ? "" : "\n").append(adminRecord(kind, n, o));
			}
		}
		return sb.toString();
	}

	/** Where clauses on admin objects: "sel == value" terms joined by && / ||. */
	private boolean adminWhere(String kind, String name, String where) throws MatrixException {
		if (where == null || where.trim().isEmpty()) {
			return true;
		}
		// Unlike the server's where syntax, this reads only == and != terms, split on || and &&,
		// with leading and trailing parentheses stripped from each term. A term using any other
		// operator, such as ~~ or match, contains neither == nor != and ends in the "Invalid where
		// expression" error.
		for (String alt : where.split("\\|\\|")) {
			boolean all = true;
			for (String term : alt.split("&&")) {
				String s = term.trim().replaceAll("^\\(+|\\)+$", "");
				boolean neg = s.contains("!=");
				String[] lr = s.split(neg ? "!=" : "==", 2);
				if (lr.length != 2) {
					throw new MatrixException("Invalid where expression '" + where + "'");
				}
				String v = lr[1].trim().replaceAll("^['\"]|['\"]$", "");
				boolean hit = adminSelect(kind, name, lr[0].trim()).stream().anyMatch(x -> x.equalsIgnoreCase(v));
				all &= neg != hit;
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private String modifyAdmin(String what, String name) throws MatrixException {
		String kind = kind(what);
		Map<String, String> props = S.adminProperties.computeIfAbsent(kind + " " + name, k -> new LinkedHashMap<>());
		while (peek() != null) {
			if (is("property")) {
				p++;
				String pn = next();
				String v = "";
				if (is("value")) {
					p++;
					v = next();
				}
				props.put(pn, v);
			} else if (is("remove")) {
				p++;
				if (!is("property")) {
					throw unknown();
				}
				p++;
				props.remove(next());
			} else {
				throw unknown();
			}
		}
		return "";
	}

	private String setPage(String name, boolean add) throws MatrixException {
		if (add == S.pages.containsKey(name)) {
			throw new MatrixException("Page '" + name + "' " + (add ? "already exists" : "does not exist"));
		}
		String content = S.pages.getOrDefault(name, "");
		while (peek() != null) {
			if (is("content")) {
				p++;
				content = next();
			} else if (is("file")) {
				p++;
				try {
					content = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(next())),
							java.nio.charset.StandardCharsets.UTF_8);
				} catch (java.io.IOException e) {
					throw new MatrixException(e);
				}
			} else {
				throw unknown();
			}
		}
		S.pages.put(name, content);
		return "";
	}
}
