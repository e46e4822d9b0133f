// Stand-in for the PLM platform's PLMxJExpandSet: an expand result tree.
package com.lanvebex.vplm.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;

public class PLMxJExpandSet {

	/** A node: a PLMID and its children. */
	public static class Node implements IPLMxExpandNode {
		private final String plmId;
		private final List<IPLMxExpandNode> children = new ArrayList<>();

		public Node(String plmId) {
			this.plmId = plmId;
		}

		public Node add(Node child) {
			children.add(child);
			return child;
		}

		@Override
		public String getPLMID() {
			return plmId;
		}

		@Override
		public Enumeration<IPLMxExpandNode> getChildren() {
			return Collections.enumeration(children);
		}
	}

	private final Node root;

	public PLMxJExpandSet(Node root) {
		this.root = root;
	}

	public IPLMxExpandNode getRoot() {
		return root;
	}
}
