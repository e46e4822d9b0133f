/*
 * A concrete RtfSData leaf with no state of its own; accept dispatches it to the visitor's
 * overload for this type, apart from the other RtfSData leaves.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

public class RtfDataField extends RtfSData {

    public RtfDataField(RtfNode parent) {
        super(parent);
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

}
