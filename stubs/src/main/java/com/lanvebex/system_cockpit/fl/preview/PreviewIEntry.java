// Stand-in for the PLM platform's FL preview entry: the domain previewed.
package com.lanvebex.system_cockpit.fl.preview;

public interface PreviewIEntry {
	/** Functional or logical. */
	enum Domain {
		F, L
	}
}
