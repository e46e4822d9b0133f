// Stand-in for the platform change impact kinds.
package com.lanvebex.enovia.changecommon.changeimpact;

public enum ECMChangeImpactType {
	Proposed, Realized
}
