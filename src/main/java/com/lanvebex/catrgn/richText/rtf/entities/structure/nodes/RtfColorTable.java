package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;

import java.io.IOException;

/**
 * The color table contains the colors referenced by the entities.
 */
public class RtfColorTable extends RtfNode {

    public RtfColorTable(RtfNode parent) {
        super(parent);
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        // Double dispatch so that visitors can handle the color table specifically.
        visitor.visit(this);
    }

}
