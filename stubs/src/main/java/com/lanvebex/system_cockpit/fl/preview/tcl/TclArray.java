// Stand-in for the PLM platform's FL preview TclArray.
package com.lanvebex.system_cockpit.fl.preview.tcl;

import java.util.Iterator;
import java.util.List;

public interface TclArray extends TclObject, Iterable<TclObject> {
	@Override
	Iterator<TclObject> iterator();

	String getString(int index);

	TclArray getArray(int index);

	TclObject get(int index);

	TclArray searchGroupNamed(String name);

	List<TclArray> splitObjectDescriptor();
}
