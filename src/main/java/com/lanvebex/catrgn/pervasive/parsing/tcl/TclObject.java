/*
 * Common view of parsed values; size counts elements for arrays but characters for strings.
 */
package com.lanvebex.catrgn.pervasive.parsing.tcl;

import java.io.IOException;

public interface TclObject {
	public boolean isString();

	public boolean isArray();

	public int size();

	public String asString();

	public void appendAsStringOn(Appendable backend) throws IOException;

	public void appendAsJsonOn(Appendable backend) throws IOException;
}
