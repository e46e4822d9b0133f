/*
 * A node holding only its children; the protected constructor limits creation to this package and
 * subclasses, and accept dispatches to the matching overload.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;

import java.io.IOException;

public class RtfFootnote extends RtfNode {

    protected RtfFootnote(RtfNode parent) {
        super(parent);
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

}
