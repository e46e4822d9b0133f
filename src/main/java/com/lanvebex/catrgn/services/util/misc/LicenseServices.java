/*
 * Checks product licenses for the user of a session. Each role has a fixed list of product tokens,
 * and a check passes as soon as any token in its list is validated as granted. Checks accept a
 * Context or a RequestNfo, whose Context property is unwrapped first. checkLicense dispatches a
 * LicenseRole to the matching check. A failed check throws LicenseException with a message based
 * on the first token's status.
 */
package com.lanvebex.catrgn.services.util.misc;

import com.lanvebex.catrgn.exceptions.LicenseException;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;

public class LicenseServices {

	/**
	 * Unmodifiable lists; token order matters because the first token decides the error message.
	 */
	private static final List<String> RGN_TP_LICENSE = licenseTokens("CATRGN_TP");
	private static final List<String> RGD_LICENSE = licenseTokens("CATRTW_AP","CATRGD_AP","CATRGN_AP");
	private static final List<String> RGR_LICENSE = licenseTokens("CATRGW_AP","CATRGR_AP","CATRGN_AP");
	private static final List<String> RGE_LICENSE = licenseTokens("CATRGW_AP","CATRGR_AP","CATRGE_AP","CATRGN_AP");

	/**
	 * Limited to CATRGN_TP
	 */
	public static void rgnAccessCheck(Context context) throws LicenseException {
		basicCheck(context, RGN_TP_LICENSE);
	}

	public static void rgrCheck(RequestNfo context) throws LicenseException {
		rgrCheck((Context) context.getProperty(Context.class));
	}

	public static void rgrCheck(Context context) throws LicenseException {
		basicCheck(context, RGR_LICENSE);
	}

	public static void rgdCheck(RequestNfo context) throws LicenseException {
		rgdCheck((Context) context.getProperty(Context.class));
	}

	public static void rgdCheck(Context context) throws LicenseException {
		basicCheck(context, RGD_LICENSE);
	}

	public static void rgeCheck(RequestNfo context) throws LicenseException {
		rgeCheck((Context) context.getProperty(Context.class));
	}

	public static void rgeCheck(Context context) throws LicenseException {
		basicCheck(context, RGE_LICENSE);
	}

	public static void checkLicense(LicenseRole license, RequestNfo context) throws LicenseException {
		switch(license) {
		case RGR: rgrCheck(context); break;
		case RGE: rgeCheck(context); break;
		case RGD: rgdCheck(context); break;
		}
	}

	private static List<String> licenseTokens(String... in) {
		return Collections.unmodifiableList(Arrays.asList(in));
	}

	// Passes if any of the licenses is granted; the error reports the first one
	private static void basicCheck(Context context, String... license) throws LicenseException {
		// Kept when the first token's status is not one of the handled values.
		String message = "Unexpected license error";
		try {
			// The status array is read in step with the token array, one index per token.
			String[] result = LicenseUtil.validateProducts(context, license);
			for (int i=0; i<license.length; i++) {
				// Example: RGR statuses false, false, true return at the third token. Statuses
				// overuse, false, false end the loop and throw "License CATRGW_AP over used.".
				switch(result[i]) {
				case "true": return;
				case "false":
					if (i==0) message = String.format("User is not authorized for %s.",license[i]);
					break;
				case "overuse":
					if (i==0) message = String.format("License %s over used.",license[i]);
					break;
				case "invalid":
					if (i==0) message = String.format("License %s is invalid.",license[i]);
					break;
				}
			}
		}catch(MatrixException e){
			// Database errors during validation become LicenseException instead of a status
			// message.
			throw LicenseException.fromMatrixException(e);
		}
		throw new LicenseException(message);
	}
	private static void basicCheck(Context context, List<String> license) throws LicenseException {
		// Converts the list to an array for the varargs overload.
		basicCheck(context, license.toArray(new String[license.size()]));
	}
}
