// Stand-in for the PLM platform's FL preview model.
package com.lanvebex.system_cockpit.fl.preview;

import org.w3c.dom.Document;

import com.lanvebex.system_cockpit.fl.preview.model.Node;
import com.lanvebex.system_cockpit.fl.preview.tcl.TclArray;

public interface PreviewIModel {
	Node createModel(TclArray refInfos, TclArray instInfos, PreviewEntry entry);

	Document retrieveDOMStructure(Node root, PreviewEntry entry);

	void render(Node root, PreviewEntry entry, Document document);
}
