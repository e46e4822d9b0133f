// Stand-in for the PLM platform's FL preview node: one object of the previewed structure.
package com.lanvebex.system_cockpit.fl.preview.model;

import java.util.ArrayList;
import java.util.List;

public class Node {
	private final String type;
	private final String name;
	private final List<Node> children = new ArrayList<>();

	public Node(String type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public List<Node> getChildren() {
		return children;
	}
}
