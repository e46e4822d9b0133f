package com.lanvebex.catrgn.pervasive.diff;

/**
 * Sequence of objects that get compared during the differencing algorithm.
 * This interface allows arbitrary types and hides the eventual implementation
 * of the underlying data structure used.
 */
public interface Sequence<T> {
	/**
	 * Index is zero-based and must lie below length().
	 */
	T at(int index);
	int length();
}
