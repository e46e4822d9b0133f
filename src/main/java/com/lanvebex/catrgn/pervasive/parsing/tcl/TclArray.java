/*
 * Holds one parsed list level as an ordered list of TclString and nested TclArray children.
 * Callers look up groups (child arrays whose first element is a name string), read their second
 * elements, or flatten the tree to plain text or to a brace-and-quote form. The sortKey field is
 * set from outside and read only by the comparator.
 */
package com.lanvebex.catrgn.pervasive.parsing.tcl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class TclArray extends ArrayList<TclObject> implements TclObject {
	private static final long serialVersionUID = 5408672220260377328L;

	@Override
	public boolean isString() {
		return false;
	}

	@Override
	public boolean isArray() {
		return true;
	}

	public String getString(int i) {
		return get(i).asString();
	}

	/**
	 * Throws ClassCastException if element i is a TclString.
	 */
	public TclArray getArray(int i) {
		return (TclArray) get(i);
	}

	/**
	 * Concatenates every child's text with no separator, so children "a" and "b" give "ab"; a
	 * single child is returned directly.
	 */
	public String asString() {
		switch (size()) {
		case 0:
			return "";
		case 1:
			return this.get(0).asString();
		default:
			StringBuilder buffer = new StringBuilder();
			try {
				appendAsStringOn(buffer);
			} catch (IOException ignore) {
				// see StringBuilder javadocs
			}
			return buffer.toString();
		}
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		try {
			appendAsJsonOn(buffer);
		} catch (IOException ignore) {
			// see StringBuilder javadocs
		}
		return buffer.toString();
	}

	@Override
	public void appendAsStringOn(Appendable backend) throws IOException {
		for (TclObject item : this) {
			item.appendAsStringOn(backend);
		}
	}

	@Override
	public void appendAsJsonOn(Appendable backend) throws IOException {
		// Children are wrapped in braces and separated by ", ", so a string a and an array holding
		// b render as {"a", {"b"}}.
		boolean first = true;
		backend.append('{');
		for (TclObject item : this) {
			if (first) {
				first = false;
			} else {
				backend.append(", ");
			}
			item.appendAsJsonOn(backend);
		}
		backend.append('}');
	}

	/**
	 * Returns the first child array whose first element is a string equal to name, or null; string
	 * children and empty arrays are skipped.
	 */
	public TclArray searchGroupNamed(String name) {
		int size = size();
		for (int i = 0; i < size; i++) {
			TclObject element = get(i);
			if (element instanceof TclArray) {
				TclArray array = (TclArray) element;
				if (array.size() > 0 && array.get(0).isString() && name.equals(array.get(0).asString())) {
					return array;
				}
			}
		}
		return null;
	}

	/**
	 * Same match but scanning from the end, so of two groups named x the later one wins.
	 */
	public TclArray searchLastGroupNamed(String name) {
		for (int i = size() - 1; i >= 0; i--) {
			TclObject element = get(i);
			if (element instanceof TclArray) {
				TclArray array = (TclArray) element;
				if (array.size() > 0 && array.get(0).isString() && name.equals(array.get(0).asString())) {
					return array;
				}
			}
		}
		return null;
	}

	/**
	 * Takes the flattened second element of each child array with at least two elements; other
	 * children add nothing.
	 */
	public List<String> collectGroupValues() {
		List<String> values = new ArrayList<>();
		for (TclObject element : this) {
			if (element.isArray()) {
				TclArray array = (TclArray) element;
				if (array.size() >= 2) {
					values.add(array.getString(1));
				}
			}
		}
		return values;
	}

	public int getExpansionLevel() {
		return Integer.parseInt(getString(0));
	}

	// sort
	public String sortKey;

	/**
	 * Both sortKey values must be set before sorting, or compare throws NullPointerException.
	 */
	public static final Comparator<TclArray> IGNORE_CASE_COMPARATOR = new Comparator<TclArray>() {
		@Override
		public int compare(TclArray o1, TclArray o2) {
			return o1.sortKey.compareToIgnoreCase(o2.sortKey);
		}
	};
}
