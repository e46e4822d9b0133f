// Part of the platform stand-ins (not a platform class): the one place where the platform
// stand-ins read and write the kernel stand-in's in-memory store (matrix.db.KernelStore):
// objects, connections, and type definitions (admin properties "type T"/"relationship R" with
// "derived" = parent type and "attribute" = comma separated attribute names).
package com.lanvebex.platform.model.services;

import static matrix.db.KernelStore.STORE;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class KernelStore {
	private KernelStore() {
	}

	/** A stored business object. */
	public record Obj(String id, String physicalId, String type, String name, Map<String, String> attributes) {
	}

	/** A stored connection between two business objects. */
	public record Rel(String id, String physicalId, String type, String fromId, String toId, Map<String, String> attributes) {
	}

	/** The object stored under this id or physical id, or null. */
	public static Obj findObject(Context context, String id) {
		matrix.db.KernelStore.Obj o = id == null ? null : STORE.objects.get(id);
		return o == null ? null : obj(o);
	}

	/** The connection stored under this id or physical id, or null. */
	public static Rel findRelationship(Context context, String id) {
		matrix.db.KernelStore.Rel r = id == null ? null : STORE.rels.get(id);
		return r == null ? null : rel(r);
	}

	/** Connections whose from side is this object. */
	public static List<Rel> fromRelationships(Context context, String objectId) {
		return rels(STORE.relsOf(objectId, true, null));
	}

	/** Connections whose to side is this object. */
	public static List<Rel> toRelationships(Context context, String objectId) {
		return rels(STORE.relsOf(objectId, false, null));
	}

	/** Every stored object whose type is the given type or derives from it. */
	public static List<Obj> objectsOfType(Context context, String type) {
		List<Obj> out = new ArrayList<>();
		synchronized (STORE) {
			for (matrix.db.KernelStore.Obj o : STORE.objects.values()) {
				if (isKindOf(context, o.type, type)) {
					out.add(obj(o));
				}
			}
		}
		return out;
	}

	/** The type (or relationship type) this one derives from, or null. */
	public static String parentType(Context context, String type) {
		Map<String, String> def = STORE.adminProperties.get("type " + type);
		if (def == null) {
			def = STORE.adminProperties.get("relationship " + type);
		}
		return def == null ? null : def.get("derived");
	}

	/** Attribute names defined on a type, or empty. */
	public static List<String> typeAttributes(Context context, String type) {
		Map<String, String> def = STORE.adminProperties.get("type " + type);
		List<String> out = new ArrayList<>();
		if (def != null && def.get("attribute") != null) {
			for (String a : def.get("attribute").split(",")) {
				if (!a.trim().isEmpty()) {
					out.add(a.trim());
				}
			}
		}
		return out;
	}

	/** Stores a new object and answers it. */
	public static Obj createObject(Context context, String type, String name, String revision, Map<String, String> attributes)
			throws MatrixException {
		return obj(STORE.create(context, type, name, revision, null, null, attributes));
	}

	/** Stores a new connection and answers it. */
	public static Rel createRelationship(Context context, String type, String fromId, String toId, Map<String, String> attributes)
			throws MatrixException {
		return rel(STORE.connect(type, fromId, toId, attributes));
	}

	public static void setAttribute(Context context, String id, String name, String value) throws MatrixException {
		synchronized (STORE) {
			if (STORE.rels.containsKey(id)) {
				STORE.rels.get(id).attrs.put(name, value);
			} else {
				STORE.obj(id).attrs.put(name, value);
			}
		}
	}

	public static void delete(Context context, String id) throws MatrixException {
		synchronized (STORE) {
			if (STORE.rels.remove(id) == null) {
				STORE.delete(id);
			}
		}
	}

	/** The person property holding the person's default security context (Role.Organization.Project). */
	public static final String SECURITY_CONTEXT = "preference_DefaultSecurityContext";

	/**
	 * A Context of the kernel stand-in for this user, with the user's default security context when the person has
	 * one (the person's stored property SECURITY_CONTEXT). With withSecurityContext, a user without one takes the
	 * setting matrix.securitycontext, else the user name. It becomes the Context's role ("ctx::" + name) and, as the
	 * server holds one for every role, a business object of type "Security Context" of that name is in the store.
	 */
	public static Context contextFor(String user, boolean withSecurityContext) {
		Context context = new Context(user);
		synchronized (STORE) {
			Map<String, String> person = STORE.registerPerson(user);
			String name = person == null ? null : person.get(SECURITY_CONTEXT);
			if ((name == null || name.isEmpty()) && withSecurityContext) {
				name = System.getProperty("matrix.securitycontext", user);
			}
			if (name == null || name.isEmpty()) {
				return context;
			}
			if (STORE.find("Security Context", name, "-") == null) {
				try {
					STORE.create(context, "Security Context", name, "-", "Security Context", null, null);
				} catch (MatrixException e) {
					return null;
				}
			}
			context.setRole("ctx::" + name);
		}
		return context;
	}

	public static Obj object(Context context, String id) throws MatrixException {
		Obj o = findObject(context, id);
		if (o == null) {
			throw new MatrixException("No business object " + id);
		}
		return o;
	}

	public static Rel relationship(Context context, String id) throws MatrixException {
		Rel r = findRelationship(context, id);
		if (r == null) {
			throw new MatrixException("No connection " + id);
		}
		return r;
	}

	/** Connections on either side of this object. */
	public static List<Rel> relationships(Context context, String objectId) {
		List<Rel> all = new ArrayList<>(fromRelationships(context, objectId));
		all.addAll(toRelationships(context, objectId));
		return all;
	}

	/** True when type is kindOf itself or derives from it. */
	public static boolean isKindOf(Context context, String type, String kindOf) {
		for (String t = type; t != null && !t.isEmpty(); t = parentType(context, t)) {
			if (t.equals(kindOf)) {
				return true;
			}
		}
		return false;
	}

	private static Obj obj(matrix.db.KernelStore.Obj o) {
		return new Obj(o.id, o.id, o.type, o.name, new LinkedHashMap<>(o.attrs));
	}

	private static Rel rel(matrix.db.KernelStore.Rel r) {
		return new Rel(r.id, r.id, r.type, r.fromId, r.toId, new LinkedHashMap<>(r.attrs));
	}

	private static List<Rel> rels(List<matrix.db.KernelStore.Rel> rels) {
		List<Rel> out = new ArrayList<>();
		for (matrix.db.KernelStore.Rel r : rels) {
			out.add(rel(r));
		}
		return out;
	}

	/** The last segment of a "package/type" name. */
	public static String simpleType(String type) {
		return type == null ? null : type.substring(type.lastIndexOf('/') + 1);
	}
}
