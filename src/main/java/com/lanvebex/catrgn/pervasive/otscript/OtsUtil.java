package com.lanvebex.catrgn.pervasive.otscript;

import static java.lang.String.format;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Collection of methods to manipulate OTScript object names.
 */
public abstract class OtsUtil {

	/** Pattern matching a valid OTScript identifier. */
	public static final Pattern IDENT_PATTERN = Pattern.compile("^[A-Za-z_]\\w*$");

	/**
	 * Shared zero-length array passed to toArray, so it sizes the result to the list.
	 */
	private static final String[] EMPTY_QNAME = new String[0];

	/**
	 * Returns the parts of a name, split at '.' with ` parenthesis.<br/>
	 * Example: `a.b`.`c``d`.e => ["a.b", "c`d", "e"]
	 * 
	 * @param name OTScript identifier to split, qualified or not.
	 * @return parts of the OTScript identifier.
	 */
	public static String[] splitId(String name) {

		// An empty name, or one that ends in '.', never reaches the return inside the loop and
		// falls through to the exception at the end.
		List<String> parts = new ArrayList<String>();

		int fromIdx = 0;
		int length = name.length();

		while (fromIdx < length) {

			char cinit = name.charAt(fromIdx);

			if (cinit == '`') {

				fromIdx++;	//	skip initial '`'

				String part = "";

				int toIdx;

				for (toIdx = fromIdx; toIdx < length; toIdx++) {

					char cend = name.charAt(toIdx);

					if (cend == '`') {						

						//	check if it is doubled character
						int dub = toIdx + 1;

						// Inside backquotes a doubled backquote stands for one literal backquote,
						// e.g. `c``d` gives c`d.
						if (dub < length && name.charAt(dub) == cend) {

							//	double backquote: accumulate the string and continue from there
							part += name.substring(fromIdx, toIdx) + '`';
							fromIdx = dub + 1;
							// The loop increment then moves toIdx to dub + 1, which is where
							// fromIdx now points.
							toIdx   = dub;
						} else {
							break;
						}
					}
				}

				// Reaching the end without a closing backquote is rejected.
				if (toIdx >= length) throw new IllegalArgumentException(format("Invalid OTScript identifier '%s'", name));

				part += name.substring(fromIdx, toIdx);

				parts.add(part);
				fromIdx = toIdx + 1;
			}
			else if ((cinit >= 'A' && cinit <= 'Z') || (cinit >= 'a' && cinit <= 'z') || (cinit == '_')) {

				// A plain part is a letter or '_' followed by letters, digits or '_', the same
				// rule as IDENT_PATTERN.
				int toIdx        = fromIdx;
				int wordEndIdx   = toIdx + 1;
				int wordStartIdx = 0;

				while (wordEndIdx < length) {

					char c = name.charAt(wordEndIdx);

					if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_' || (c >= '0' && c <= '9')) {
						wordEndIdx++;
					}
					else {
						break;
					}
				}

				wordStartIdx = fromIdx;
				fromIdx = wordEndIdx;

				parts.add(name.substring(wordStartIdx, wordEndIdx));
			}
			else {//	this other characters are not allowed for OTScriptIdentify

				throw new IllegalArgumentException(format("Invalid OTScript identifier '%s'", name));
			}

			if (fromIdx >= length) return parts.toArray(new String[parts.size()]);

			// Each part must be followed by '.' or the end of the name; e.g. "a b" is rejected.
			if (name.charAt(fromIdx) != '.') throw new IllegalArgumentException(format("Invalid OTScript identifier '%s'", name));

			fromIdx++;
		}

		//	empty name or trailing '.'
		throw new IllegalArgumentException(format("Invalid OTScript identifier '%s'", name));
	}

	/**
	 * Names that are not plain identifiers are quoted with backquotes, and inner backquotes are
	 * doubled; this is the inverse of splitId.
	 */
	public static String simpleId(String oid) {

		return IDENT_PATTERN.matcher(oid).matches() ? oid : '`' + oid.replace("`", "``") + '`';
	}

	public static String qualifiedId(String[] qname) {

		// An empty array throws on qname[0].
		if (qname.length > 1) {

			StringBuilder full = new StringBuilder();

			full.append(simpleId(qname[0]));

			for (int i = 1; i < qname.length; i++) {

				full.append('.').append(simpleId(qname[i]));
			}

			return full.toString();
		}

		return simpleId(qname[0]);
	}	

	/**
	 * Plain split with no quoting. A trailing empty part is dropped, but leading and inner empty
	 * parts are kept, e.g. ".a..b." gives ["", "a", "", "b"].
	 */
	public static String[] split(String s, char split) {

		ArrayList<String> qualifiedName = new ArrayList<String>();
		int length = s.length();

		int idx1 = s.indexOf(split);
		int idx2 = 0;

		while (idx1 >= 0 && idx1 < length) {
			qualifiedName.add(s.substring(idx2, idx1));
			idx2 = idx1 + 1;
			idx1 = s.indexOf(split, idx2);
		}

		// With no separator at all, the whole string comes back as one part.
		if (idx2 == 0) return new String[] { s };

		if (idx2 < length) qualifiedName.add(s.substring(idx2));

		return qualifiedName.toArray(EMPTY_QNAME);		
	}

	public static String qualifiedId(String s, char split) {

		return OtsUtil.qualifiedId(split(s, split));
	}
}
