// Stand-in for the platform change impact.
package com.lanvebex.enovia.changecommon.interfaces;

import com.lanvebex.enovia.changecommon.changeimpact.ECMChangeImpactType;

public interface IChangeImpact {
	String getChangePid();

	String getChangeType();

	ECMChangeImpactType getECMImpactType();
}
