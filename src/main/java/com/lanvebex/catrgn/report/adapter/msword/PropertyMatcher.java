/*
 * Replaces template property names that may be split across consecutive Word text nodes ("w:t")
 * with the property values. Each call narrows the candidate properties to those whose name
 * continues with the node's text, so calls must follow document order. On an exact match the value
 * goes into the first gathered node, the others are emptied, and the state resets.
 */
package com.lanvebex.catrgn.report.adapter.msword;

import com.lanvebex.catrgn.report.adapter.TemplateProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Node;

public class PropertyMatcher {

	private static Comparator<TemplateProperty> COMPARATOR = (TemplateProperty a, TemplateProperty b) -> (a.name
			.length() < b.name.length() ? -1 : a.name.length() > b.name.length() ? 1 : 0);

	private List<Node> nodes;

	private List<TemplateProperty> match;

	private List<TemplateProperty> properties;

	private StringBuilder variable;

	public PropertyMatcher(TemplateProperty[] properties) {
		this.properties = Arrays.asList(properties);
		initialize();
	}

	public void initialize() {
		nodes = new ArrayList<>();
		match = new ArrayList<>(properties);
		variable = new StringBuilder();
	}

	public void match(Node node) {
		if (node.getNodeName().equals("w:t")) {
			String text = node.getTextContent();

			// Keeps properties whose name, past the text already gathered, starts with this node's
			// text.
			match = match.stream().filter(property -> (property.name.substring(variable.length()).startsWith(text)))
					.collect(Collectors.toList());
			if (!match.isEmpty()) {
				nodes.add(node);
				variable.append(text);
				// For example, name "{a}" split as "{a" and "}" matches on the second node.
				match.stream().filter(property -> (property.name.equals(variable.toString()))).sorted(COMPARATOR)
						.findFirst().ifPresent(property -> {
							substitute(nodes, property.value);
							initialize();
						});
			} else if (variable.length() > 0) {
				// A partial match broke, so this node is retried as the possible start of a new
				// name.
				initialize();
				match(node);
			} else
				initialize();
		}
	}

	private void substitute(List<Node> nodes, String property) {
		// Remove variable on each node
		nodes.stream().forEach(node -> node.setTextContent(""));

		// Substitute property in the first node
		nodes.stream().findFirst().ifPresent(node -> node.setTextContent(property));
	}

}
