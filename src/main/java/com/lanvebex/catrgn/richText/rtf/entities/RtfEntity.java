/*
 * Abstract base for RTF entities: every subclass must implement accept, handing itself to an
 * RtfEntityVisitor that may throw IOException.
 */
package com.lanvebex.catrgn.richText.rtf.entities;

import com.lanvebex.catrgn.richText.rtf.RtfException;

import java.io.IOException;

public abstract class RtfEntity {
	public abstract void accept(RtfEntityVisitor visitor) throws IOException;

	protected void copyAttributes(RtfEntity other) throws RtfException {
		// Unless overridden, by default, do nothing...
	}
}
