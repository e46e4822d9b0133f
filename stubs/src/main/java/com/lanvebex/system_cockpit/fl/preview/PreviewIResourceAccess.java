// Stand-in for the PLM platform's FL preview resource access (icons).
package com.lanvebex.system_cockpit.fl.preview;

import com.lanvebex.system_cockpit.fl.preview.model.Node;

public interface PreviewIResourceAccess {
	String getIcon(Node node);
}
