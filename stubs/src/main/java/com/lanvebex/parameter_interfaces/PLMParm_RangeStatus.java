// Stand-in for the platform parameter range status.
package com.lanvebex.parameter_interfaces;

public enum PLMParm_RangeStatus {
	UNDEFINED, INCLUDED, EXCLUDED
}
