/*
 * Builds a drawing, a connection object and a snapshot in the shared kernel store, linked drawing
 * to connection by Snapshot2DInput and connection to snapshot by SnapshotOwner, then checks that
 * navigating from the drawing returns exactly the snapshot.
 */
package com.lanvebex.catrgn.snapshotNav.implementation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.catrgn.snapshotNav.interfaces.ICATSnapshotNav;
import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;
import com.lanvebex.vplm.data.PLMxJExpandSet;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.KernelStore;

import org.junit.jupiter.api.Test;

/** The snapshots aggregating a drawing, navigated through the platform stand-in. */
class CATSnapshotNavTest {

	@Test
	void findsTheSnapshotsOfADrawing() throws Exception {
		Context ctx = new Context("snap-user");
		KernelStore.STORE.adminProperties.put("type DRWCusto/Drawing", Map.of("coretype", "7", "package", "DRWCusto"));
		KernelStore.Obj drawing = KernelStore.STORE.create(ctx, "DRWCusto/Drawing", "DRW-1", "A", "", "", Collections.emptyMap());
		KernelStore.Obj connection = KernelStore.STORE.create(ctx, "Snapshot2DInputConnection", "CNX-1", "A", "", "", Collections.emptyMap());
		KernelStore.Obj snapshot = KernelStore.STORE.create(ctx, "SnapshotReference", "SNAP-1", "A", "", "", Collections.emptyMap());
		// The snapshot is reached only through the connection object, two hops from the drawing,
		// with no direct link.
		KernelStore.STORE.connect("Snapshot2DInput", drawing.id, connection.id, Collections.emptyMap());
		KernelStore.STORE.connect("SnapshotOwner", connection.id, snapshot.id, Collections.emptyMap());

		ICATSnapshotNav nav = new CATSnapshotNav();
		PLMxJExpandSet set = nav.getSnapshotsAggregatingEntity(ctx, drawing.id);

		List<String> found = new ArrayList<>();
		// getChildren gives an Enumeration, which Collections.list copies into a list for the
		// loop; only the root's direct children are collected.
		for (IPLMxExpandNode node : Collections.list(set.getRoot().getChildren())) {
			found.add(PLMIDAnalyser.getPhysicalID(node.getPLMID()));
		}
		// List equality also proves there is exactly one child, so neither the connection nor the
		// drawing is returned.
		assertEquals(List.of(snapshot.id), found);
	}
}
