// Stand-in for the PLM server kernel API: matrix.db.Attribute, an attribute name and value.
package matrix.db;

public class Attribute {
	private final AttributeType type;
	private String value;

	public Attribute(AttributeType type, String value) {
		this.type = type;
		this.value = value == null ? "" : value;
	}

	/** A multi-valued attribute (values joined with the BEL character, as the store holds them). */
	public Attribute(AttributeType type, java.util.List<String> values) {
		this(type, String.join(KernelStore.BEL, values));
	}

	public String getName() {
		return type.getName();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}
}
