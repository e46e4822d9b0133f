// Stand-in for the PLM platform's FL preview TclString.
package com.lanvebex.system_cockpit.fl.preview.tcl;

public interface TclString extends TclObject {
}
