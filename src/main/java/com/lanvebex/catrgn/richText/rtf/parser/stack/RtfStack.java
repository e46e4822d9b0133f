package com.lanvebex.catrgn.richText.rtf.parser.stack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements an RTF element Stack datastructure.
 * 
 * @param <T>
 *            The type of the elements stacked by an instance
 */
public class RtfStack<T> implements Iterable<T> {

	/**
	 * The underlying <code>List</code> maintaining the stacked elements
	 */
	private List<T> stack;
	
	/**
	 * Instantiates an empty stack.
	 */
	public RtfStack() {
		// The list is copied by the other constructor, so this fresh list is never shared with a
		// caller.
		this(new ArrayList<T>());
	}
	
	/**
	 * Instantiates the stack using the provided {@code List} of elements. 
	 * @param elements the {@code List} of elements
	 */
	public RtfStack(List<T> elements) {
		// Copies the given elements, so later changes to the caller's list never reach this stack
		// and the reverse. A null list throws NullPointerException here.
		this.stack = new ArrayList<T>(elements);
	}

	/**
	 * Returns the bottom element at the bottom of the stack.
	 * 
	 * @return The bottom element at the bottom of the stack.
	 * @throws RtfStackException
	 *             If the bootom element could not be get from the stack.
	 */
	public T bottom() throws RtfStackException {
		try {
			// Index 0 is the bottom; elements are appended at the end, so the first stacked
			// element stays here.
			return stack.get(0);
		} catch (final IndexOutOfBoundsException e) {
			// The empty stack case is reported as a checked RtfStackException, keeping the
			// original exception as the cause.
			throw new RtfStackException("Failed to get the bootom element: the stack is empty.", e);
		}
	}

	/**
	 * Implements the {@code Iterable.iterator()} abstract method. Allows {@code RtfStack} to be used in enhanced <code>for</code> statements.
	 */
	@Override
	public Iterator<T> iterator() {
		// Iterates bottom to top, in insertion order, not in popping order.
		return stack.iterator();
	}
	
	/**
	 * Returns the underlying {@code List} containing the elements of this {@code RtfStack}.
	 * @return The underlying {@code List} containing the elements of this {@code RtfStack}.
	 */
	public List<T> list() {
		// Returns the live list, so changes made through it alter this stack directly.
		return stack;
	}

	/**
	 * Gets a particular element in the stack knowing its class.
	 * 
	 * @param classes
	 *            The element's class.
	 * @return The element whose class is specified.
	 * @throws RtfStackException
	 *             If the element could not be get from the stack.
	 */
	public T search(Class<? extends T>... classes) throws RtfStackException {
		T found = null;

		// Walks from the top down and stops at the first match, so the topmost element of any
		// listed class wins.
		for (int i = stack.size(); found == null && i > 0;) {
			final T element = stack.get(--i);

			for (final Class<? extends T> clazz : Arrays.asList(classes)) {
				// Exact class equality: an element whose class is a subclass of a listed class
				// does not match. A null element would throw NullPointerException here.
				if (element.getClass().equals(clazz)) {
					found = element;
				}
			}
		}

		if (found == null) {
			// Thrown both when nothing matches and when no classes are passed.
			throw new RtfStackException("Failed to get the top element in the stack.");
		}

		return found;
	}

	/**
	 * Searches a particular element within the stack.
	 * 
	 * @param element
	 *            The element to search for.
	 * @return The element's index.
	 * @throws RtfStackException
	 *             If the element is not on the stack.
	 */
	public int search(T element) throws RtfStackException {
		// Uses equals and returns the lowest index, so with duplicates the match nearest the
		// bottom is found.
		int index = stack.indexOf(element);

		if (index == -1) {
			// A null element reaching this line throws NullPointerException from getClass instead
			// of the stack exception.
			throw new RtfStackException("Failed to get the top " + element.getClass().getSimpleName() + " element index in the stack.");
		}

		return index;
	}

	/**
	 * @return The size of the stack.
	 */
	public int size() {
		return stack.size();
	}

	/**
	 * Stacks a particular element on top of the stack.
	 * 
	 * @param element
	 *            The element to stack.
	 */
	public void stack(T element) {
		stack.add(element);
	}

	/**
	 * Stacks the elements of an RTF element Collection on top of the stack.
	 * 
	 * @param elements
	 *            The elements to stack.
	 */
	public void stack(Collection<T> elements) {
		stack.addAll(elements);
	}

	/**
	 * Gets the top element from the stack.
	 * 
	 * @return The top element.
	 * @throws RtfStackException
	 *             If the top element could not be get from the stack.
	 */
	public T top() throws RtfStackException {
		try {
			// On an empty stack the index is -1, which the list rejects with
			// IndexOutOfBoundsException.
			return stack.get(stack.size() - 1);
		} catch (final IndexOutOfBoundsException e) {
			// Unlike the other failures, the cause is not attached here.
			throw new RtfStackException("Failed to get the top element: the stack is empty.");
		}
	}

	/**
	 * Gets the n top elements from the stack.
	 * 
	 * @param n
	 *            The number of top elements to get.
	 * @return A RTF stack containing the n top elements.
	 * @throws RtfStackException
	 *             If a top element could not be get from the stack.
	 */
	public RtfStack<T> top(final int n) throws RtfStackException {
		// Asking for more elements than are stacked returns this same instance, not a copy, so
		// changes to the result affect this stack.
		if (n > stack.size()) {
			return this;
		}

		try {
			// A negative n makes the start index greater than the size, which lands in the catch
			// below. For size 5 and n 2 the result holds indices 3 and 4, bottom first.
			return new RtfStack<T>(stack.subList(stack.size() - n, stack.size()));
		} catch (final IndexOutOfBoundsException e) {
			throw new RtfStackException("Failed to get the " + n + " top elements.", e);
		}
	}

	/**
	 * Gets all the top elements starting from the specified top element from the stack.
	 * 
	 * @param element
	 *            The first top element to get.
	 * @return A RTF stack containing the top elements.
	 * @throws RtfStackException
	 *             If a top element could not be get from the stack.
	 */
	public RtfStack<T> top(final T element) throws RtfStackException {
		// Includes the element itself and everything above it, copied into a new stack.
		return new RtfStack<T>(stack.subList(search(element), stack.size()));
	}

	/**
	 * Removes the top element from the stack.
	 * 
	 * @throws RtfStackException
	 *             If the top element could not be removed from the stack.
	 */
	public void unstack() throws RtfStackException {
		try {
			// On an empty stack the index -1 is rejected, and the exception below is thrown.
			stack.remove(stack.size() - 1);
		} catch (final IndexOutOfBoundsException e) {
			throw new RtfStackException("Failed to unstack the top element.", e);
		}
	}

	/**
	 * Removes all the elements starting from the specified top element from the stack.
	 * 
	 * @param element
	 *            The first element to remove.
	 * @throws RtfStackException
	 *             If an element could not be removed from the stack.
	 */
	public void unstack(final T element) throws RtfStackException {
		// Throws when the element is absent, so the stack is then left unchanged.
		final int index = search(element);
		
		if (index == 0) {
			// The stack field is replaced rather than cleared, so lists obtained earlier through
			// list() no longer reflect this stack.
			stack = new ArrayList<T>();
		} else {
			// Copies the elements below index, since a subList view alone would stay tied to the
			// old list.
			stack = new ArrayList<T>(stack.subList(0, index));
		}
	}
}
