// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.util.MapList, a list of maps.
package com.matrixone.apps.domain.util;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class MapList extends ArrayList {
	private static final long serialVersionUID = 1L;

	public MapList() {
		super();
	}

	public MapList(int size) {
		super(size);
	}
}
