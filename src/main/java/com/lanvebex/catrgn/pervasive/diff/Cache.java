package com.lanvebex.catrgn.pervasive.diff;

import java.util.HashMap;

/**
 * Interns equal items so that each distinct value is held by one shared instance.
 */
public class Cache<T> {

	HashMap<T, T> items = new HashMap<T, T>();

	/**
	 * This function returns the given item.
	 * If the item was not part of the cache then the item is put inside
	 * of the cache and will be returned for subsequent calls to {@link #cache(Object)}.
	 */
	public T cache(T item) {
		T result = items.get(item);
		// A null item is never stored, so it is returned as is on every call.
		if (result == null)
			items.put(item, result = item);
		return result;
	}

	/**
	 * Copies the sequence eagerly, so later changes to other are not seen by the result.
	 */
	public Sequence<T> sequence(final Sequence<T> other) {
		final Object[] data = new Object[other.length()];
		for(int i = 0; i < data.length; i++)
			data[i] = cache(other.at(i));
		return new Sequence<T>() {
			@SuppressWarnings("unchecked")
			@Override
			public T at(int index) {
				return (T)data[index];
			}
			@Override
			public int length() {
				return data.length;
			}
		};
	}

}
