/*
 * An RtfTime leaf that carries nothing beyond its parent class; accept dispatches it to the
 * visitor's overload for this type, separate from the other time leaves.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

public class RtfPrintTime extends RtfTime {

    public RtfPrintTime(RtfNode parent) {
        super(parent);
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

}
