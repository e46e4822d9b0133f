package com.lanvebex.catrgn.pervasive.diff;

/**
 * This class is supposed to hide the low volume of instances of this class
 * containing the predefined equality tests for regular and physical operators
 */
public class Equalities {
	
	/**
	 * Compares references only, so equal but distinct objects are treated as different.
	 */
	static final Equality<?> PHYSICAL_EQUALITY = (a, b) -> a == b;
	/**
	 * Throws if the first element is null.
	 */
	static final Equality<?> REGULAR_EQUALITY = (a, b) -> a.equals(b);
	
	public static <T> Equality<T> physicalEquality() {
		return (Equality<T>)PHYSICAL_EQUALITY;
	}
	
	public static <T> Equality<T> regularEquality() {
		return (Equality<T>)REGULAR_EQUALITY;
	}
}
