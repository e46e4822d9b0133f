// Stand-in for the PLM server kernel API: matrix.util.List, the kernel's list type (StringList is one).
package matrix.util;

import java.util.ArrayList;
import java.util.Collection;

public class List<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	public List() {
		super();
	}

	public List(int size) {
		super(size);
	}

	public List(Collection<? extends E> values) {
		super(values);
	}
}
