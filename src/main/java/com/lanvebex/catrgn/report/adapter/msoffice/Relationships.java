/*
 * Indexes the Relationship elements under a relationships element by their Id and issues new ids
 * of the form rId followed by a number. The constructor records the highest number among existing
 * ids of that form, and createRelation counts up from it, so new ids never repeat an existing
 * numbered id.
 */
package com.lanvebex.catrgn.report.adapter.msoffice;

import com.lanvebex.catrgn.pervasive.util.DomUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class Relationships {
	public static final Pattern SIMPLE_REL_ID_REGEXP = Pattern.compile("^rId(\\d+)$");

	private HashMap<String, Element> rels = new HashMap<>();
	private Element xnRels;
	private int lastNum = 0;
	public Relationships(Element xnRels) {
		this.xnRels = xnRels;
		for (Element xnRel: (Iterable<Element>) (Iterable) DomUtil.elements(xnRels, DomUtil.hasTagName("Relationship"))) {
			String id = DomUtil.attributeValue(xnRel, "Id");
			// Ids not of the form rId plus digits are still indexed but do not affect numbering.
			Matcher m = SIMPLE_REL_ID_REGEXP.matcher(id);
			if (m.matches())
				lastNum = Math.max(Integer.parseInt(m.group(1)), lastNum);
			rels.put(id, xnRel);
		}
	}
	
	public Element getRelation(String id) {
		return rels.get(id);
	}

	public boolean contains(String targetHref) {
		boolean found = false;
		for (Element xnRel: rels.values()) {
			// True when any relationship has the argument as its Target or as its Type.
			found = xnRel.getAttribute("Target").equals(targetHref) || xnRel.getAttribute("Type").equals(targetHref);
			if (found) break;
		}
		return found;
	}
	
	public synchronized String createRelation(String targetRef, String type) {
		return createRelation(targetRef, type, null);
	}
	public synchronized String createRelation(String targetRef, String type, String targetMode) {
		// The counter is incremented under the lock, so concurrent callers get distinct ids.
		String rId = "rId" + (++lastNum);
		// TargetMode is written only when it is non-empty.
		if ((targetMode != null) && !targetMode.isEmpty())
			rels.put(rId, DomUtil.createElement(xnRels, "Relationship", new String[]{"Id", rId, "Type", type, "Target", targetRef, "TargetMode", targetMode}));
		else
			rels.put(rId, DomUtil.createElement(xnRels, "Relationship", new String[]{"Id", rId, "Type", type, "Target", targetRef}));
		return rId;
	}
}
