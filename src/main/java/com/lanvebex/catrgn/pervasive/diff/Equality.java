package com.lanvebex.catrgn.pervasive.diff;

/**
 * This class is is in charge of evaluating if two objects are meant
 * to be equal or not.
 *
 */
public interface Equality<T> {
	/**
	 * Must be symmetric and consistent, since the diff may compare elements in any order.
	 */
	boolean equals(T a, T b);
}
