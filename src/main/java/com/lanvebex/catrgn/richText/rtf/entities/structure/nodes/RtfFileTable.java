/*
 * An RtfIndexTable with no extra state, so children are found by their own index; accept
 * dispatches it to the visitor's matching overload.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;

import java.io.IOException;

public class RtfFileTable extends RtfIndexTable {

    protected RtfFileTable(RtfNode parent) {
        super(parent);
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

}
