// Stand-in for the PLM platform's PLMIDInterface: a parsed PLMID.
package com.lanvebex.vplm.data.interfaces;

public interface PLMIDInterface {
	String getTypeName();

	String getPid();

	String getMid();

	String toPLMQLFormat();
}
