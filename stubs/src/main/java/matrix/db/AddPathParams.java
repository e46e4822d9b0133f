// Stand-in for the PLM server kernel API: matrix.db.AddPathParams, the description of a path to add to an owner.
package matrix.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

public class AddPathParams {
	private String ownerId, pathType;
	private final List<Path.Element> elements = new ArrayList<>();
	private AttributeList attributes;

	public static AddPathParams getParams() {
		return new AddPathParams();
	}

	public AddPathParams setOwningObjectId(String id) {
		this.ownerId = id;
		return this;
	}

	public AddPathParams setPathType(String type) {
		this.pathType = type;
		return this;
	}

	public AddPathParams addPathElement(Path.Element element) {
		elements.add(element);
		return this;
	}

	public AddPathParams setAttributeList(AttributeList attributes) {
		this.attributes = attributes;
		return this;
	}

	String add(Context context, String owner) throws MatrixException {
		List<Path.Element> sorted = new ArrayList<>(elements);
		sorted.sort((a, b) -> Integer.compare(a.index, b.index));
		List<String> ids = new ArrayList<>();
		for (Path.Element e : sorted) {
			ids.add(e.physicalId);
		}
		Map<String, String> attrs = new LinkedHashMap<>();
		if (attributes != null) {
			for (Attribute a : attributes) {
				attrs.put(a.getName(), a.getValue());
			}
		}
		return KernelStore.STORE.addPath(pathType, owner == null ? ownerId : owner, ids, attrs).id;
	}
}
