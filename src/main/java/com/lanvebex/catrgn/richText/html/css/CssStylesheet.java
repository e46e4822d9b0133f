package com.lanvebex.catrgn.richText.html.css;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CssStylesheet {
	public CssStylesheet() {

	}

	public List<RuleSet> ruleSets = new ArrayList<>();

	@Override
	public String toString() {
		// Appending to a StringBuilder never fails, so the catch only satisfies the Appendable
		// signature.
		try {
			StringBuilder buf = new StringBuilder();
			for (RuleSet rs : ruleSets) {
				rs.toString(buf);
			}
			return buf.toString();
		} catch (IOException ex) {
			return ex.getMessage();
		}
	}

	public static class RuleSet {
		/** Medias list. Empty for universal media declaration. */
		public List<String> medias = new ArrayList<>();
		/** Maps the selectors to the property block. */
		public Map<List<CssSelector>, String> rules = new LinkedHashMap<>();

		public void toString(Appendable buf) throws IOException {
			if (!medias.isEmpty()) {
				buf.append("@media " + medias + " {\n");
			}
			for (Map.Entry<List<CssSelector>, String> rule : rules.entrySet()) {
				buf.append(rule.getKey() + "  {" + rule.getValue() + "}\n");
			}
			if (!medias.isEmpty())
				buf.append("}\n");
		}
	}

	/**
	 * Finds and adds all the relevant style information to the specified style
	 * definition list.
	 * 
	 * @param adapter      The document model adapter
	 * @param elt          The element being considered
	 * @param target       The media of the renderer (e.g. "screen")
	 * @param styles       The list of relevant style definition (the list is
	 *                     modified through this method)
	 * @return The list of relevant style definition
	 */
	public <E> List<String> findStyles(DocumentModelAdapter<E> adapter, E elt, String target, List<String> styles) {
		// Rule sets are scanned in list order, so the styles list receives blocks in stylesheet
		// order and later entries can take precedence for a caller that applies them in turn.
		for (RuleSet srs : ruleSets) {
			// An empty media list applies to every target; otherwise the target must be listed
			// exactly.
			if (!srs.medias.isEmpty() && !srs.medias.contains(target))
				continue;

			for (Map.Entry<List<CssSelector>, String> rule : srs.rules.entrySet()) {
				// A block is added once per matching selector, so a rule with two selectors that
				// both match adds its block twice.
				for (CssSelector s : rule.getKey()) {
					if (s.match(adapter, elt)) {
						styles.add(rule.getValue());
					}
				}
			}
		}
		return styles;
	}

}
