/*
 * An RtfSData leaf that adds nothing to the inherited string data; accept hands it to the
 * visitor's overload for this exact type, so visitors can tell it from the other data leaves.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

public class RtfListLevelNumbers extends RtfSData {

    public RtfListLevelNumbers(RtfNode parent) {
        super(parent);
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

}
