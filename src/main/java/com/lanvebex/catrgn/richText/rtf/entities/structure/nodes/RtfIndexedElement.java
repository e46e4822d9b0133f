package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;

/**
 * A node whose parent must be an RtfIndexTable, because setting an index registers the element
 * with that parent.
 */
public abstract class RtfIndexedElement extends RtfNode {

    private Integer index;

    protected RtfIndexedElement(RtfNode parent) {
        super(parent);
    }

    @Override
    protected void copyAttributes(RtfEntity copy) throws RtfException {
        ((RtfIndexedElement) copy).setIndex(this.index);
    }

    /**
     * @return the index
     */
    public Integer getIndex() {
        return index;
    }

    /**
     * @param index the index to set
     */
    protected void setIndex(int index) {
        // Sets the field only, without registering it in the parent table and without the set-once
        // check.
        this.index = index;
    }

    /**
     * Sets the index of this {@link RtfIndexedElement}. The element is then found
     * using the parent.
     * 
     * @param index the index to set.
     */
    public void setIndex(Integer index) {
        // The index can be set only once. A second call throws before the parent table is touched.
        if (this.index == null) {
            this.index = index;

            // This cast throws ClassCastException if the parent is not an index table.
            RtfIndexTable indexTable = (RtfIndexTable) getParent();
            indexTable.setIndex(this);
        } else {
            throw new IllegalStateException("Failed to set the index to '" + index + "'."
                    + " It was already set to '" + this.index + "'.");
        }
    }
}
