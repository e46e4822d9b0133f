package com.lanvebex.catrgn.pervasive.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Function;

/**
 * Helpers on lists: mapping and filtering by class, and lists used as stacks, whose top is the
 * last element.
 */
public abstract class ListUtil {

	/** Maps each element of the collection, in iteration order, into a new list. */
	public static <T, R> List<R> map(Collection<T> col, Function<? super T, ? extends R> mapper) {
		List<R> list = new ArrayList<>(col.size());
		for (T v : col) {
			list.add(mapper.apply(v));
		}
		return list;
	}

	/** Maps each element of the array into a new array of the component type of {@code proto}. */
	@SuppressWarnings("unchecked")
	public static <T, R> R[] map(T[] array, R[] proto, Function<? super T, ? extends R> mapper) {
		// Only the class of proto is used, so an empty array such as new String[0] is enough.
		R[] res = (R[]) Array.newInstance(proto.getClass().getComponentType(), array.length);
		for (int i = 0; i < array.length; i++) {
			res[i] = mapper.apply(array[i]);
		}
		return res;
	}

	/** The elements that are instances of {@code cls}, in iteration order. */
	public static <T> List<T> filterIsa(Class<T> cls, Iterable<?> col) {
		List<T> list = new ArrayList<>();
		addAllIfIsa(list, cls, col);
		return list;
	}

	/** Adds to {@code list} the elements of {@code col} that are instances of {@code cls}. */
	public static <T> void addAllIfIsa(List<? super T> list, Class<T> cls, Iterable<?> col) {
		for (Object v : col) {
			if (cls.isInstance(v)) {
				// isInstance is false for null, so null elements are always dropped.
				list.add(cls.cast(v));
			}
		}
	}

	/** Adds the value unless it is null. */
	public static <T> void addIfNotNull(List<? super T> list, T value) {
		if (value != null) {
			list.add(value);
		}
	}

	/** Pushes the value on top of the stack. */
	public static <T> void push(List<T> stack, T value) {
		stack.add(value);
	}

	/** Removes and returns the top of the stack; fails on an empty stack. */
	public static <T> T pop(List<T> stack) {
		// An empty stack gives index -1, which the list rejects; removing the last element shifts
		// nothing.
		return stack.remove(stack.size() - 1);
	}

	/** The top of the stack; fails on an empty stack. */
	public static <T> T peek(List<T> stack) {
		return stack.get(stack.size() - 1);
	}

	/** The n-th element from the top of the stack, 1 being the top; fails if the stack is shorter. */
	public static <T> T peekAt(List<T> stack, int n) {
		// Example: on [a, b, c], n = 1 gives c and n = 3 gives a.
		return stack.get(stack.size() - n);
	}

	/** The n-th element from the top of the stack, 1 being the top, or null if the stack is shorter. */
	public static <T> T peekAtOrNull(List<T> stack, int n) {
		// n below 1 also gives null instead of indexing past the top.
		return n >= 1 && n <= stack.size() ? stack.get(stack.size() - n) : null;
	}

	/** Iterates the list from its last element to its first. */
	public static <T> Iterator<T> reverseIterator(List<T> list) {
		// Starting at size() puts the cursor after the last element, so the first previous()
		// returns it.
		final ListIterator<T> it = list.listIterator(list.size());
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return it.hasPrevious();
			}

			@Override
			public T next() {
				return it.previous();
			}

			@Override
			public void remove() {
				// Removes the element last returned by next() from the underlying list.
				it.remove();
			}
		};
	}

	/** The list seen from its last element to its first, for for-each loops. */
	public static <T> Iterable<T> reverseIterable(List<T> list) {
		// Each for-each loop gets a fresh iterator, so the returned Iterable can be reused.
		return () -> reverseIterator(list);
	}
}
