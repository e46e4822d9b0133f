package com.lanvebex.catrgn.connector.smm.rdf;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RdfNlsImpl implements RdfNls {

	/**
	 * Matches the final path or fragment segment, the text after the last '/' or '#'.
	 */
	Pattern lastName = Pattern.compile("[^/#]+$");
	@Override
	public String getNls(String context, String object) {
		Matcher matcher = lastName.matcher(object);
		// If the URI ends in '/' or '#', nothing matches and the URI itself is returned.
		if (!matcher.find()) {
			return object;
		}
		try {
			// The segment is percent-decoded and its dots become spaces, for example
			// "FileSystem.Folder" gives "FileSystem Folder".
			return URLDecoder.decode(matcher.group(), StandardCharsets.UTF_8.name()).replace('.', ' ');
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return matcher.group();
		}
	}

}
