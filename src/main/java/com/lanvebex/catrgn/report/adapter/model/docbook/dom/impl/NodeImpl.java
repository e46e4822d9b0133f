package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.report.adapter.model.docbook.dom.Node;

/**
 * Doubly linked tree node: each node knows its parent, its siblings and its first and last child.
 */
public abstract class NodeImpl implements Node {

	NodeImpl parent;
	NodeImpl next;
	NodeImpl previous;
	NodeImpl first;
	NodeImpl last;

	@Override
	public Node parent() {
		return parent;
	}

	@Override
	public Node nextSibling() {
		return next;
	}

	@Override
	public Node previousSibling() {
		return previous;
	}

	@Override
	public Node firstChild() {
		return first;
	}

	@Override
	public Node lastChild() {
		return last;
	}

	/**
	 * Unlinks a node from its parent and siblings; the node keeps its own sibling links so a walk
	 * that removes the node it stands on can still step to the next one.
	 */
	static void unlink(NodeImpl node) {
		final NodeImpl p = node.parent;
		if (p == null)
			return;
		if (node.previous != null)
			node.previous.next = node.next;
		else
			p.first = node.next;
		if (node.next != null)
			node.next.previous = node.previous;
		else
			p.last = node.previous;
		node.parent = null;
	}

	@Override
	public Node appendChild(Node child) {
		// Any Node passed in must be a NodeImpl; another implementation throws ClassCastException
		// here.
		final NodeImpl c = (NodeImpl) child;
		// A child already in a tree, this one included, is detached first, so appending moves it
		// rather than linking it twice.
		unlink(c);
		c.parent = this;
		c.previous = last;
		c.next = null;
		if (last != null)
			last.next = c;
		else
			first = c;
		last = c;
		return c;
	}

	@Override
	public Node insert(Position pos, Node newNode) {
		final NodeImpl n = (NodeImpl) newNode;
		switch (pos) {
		case FIRST_CHILD:
			if (first == null)
				return appendChild(n);
			// Inserting before the current first child lets the PREVIOUS_SIBLING branch update the
			// first pointer.
			return first.insert(Position.PREVIOUS_SIBLING, n);
		case LAST_CHILD:
			return appendChild(n);
		case PREVIOUS_SIBLING:
			unlink(n);
			n.parent = parent;
			n.next = this;
			n.previous = previous;
			// With no parent only the sibling links change, since there is no first pointer to
			// update.
			if (previous != null)
				previous.next = n;
			else if (parent != null)
				parent.first = n;
			previous = n;
			return n;
		case NEXT_SIBLING:
			unlink(n);
			n.parent = parent;
			n.previous = this;
			n.next = next;
			// With no parent only the sibling links change, since there is no last pointer to
			// update.
			if (next != null)
				next.previous = n;
			else if (parent != null)
				parent.last = n;
			next = n;
			return n;
		}
		return n;
	}

	@Override
	public Node removeChild(Node node) {
		final NodeImpl n = (NodeImpl) node;
		// Only a direct child is accepted; a grandchild or a detached node throws.
		if (n.parent != this)
			throw new IllegalArgumentException("Not a child of this node: " + node);
		unlink(n);
		return n;
	}
}
