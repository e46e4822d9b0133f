/*
 * Holds an ordered, mutable list of child structures and offers positional access, sibling
 * navigation and removal over it, turning out-of-range positions into NoSuchElementException
 * instead of IndexOutOfBoundsException. copy extends the superclass copy by copying every child
 * with the new node as parent, so a whole subtree is copied recursively. Subclasses such as
 * RtfDocument override add to keep their own bookkeeping, so children should go in through add
 * rather than straight into the list returned by getChildren.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An RTF node is an entity that contains several other entities.
 */
public abstract class RtfNode extends RtfStructure implements Iterable<RtfStructure> {

    private List<RtfStructure> children = new ArrayList<RtfStructure>();

    protected RtfNode(RtfNode parent) {
        super(parent);
    }

    /**
     * @param child the child to add at the end of the node.
     */
    public void add(RtfStructure child) {
        children.add(child);
    }

    @Override
    public RtfStructure copy(RtfNode copyParent) throws RtfException {
        RtfNode copy = (RtfNode) super.copy(copyParent);
        // Children are copied in order after the node itself, each given the new copy as its
        // parent argument; recursion stops at leaves.
        for (RtfStructure child : this) {
            if (child instanceof RtfNode) {
                ((RtfNode) child).copy(copy);
            } else {
                child.copy(copy);
            }
        }
        return copy;
    }

    public RtfStructure get(int index) {
        try {
            // A bad position, including a negative one, becomes NoSuchElementException, which the
            // RtfDocument find methods catch and log.
            return children.get(index);
        } catch (IndexOutOfBoundsException e) {
            throw new NoSuchElementException("No child at index '" + index + "'.");
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it bypass any add override and its
     * bookkeeping.
     */
    public List<RtfStructure> getChildren() {
        return children;
    }

    public RtfStructure getLast() {
        try {
            return children.get(children.size() - 1);
        } catch (IndexOutOfBoundsException e) {
            throw new NoSuchElementException("The node is empty!");
        }
    }

    public RtfStructure getNextSibbling(RtfEntity sibbling) {
        try {
            // The sibling is located with equals; asking for the one after the last child throws
            // NoSuchElementException.
            return children.get(children.indexOf(sibbling) + 1);
        } catch (IndexOutOfBoundsException e) {
            throw new NoSuchElementException("The child is the last one!");
        }
    }

    public RtfStructure getPreviousSibbling(RtfEntity sibbling) {
        try {
            return children.get(children.indexOf(sibbling) - 1);
        } catch (IndexOutOfBoundsException e) {
            throw new NoSuchElementException("The child is the first one!");
        }
    }

    /**
     * @return true if the node is empty.
     */
    public boolean isEmpty() {
        return children.isEmpty();
    }

    public boolean isLast(RtfStructure structure) {
        // Checks emptiness first because getLast throws on an empty node.
        return !children.isEmpty() && getLast().equals(structure);
    }

    @Override
    public Iterator<RtfStructure> iterator() {
        return children.iterator();
    }

    /**
     * @param child the child to remove from the node.
     */
    public void remove(RtfStructure child) {
        // Removes the first child equal to the argument; nothing happens when none is.
        children.remove(child);
    }

    public void removeLast() {
        if (children.isEmpty()) {
            throw new NoSuchElementException("Cannot remove from an empty container.");
        }

        children.remove(getLast());
    }

    /**
     * @return the number of children.
     */
    public int size() {
        return children.size();
    }

}
