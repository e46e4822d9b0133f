/*
 * The three license roles that LicenseServices.checkLicense maps to checks.
 */
package com.lanvebex.catrgn.services.util.misc;

public enum LicenseRole {
	RGD,
	RGR,
	RGE
}
