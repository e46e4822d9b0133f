// Stand-in for the PLM server kernel API: matrix.db.BusinessType, a type of business objects.
package matrix.db;

import java.util.LinkedHashSet;
import java.util.Set;

import matrix.util.MatrixException;

public class BusinessType {
	private final String name;

	public BusinessType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The types of the objects of the store. */
	public static BusinessTypeList getBusinessTypes(Context context) throws MatrixException {
		Set<String> names = new LinkedHashSet<>();
		synchronized (KernelStore.STORE) {
			for (KernelStore.Obj o : KernelStore.STORE.objects.values()) {
				names.add(o.type);
			}
		}
		BusinessTypeList out = new BusinessTypeList();
		for (String n : names) {
			out.add(new BusinessType(n));
		}
		return out;
	}
}
