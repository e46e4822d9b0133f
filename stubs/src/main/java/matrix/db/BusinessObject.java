// Stand-in for the PLM server kernel API: matrix.db.BusinessObject, a handle on a business object of the store.
package matrix.db;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {
	protected String id;
	protected String type, name, revision, vault;

	public BusinessObject() {
	}

	public BusinessObject(String id) throws MatrixException {
		this.id = id;
	}

	protected KernelStore.Obj obj() throws MatrixException {
		if (id == null && type != null) {
			KernelStore.Obj o = KernelStore.STORE.find(type, name, revision);
			id = o == null ? null : o.id;
		}
		return KernelStore.STORE.obj(id);
	}

	/** Reads type, name and revision of the object. */
	public void open(Context context) throws MatrixException {
		KernelStore.Obj o = obj();
		type = o.type;
		name = o.name;
		revision = o.revision;
		vault = o.vault;
	}

	public void close(Context context) throws MatrixException {
	}

	public boolean exists(Context context) throws MatrixException {
		return id != null && KernelStore.STORE.objects.containsKey(id);
	}

	public String getObjectId() {
		return id;
	}

	public String getObjectId(Context context) throws MatrixException {
		obj();
		return id;
	}

	public String getName() {
		return name;
	}

	public String getName(Context context) throws MatrixException {
		return obj().name;
	}

	public String getTypeName() {
		return type;
	}

	public String getRevision() {
		return revision;
	}

	public String getPhysicalId(Context context) throws MatrixException {
		return obj().id;
	}

	public String getVault(Context context) throws MatrixException {
		return obj().vault;
	}

	public void setDescription(Context context, String description) throws MatrixException {
		touch().description = description;
	}

	public String getPolicyName(Context context) throws MatrixException {
		return obj().policy;
	}

	protected KernelStore.Obj touch() throws MatrixException {
		return touch("modify");
	}

	/** Records a change in the object's history and moves its modified date to it. */
	protected KernelStore.Obj touch(String event) throws MatrixException {
		KernelStore.Obj o = obj();
		o.modified = KernelStore.STORE.event(o.history, event);
		return o;
	}

	public BusinessObjectWithSelect select(Context context, StringList selects) throws MatrixException {
		obj();
		return new BusinessObjectWithSelect(id, KernelStore.STORE.selectAll(context, id, selects));
	}

	/** The value(s) of one select (several values joined with the BEL character); null when it gives no value. */
	public String select(Context context, String select) throws MatrixException {
		BusinessObjectWithSelect values = select(context, StringList.create(select));
		java.util.List<String> v = values.getSelectMap().get(select);
		return v == null || v.isEmpty() ? null : values.getSelectData(select);
	}

	public BusinessObjectWithSelect select(Context context, String[] selects) throws MatrixException {
		return select(context, StringList.create(selects));
	}

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
			StringList selects) throws MatrixException {
		BusinessObjectWithSelectList out = new BusinessObjectWithSelectList();
		for (String id : ids) {
			out.add(new BusinessObject(id).select(context, selects));
		}
		return out;
	}

	/**
	 * The preserveOrder flag is ignored in this stub, and the results always follow the order of
	 * ids, as the real API does only when the flag is true.
	 */
	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
			StringList selects, boolean preserveOrder) throws MatrixException {
		return getSelectBusinessObjectData(context, ids, selects);
	}

	public static BusinessObject make(Context context, CreateParameters params) throws MatrixException {
		return params.create(context);
	}

	public void remove(Context context) throws MatrixException {
		KernelStore.STORE.delete(obj().id);
	}

	public void promote(Context context) throws MatrixException {
		KernelStore.STORE.promote(obj().id, 1);
	}

	/** Every access is granted to the owner and to anybody else (the stand-in keeps no access rules). */
	public boolean checkAccess(Context context, short access) throws MatrixException {
		obj();
		return true;
	}

	public String getAttributeValue(Context context, String attribute) throws MatrixException {
		String v = obj().attrs.get(attribute);
		return v == null ? "" : v;
	}

	public void setAttributeValue(Context context, String attribute, String value) throws MatrixException {
		touch("modify - user: " + context.getUser() + " attribute " + attribute).attrs.put(attribute, value == null ? "" : value);
	}

	public void setAttributeValues(Context context, AttributeList attributes) throws MatrixException {
		KernelStore.Obj o = touch();
		for (Attribute a : attributes) {
			o.attrs.put(a.getName(), a.getValue());
		}
	}

	public void setAttributes(Context context, AttributeList attributes) throws MatrixException {
		setAttributeValues(context, attributes);
	}

	/** One attribute with its value. */
	public Attribute getAttributeValues(Context context, String attribute, boolean unused) throws MatrixException {
		return new Attribute(new AttributeType(attribute), getAttributeValue(context, attribute));
	}

	public void update(Context context) throws MatrixException {
		touch();
	}

	/**
	 * The comment argument is dropped in this stub, which keeps only the reserving user and a
	 * history entry, while the real server stores the reservation comment with the object.
	 */
	public void reserve(Context context, String comment) throws MatrixException {
		KernelStore.Obj o = obj();
		o.reservedBy = context.getUser();
		KernelStore.STORE.event(o.history, "reserve - user: " + context.getUser());
	}

	public void unreserve(Context context) throws MatrixException {
		KernelStore.Obj o = obj();
		o.reservedBy = "";
		KernelStore.STORE.event(o.history, "unreserve - user: " + context.getUser());
	}

	public void lock(Context context) throws MatrixException {
		KernelStore.Obj o = obj();
		o.locked = true;
		KernelStore.STORE.event(o.history, "lock - user: " + context.getUser());
	}

	public void addPath(Context context, AddPathParams params) throws MatrixException {
		params.add(context, obj().id);
	}

	public BusinessInterfaceList getBusinessInterfaces(Context context) throws MatrixException {
		BusinessInterfaceList out = new BusinessInterfaceList();
		for (String i : obj().interfaces) {
			out.add(new BusinessInterface(i));
		}
		return out;
	}

	public FormatList getFormats(Context context) throws MatrixException {
		FormatList out = new FormatList();
		for (Map.Entry<String, Map<String, byte[]>> e : obj().files.entrySet()) {
			out.add(new Format(e.getKey(), !e.getValue().isEmpty()));
		}
		return out;
	}

	public FileList getFiles(Context context, String format) throws MatrixException {
		FileList out = new FileList();
		Map<String, byte[]> files = obj().files.get(format);
		if (files != null) {
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				out.add(new File(f.getKey(), format, f.getValue().length));
			}
		}
		return out;
	}

	/** Stores a file's content under a format (the check-in of the file store). */
	public void checkinFile(Context context, String format, String fileName, byte[] content) throws MatrixException {
		touch("checkin - user: " + context.getUser() + " format: " + format + " file: " + fileName).files
				.computeIfAbsent(format, k -> new java.util.LinkedHashMap<>()).put(fileName, content);
	}

	/** The content of a checked-in file. */
	byte[] fileContent(String format, String fileName) throws MatrixException {
		Map<String, byte[]> files = obj().files.get(format);
		byte[] b = files == null ? null : files.get(fileName);
		if (b == null) {
			throw new MatrixException("File '" + fileName + "' of format '" + format + "' is not checked in " + id);
		}
		return Arrays.copyOf(b, b.length);
	}

	/** Writes a checked-in file to out (and locks the object when asked). */
	public void checkoutFile(Context context, boolean lock, String format, String fileName, java.io.OutputStream out)
			throws MatrixException {
		try {
			out.write(fileContent(format, fileName));
			out.flush();
			KernelStore.STORE.event(obj().history, "checkout - user: " + context.getUser() + " format: " + format + " file: " + fileName);
		} catch (java.io.IOException e) {
			throw new MatrixException("Check-out of " + fileName + " failed: " + e.getMessage(), e);
		}
		if (lock) {
			lock(context);
		}
	}

	@Override
	public String toString() {
		return id == null ? type + " " + name + " " + revision : id;
	}
}
