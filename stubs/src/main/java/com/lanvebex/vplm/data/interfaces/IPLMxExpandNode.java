// Stand-in for the PLM platform's IPLMxExpandNode: a node of an expand result.
package com.lanvebex.vplm.data.interfaces;

import java.util.Enumeration;

public interface IPLMxExpandNode {
	String getPLMID();

	Enumeration<IPLMxExpandNode> getChildren();
}
