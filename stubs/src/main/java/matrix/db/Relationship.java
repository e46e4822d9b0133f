// Stand-in for the PLM server kernel API: matrix.db.Relationship, a handle on a connection of the store.
package matrix.db;

import java.util.Date;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Relationship {
	protected String id;
	private String type;
	private BusinessObject to;

	public Relationship(String id) {
		this.id = id;
	}

	KernelStore.Rel rel() throws MatrixException {
		return KernelStore.STORE.rel(id);
	}

	public void open(Context context) throws MatrixException {
		KernelStore.Rel r = rel();
		type = r.type;
		to = new BusinessObject(r.toId);
	}

	public void close(Context context) throws MatrixException {
	}

	public String getName() {
		return id;
	}

	public String getTypeName() {
		return type;
	}

	public BusinessObject getTo() {
		return to;
	}

	public String getAttributeValue(Context context, String attribute) throws MatrixException {
		String v = rel().attrs.get(attribute);
		return v == null ? "" : v;
	}

	public void setAttributeValue(Context context, String attribute, String value) throws MatrixException {
		KernelStore.Rel r = rel();
		r.attrs.put(attribute, value == null ? "" : value);
		r.modified = KernelStore.STORE.event(r.history, "modify - user: " + context.getUser() + " attribute " + attribute);
	}

	public void setAttributeValues(Context context, AttributeList attributes) throws MatrixException {
		for (Attribute a : attributes) {
			setAttributeValue(context, a.getName(), a.getValue());
		}
	}

	public void remove(Context context) throws MatrixException {
		rel();
		KernelStore.STORE.rels.remove(id);
	}

	public RelationshipWithSelect select(Context context, StringList selects) throws MatrixException {
		rel();
		return new RelationshipWithSelect(id, KernelStore.STORE.selectAll(context, id, selects));
	}

	/** The value(s) of one select (several values joined with the BEL character). */
	public String select(Context context, String select) throws MatrixException {
		return select(context, StringList.create(select)).getSelectData(select);
	}

	public RelationshipWithSelect select(Context context, String[] selects) throws MatrixException {
		return select(context, StringList.create(selects));
	}

	public static RelationshipWithSelectList getSelectRelationshipData(Context context, String[] ids, StringList selects)
			throws MatrixException {
		return RelationshipWithSelect.getSelectRelationshipData(context, ids, selects);
	}

	@Override
	public String toString() {
		return id;
	}
}
