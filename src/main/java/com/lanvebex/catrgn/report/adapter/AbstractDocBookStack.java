/*
 * Tracks the open DocBook elements as a list of states, each pairing an element with whether text
 * may be written inside it, with the innermost element last. Queries read that list from the top
 * (current, parent and grandparent element, text permission) or scan it by element class, and
 * stackElements exposes a live view of just the elements. None of these methods add or remove
 * entries.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of {@link DocBookStackInterface}.
 */
public class AbstractDocBookStack implements DocBookStackInterface {

	/**
	 * Immutable pair of an open element and the text flag recorded with it.
	 */
	static class State {
		final Element element;
		final boolean isTextAllowed;

		public State(Element element, boolean isTextAllowed) {
			super();
			this.element = element;
			this.isTextAllowed = isTextAllowed;
		}
	}

	/**
	 * Index 0 is the outermost element and the last entry the innermost.
	 */
	List<State> stack = new ArrayList<>();

	@Override
	public boolean isTextAllowed() {
		return stack.isEmpty() ? false : ListUtil.peek(stack).isTextAllowed;
	}

	@Override
	public boolean parentIsTextAllowed() {
		// Fewer than two entries means there is no parent, so false is returned; position 2 counts
		// from the top, as in parentElement.
		return stack.size() < 2 ? false : ListUtil.peekAt(stack, 2).isTextAllowed;
	}

	/**
	 * Each read goes through to stack, so the view reflects later changes, and as an AbstractList
	 * without set or add it rejects modification.
	 */
	List<Element> elementStack = new AbstractList<Element>() {

		@Override
		public Element get(int index) {
			return stack.get(index).element;
		}

		@Override
		public int size() {
			return stack.size();
		}

	};

	@Override
	public List<Element> stackElements() {
		return elementStack;
	}

	@Override
	public int stackDepthOfElement(Class<? extends Element> clazz) {
		// Returns the bottom-based index of the innermost match, subclasses included; e.g. with
		// [Article, Section, Para] and Section.class it returns 1.
		int i = stack.size() - 1;
		// Every position down to 0 is tested; -1 means no element of the class is on the stack.
		if (i >= 0) {
			for (int jj = i; jj >= 0; jj--) {
				final Element element = stack.get(jj).element;

				if (clazz.isInstance(element))
					return jj;
			}
		}
		return -1;
	}

	@Override
	public Element stackLastElement(Class<? extends Element> clazz) {
		// Walking from the innermost entry outward makes the nearest enclosing match win.
		for (State state : ListUtil.reverseIterable(stack))
			if (clazz.isInstance(state.element))
				return state.element;
		return null;
	}

	@Override
	public boolean stackHasElement(Class<? extends Element> clazz) {
		return stackLastElement(clazz) != null;
	}

	@Override
	public int stackElementCount(Class<? extends Element> clazz) {
		int count = 0;
		for (State state : stack)
			if (clazz.isInstance(state.element))
				count++;
		return count;
	}

	static Element peekElementAtOrNull(List<State> stack, int i) {
		final State state = ListUtil.peekAtOrNull(stack, i);
		return state == null ? null : state.element;
	}

	@Override
	public Element currentElement() {
		return peekElementAtOrNull(stack, 1);
	}

	@Override
	public Element parentElement() {
		return peekElementAtOrNull(stack, 2);
	}

	@Override
	public Element grandParentElement() {
		return peekElementAtOrNull(stack, 3);
	}

}
