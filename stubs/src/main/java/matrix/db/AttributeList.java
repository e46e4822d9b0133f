// Stand-in for the PLM server kernel API: matrix.db.AttributeList, attributes to set on an object or connection.
package matrix.db;

import java.util.Map;

public class AttributeList extends matrix.util.List<Attribute> {
	private static final long serialVersionUID = 1L;

	public AttributeList() {
		super();
	}

	public AttributeList(int size) {
		super(size);
	}

	public static AttributeList create(Map<String, ?> values) {
		AttributeList out = new AttributeList();
		for (Map.Entry<String, ?> e : values.entrySet()) {
			out.add(new Attribute(new AttributeType(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue())));
		}
		return out;
	}

	/** Name, value, name, value...; values of any kind are stored as their text. */
	public static AttributeList create(Object... nameValues) {
		AttributeList out = new AttributeList();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			out.add(new Attribute(new AttributeType(String.valueOf(nameValues[i])),
					nameValues[i + 1] == null ? "" : String.valueOf(nameValues[i + 1])));
		}
		return out;
	}

	java.util.Map<String, String> toMap() {
		java.util.Map<String, String> m = new java.util.LinkedHashMap<>();
		for (Attribute a : this) {
			m.put(a.getName(), a.getValue());
		}
		return m;
	}
}
