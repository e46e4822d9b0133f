// Stand-in for the PLM server's database: the one in-memory store of this process, shared by every Context
// (business objects, relationships, program pages, persons, type and admin properties). It starts with the schema of
// an installed server, read from the data file matrix/db/schema.tsv beside it (stubs/src/main/resources): the
// program's own types, relationships, policies with their states and attributes with their type and default, and the
// platform types the parts name.
package matrix.db;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

public final class KernelStore {
	public static final KernelStore STORE = new KernelStore();
	/** Separator of the values of a multi-valued select in getSelectData. */
	public static final String BEL = "\u0007";

	/** One entry of an object's or a connection's history. */
	public static final class Event {
		public final Date time;
		public final String text;

		Event(Date time, String text) {
			this.time = time;
			this.text = text;
		}
	}

	public static final class Obj {
		public String id, type, name, revision, policy, current = "", owner, vault, description = "";
		public String organization = "", project = "", reservedBy = "";
		public boolean locked;
		public Date originated = new Date(), modified = originated;
		public final Map<String, String> attrs = new LinkedHashMap<>();
		/** format -> file name -> content */
		public final Map<String, Map<String, byte[]>> files = new LinkedHashMap<>();
		public final List<String> interfaces = new ArrayList<>();
		public final Map<String, String> properties = new LinkedHashMap<>();
		public final List<Event> history = new ArrayList<>();
	}

	public static final class Rel {
		public String id, type, fromId, toId, owner;
		public Date originated = new Date(), modified = originated;
		public final Map<String, String> attrs = new LinkedHashMap<>();
		public final List<Event> history = new ArrayList<>();
	}

	public static final class PathRec {
		public String id, type, ownerId;
		public final List<String> elements = new ArrayList<>();
		public final Map<String, String> attrs = new LinkedHashMap<>();
	}

	public final Map<String, PathRec> paths = new LinkedHashMap<>();
	public final Map<String, Obj> objects = new LinkedHashMap<>();
	public final Map<String, Rel> rels = new LinkedHashMap<>();
	public final Map<String, String> pages = new LinkedHashMap<>();
	/** person name -> properties (selects such as email, fullname, or stored properties) */
	public final Map<String, Map<String, String>> persons = new LinkedHashMap<>();
	/** admin kind + " " + name -> property name -> value (types, relationships, programs...) */
	public final Map<String, Map<String, String>> adminProperties = new LinkedHashMap<>();
	/** expression name -> value */
	public final Map<String, String> expressions = new LinkedHashMap<>();
	private final AtomicLong seq = new AtomicLong(System.currentTimeMillis());

	private KernelStore() {
		try (java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(
				KernelStore.class.getResourceAsStream("schema.tsv"), java.nio.charset.StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.split("\t");
				if (line.startsWith("#") || f.length < 2) {
					continue;
				}
				Map<String, String> def = adminProperties.computeIfAbsent(f[0] + " " + f[1], k -> new LinkedHashMap<>());
				for (int i = 2; i < f.length; i++) {
					def.put(f[i].substring(0, f[i].indexOf('=')), f[i].substring(f[i].indexOf('=') + 1));
				}
			}
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	public synchronized String newId() {
		String hex = Long.toHexString(seq.incrementAndGet()).toUpperCase(Locale.ROOT);
		StringBuilder sb = new StringBuilder(32);
		for (int i = hex.length(); i < 32; i++) {
			sb.append('0');
		}
		return sb.append(hex).toString();
	}

	public static String formatDate(Date d) {
		return d == null ? "" : new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US).format(d);
	}

	/** The generic date form of the selects ending ".generic": yyyy/MM/dd@HH:mm:ss:GMT. */
	public static String formatGeneric(Date d) {
		if (d == null) {
			return "";
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd@HH:mm:ss:'GMT'", Locale.US);
		f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}

	/** An entry of history.time.generic: "time: " and the generic time. */
	private static String historyGeneric(Date d) {
		return "time: " + formatGeneric(d);
	}

	/** A date value (as formatDate prints it) in the generic form; other text as it is. */
	private static String generic(String value) {
		try {
			return formatGeneric(new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US).parse(value));
		} catch (java.text.ParseException e) {
			return value;
		}
	}

	/**
	 * Adds an event to a history, at a time whose second is later than the last event's (so two changes in one
	 * second still print differently), and returns that time.
	 */
	public synchronized Date event(List<Event> history, String text) {
		long t = System.currentTimeMillis();
		if (!history.isEmpty()) {
			long last = history.get(history.size() - 1).time.getTime() / 1000;
			if (t / 1000 <= last) {
				t = (last + 1) * 1000;
			}
		}
		Date d = new Date(t);
		history.add(new Event(d, text));
		return d;
	}

	/** True when type is the type named by the pattern or derives from it (adminProperties "type T" "derived"). */
	public synchronized boolean kindOf(String type, String pattern) {
		java.util.Set<String> seen = new java.util.HashSet<>();
		for (String t = type; t != null && !t.isEmpty() && seen.add(t);) {
			if (matches(pattern, t)) {
				return true;
			}
			Map<String, String> def = adminProperties.get("type " + t);
			t = def == null ? null : def.get("derived");
		}
		return false;
	}

	/** States of a policy: setting matrix.policy.&lt;name&gt;, else the schema's (adminProperties "policy P" "state"),
	 * else matrix.policy.default (comma separated). */
	public static List<String> policyStates(String policy) {
		Map<String, String> schema = STORE.adminProperties.get("policy " + policy);
		String def = System.getProperty("matrix.policy." + policy, schema != null && schema.get("state") != null ? schema.get("state")
				: System.getProperty("matrix.policy.default", "IN_WORK,FROZEN,RELEASED,OBSOLETE"));
		List<String> out = new ArrayList<>();
		for (String s : def.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	/** Records a person when a context logs in under that name. */
	public synchronized Map<String, String> registerPerson(String name) {
		if (name == null) {
			return null;
		}
		return persons.computeIfAbsent(name, n -> {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("name", n);
			return m;
		});
	}

	// ---------------------------------------------------------------- objects

	public synchronized Obj create(Context ctx, String type, String name, String revision, String policy, String vault,
			Map<String, String> attrs) throws MatrixException {
		if (type == null || type.isEmpty() || name == null) {
			throw new MatrixException("Business object type and name are required");
		}
		String rev = revision == null ? "" : revision;
		if (find(type, name, rev) != null) {
			throw new MatrixException("Business object '" + type + " " + name + " " + rev + "' not unique");
		}
		Obj o = new Obj();
		o.id = newId();
		o.type = type;
		o.name = name;
		o.revision = rev;
		o.policy = policy == null ? "" : policy;
		List<String> states = policyStates(o.policy);
		o.current = states.isEmpty() ? "" : states.get(0);
		o.owner = ctx == null ? "" : ctx.getUser();
		o.vault = vault == null ? (ctx == null ? "" : ctx.getVault()) : vault;
		if (attrs != null) {
			o.attrs.putAll(attrs);
		}
		List<String> declared = typeAttributes(type);
		for (String a : declared == null ? List.<String>of() : declared) {
			Map<String, String> def = adminProperties.get("attribute " + a);
			o.attrs.putIfAbsent(a, def == null || def.get("default") == null ? "" : def.get("default"));
		}
		o.history.add(new Event(o.originated, "create - user: " + o.owner));
		objects.put(o.id, o);
		return o;
	}

	public synchronized Obj find(String type, String name, String rev) {
		for (Obj o : objects.values()) {
			if (o.type.equals(type) && o.name.equals(name) && o.revision.equals(rev == null ? "" : rev)) {
				return o;
			}
		}
		return null;
	}

	public synchronized Obj obj(String id) throws MatrixException {
		Obj o = id == null ? null : objects.get(id);
		if (o == null) {
			throw new MatrixException("Business object '" + id + "' does not exist");
		}
		return o;
	}

	public synchronized Rel rel(String id) throws MatrixException {
		Rel r = id == null ? null : rels.get(id);
		if (r == null) {
			throw new MatrixException("Connection '" + id + "' does not exist");
		}
		return r;
	}

	public synchronized void delete(String id) throws MatrixException {
		obj(id);
		objects.remove(id);
		rels.values().removeIf(r -> r.fromId.equals(id) || r.toId.equals(id));
		paths.values().removeIf(p -> p.ownerId.equals(id));
	}

	public synchronized PathRec addPath(String type, String ownerId, List<String> elements, Map<String, String> attrs)
			throws MatrixException {
		if (!objects.containsKey(ownerId) && !rels.containsKey(ownerId)) {
			throw new MatrixException("Path owner '" + ownerId + "' does not exist");
		}
		PathRec p = new PathRec();
		p.id = newId();
		p.type = type;
		p.ownerId = ownerId;
		p.elements.addAll(elements);
		if (attrs != null) {
			p.attrs.putAll(attrs);
		}
		paths.put(p.id, p);
		return p;
	}

	public synchronized List<String> selectPath(Context ctx, PathRec p, String sel) {
		if (sel.startsWith("attribute[")) {
			return attribute(p.attrs, sel);
		}
		if (sel.startsWith("owner.") || sel.equals("owner")) {
			return select(ctx, p.ownerId, sel.equals("owner") ? "physicalid" : sel.substring(6));
		}
		if (sel.startsWith("element[")) {
			int i = Integer.parseInt(bracket(sel, "element").trim());
			String r = rest(sel);
			return i < 0 || i >= p.elements.size() ? new ArrayList<>() : element(ctx, p.elements.get(i), r);
		}
		if (sel.startsWith("element.") || sel.equals("element")) {
			List<String> out = new ArrayList<>();
			for (String e : p.elements) {
				out.addAll(element(ctx, e, sel.equals("element") ? "physicalid" : sel.substring(8)));
			}
			return out;
		}
		switch (sel) {
		case "id":
		case "physicalid":
			return one(p.id);
		case "type":
		case "type.name":
			return one(p.type);
		case "type.owner":
			return one(objects.containsKey(p.ownerId) ? "businessobject" : "connection");
		default:
			return new ArrayList<>();
		}
	}

	private List<String> element(Context ctx, String id, String sel) {
		if (sel.equals("kind")) {
			return one(objects.containsKey(id) ? "businessobject" : rels.containsKey(id) ? "connection" : "");
		}
		if (!objects.containsKey(id) && !rels.containsKey(id)) {
			return sel.equals("physicalid") || sel.equals("id") ? one(id) : new ArrayList<>();
		}
		return select(ctx, id, sel);
	}

	private List<String> ownedPaths(Context ctx, String ownerId, String sel) {
		// paths[T].path.X / paths.path.X
		String pattern = sel.startsWith("paths[") ? bracket(sel, "paths") : "*";
		String r = sel.startsWith("paths[") ? rest(sel) : sel.length() > 5 ? sel.substring(6) : "";
		r = r.startsWith("path.") ? r.substring(5) : r.equals("path") ? "id" : r;
		List<String> out = new ArrayList<>();
		for (PathRec p : paths.values()) {
			if (p.ownerId.equals(ownerId) && matches(pattern, p.type)) {
				out.addAll(selectPath(ctx, p, r.isEmpty() ? "id" : r));
			}
		}
		return out;
	}

	public synchronized Rel connect(String type, String fromId, String toId, Map<String, String> attrs) throws MatrixException {
		if (!objects.containsKey(fromId) && !rels.containsKey(fromId)) {
			throw new MatrixException("Connection end '" + fromId + "' does not exist");
		}
		if (!objects.containsKey(toId) && !rels.containsKey(toId)) {
			throw new MatrixException("Connection end '" + toId + "' does not exist");
		}
		Rel r = new Rel();
		r.id = newId();
		r.type = type;
		r.fromId = fromId;
		r.toId = toId;
		if (attrs != null) {
			r.attrs.putAll(attrs);
		}
		r.history.add(new Event(r.originated, "create"));
		rels.put(r.id, r);
		if (objects.containsKey(fromId)) {
			event(objects.get(fromId).history, "connect " + type + " to " + toId);
		}
		if (objects.containsKey(toId)) {
			event(objects.get(toId).history, "connect " + type + " from " + fromId);
		}
		return r;
	}

	public synchronized void promote(String id, int step) throws MatrixException {
		Obj o = obj(id);
		List<String> states = policyStates(o.policy);
		int i = states.indexOf(o.current) + step;
		if (i < 0 || i >= states.size()) {
			throw new MatrixException("Business object '" + id + "' has no " + (step > 0 ? "next" : "previous") + " state");
		}
		o.current = states.get(i);
		o.modified = event(o.history, (step > 0 ? "promote" : "demote") + " - state: " + o.current);
	}

	public synchronized List<Rel> relsOf(String id, boolean from, String relPattern) {
		List<Rel> out = new ArrayList<>();
		for (Rel r : rels.values()) {
			if ((from ? r.fromId : r.toId).equals(id) && matches(relPattern, r.type)) {
				out.add(r);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- patterns

	/** MQL name pattern: comma separated alternatives, '*' and '?' wildcards; null/empty/"*" match all. */
	public static boolean matches(String pattern, String value) {
		if (pattern == null || pattern.isEmpty() || "*".equals(pattern)) {
			return true;
		}
		if (value == null) {
			return false;
		}
		for (String p : pattern.split(",")) {
			StringBuilder re = new StringBuilder();
			for (char c : p.trim().toCharArray()) {
				re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
			}
			if (Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches()) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- selects

	/** Values of a select expression on a business object or a connection id. */
	public synchronized List<String> select(Context ctx, String id, String sel) {
		if (objects.containsKey(id)) {
			return selectObj(ctx, objects.get(id), sel.trim());
		}
		if (rels.containsKey(id)) {
			return selectRel(ctx, rels.get(id), sel.trim());
		}
		if (paths.containsKey(id)) {
			return selectPath(ctx, paths.get(id), sel.trim());
		}
		return new ArrayList<>();
	}

	private static List<String> one(String v) {
		List<String> l = new ArrayList<>(1);
		if (v != null) {
			l.add(v);
		}
		return l;
	}

	private static String bracket(String sel, String head) {
		// head[...] -> contents
		int e = sel.indexOf(']');
		return sel.substring(head.length() + 1, e);
	}

	private static String rest(String sel) {
		int e = sel.indexOf(']');
		return e + 1 < sel.length() && sel.charAt(e + 1) == '.' ? sel.substring(e + 2) : "";
	}

	private List<String> attribute(Map<String, String> attrs, String sel) {
		String name = bracket(sel, "attribute");
		String r = rest(sel);
		String v = attrs.get(name);
		if (r.equals("size")) {
			return one(String.valueOf(v == null || v.isEmpty() ? 0 : v.split(BEL).length));
		}
		if (v == null) {
			return new ArrayList<>();
		}
		List<String> out = new ArrayList<>(Arrays.asList(v.split(BEL, -1)));
		if (r.equals("generic")) {
			out.replaceAll(KernelStore::generic);
		}
		return out;
	}

	private List<String> connections(Context ctx, String id, String sel, boolean from) {
		String head = from ? "from" : "to";
		String pattern = sel.startsWith(head + "[") ? bracket(sel, head) : "*";
		String r = sel.startsWith(head + "[") ? rest(sel) : (sel.length() > head.length() ? sel.substring(head.length() + 1) : "");
		List<Rel> list = relsOf(id, from, pattern);
		if (r.isEmpty()) {
			return one(list.isEmpty() ? "False" : "True");
		}
		List<String> out = new ArrayList<>();
		for (Rel rel : list) {
			out.addAll(selectRel(ctx, rel, r));
		}
		return out;
	}

	List<String> selectObj(Context ctx, Obj o, String sel) {
		if (sel.startsWith("paths[") || sel.startsWith("paths.")) {
			return ownedPaths(ctx, o.id, sel);
		}
		if (sel.startsWith("attribute[")) {
			return attribute(o.attrs, sel);
		}
		if (sel.startsWith("from[") || sel.equals("from") || sel.startsWith("from.")) {
			return connections(ctx, o.id, sel, true);
		}
		if (sel.startsWith("to[") || sel.equals("to") || sel.startsWith("to.")) {
			return connections(ctx, o.id, sel, false);
		}
		if (sel.startsWith("type.attribute[")) {
			String a = bracket(sel, "type.attribute");
			List<String> declared = typeAttributes(o.type);
			return one(declared == null ? (o.attrs.containsKey(a) ? "TRUE" : "FALSE") : declared.contains(a) ? "TRUE" : "FALSE");
		}
		if (sel.startsWith("type.kindof[")) {
			return one(kindOf(o.type, bracket(sel, "type.kindof")) ? "TRUE" : "FALSE");
		}
		if (sel.equals("type.policy")) {
			List<String> policies = typeList(o.type, "policy");
			return policies == null ? one(o.policy) : policies;
		}
		if (sel.startsWith("history")) {
			List<String> out = new ArrayList<>();
			for (Event e : o.history) {
				out.add(sel.equals("history") ? e.text
						: sel.equals("history.time") ? formatDate(e.time) : sel.equals("history.time.generic") ? historyGeneric(e.time) : null);
			}
			out.removeIf(x -> x == null);
			return out;
		}
		if (sel.startsWith("property[")) {
			String v = o.properties.get(bracket(sel, "property"));
			return rest(sel).equals("value") || v == null ? one(v) : one(bracket(sel, "property") + " value " + v);
		}
		if (sel.startsWith("format[") || sel.startsWith("format.")) {
			return formats(o, sel);
		}
		if (sel.startsWith("interface[")) {
			return one(o.interfaces.contains(bracket(sel, "interface")) ? "TRUE" : "FALSE");
		}
		String[] rv = { "last", "first", "previous", "next", "revisions" };
		for (String k : rv) {
			if (sel.equals(k) || sel.startsWith(k + ".")) {
				List<Obj> revs = revisions(o);
				int i = revs.indexOf(o);
				List<Obj> pick = new ArrayList<>();
				if (k.equals("last")) {
					pick.add(revs.get(revs.size() - 1));
				} else if (k.equals("first")) {
					pick.add(revs.get(0));
				} else if (k.equals("previous") && i > 0) {
					pick.add(revs.get(i - 1));
				} else if (k.equals("next") && i + 1 < revs.size()) {
					pick.add(revs.get(i + 1));
				} else if (k.equals("revisions")) {
					pick.addAll(revs);
				}
				String r = sel.length() > k.length() ? sel.substring(k.length() + 1) : "revision";
				List<String> out = new ArrayList<>();
				for (Obj p : pick) {
					out.addAll(selectObj(ctx, p, r));
				}
				return out;
			}
		}
		switch (sel) {
		case "id":
		case "physicalid":
		case "logicalid":
			return one(o.id);
		case "type":
			return one(o.type);
		case "name":
			return one(o.name);
		case "revision":
			return one(o.revision);
		case "policy":
			return one(o.policy);
		case "policy.state":
		case "state":
			return policyStates(o.policy);
		case "current":
			return one(o.current);
		case "owner":
			return one(o.owner);
		case "vault":
			return one(o.vault);
		case "description":
			return one(o.description);
		case "organization":
			return one(o.organization);
		case "project":
			return one(o.project);
		case "originated":
			return one(formatDate(o.originated));
		case "modified":
			return one(formatDate(o.modified));
		case "originated.generic":
			return one(formatGeneric(o.originated));
		case "modified.generic":
			return one(formatGeneric(o.modified));
		case "majororder":
			// place in the object's revision chain, 0 for the first
			return one(String.valueOf(revisions(o).indexOf(o)));
		case "minororder":
			// the store keeps no minor revisions
			return one("0");
		case "locked":
			return one(o.locked ? "TRUE" : "FALSE");
		case "locker":
		case "reservedby":
			return one(o.reservedBy);
		case "reserved":
			return one(o.reservedBy.isEmpty() ? "FALSE" : "TRUE");
		case "exists":
			return one("TRUE");
		case "interface":
			return new ArrayList<>(o.interfaces);
		case "attribute":
			return new ArrayList<>(o.attrs.keySet());
		case "type.name":
			return one(o.type);
		default:
			return new ArrayList<>();
		}
	}

	/** Attributes a type declares with those of its ancestors (adminProperties "type T": "attribute", "derived");
	 * null when neither the type nor an ancestor declares its attributes. */
	synchronized List<String> typeAttributes(String type) {
		return typeList(type, "attribute");
	}

	/** A comma separated list of a type definition (adminProperties "type T" key), with its ancestors' values;
	 * null when neither the type nor an ancestor has that key. */
	synchronized List<String> typeList(String type, String key) {
		List<String> out = new ArrayList<>();
		boolean defined = false;
		java.util.Set<String> seen = new java.util.HashSet<>();
		for (String t = type; t != null && !t.isEmpty() && seen.add(t);) {
			Map<String, String> def = adminProperties.get("type " + t);
			if (def == null) {
				break;
			}
			if (def.get(key) != null) {
				defined = true;
				for (String a : def.get(key).split(",")) {
					if (!a.trim().isEmpty() && !out.contains(a.trim())) {
						out.add(a.trim());
					}
				}
			}
			t = def.get("derived");
		}
		return defined ? out : null;
	}

	private List<Obj> revisions(Obj o) {
		List<Obj> revs = new ArrayList<>();
		for (Obj x : objects.values()) {
			if (x.type.equals(o.type) && x.name.equals(o.name)) {
				revs.add(x);
			}
		}
		return revs;
	}

	private List<String> formats(Obj o, String sel) {
		String fmt = sel.startsWith("format[") ? bracket(sel, "format") : null;
		String r = sel.startsWith("format[") ? rest(sel) : sel.substring("format.".length());
		List<String> out = new ArrayList<>();
		if (r.equals("hasfile")) {
			boolean has = false;
			for (Map.Entry<String, Map<String, byte[]>> e : o.files.entrySet()) {
				has |= (fmt == null || fmt.equals(e.getKey())) && !e.getValue().isEmpty();
			}
			return one(has ? "TRUE" : "FALSE");
		}
		for (Map.Entry<String, Map<String, byte[]>> e : o.files.entrySet()) {
			if (fmt != null && !fmt.equals(e.getKey())) {
				continue;
			}
			if (r.isEmpty() || r.equals("name")) {
				out.add(e.getKey());
				continue;
			}
			for (Map.Entry<String, byte[]> f : e.getValue().entrySet()) {
				switch (r) {
				case "file.name":
				case "file":
					out.add(f.getKey());
					break;
				case "file.format":
					out.add(e.getKey());
					break;
				case "file.size":
					out.add(String.valueOf(f.getValue().length));
					break;
				case "file.modified":
					out.add(formatDate(o.modified));
					break;
				case "file.modified.generic":
					out.add(formatGeneric(o.modified));
					break;
				default:
					break;
				}
			}
		}
		return out;
	}

	List<String> selectRel(Context ctx, Rel r, String sel) {
		if (sel.startsWith("paths[") || sel.startsWith("paths.")) {
			return ownedPaths(ctx, r.id, sel);
		}
		if (sel.startsWith("attribute[")) {
			return attribute(r.attrs, sel);
		}
		for (String end : new String[] { "from", "to" }) {
			if (sel.startsWith(end + "[")) {
				// the end object when its type is (a kind of) the one named
				String id = end.equals("from") ? r.fromId : r.toId;
				String sub = rest(sel).isEmpty() ? "name" : rest(sel);
				Obj x = objects.get(id);
				return x != null && kindOf(x.type, bracket(sel, end)) ? selectObj(ctx, x, sub) : new ArrayList<>();
			}
			if (sel.equals(end) || sel.startsWith(end + ".")) {
				String id = end.equals("from") ? r.fromId : r.toId;
				String sub = sel.length() > end.length() ? sel.substring(end.length() + 1) : "name";
				return objects.containsKey(id) ? selectObj(ctx, objects.get(id), sub)
						: rels.containsKey(id) ? selectRel(ctx, rels.get(id), sub) : new ArrayList<>();
			}
		}
		for (String end : new String[] { "fromrel", "torel" }) {
			// the connection at this connection's from/to end
			if (sel.equals(end) || sel.startsWith(end + ".")) {
				Rel x = rels.get(end.equals("fromrel") ? r.fromId : r.toId);
				String sub = sel.length() > end.length() ? sel.substring(end.length() + 1) : "name";
				return x == null ? new ArrayList<>() : selectRel(ctx, x, sub);
			}
		}
		if (sel.startsWith("frommid") || sel.startsWith("tomid")) {
			// the connections whose from/to end is this connection
			boolean from = sel.startsWith("frommid");
			String head = from ? "frommid" : "tomid";
			boolean br = sel.startsWith(head + "[");
			String pattern = br ? bracket(sel, head) : "*";
			String rr = br ? rest(sel) : sel.length() > head.length() + 1 ? sel.substring(head.length() + 1) : "";
			List<String> out = new ArrayList<>();
			for (Rel x : rels.values()) {
				if ((from ? x.fromId : x.toId).equals(r.id) && matches(pattern, x.type)) {
					out.addAll(selectRel(ctx, x, rr.isEmpty() ? "id" : rr));
				}
			}
			return out;
		}
		switch (sel) {
		case "id":
		case "physicalid":
			return one(r.id);
		case "type":
		case "name":
		case "type.name":
			return one(r.type);
		case "owner":
			return one(r.owner);
		case "originated":
			return one(formatDate(r.originated));
		case "modified":
			return one(formatDate(r.modified));
		case "originated.generic":
			return one(formatGeneric(r.originated));
		case "modified.generic":
			return one(formatGeneric(r.modified));
		case "history":
		case "history.time":
		case "history.time.generic": {
			List<String> out = new ArrayList<>();
			for (Event e : r.history) {
				out.add(sel.equals("history") ? e.text : sel.equals("history.time") ? formatDate(e.time) : historyGeneric(e.time));
			}
			return out;
		}
		case "attribute":
			return new ArrayList<>(r.attrs.keySet());
		default:
			return new ArrayList<>();
		}
	}

	/** Values of several selects, as the ordered map the *WithSelect classes hold. */
	public synchronized Map<String, List<String>> selectAll(Context ctx, String id, Collection<String> sels) {
		Map<String, List<String>> m = new LinkedHashMap<>();
		if (sels != null) {
			for (String s : sels) {
				m.put(s, select(ctx, id, s));
			}
		}
		return m;
	}

	// ---------------------------------------------------------------- where expressions

	public synchronized boolean where(Context ctx, String id, String expr) throws MatrixException {
		if (expr == null || expr.trim().isEmpty()) {
			return true;
		}
		return new Where(ctx, id, expr).eval();
	}

	/** Evaluator of where clauses: select op value, &&/||/AND/OR, !, NOT, parentheses. */
	private final class Where {
		private final Context ctx;
		private final String id;
		private final List<String> tok = new ArrayList<>();
		private int p;

		Where(Context ctx, String id, String expr) {
			this.ctx = ctx;
			this.id = id;
			int i = 0;
			int n = expr.length();
			while (i < n) {
				char c = expr.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '\'' || c == '"') {
					int e = expr.indexOf(c, i + 1);
					e = e < 0 ? n : e;
					tok.add("\u0000" + expr.substring(i + 1, e));
					i = e + 1;
				} else if (c == '(' || c == ')') {
					tok.add(String.valueOf(c));
					i++;
				} else if ("=!<>~&|".indexOf(c) >= 0) {
					int s = i;
					while (i < n && "=!<>~&|".indexOf(expr.charAt(i)) >= 0) {
						i++;
					}
					tok.add(expr.substring(s, i));
				} else {
					int s = i;
					int depth = 0;
					while (i < n) {
						char d = expr.charAt(i);
						if (d == '[') {
							depth++;
						} else if (d == ']') {
							depth--;
						} else if (depth == 0 && (Character.isWhitespace(d) || "=!<>~&|()".indexOf(d) >= 0)) {
							break;
						}
						i++;
					}
					tok.add(expr.substring(s, i));
				}
			}
		}

		private String peek() {
			return p < tok.size() ? tok.get(p) : null;
		}

		boolean eval() throws MatrixException {
			boolean v = or();
			if (p != tok.size()) {
				throw new MatrixException("Invalid where expression near '" + peek() + "'");
			}
			return v;
		}

		private boolean or() throws MatrixException {
			boolean v = and();
			while ("||".equals(peek()) || "OR".equalsIgnoreCase(String.valueOf(peek()))) {
				p++;
				v = and() | v;
			}
			return v;
		}

		private boolean and() throws MatrixException {
			boolean v = not();
			while ("&&".equals(peek()) || "AND".equalsIgnoreCase(String.valueOf(peek()))) {
				p++;
				v = not() & v;
			}
			return v;
		}

		private boolean not() throws MatrixException {
			if ("!".equals(peek()) || "NOT".equalsIgnoreCase(String.valueOf(peek()))) {
				p++;
				return !not();
			}
			if ("(".equals(peek())) {
				p++;
				boolean v = or();
				if (!")".equals(peek())) {
					throw new MatrixException("Invalid where expression: ')' expected");
				}
				p++;
				return v;
			}
			return compare();
		}

		private List<String> operand(String t, boolean left) {
			if (t == null) {
				return one("");
			}
			if (t.startsWith("\u0000")) {
				return one(t.substring(1));
			}
			if (t.equals("context.user")) {
				return one(ctx == null ? "" : ctx.getUser());
			}
			if (left || t.equals("last") || t.equals("first")) {
				return select(ctx, id, t);
			}
			return one(t);
		}

		private boolean compare() throws MatrixException {
			String lt = tok.get(p++);
			List<String> l = operand(lt, true);
			String op = peek();
			if (op == null || op.equals(")") || op.equals("&&") || op.equals("||") || op.equalsIgnoreCase("AND")
					|| op.equalsIgnoreCase("OR")) {
				return !l.isEmpty() && Boolean.parseBoolean(l.get(0));
			}
			p++;
			String lower = op.toLowerCase(Locale.ROOT);
			if (lower.equals("matchlist") || lower.equals("smatchlist")) {
				String list = operand(tok.get(p++), false).get(0);
				String sep = ",";
				if (peek() != null && peek().startsWith("\u0000")) {
					sep = tok.get(p++).substring(1);
				}
				for (String pat : list.split(Pattern.quote(sep))) {
					for (String v : l) {
						if (matches(pat, v)) {
							return true;
						}
					}
				}
				return false;
			}
			List<String> r = operand(tok.get(p++), false);
			String rv = r.isEmpty() ? "" : r.get(0);
			if (l.isEmpty()) {
				l = one("");
			}
			for (String v : l) {
				if (test(lower, v, rv)) {
					return !lower.startsWith("!");
				}
			}
			return lower.startsWith("!");
		}

		private boolean test(String op, String v, String rv) throws MatrixException {
			switch (op) {
			case "==":
			case "!=":
			case "===":
			case "!==":
				return v.equalsIgnoreCase(rv);
			case "~~":
			case "!~~":
			case "match":
			case "~=":
			case "!~=":
				return matches(rv, v);
			case "smatch":
				return rv.equals(v);
			case "<":
			case ">":
			case "<=":
			case ">=":
				double a, b;
				try {
					a = Double.parseDouble(v);
					b = Double.parseDouble(rv);
				} catch (NumberFormatException e) {
					a = v.compareTo(rv);
					b = 0;
				}
				return op.equals("<") ? a < b : op.equals(">") ? a > b : op.equals("<=") ? a <= b : a >= b;
			default:
				throw new MatrixException("Unknown where operator '" + op + "'");
			}
		}
	}

	// ---------------------------------------------------------------- queries

	public synchronized List<String> query(Context ctx, String typePattern, String namePattern, String revPattern,
			String where) throws MatrixException {
		List<String> out = new ArrayList<>();
		for (Obj o : new ArrayList<>(objects.values())) {
			if (matches(typePattern, o.type) && matches(namePattern, o.name) && matches(revPattern, o.revision)
					&& where(ctx, o.id, where)) {
				out.add(o.id);
			}
		}
		return out;
	}

	public synchronized List<String> queryRels(Context ctx, String typePattern, String where) throws MatrixException {
		List<String> out = new ArrayList<>();
		for (Rel r : new ArrayList<>(rels.values())) {
			if (matches(typePattern, r.type) && where(ctx, r.id, where)) {
				out.add(r.id);
			}
		}
		return out;
	}
}
