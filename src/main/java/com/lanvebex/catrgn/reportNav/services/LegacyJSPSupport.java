/*
 * URL-encodes a string as UTF-8 for legacy JSP pages, returning null unchanged and rethrowing the
 * checked encoding exception as a RuntimeException.
 */
package com.lanvebex.catrgn.reportNav.services;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for legacy JSPs
 */
public class LegacyJSPSupport {

	public static String encodeUTF8(final String s) {

		try {
			return (s == null) ? s : URLEncoder.encode(s, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

}
