/*
 * Keeps a stack of open lists, with the innermost on top. As the caller reports list, item and
 * paragraph boundaries, the top list moves through opened, item opened, item supplied and item
 * closed. Paragraph styles are derived from the top list's kind and depth. When a list ends, a
 * per-depth flag records whether its last item was closed, and isRestartNeeded later reads that
 * flag for the next numbered list at that depth.
 */
package com.lanvebex.catrgn.report.adapter.msword;

import com.lanvebex.catrgn.report.adapter.model.docbook.Para;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/**
 * Tracks the state of nested lists and list items.
 * 
 */
public class ListStateHandler {

	public static final int LIST_NUMBERING_ID_BULLETS = 1;

	public static final int LIST_NUMBERING_ID_NUMBERS = 2;

	public static final String STYLE_LIST_BULLET_LINK = "BulletLists";

	public static final String STYLE_LIST_BULLET_PARAGRAPH = "ListBullet";

	public static final String STYLE_LIST_DEFAULT_PARAGRAPH = "ListParagraph";

	public static final String STYLE_LIST_NUMBER_LINK = "NumberLists";

	public static final String STYLE_LIST_NUMBER_PARAGRAPH = "ListNumber";

	/**
	 * The internal data structure that describes a list.
	 */
	public static class ListState {

		public static final int LIST_CLOSED = 0;

		public static final int LIST_OPENED = 1;

		public static final int LIST_ITEM_CLOSED = 2;

		public static final int LIST_ITEM_OPENED = 3;
		
		public static final int LIST_ITEM_SUPPLIED = 4;

		private int level;

		private int state;

		private int style;

		public ListState(final int level, final int style) {
			this.level = level;
			this.state = LIST_OPENED;
			this.style = style;
		}
	}

	private boolean[] restart;

	private Deque<ListState> states;

	public ListStateHandler() {
		// Indexed by stack size, so valid depths run from zero to nine open lists.
		this.restart = new boolean[10];
		this.states = new ArrayDeque<ListState>();
		
		Arrays.fill(this.restart, false);
	}

	public void endItem() {
		// Requires an open list; with none, peek returns null.
		this.states.peek().state = ListState.LIST_ITEM_CLOSED;
	}

	public void endList() {
		// The index is evaluated before pop, so it is the depth of the list being ended. For
		// example, ending the only open list sets restart[1], which isRestartNeeded reads once the
		// next top-level list is pushed.
		this.restart[this.states.size()] = this.states.pop().state == ListState.LIST_ITEM_CLOSED;
	}

	public void endParagraph() {
		if (getListState() == ListState.LIST_ITEM_OPENED) {
			// Later paragraphs of the same item then get the plain list paragraph style.
			this.states.peek().state = ListState.LIST_ITEM_SUPPLIED;
		}
	}

	public int getListLevel() {
		if (this.states.isEmpty()) {
			throw new IllegalStateException("No opened list.");
		}
		return this.states.peek().level;
	}

	public int getListState() {
		return this.states.isEmpty() ? ListState.LIST_CLOSED : this.states.peek().state;
	}

	public int getListStyle() {
		if (this.states.isEmpty()) {
			throw new IllegalStateException("No opened list.");
		}
		return this.states.peek().style;
	}

	public String getParagrapghStyle(Para para, String paragraphStyle) {
		if (isListOpened() && (paragraphStyle == null)) {
			if (getListState() == ListState.LIST_ITEM_SUPPLIED) {
				return STYLE_LIST_DEFAULT_PARAGRAPH;
			}
			
			String sLevel = "";
			// Level 0 gets no suffix and deeper levels get level+1, so a bullet list at level 1
			// yields "ListBullet2".
			if (getListLevel() > 0) {
				sLevel = Integer.toString(getListLevel() + 1);
			}

			if (getListStyle() == LIST_NUMBERING_ID_BULLETS) {
				return STYLE_LIST_BULLET_PARAGRAPH + sLevel;
			} else {
				return STYLE_LIST_NUMBER_PARAGRAPH + sLevel;
			}
		} else {
			return paragraphStyle;
		}
	}

	public boolean isListEmpty() {
		// True while the top list has had no item started.
		return this.states.peek().state == ListState.LIST_OPENED;
	}

	public boolean isListOpened() {
		return this.states.size() > 0;
	}

	public boolean isRestartNeeded() {
		// Only numbered lists restart; the caller clears the flag with restartNumbering.
		return restart[states.size()] && (this.states.peek().style == LIST_NUMBERING_ID_NUMBERS);
	}

	public void restartNumbering() {
		restart[states.size()] = false;
	}

	public void startItem() {
		this.states.peek().state = ListState.LIST_ITEM_OPENED;
	}

	public void startList(final int style) {
		// The level is the stack size before the push, so the outermost list is level 0.
		this.states.push(new ListState(this.states.size(), style));
	}
}
