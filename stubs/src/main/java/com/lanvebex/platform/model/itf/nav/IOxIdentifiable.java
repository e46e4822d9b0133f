// Stand-in for the PLM platform's IOxIdentifiable: an element that knows its Oxid.
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.Oxid;

public interface IOxIdentifiable {
	Oxid getOxid();
}
