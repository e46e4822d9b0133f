package com.lanvebex.catrgn.report.adapter.msexcel;

import com.lanvebex.catrgn.report.adapter.model.docbook.Element;

/**
 * Keep states created by paragraphs nodes. Paragraph states may be nested one inside the other.
 *
 */
public class ParagraphState{
	/**
	 * Link the state stack frame. This link must not be confused with state hierarchy link ({@link #parent} link).
	 * A null value means "stack bottom" state.
	 */
	public final ParagraphState stack;
	
	/**
	 * Gives state parent.
	 */
	public final ParagraphState parent;
	/**
	 * Gives last child state created for this state. Child may be nested (have childs itself).
	 */
	public ParagraphState last = null;
	/**
	 * Gives the DocBook element which create this state on top of the stack.
	 */
	public final Element element;
	
	/**
	 * True if this state and its children doesn't generate any relevant output text.
	 */
	public boolean isEmpty = true;
	
	/**
	 * @param stack used by control flow only
	 */
	protected ParagraphState(ParagraphState stack, ParagraphState parent, Element element) {
		super();
		this.stack = stack;
		this.parent = parent;
		this.element = element;
	}
	/**
	 * This call creates a state at root of whole state structure.
	 * @return a new state
	 */
	public static ParagraphState root() {
		return new ParagraphState(null, null, null);
	}
	/**
	 * Create a new state with <code>this</code> as {@link #stack} bottom state and <code>parent</code> as parent.
	 * If parent is not null it also updates parent state by setting the created state as its last child.
	 * @param parent valid state parent
	 * @param element DocBook element to associate with new state
	 * @return new state which is in the top of the stack
	 */
	public ParagraphState pushState(final ParagraphState parent, Element element){
		// The new state sits above this one on the stack, while its parent may be any state, so
		// the stack link and the parent link can differ.
		final ParagraphState newState = new ParagraphState(this, parent, element);
		if (parent != null) parent.last = newState;
		return newState;
	}
	/**
	 * Leaves this state; when it has a parent, its emptiness is merged into the state below on the stack.
	 * @return the state below on the stack
	 */
	public ParagraphState popState() {
		// A state with no parent, such as root, leaves the emptiness below it unchanged.
		final ParagraphState parentState = this.parent == null ? null : this;
		final ParagraphState state = this.stack;
		if (parentState != null) {
			// Output from the popped state makes the state below non empty; an empty popped state
			// changes nothing.
			state.isEmpty = state.isEmpty && parentState.isEmpty;
		}
		return state;
	}
}
