/*
 * String helpers for splitting and joining token lists, wildcard matching, scanning text with
 * several regular expressions at once, '$'-escape formatting and its reverse parsing, CRC-32
 * checksums, picking unused names and comparing char sequences. The nested callback interfaces
 * carry the per-item work: strregexpdo hands each chosen Matcher to a RegExpDo, putformat and
 * strformat pass each '$' command to a FormatDo, and strunformat passes its Reader to an
 * UnFormatDo. strtokens finds each delimiter through firstIndexOf.
 */
package com.lanvebex.catrgn.pervasive.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

//-------------------------------------------------------
/**
 * Utility functions related to string processing and formatting
 */
public
abstract class StringUtil
//-------------------------------------------------------
{

public
interface RegExpDo
{
	public void func(final Matcher current, final int outStart, final int associatedArg);
}

public
interface FormatDo
{
	public void func(final Appendable output, final char cmd, String arg) throws IOException;
}

public
interface UnFormatDo
{
	public void func(final Reader input, final char cmd) throws IOException;
}



public static boolean nullOrEmpty(String str)
{
	return str == null || str.equals("");
}


//-------------------------------------------------------
public static
String strsep(
//-------------------------------------------------------
						final List<String> input,
						final List<String> recycle)
{
	final StringBuilder sb = new StringBuilder();
	// Separators from recycle are used in turn, wrapping around, and an empty recycle list just
	// joins the tokens; input [a, b, c, d] with recycle [",", ";"] gives "a,b;c,d".
	int size = recycle.size(), inext = size == 0 ? -1 : 0;
	boolean first = true;
	for (final String token : input)
	{
		if (first)
			first = false;
		else if (inext >= 0)
		{
			sb.append(recycle.get(inext));
			inext = (inext+1)%size;
		}
		sb.append(token);
	}
	return sb.toString();
}

//-------------------------------------------------------
public static
int firstIndexOf(
//-------------------------------------------------------
						final String input,
						final List<String> search,
						final int start,
						final String[] matched)
{
	// Keeps the smallest index at or after start where any search string occurs and stores that
	// string in matched[0]; on a tie the one listed first wins because the test is strict, and
	// with no match the result is -1 and matched[0] is null.
	int first = -1;
	matched[0] = null;
	for (final String tok : search)
	{
		final int tokIdx = input.indexOf(tok, start);
		if (tokIdx != -1 && (tokIdx < first || first == -1))
		{
			first = tokIdx;
			matched[0] = tok;
		}
	}
	return first;
}


//-------------------------------------------------------
public static
void strtokens(
//-------------------------------------------------------
						final String source,
						final List<String> delim,
						final List<String> tokens,
						final boolean keepEmpty,
						final boolean giveDelim)
{
	final int srclen = source.length();
	// With no delimiters the whole source is one token.
	if (delim.isEmpty())
		tokens.add(source);
	else {
		// Check for empty delimiters, which are equivalent to recursive cut-and-pastes of letters
		for (final String del : delim)
			if (del.isEmpty()) {
				// keepEmpty and giveDelim play no part here, and an empty source adds nothing.
				final char[] source_toc = source.toCharArray();
				for (final char c : source_toc)
					tokens.add(String.valueOf(c));
				return;
			}
		int last = 0;
		final String[] matched = new String[1];
		int first = firstIndexOf(source, delim, last, matched);
		int tokLen = first == -1 ? 0 : matched[0].length();
		// For "a,,b" split on "," the tokens are [a, b], or [a, "", b] with keepEmpty; giveDelim
		// adds each delimiter right after the token before it.
		while (first >= 0)
		{
			if (last == first)
			{
				if (keepEmpty)
					tokens.add("");
			}
			else
				tokens.add(source.substring(last, first));
			if (giveDelim)
				tokens.add(matched[0]);
			last = first + tokLen;
			// A delimiter that ends at the end of source stops the search.
			if (last >= srclen)
				first = -1;
			else
			{
				first = firstIndexOf(source, delim, last, matched);
				if (first != -1)
					tokLen = matched[0].length();
			}
		}
		// last is still 0 only when no delimiter was found, so the source is the single token;
		// text ending in a delimiter gets an empty last token only with keepEmpty.
		if (last == 0)
			tokens.add(source);
		else if (last == srclen)
		{
			if (keepEmpty)
				tokens.add("");
		}
		else
			tokens.add(source.substring(last));
	}
}

public static
boolean strmatch(final String str, final String search)
{
	// '#' = single char, '*' = matches everything; case-insensitive
	final int tlen = str.length();
	final int slen = search.length();
	// lastStar is the pattern index just after the latest '*', from which matching is retried.
	int si = 0, ti = 0, lastStar = si, lastMark, moreStar = 0;
	while (si < slen)
	{
		final char sc = search.charAt(si++);
		if (sc == '*')
		{
			if (si >= slen)
				return true;
			moreStar = 1;
			lastStar = si;
		}
		else
		{
			// Text ran out while pattern chars remain, which no retry can fix, since retries only
			// consume more text.
			if (ti >= tlen)
				return false;
			final char tc = str.charAt(ti++);
			// Strict matching or case-insensitive
			if (sc != '#' && tc != sc && Character.toUpperCase(tc) != Character.toUpperCase(sc))
			{
				if (moreStar == 0)
					return false;
				// After a '*', si goes back to lastStar and ti to one past where this attempt
				// began, so the '*' absorbs one more text char; matching "abcbc" against "*bc",
				// the try at 'a' fails and the next starts at 'b'.
				lastMark = lastStar - si;
				si += lastMark;
				ti += lastMark + 1;
			}
		}
		// When the pattern is used up after a '*' but text remains, the same retry runs, so the
		// pattern tail must end at the text's end: "*bc" first matches "bc" at index 1 of "abcbc",
		// then retries from index 2 and matches at 3..5.
		if (moreStar != 0 && si >= slen && ti < tlen)
		{
			lastMark = lastStar - si;
			si += lastMark;
			ti += lastMark + 1;
		}
	}
	// The match succeeds only when no text char is left over.
	return ti >= tlen;
}


//-------------------------------------------------------
public static
int strregexpdo(final String source, final Pattern[] regExp, final RegExpDo cmd)
//-------------------------------------------------------
{
	// curPos is where the next match may start; lastPos is the end of the last handled match,
	// passed to cmd as outStart and returned, or 0 when nothing matched.
	int curPos = 0, lastPos = 0;
	final int sourceLen = source.length();
	final Matcher[] arr = new Matcher[regExp.length];
	for (int i = 0 ; i < arr.length ; ++i)
	{
		final Matcher tmp = regExp[i].matcher(source);
		final boolean hasIt = tmp.find();
		// A null entry marks a pattern with no more matches.
		arr[i] = hasIt ? tmp : null;
	}
	while (curPos < sourceLen)
	{
		int selected = -1;
		int selectedPos = -1;
		for (int i = 0 ; i < arr.length ; ++i)
		{
			final Matcher nm = arr[i];
			// If the match is now expired, or doesn't have any more match in the current pattern...
			if (nm == null)
				continue;
			int nmidx = nm.start();
			// A match starting before curPos was already handled or overlaps one, so find(curPos)
			// searches again from curPos.
			if (nmidx < curPos)
			{
				// Then, we want the next match or exhaust the pattern
				if (!nm.find(curPos))
				{
					arr[i] = null;
					continue;
				}
				nmidx = nm.start();
			}
			// The earliest match wins, ties going to the lower pattern index, which cmd receives
			// as associatedArg.
			if (selectedPos == -1 || nmidx < selectedPos)
			{
				selected = i;
				selectedPos = nmidx;
			}
		}
		if (selected == -1)
			break;
		// Get the selected match...
		final Matcher curMatch = arr[selected];
		// And do whatever it is supposed to do!
		cmd.func(curMatch, lastPos, selected);
		// start and end are read after the callback, so a callback that moves the matcher changes
		// where scanning resumes.
		final int s = curMatch.start();
		final int e = curMatch.end();
		if (e > s && e > curPos)
			lastPos = curPos = e;
		else
		{
			// An empty match would be found again at the same place, so scanning moves one char
			// past it.
			lastPos = e;
			curPos = e + 1;
		}
	}
	return lastPos;
}


//-------------------------------------------------------
public static
String strformat(final String format, final FormatDo formatter)
//-------------------------------------------------------
{
	try {
        final StringBuilder out = new StringBuilder();
	    putformat(out, format, formatter);
		return out.toString();
	} catch (IOException e) {
		// Appending to a StringBuilder does not throw IOException, so only exceptions from the
		// formatter reach this.
		throw new RuntimeException(e);
	}
}

public static
void putformat(final Appendable out, final String format, final FormatDo formatter) throws IOException
{
	final int len = format.length();
	for (int i = 0 ; i < len ; ++i)
	{
		final char c = format.charAt(i);
		// A '$' as the last char is copied as is.
		if (c == '$' && i+1 < len)
		{
			String arg = "";
			final char n = format.charAt(i+1);
			if (n == '{' && i+2 < len)
			{
				final int f = i+2;
				// For "${abc}x", arg becomes "abc" and the command char is the 'x' after the
				// brace; for "$1" the command is '1' with an empty arg.
				i = format.indexOf('}', f);
				arg = format.substring(f, i);
			}
			formatter.func(out, format.charAt(++i), arg);
		}
		else
			out.append(c);
	}
}


public static String strf(final String format, final CharSequence... arg)
{
	return strformat(format, (out, flag, num) -> {
		// $1 to $9 insert arg[0] to arg[8], $n and $t give newline and tab, and any other command
		// char is copied, so "$$" gives "$"; strf("$1=$2$n", "a", "b") returns "a=b\n". A braced
		// argument is ignored.
		if (flag >= '1' && flag <= '9')
			out.append(arg[flag-'1']);
		else
		{
			switch(flag)
			{
			case 'n':
				out.append("\n");break;
			case 't':
				out.append("\t");break;
			default:
				out.append(flag);break;
			}
		}
	});
}


//-------------------------------------------------------
public static
void strunformat(final String input, final String format, final UnFormatDo parser) throws IOException
//-------------------------------------------------------
{
	final StringReader in = new StringReader(input);
	final int len = format.length();
	for (int i = 0 ; i < len ; ++i)
	{
		final char c = format.charAt(i);
		// The parser gets the reader and must consume just the text its command stands for, since
		// literal matching resumes right after it.
		if (c == '$' && i+1 < len)
			parser.func(in, format.charAt(++i));
		else
		{
			// Each literal format char must be the next input char; input left over once the
			// format ends is not checked.
			final int n = in.read();
			if (n == -1)
				throw StreamUtil.unexpectedEnd();
			if (n != c)
				throw new IOException("String doesn't match format");
		}
	}
}



public static
long strCRC32(final String str)
{
	final Checksum checksum = new CRC32();
	// The checksum covers the UTF-8 bytes and comes back as an unsigned 32-bit value in a long.
	final byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
	checksum.update(bytes, 0, bytes.length);
	return checksum.getValue();
}


public static
String uniqueName(final Set<String> names, final String start)
{
	String name = start;
	if (names.contains(name))
	{
		// Find suffix-less word
		int num = 0;
		int mult = 1;
		String core = name;
		// Trailing digits are read right to left as a number and the rest kept as core, so a taken
		// "item3" gives core "item" and num 3 and yields "item4" if free; a name without trailing
		// digits starts at num 0, as in "item0".
		for (int p = name.length()-1 ; p >= 0 ; --p)
		{
			final char c = name.charAt(p);
			if (c >= '0' && c <= '9')
			{
				num += (c - '0') * mult;
				mult *= 10;
			}
			else
			{
				core = name.substring(0, p+1);
				break;
			}
		}
		// Word is already taken...
		// Step up suffix until an available name is found!
		while (names.contains(name = core+num))
			++num;
		return name;
	}
	return name;
}

public static boolean equals(CharSequence seq, CharSequence in)
{
	if (seq.length() != in.length())
		return false;
	for (int i = 0, idx = in.length() ; i < idx ; ++i)
		if (seq.charAt(i) != in.charAt(i))
			return false;
	return true;
}

public static boolean startsWith(CharSequence base, CharSequence query)
{
	return startsWith(false, base, query);
}

public static boolean startsWith(boolean insensitive, CharSequence base, CharSequence query)
{
	if (base.length() < query.length())
		return false;
	for (int i = 0, idx = query.length() ; i < idx ; ++i)
	{
		final char b = base.charAt(i);
		final char q = query.charAt(i);
		// In insensitive mode two chars match if their upper-case or their lower-case forms agree.
		if (b != q && (!insensitive ||
						Character.toUpperCase(b) != Character.toUpperCase(q) &&
						Character.toLowerCase(b) != Character.toLowerCase(q)))
			return false;
	}
	return true;
}


}
