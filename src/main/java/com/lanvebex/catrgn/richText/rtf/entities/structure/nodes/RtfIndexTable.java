package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each element's declared index to its child position. A position goes stale if children are
 * inserted or removed before the element.
 */
public abstract class RtfIndexTable extends RtfNode {

    private Map<Integer, Integer> indexes = new HashMap<Integer, Integer>();

    protected RtfIndexTable(RtfNode parent) {
        super(parent);
    }

    /**
     * Returns the {@link RtfIndexedElement} with the given index.
     * 
     * @param index the requested index.
     * @return the corresponding {@link RtfIndexedElement} or null.
     */
    public RtfIndexedElement getIndexedElement(int index) {
        // Returns null when the index is unknown, whereas an unknown position would throw in get.
        if (indexes.get(index) == null) {
            return null;
        } else {
            return (RtfIndexedElement) get(indexes.get(index));
        }
    }

    /**
     * Sets the index of the given {@link RtfIndexedElement} in the index table.
     * 
     * @param indexedElement the element to set.
     */
    protected void setIndex(RtfIndexedElement indexedElement) {
        if (indexes.get(indexedElement.getIndex()) == null) {
            // A null index is stored under key 0. The element must already be a child, otherwise
            // indexOf records -1.
            Integer key = indexedElement.getIndex() == null ? 0 : indexedElement.getIndex();
            Integer value = getChildren().indexOf(indexedElement);
            indexes.put(key, value);
        } else {
            // Declared indexes must be unique within the table.
            throw new IllegalStateException(
                    "The '" + indexedElement.getIndex() + "' index is already set.");
        }
    }
}
