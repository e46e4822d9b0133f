/*
 * ObjectDataContainer that also selects the Marketing Name attribute. When all objects are
 * fetched, it overwrites each object's title with that value where the value is not empty.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

@Deprecated
public class ConfigurationDataContainer extends ObjectDataContainer {

	public ConfigurationDataContainer(RequestNfo req, Set<String> busIds) {
		super(req, busIds);
	}

	@Override
	protected Set<String> getAdditionalSelectors() {
		return Collections.singleton("attribute[Marketing Name]");
	}

	@Override
	public Map<String, BusObject> getAllBusObjects() {
		// Mutates the cached BusObjects in place. The second super call returns the same cached
		// map unless the first call found nothing.
		super.getAllBusObjects().forEach((id, bus) -> {
			String marketingName = bus.getSelectData("attribute[Marketing Name]");
			if (!StringUtil.nullOrEmpty(marketingName)) {
				bus._title = marketingName;
			}
		});
		return super.getAllBusObjects();
	}

}
