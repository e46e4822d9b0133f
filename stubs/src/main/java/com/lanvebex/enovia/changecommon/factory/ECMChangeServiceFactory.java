// Stand-in for the platform change services: the changes impacting an object are the stored
// objects connected to it through a connection whose type is an ECMChangeImpactType name
// ("Proposed", "Realized"); the change type is the change object's type.
package com.lanvebex.enovia.changecommon.factory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import com.lanvebex.enovia.changecommon.changeimpact.ECMChangeImpactType;
import com.lanvebex.enovia.changecommon.interfaces.IChangeImpact;
import com.lanvebex.platform.model.services.KernelStore;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ECMChangeServiceFactory {

	/** The change services. */
	public interface ECMChangeServices {
		List<IChangeImpact> getECMChangeImpactsFromPid(Context context, String physicalId, EnumSet<ECMChangeImpactType> types)
				throws MatrixException;
	}

	public static ECMChangeServices CreateECMChangeServices() {
		return (context, physicalId, types) -> {
			List<IChangeImpact> result = new ArrayList<>();
			for (KernelStore.Rel r : KernelStore.relationships(context, physicalId)) {
				for (ECMChangeImpactType t : types) {
					if (t.name().equals(r.type())) {
						KernelStore.Obj change = KernelStore.object(context, physicalId.equals(r.fromId()) ? r.toId() : r.fromId());
						result.add(new IChangeImpact() {
							@Override
							public String getChangePid() {
								return change.physicalId();
							}

							@Override
							public String getChangeType() {
								return change.type();
							}

							@Override
							public ECMChangeImpactType getECMImpactType() {
								return t;
							}
						});
					}
				}
			}
			return result;
		};
	}
}
