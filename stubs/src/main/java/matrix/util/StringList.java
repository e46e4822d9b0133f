// Stand-in for the PLM server kernel API: matrix.util.StringList, a list of strings (select lists, ids, values).
package matrix.util;

import java.util.Arrays;
import java.util.Collection;

/**
 * A string list whose constructors and static factories fill it from an array or collection; the
 * EMPTY instance throws on add and addAll only.
 */
public class StringList extends List<String> {
	private static final long serialVersionUID = 1L;

	/** An empty list that refuses changes. */
	public static final StringList EMPTY = new StringList() {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean add(String s) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean addAll(Collection<? extends String> c) {
			throw new UnsupportedOperationException();
		}
	};

	public StringList() {
		super();
	}

	public StringList(String[] values) {
		super(Arrays.asList(values));
	}

	public StringList(Collection<String> values) {
		super(values);
	}

	public static StringList create(String... values) {
		return new StringList(values);
	}

	public static StringList create(Collection<String> values) {
		return new StringList(values);
	}

	public static StringList asList(String... values) {
		return new StringList(values);
	}

	public static StringList asList(Collection<String> values) {
		return new StringList(values);
	}

	public void addElement(String value) {
		add(value);
	}

	public String firstElement() {
		return get(0);
	}

	public String join(String separator) {
		return String.join(separator, this);
	}
}
