/*
 * Replaces template property names in the text of XML nodes with the property values, including
 * names split across several consecutive nodes. Each call to match gets one node; it finds a '$',
 * compares the text after it with every name, and then substitutes, keeps the incomplete
 * candidates and waits for the next node, or moves on to the next '$'. Candidates, collected
 * nodes, the '$' offset and the count of matched name characters carry over between calls;
 * initialize resets them.
 */
package com.lanvebex.catrgn.report.adapter.msoffice;

import com.lanvebex.catrgn.report.adapter.TemplateProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Node;

public class PropertyMatcher {
    private List<MatchState> match;
    private List<TemplateProperty> properties;
    /**
     * Longest name first, so the first complete candidate found in match is the longest name that
     * matches.
     */
    private static Comparator<TemplateProperty> COMPARATOR = (p1, p2) -> Integer.compare(p2.name.length(), p1.name.length());
    private int startOffset = -1;
    private int previousLength = 0;
    private List<Node> nodes;

    private Collection<String> substitutionTags = new HashSet<>();

    public PropertyMatcher(TemplateProperty[] properties, Collection<String> substitutionTags) {
        this.properties = Arrays.asList(properties);
        this.properties.sort(COMPARATOR); // Sort by length descending
        initialize();
        this.substitutionTags = substitutionTags;
    }

    public void initialize() {
        startOffset = -1;
        previousLength = 0;
        nodes = new ArrayList<>();
        match = properties.stream().map(p -> new MatchState(p)).collect(Collectors.toList());
    }

    public void match(Node node) {
        // Nodes with other tag names are skipped, and any pending partial match is left as it is.
        if (!substitutionTags.contains(node.getNodeName())) return;
        String text = node.getTextContent();
        if (previousLength == 0)
            startOffset = text.indexOf("$");
        while (startOffset != -1) {
            MatchState best = null;
            List<MatchState> partialMatches = new ArrayList<MatchState>();
            // A node that continues a partial match is compared from its first character; only the
            // first node starts at the '$'.
            int nodeIndex = nodes.isEmpty() ? startOffset : 0;
            for (MatchState state : match) {
                // len is the part of the name not yet matched by earlier nodes; a negative value
                // means the candidate already finished in an earlier node and is kept unchanged.
                int len = state.property.name.length() - previousLength;
                int lenTest = Math.min(text.length() - nodeIndex, len);
                if ((len < 0) || text.regionMatches(nodeIndex, state.property.name, previousLength, lenTest)) {
                    if (state.endOffset == -1) {
                        state.nodeSpan++;
                        // Example: nodes 'a$na' and 'me b' with name '$name': the first node
                        // matches 3 of 5 characters and stays partial, and previousLength becomes
                        // 3; the second node matches 'me', giving endOffset 2 and nodeSpan 2.
                        if (lenTest == len)
                            state.endOffset = nodeIndex + lenTest;
                    }
                    if (state.endOffset == -1)
                        partialMatches.add(state);
                    else {
                        if (best == null)
                            best = state;
                        if (partialMatches.isEmpty())
                            break; // No need to loop further if we already have the best solution
                        // A complete shorter name found while longer names are still partial stays
                        // in the list, so it is used if the longer names fail in the next node.
                        partialMatches.add(state);
                    }
                }
            }
            if (best != null && partialMatches.isEmpty()) {
                nodes.add(node);
                substitute(best);
                // Must follow substitute, which still reads nodes and startOffset.
                initialize();
                text = node.getTextContent();
                startOffset = text.indexOf("$", nodeIndex + 1);
            } else if (!partialMatches.isEmpty()) {
                match = partialMatches;
                nodes.add(node);
                previousLength += text.length() - nodeIndex;
                return; // We have a partial match, continue with the next node
            } else {
                // After a failed continuation, the earlier nodes are dropped and the search starts
                // again at the beginning of the current node.
                int from = nodes.isEmpty() ? nodeIndex + 1 : 0;
                initialize();
                startOffset = text.indexOf("$", from);
            }
        }
    }

    private void substitute(MatchState state) {
        StringBuilder sb = new StringBuilder();
        // The first node keeps its text before the '$', then the value; its text after the name is
        // kept only when the name ends in that node.
        sb.append(nodes.get(0).getTextContent().substring(0, startOffset));
        sb.append(state.property.value);
        if (state.nodeSpan == 1)
            sb.append(nodes.get(0).getTextContent().substring(state.endOffset));
        nodes.get(0).setTextContent(sb.toString());
        // Nodes between the first and last spanned node held only name characters, so they are
        // emptied.
        for (int i = 1; i < state.nodeSpan - 1; ++i)
            nodes.get(i).setTextContent("");
        if (state.nodeSpan > 1) {
            Node endNode = nodes.get(state.nodeSpan - 1);
            String endText = endNode.getTextContent().substring(state.endOffset);
            endNode.setTextContent(endText);
        }
    }

    private static class MatchState {
        TemplateProperty property;
        int endOffset = -1;
        int nodeSpan = 0;

        public MatchState(TemplateProperty property) {
            this.property = property;
        }
    }
}
