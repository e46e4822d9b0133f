/*
 * Base for text leaves: a string that starts empty, grows through append, is cleaned by trim and
 * discardFinalSemiColon, and is copied whole by copyAttributes.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfLeaf;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

/**
 * A text string.
 * <p>
 * 
 */
public abstract class RtfPcData extends RtfLeaf {

	private String data;

	public RtfPcData(RtfNode _parentNode) {
		super(_parentNode);
		data = "";
	}

	/**
	 * A null argument adds the text "null", as Java string concatenation does.
	 */
	public void append(String _string) {
		data += _string;
	}

	/** {@inheritDoc} */
	@Override
	protected void copyAttributes(RtfEntity _newInstance) {
		((RtfPcData) _newInstance).data = data;
	}

	public void discardFinalSemiColon() {
		// Removes only one trailing semicolon: "a;;" becomes "a;", and "a" stays unchanged.
		if (data.endsWith(";"))
			data = data.substring(0, data.length() - 1);
	}

	public String getData() {
		return data;
	}

	public void trim() {
		data = data.trim();
	}
}
