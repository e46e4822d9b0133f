// Stand-in for the PLM platform's FL preview entry: domain, accesses and target graphics.
package com.lanvebex.system_cockpit.fl.preview;

import com.lanvebex.elorn.ngc.Gc;

public class PreviewEntry implements PreviewIEntry {
	public final Domain domain;
	public PreviewIContentAccess previewContentAccess;
	public PreviewIResourceAccess previewResourceAccess;
	public Gc gc;

	public PreviewEntry(Domain domain) {
		this.domain = domain;
	}
}
