// Stand-in for the PLM platform's FL preview TclObject: a TCL value (string or array).
package com.lanvebex.system_cockpit.fl.preview.tcl;

public interface TclObject {
	int size();

	String asString();
}
