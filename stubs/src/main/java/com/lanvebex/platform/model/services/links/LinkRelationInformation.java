// Stand-in for the PLM platform's LinkRelationInformation: one implement link (a stored
// connection) and the paths of elements it points at.
package com.lanvebex.platform.model.services.links;

import java.util.List;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;

public class LinkRelationInformation {
	private final INavBusConnection link;
	private final List<List<INavBus>> pointedObjects;

	public LinkRelationInformation(INavBusConnection link, List<List<INavBus>> pointedObjects) {
		this.link = link;
		this.pointedObjects = pointedObjects;
	}

	public INavBusConnection getLink() {
		return link;
	}

	public List<List<INavBus>> getPointedObjects() {
		return pointedObjects;
	}
}
