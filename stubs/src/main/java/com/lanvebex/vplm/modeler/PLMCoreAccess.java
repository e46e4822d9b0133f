// Stand-in for the PLM platform's PLMCoreAccess: entity access over the kernel stand-in's store.
package com.lanvebex.vplm.modeler;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.vplm.data.PLMxJResultSet;
import com.lanvebex.vplm.data.stream.PLMxStreamStorage;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.modeler.entity.PLMxEntityDef;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;

import matrix.db.Context;

public class PLMCoreAccess implements IPLMxCoreAccess {
	private final Context context;

	PLMCoreAccess(Context context) {
		this.context = context;
	}

	@Override
	public PLMxJResultSet getProperties(String plmId) throws PLMxModelerException {
		return getProperties(new String[] { plmId });
	}

	public PLMxJResultSet getProperties(String[] plmIds) throws PLMxModelerException {
		List<PLMxEntityDef> rows = new ArrayList<>();
		for (String id : plmIds) {
			PLMxEntityDef e = PLMxEntityDef.open(context, id);
			if (e != null) {
				rows.add(e);
			}
		}
		return new PLMxJResultSet(rows);
	}

	public String[] convertM1IDinPLMID(String[] m1Ids) throws PLMxModelerException {
		String[] result = new String[m1Ids.length];
		for (int i = 0; i < m1Ids.length; i++) {
			PLMxEntityDef e = PLMxEntityDef.open(context, m1Ids[i]);
			if (e == null) {
				throw new PLMxModelerException("convertM1IDinPLMID", "Unknown id " + m1Ids[i]);
			}
			result[i] = e.getPLMIdentifier();
		}
		return result;
	}

	public PLMxReferenceEntity getChildrenInstances(PLMxReferenceEntity reference, boolean withRepresentations) {
		return reference;
	}

	public PLMxStreamStorage getAssociatedStream(String physicalId, String format) {
		return new PLMxStreamStorage(PLMIDAnalyser.getPhysicalID(physicalId), format);
	}
}
