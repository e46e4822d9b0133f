// Stand-in for the PLM platform's FLNavBusContainer: one connection point of an element and the
// elements reached through it.
package com.lanvebex.platform.model.fl;

import java.util.List;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBus;

public class FLNavBusContainer implements INavBus {
	private final List<INavBus> navBusList;

	public FLNavBusContainer(List<INavBus> navBusList) {
		this.navBusList = navBusList;
	}

	public List<INavBus> getNavBusList() throws CommonWebException {
		return navBusList;
	}
}
