// Stand-in for the PLM platform's IdentificationServicesProvider: Oxids of what the kernel
// stand-in's store holds (an object, else a connection, under the given id or physical id).
package com.lanvebex.platform.model.services;

import java.util.ArrayList;
import java.util.List;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;

import matrix.db.Context;
import matrix.util.MatrixException;

public class IdentificationServicesProvider {
	private static final IOxidService SERVICE = new IOxidService() {
		@Override
		public Oxid getOxidFromPid(Context context, String physicalId) throws MatrixException {
			KernelStore.Obj o = KernelStore.findObject(context, physicalId);
			if (o != null) {
				return new Oxid(o.physicalId(), o.type(), BaseKind.businessobject);
			}
			KernelStore.Rel r = KernelStore.relationship(context, physicalId);
			return new Oxid(r.physicalId(), r.type(), BaseKind.connection);
		}

		@Override
		public List<Oxid> getOxidsFromPids(Context context, List<String> physicalIds) throws MatrixException {
			List<Oxid> result = new ArrayList<>();
			for (String id : physicalIds) {
				result.add(getOxidFromPid(context, id));
			}
			return result;
		}

		@Override
		public List<Oxid> getOxidsFromIds(Context context, List<String> ids) throws MatrixException {
			return getOxidsFromPids(context, ids);
		}
	};

	public static IOxidService getOxidService() throws CommonWebException {
		return SERVICE;
	}
}
