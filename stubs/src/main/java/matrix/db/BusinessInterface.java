// Stand-in for the PLM server kernel API: matrix.db.BusinessInterface, an interface added to business objects.
package matrix.db;

import java.util.LinkedHashSet;
import java.util.Set;

import matrix.util.MatrixException;

public class BusinessInterface {
	private final String name;

	public BusinessInterface(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The interfaces found on the objects of the store. */
	public static BusinessInterfaceList getBusinessInterfaces(Context context) throws MatrixException {
		Set<String> names = new LinkedHashSet<>();
		synchronized (KernelStore.STORE) {
			for (KernelStore.Obj o : KernelStore.STORE.objects.values()) {
				names.addAll(o.interfaces);
			}
		}
		BusinessInterfaceList out = new BusinessInterfaceList();
		for (String n : names) {
			out.add(new BusinessInterface(n));
		}
		return out;
	}
}
