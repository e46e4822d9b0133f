/*
 * DataContainer over a fixed id set. The set is given directly, as one id, or collected from the
 * getBusIds of DisplaySuppliers.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ObjectDataContainer extends DataContainer {

	private Set<String> allBusIds;

	public ObjectDataContainer(RequestNfo req, Set<String> allBusIds) {
		super(req);
		this.allBusIds = allBusIds;
	}

	public ObjectDataContainer(RequestNfo req, String busId) {
		this(req, Collections.singleton(busId));
	}

	public ObjectDataContainer(RequestNfo req, List<DisplaySupplier> hasBusIds) {
		// Ids shared by several suppliers merge into one set, so each object is queried once.
		this(req, hasBusIds.stream().flatMap(supplier -> supplier.getBusIds().stream()).collect(Collectors.toSet()));
	}

	@Override
	Set<String> getAllBusIds() {
		return allBusIds;
	}

}
