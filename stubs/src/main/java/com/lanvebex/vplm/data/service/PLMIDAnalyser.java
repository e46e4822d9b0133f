// Stand-in for the PLM platform's PLMIDAnalyser: reads the parts of a PLMID. The stand-ins'
// PLMID is "type!physicalid!logicalid!majorid" (see PLMIDService); a bare id is taken as the
// physical id of a stored element, whose type is read from the kernel stand-in's store.
package com.lanvebex.vplm.data.service;

import com.lanvebex.platform.model.services.KernelStore;

public class PLMIDAnalyser {
	public static final String SEPARATOR = "!";

	public static String getPhysicalID(String plmId) {
		if (plmId == null) {
			return null;
		}
		String[] parts = plmId.split(SEPARATOR, -1);
		return parts.length > 1 ? parts[1] : plmId;
	}

	public static String getTypeName(String plmId) {
		if (plmId == null) {
			return null;
		}
		String[] parts = plmId.split(SEPARATOR, -1);
		if (parts.length > 1) {
			return parts[0];
		}
		KernelStore.Obj o = KernelStore.findObject(null, plmId);
		if (o != null) {
			return o.type();
		}
		KernelStore.Rel r = KernelStore.findRelationship(null, plmId);
		return r == null ? null : r.type();
	}
}
