// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.DomainObject, a business object
// of the store with the framework's helpers.
package com.matrixone.apps.domain;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.KernelStore;
import matrix.db.Policy;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DomainObject extends BusinessObject {
	public static final String SELECT_TYPE = "type";
	private boolean open;

	public DomainObject() {
		super();
	}

	public DomainObject(String id) {
		super();
		this.id = id;
	}

	public static DomainObject newInstance(Context context) throws FrameworkException {
		return new CommonDocument();
	}

	/** A handle on an existing object (documents and other objects alike). */
	public static DomainObject newInstance(Context context, String id) throws FrameworkException {
		synchronized (KernelStore.STORE) {
			if (!KernelStore.STORE.objects.containsKey(id)) {
				throw new FrameworkException("Business object '" + id + "' does not exist");
			}
		}
		return new CommonDocument(id);
	}

	static FrameworkException wrap(MatrixException e) {
		return e instanceof FrameworkException ? (FrameworkException) e : new FrameworkException(e.getMessage(), e);
	}

	public void createObject(Context context, String type, String name, String revision, String policy, String vault)
			throws FrameworkException {
		try {
			BusinessObject bo = CreateParameters.getParams().setType(type).setName(name).setRevision(revision)
					.setPolicy(policy).setVault(vault).create(context);
			this.id = bo.getObjectId();
			open(context);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(Context context, String name) throws FrameworkException {
		try {
			touch().name = name;
			this.name = name;
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	public void setPolicy(Context context, String policy) throws FrameworkException {
		try {
			touch().policy = policy;
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	public Policy getPolicy(Context context) throws FrameworkException {
		try {
			return new Policy(getPolicyName(context));
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	@Override
	public void setDescription(Context context, String description) throws FrameworkException {
		try {
			super.setDescription(context, description);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	@Override
	public void setAttributeValue(Context context, String attribute, String value) throws FrameworkException {
		try {
			super.setAttributeValue(context, attribute, value);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	@Override
	public String getAttributeValue(Context context, String attribute) throws FrameworkException {
		try {
			return super.getAttributeValue(context, attribute);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	@Override
	public void open(Context context) throws FrameworkException {
		try {
			super.open(context);
			open = true;
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	public void open(Context context, boolean update) throws FrameworkException {
		open(context);
	}

	@Override
	public void close(Context context) throws FrameworkException {
		open = false;
	}

	public boolean isOpen() {
		return open;
	}

	/** Opens the object unless it is open; true when this call opened it. */
	public boolean openObject(Context context) throws FrameworkException {
		if (open) {
			return false;
		}
		open(context);
		return true;
	}

	/** Closes the object when the matching openObject opened it. */
	public void closeObject(Context context, boolean opened) {
		if (opened) {
			open = false;
		}
	}

	public void closeObject(Context context, Boolean opened) {
		closeObject(context, opened != null && opened.booleanValue());
	}

	@Override
	public String getObjectId(Context context) throws FrameworkException {
		try {
			return super.getObjectId(context);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	@Override
	public String getPhysicalId(Context context) throws FrameworkException {
		try {
			return super.getPhysicalId(context);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	@Override
	public boolean checkAccess(Context context, short access) throws FrameworkException {
		try {
			return super.checkAccess(context, access);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	@Override
	public void lock(Context context) throws FrameworkException {
		try {
			super.lock(context);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	@Override
	public void reserve(Context context, String comment) throws FrameworkException {
		try {
			super.reserve(context, comment);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	@Override
	public void unreserve(Context context) throws FrameworkException {
		try {
			super.unreserve(context);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	public String getInfo(Context context, String select) throws FrameworkException {
		try {
			return select(context, select);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	/** The values of the selects: a String for one value, a StringList for several (none: absent); a select through
	 * connections (from[..]./to[..].) or of a file list (format.file.) is a StringList always. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map getInfo(Context context, StringList selects) throws FrameworkException {
		try {
			BusinessObjectWithSelect b = select(context, selects);
			Map m = new HashMap();
			for (String s : selects) {
				List<String> v = b.getSelectMap().get(s);
				if (v != null && !v.isEmpty()) {
					m.put(s, v.size() == 1 && !s.matches("(from|to)\\[.*\\]\\..*|format\\.file\\..*") ? v.get(0) : new StringList(v));
				}
			}
			return m;
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	public void deleteObject(Context context, boolean force) throws FrameworkException {
		try {
			remove(context);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	public static void deleteObjects(Context context, String[] ids) throws FrameworkException {
		for (String id : ids) {
			new DomainObject(id).deleteObject(context, true);
		}
	}

	/** A name made of the prefix and a new unique part. */
	public static String getUniqueName(String prefix, int length) {
		String u = KernelStore.STORE.newId();
		return (prefix == null ? "" : prefix) + u.substring(Math.max(0, u.length() - Math.max(1, length)));
	}

	/** A copy of the object (same type, revision, policy, attributes) under a new name. */
	public DomainObject cloneObject(Context context, String newName) throws FrameworkException {
		try {
			KernelStore.Obj o = touch();
			KernelStore.Obj c = KernelStore.STORE.create(context, o.type, newName, o.revision, o.policy, o.vault, o.attrs);
			c.description = o.description;
			c.interfaces.addAll(o.interfaces);
			return new DomainObject(c.id);
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	/** One map per format holding files: "format" -> the format, "1", "2"... -> the file names. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public MapList getAllFiles(Context context) throws FrameworkException {
		try {
			MapList out = new MapList();
			for (Map.Entry<String, Map<String, byte[]>> e : obj().files.entrySet()) {
				if (e.getValue().isEmpty()) {
					continue;
				}
				Map m = new LinkedHashMap();
				m.put("format", e.getKey());
				int i = 1;
				for (String f : e.getValue().keySet()) {
					m.put(String.valueOf(i++), f);
				}
				out.add(m);
			}
			return out;
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}

	/** The objects matching the patterns and where clause, one map of select values each. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static MapList findObjects(Context context, String type, String name, String revision, String owner,
			String vault, String where, Boolean expandType, StringList selects) throws FrameworkException {
		try {
			MapList out = new MapList();
			for (String id : KernelStore.STORE.query(context, type, name, revision, where)) {
				KernelStore.Obj o = KernelStore.STORE.obj(id);
				if (!KernelStore.matches(owner, o.owner) || !KernelStore.matches(vault, o.vault)) {
					continue;
				}
				out.add(new DomainObject(id).getInfo(context, selects));
			}
			return out;
		} catch (MatrixException e) {
			throw wrap(e);
		}
	}
}
