/*
 * Parses CSS stylesheet text from a ParserInput into a CssStylesheet: an optional @charset,
 * skipped @import lines, then rules grouped into rule sets. The look* helpers take a position
 * relative to the input's current start. They return the position after what they recognised, or
 * the same position when nothing matched, so callers detect a match by comparing the two. read
 * drives the top level, and readRule builds selector chains from readConstraint results. Both
 * readConstraint and readRule consume input with skip, so positions restart at 0 after each call;
 * '\0' is treated as end of input throughout.
 */
package com.lanvebex.catrgn.richText.html.css;

import com.lanvebex.catrgn.richText.html.css.CssSelector.Attribute;
import com.lanvebex.catrgn.richText.html.css.CssSelector.ClassName;
import com.lanvebex.catrgn.richText.html.css.CssSelector.Combinator;
import com.lanvebex.catrgn.richText.html.css.CssSelector.Constraint;
import com.lanvebex.catrgn.richText.html.css.CssSelector.Identifier;
import com.lanvebex.catrgn.richText.html.css.CssSelector.Negative;
import com.lanvebex.catrgn.richText.html.css.CssSelector.Other;
import com.lanvebex.catrgn.richText.html.css.CssSelector.PseudoClass;
import com.lanvebex.catrgn.richText.html.css.CssSelector.StringMatch;
import com.lanvebex.catrgn.richText.html.css.CssSelector.TagName;
import com.lanvebex.catrgn.richText.html.css.CssStylesheet.RuleSet;
import com.lanvebex.doelan.parsing.ParserInput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static class to read contents of CSS stylesheets.
 */
public class CssReader {
	//	transforms a token name or a qualified name in <i>qName</i>[0] (namespace) and <i>qName</i>[1] (name).
	static int lookQName(ParserInput input, int index, String[] qName) throws IOException {
		// A leading '*' is stored as null, so "svg|rect" gives {"svg","rect"}, "div" gives
		// {null,"div"} and "*" gives {null,null}.
		int newIndex;
		if (input.peek(index)=='*') {
			index ++;
			qName[0] = null;
		} else {
			newIndex = lookIdent(input, index);
			qName[0] = input.peek(index, newIndex);
			index = newIndex;
		}
		index = lookComments(input, index);
		// A '|' followed by '=' is the attribute operator "|=", not a namespace separator, so
		// "[lang|=en]" keeps "lang" as the name.
		if (input.peek(index)=='|' && input.peek(index+1)!='=') {
			index ++;
			newIndex = lookIdent(input, index);
			qName[1] = input.peek(index, newIndex);
			index = newIndex;
		} else {
			// With no separator the single name read is the element or attribute name, so it moves
			// to slot 1 and the namespace stays null.
			qName[1] = qName[0];
			qName[0] = null;
		}

		return index;
	}

	//	advances *index* after the next valid name character if there is one.
	static int lookNameChar(ParserInput input, int index) throws IOException {
		char c = input.peek(index);
		switch (c) {
		// A backslash before a line break counts as two name characters; a hex escape takes up to
		// six hex digits plus one optional whitespace, with CRLF counted as one, so "\41 x"
		// returns index+4.
		case '\\':
			char c2 = input.peek(index + 1);
			switch (c2) {
			case '\n':
			case '\f':
			case '\r':
				return index + 2;
			default:
				int newIndex = index + 1;
				c = input.peek(newIndex);
				while (newIndex - index <= 6 && (Character.isDigit(c) || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F')) {
					newIndex++;
					c = input.peek(newIndex);
				}
				if (newIndex > index + 1) {
					switch (c) {
					case '\t':
					case '\n':
					case '\f':
					case ' ':
						return newIndex + 1;
					case '\r':
						return input.peek(newIndex + 1)=='\n' ? newIndex + 2 : newIndex + 1;
					default:
						return newIndex;
					}
				}
				// Without hex digits, only a letter or digit after the backslash is taken, as a
				// two-character escape; any other escaped character ends the name here.
				if (!Character.isAlphabetic(c2) && !Character.isDigit(c2)) return index;
				return index + 2;
			}
		case '-':
		case '_':
			return index + 1;
		default:
			// Characters above 127 always count as name characters, as do letters and digits;
			// anything else stops the name by returning index unchanged.
			if (c > 127 || Character.isAlphabetic(c) || Character.isDigit(c)) return index + 1;
		}
		
		return index;

	}

	//	advances *index* after the next identifier; throws if there is none.
	static int lookIdent(ParserInput input, int index) throws IOException {
		// One leading '-' is allowed; the next character must be '_', a letter or above 127, so
		// digits, a second '-' and escapes cannot start an identifier and "-1px" throws.
		if (input.peek(index)=='-') ++index;
		char c = input.peek(index);
		if (c<=127 && c!='_' && !Character.isAlphabetic(c)) throw new IOException("identifier cannot be empty");
		index ++;
		int newIndex;
		while ((newIndex = lookNameChar(input, index))>index) index = newIndex;
		return index;
	}

	//	advances *index* after the next quoted string if there is one.
	static int lookString(ParserInput input, int index, String[] string) throws IOException {
		char lim;
		// The text between matching quotes goes to string[0] without them, with no escape
		// handling: the first matching quote ends it, so 'a"b' gives a"b; reaching '\0' first
		// throws.
		switch (lim=input.peek(index)) {
		case '\'':
		case '\"':
			int last = index + 1;
			char c = input.peek(last);
			while (c!='\0') {
				if (lim==c) {
					string[0] = input.peek(index+1, last);
					return last+1;
				}
				last +=1;
				c = input.peek(last);
			}
			throw new IOException("unterminated string");
		default:
			return index;
		}
	}

	//	advances *index* after the next quoted string or token or name if there is one.
	static int lookNameOrString(ParserInput input, int index, String[] string) throws IOException {
		// A quoted value is tried first; otherwise an identifier is required, so a bare number
		// such as 5 throws from lookIdent.
		int newIndex = lookString(input, index, string);
		if (newIndex>index) return newIndex;
		newIndex = lookIdent(input, index);
		string[0] = input.peek(index, newIndex);
		return newIndex;
	}

	//	advances *index* after the next comment block if there is one.
	static int lookComments(ParserInput input, int index) throws IOException {
		// Only one comment block is skipped per call; callers loop when several may follow.
		if (input.peek(index)=='/' && input.peek(index+1)=='*') {
			index += 2;
			while (input.peek(index)!='*' || input.peek(index+1)!='/') {
				if (input.peek(index)=='\0') throw new IOException("incomplete comment");
				index++;
			}
			return index + 2;
		}
		return index;
	}

	//	advances index after the next blank character if there is one.
	static int lookBlanks(ParserInput input, int index) throws IOException {
		char c = input.peek(index);
		switch (c) {
		case '\t':
		case '\n':
		case '\f':
		case '\r':
		case ' ':
			return index+1;
		}
		return index;
	}

	//	advances index at the end of the following blank characters and comment blocks.
	static int lookBlanksAndComments(ParserInput input, int index) throws IOException {
		int newIndex = lookBlanks(input, index);
		newIndex = lookComments(input, newIndex);
		while (newIndex>index) {
			index = newIndex;
			newIndex = lookBlanks(input, newIndex);
			newIndex = lookComments(input, newIndex);
		}
		return index;
	}

	static int expect(ParserInput input, int index, char c) throws IOException {
		if (input.peek(index)!=c) throw new IOException(String.format("'%c' was expected", c)); else return index+1;
	}

	/**
	 * Reads one simple selector at the input start, chosen by its first character: '[' attribute,
	 * '#' id, '.' class, ':' pseudo-class, :not() or function, anything else a tag name or '*';
	 * what it reads is consumed with skip.
	 */
	static Constraint readConstraint(ParserInput input) throws IOException {
		Constraint constraint;
		char c = input.peek(0);
		switch (c) {
		case '[':
			int i = lookBlanksAndComments(input, 1);
			String[] qName = {null, null};
			i = lookQName(input, i, qName);
			// "[*]" leaves the name null and is rejected.
			if (qName[1]==null) throw new IOException("attribute name must be provided");
			i = lookBlanksAndComments(input, i);
			StringMatch match;
			String[] value = {null};
			// "[x]" with no operator becomes an existence test and leaves the value null.
			if (input.peek(i)==']') {
				match = StringMatch.Exists;
			} else {
				if (input.peek(i)=='=') {
					match = StringMatch.Equals;
					i++;
				} else {
					// Operators are compared as a two-character slice, so any other pair such as
					// "!=" throws.
					switch (input.peek(i, i+2)) {
					case "~=": match = StringMatch.Includes; break;
					case "|=": match = StringMatch.DashPrefix; break;
					case "^=": match = StringMatch.Prefix; break;
					case "$=": match = StringMatch.Suffix; break;
					case "*=": match = StringMatch.Contains; break;
					default: throw new IOException("unknown attribute match");						
					}
					i += 2;
				}
				i = lookNameOrString(input, lookBlanksAndComments(input, i), value);
				i = lookBlanksAndComments(input, i);
			}
			input.skip(expect(input, i, ']'));
			constraint = new Attribute(qName[0], qName[1], match, value[0]);
			break;
		case '#':
			int newIndex = lookIdent(input, 1);
			String id = input.peek(1, newIndex);
			input.skip(newIndex);
			constraint = new Identifier(id);
			break;
		case '.':
			newIndex = lookComments(input, 1);
			newIndex = lookIdent(input, newIndex);
			String className = input.peek(1, newIndex);
			input.skip(newIndex);
			constraint = new ClassName(className);
			break;
		case ':':
			newIndex = lookComments(input, 1);
			boolean pseudoElement = false;
			// A second ':' marks a pseudo-element, stored with a leading ':' so toString writes
			// "::name" back.
			if (input.peek(newIndex)==':') {
				pseudoElement = true;
				newIndex = lookComments(input, newIndex+1);
			} else {
				// ":not(" is matched ignoring case and holds exactly one constraint read
				// recursively; blanks are not skipped around it, so ":not( .a )" throws.
				if (lookIgnoreCase(input, newIndex, "NOT(") > newIndex) {
					input.skip(lookComments(input, newIndex+4));
					Constraint negation = readConstraint(input);
					input.skip(expect(input, 0, ')'));
					constraint = new Negative(negation);
					return constraint;
				}
			}
			int m = lookComments(input, newIndex);
			newIndex = lookIdent(input, newIndex);
			String pseudoName = input.peek(m, newIndex);
			// A functional pseudo-class such as :nth-child(2n+1) is kept verbatim, from the ':'
			// through the first ')', and reaching '\0' first throws.
			if (input.peek(newIndex)=='(') {
				m = newIndex + 1;
				m = lookComments(input, m);				
				while (input.peek(m) != ')') {
					if (input.peek(m)=='\0') throw new IOException("incomplete function call");
					m++;
					m = lookComments(input, m);
				}
				m++;
				constraint = new Other(input.peek(0, m));
				input.skip(m);
			} else {
				constraint = new PseudoClass(pseudoElement ? ":"+pseudoName : pseudoName);
				input.skip(newIndex);
			}
			break;
		default:
			String[] tagQName = {null, null};
			// A plain or namespaced name or '*'; any character that starts neither makes lookIdent
			// throw, which is how an unexpected character or end of input inside a selector is
			// reported.
			int lim = lookQName(input, 0, tagQName);
			input.skip(lim);
			constraint = new TagName(tagQName);
		}
		return constraint;
	}

	//	advances *index* after s if input equals s from index.
	static int look(ParserInput input, int index, String s) throws IOException {
		int last = index + s.length();
		return s.equals(input.peek(index, last)) ? last : index;
	}

	//	advances *index* after s if input equals s from index, ignoring case.
	static int lookIgnoreCase(ParserInput input, int index, String s) throws IOException {
		int last = index + s.length();
		return s.equalsIgnoreCase(input.peek(index, last)) ? last : index;
	}

	/**
	 * Reads an optional comma-separated list such as "screen, print" into medias. The first name
	 * is read only when it starts like an identifier, so an absent list adds nothing; after a
	 * comma an identifier is required. The result is positioned after trailing blanks and
	 * comments.
	 */
	static int lookMediaList(ParserInput input, int index, List<String> medias) throws IOException {
		index = 	lookBlanksAndComments(input, index);
		char c0 = input.peek(index);
		int last = (c0=='-' || c0=='_' || c0>127 || Character.isAlphabetic(c0)) ? lookIdent(input, index) : index;
		if (last > index) {
			medias.add(input.peek(index, last));
			index = last;
			index = lookBlanksAndComments(input, index);
			char c = input.peek(index);
			while (c==',') {
				int first = lookBlanksAndComments(input, index+1);
				last = lookIdent(input, first);
				if (last==first) throw new IOException("medium identifier expected after comma");
				medias.add(input.peek(first, last));
				index = lookBlanksAndComments(input, last);
				c = input.peek(index);
			}
		}
		return index;
	}

	/**
	 * Parses one rule, a comma-separated selector group and its brace block, mapping the selector
	 * list to the declaration text. Each combinator wraps the selector built so far as the
	 * previous part of a new one, so "ul > li" becomes a selector for li whose previous is (Child,
	 * ul). CssSelector keeps Object equality, so each call's key list is distinct and never
	 * replaces an earlier entry.
	 */
	static void readRule(ParserInput input, Map<List<CssSelector>, String> rules) throws IOException {
		CssSelector selector = new CssSelector();
		List<CssSelector> selectors = new ArrayList<>();
		while (true) {
			Constraint constraint = readConstraint(input);
			selector.constraints.add(constraint);
			int m = 0;
			// Blanks are measured separately because blanks with no combinator after them mean
			// descendant; with neither, the next constraint joins the same compound, as in
			// "a.b#c".
			int l = lookBlanks(input, m);
			boolean hasBlanks = l-m>0;
			if (hasBlanks) m = lookBlanksAndComments(input, l);
			char c = input.peek(m);
			switch (c) {
			case '+':
				selector = new CssSelector(Combinator.NextSibling, selector);
				m = lookBlanksAndComments(input, m+1);
				input.skip(m);
				break;
			case ',':
				selectors.add(selector);
				selector = new CssSelector();
				m = lookBlanksAndComments(input, m+1);
				input.skip(m);
				break;
			case '>':
				selector = new CssSelector(Combinator.Child, selector);
				m = lookBlanksAndComments(input, m+1);
				input.skip(m);
				break;
			case '{':
				selectors.add(selector);
				StringBuilder declaration = new StringBuilder();
				// The declaration is kept as raw text with comments dropped, up to the first '}';
				// nested braces are not tracked, and reaching '\0' throws.
				m++;
				c = input.peek(m);
				while (c!='}') {
					if (c=='\0') throw new IOException("incomplete style declaration");
					declaration.append(c);
					c = input.peek(m = lookComments(input, m+1));
				}
				m = lookBlanksAndComments(input, m+1);
				input.skip(m);
				rules.put(selectors, declaration.toString());
				return;
			case '~':
				selector = new CssSelector(Combinator.Following, selector);
				m = lookBlanksAndComments(input, m+1);
				input.skip(m);
				break;
			default:
				// "div p" wraps div as the Descendant previous of a new selector that will hold p.
				if (hasBlanks) {
					selector = new CssSelector(Combinator.Descendant, selector);
					m = lookBlanksAndComments(input, m);
					input.skip(m);
				}
			}
		}
	}

	/**
	 * Skips blanks, CSS comments and the "<!--" and "-->" markers, repeating until a pass skips
	 * nothing, so a stylesheet wrapped in HTML comment markers parses.
	 */
	static int lookCssAndXmlBlanksComments(ParserInput input, int index) throws IOException {
		int m = lookBlanksAndComments(input, look(input,  look(input, index, "<!--"), "-->"));
		while (m>index) {
			index = m;
			m = lookBlanksAndComments(input, look(input,  look(input, index, "<!--"), "-->"));
		}
		return index;
	}

	public static CssStylesheet read(ParserInput input, CssStylesheet book) throws IOException {
		int i = 0, m, n;

		//	parse charset declaration.

		m = lookIgnoreCase(input, i, "@charset ");
		// "@charset " must include its trailing space and be followed by a quoted name and ';';
		// the name is discarded.
		if (m>i) {
			n = lookString(input, m, new String[1]);
			if (n==m) throw new IOException("string expected after @charset");
			m = lookBlanksAndComments(input, n);
			i = expect(input, m, ';');
		}

		//	parse import declarations.

		i = lookCssAndXmlBlanksComments(input, i);
		n = lookIgnoreCase(input, i, "@import");
		// The lookNameChar check keeps a longer word such as "@imports" from being taken for
		// @import.
		while (n>i && lookNameChar(input, n)==n) {
			m = lookBlanksAndComments(input, n);
			n = lookIgnoreCase(input, m, "url(");
			// url( may hold a quoted string or unquoted text up to the first ')'; like a bare
			// string and the media list, the target is only skipped and nothing is imported.
			if (n>m) {
				m = lookBlanksAndComments(input, n);
				int l = lookString(input, m, new String[1]);
				if (l>m) {
					m = lookBlanksAndComments(input, l);
					m = expect(input, m, ')');
				} else {
					char c = input.peek(m);
					while (c!=')') {
						if (c=='\0') throw new IOException("incomplete URL");
						m = lookBlanksAndComments(input, m+1);
						c = input.peek(m);
					}
					m++;
				}
			} else {
				n = lookString(input, m, new String[1]);
				if (n==m) throw new IOException("string or URL was expected after @import");
				m = n;
			}
			m = lookCssAndXmlBlanksComments(input, expect(input, lookMediaList(input, m, new ArrayList<>()), ';'));
			i = m;
			n = lookIgnoreCase(input, i, "@import");
		}

		//	parse rules.

		RuleSet ruleset = null;
		while (input.peek(i)!='\0') {
			if ((n = lookIgnoreCase(input, i, "@media")) > i && lookNameChar(input, n)==n) {
				List<String> medias = new ArrayList<>();
				m = lookMediaList(input, n, medias);
				m = lookBlanksAndComments(input, expect(input, m, '{'));
				input.skip(m);
				m = 0;
				// Consecutive @media blocks with equal media lists in the same order share one
				// RuleSet; otherwise a new one is appended, keeping stylesheet order.
				if (ruleset==null || !ruleset.medias.equals(medias)) {
					ruleset = new RuleSet();
					book.ruleSets.add(ruleset);
					ruleset.medias = medias;
				}
				// readRule also consumes each rule's trailing blanks, so a '}' at index 0 ends the
				// block, and m then steps past it.
				while (input.peek(0)!='}') {
					readRule(input, ruleset.rules);
				}
				m += 1;
			} else  if ((n = lookIgnoreCase(input, i, "@page")) > i && lookNameChar(input, n)==n) {
				m = lookBlanksAndComments(input, n);
				// An optional page selector such as ":first" is accepted; the whole @page block,
				// up to the first '}', is skipped and stored nowhere.
				if (input.peek(m)==':') m = lookBlanksAndComments(input, lookIdent(input, m+1));
				expect(input, m, '{');
				char c = input.peek(m);
				while (c!='}') {
					if (c=='\0') throw new IOException("incomplete page declaration");
					c = input.peek(m = lookComments(input, m+1));
				}
				m += 1;
				i = m;
			} else {
				input.skip(i);
				// Plain rules go into a rule set with an empty media list; consecutive plain rules
				// share one, while a plain rule after an @media block starts a new set.
				if (ruleset==null || !ruleset.medias.isEmpty()) {
					ruleset = new RuleSet();
					book.ruleSets.add(ruleset);
				}
				readRule(input, ruleset.rules);
				m = 0;
			}
			m = lookCssAndXmlBlanksComments(input, m);
			i = m;
		}
		return book;
	}

}
