// Stand-in for the PLM platform's PLMIDService: builds and parses the stand-ins' PLMIDs
// ("type!physicalid!logicalid!majorid"). The M1 id is the physical id: the kernel stand-in keeps
// one id per element.
package com.lanvebex.vplm.modeler.service;

import com.lanvebex.vplm.data.interfaces.PLMIDInterface;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;

public class PLMIDService {

	private record PLMID(String type, String pid, String lid, String mid) implements PLMIDInterface {
		@Override
		public String getTypeName() {
			return type;
		}

		@Override
		public String getPid() {
			return pid;
		}

		@Override
		public String getMid() {
			return pid;
		}

		@Override
		public String toPLMQLFormat() {
			return String.join(PLMIDAnalyser.SEPARATOR, type, pid, lid == null ? "" : lid, mid == null ? "" : mid);
		}
	}

	public static PLMIDInterface convertToPLMID(String plmId) {
		String[] parts = plmId.split(PLMIDAnalyser.SEPARATOR, -1);
		return new PLMID(PLMIDAnalyser.getTypeName(plmId), PLMIDAnalyser.getPhysicalID(plmId), parts.length > 2 ? parts[2] : "",
				parts.length > 3 ? parts[3] : "");
	}

	public static PLMIDInterface convertToPLMID(String type, String physicalId, String logicalId, String majorId) {
		return new PLMID(type, physicalId, logicalId, majorId);
	}
}
