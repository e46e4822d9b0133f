// Stand-in for the PLM server kernel API: matrix.db.AttributeType, an attribute's name.
package matrix.db;

public class AttributeType {
	private final String name;

	public AttributeType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
