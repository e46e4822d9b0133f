package com.lanvebex.catrgn.richText.rtf.entities.properties.common;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.properties.RtfProperties;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Hyphenation properties that can be associated to a node. <strong>Note:</strong> the properties
 * defining this concept are not supported yet; they hold no state and have no effect.
 */
public class RtfHyphenationProperties extends RtfProperties {

    /**
     * Constructor.
     * @param parent the parent node
     */
    public RtfHyphenationProperties(RtfNode parent) {
        super(parent);
        // Called only to follow the same construction pattern as the other properties; it has no
        // effect, because this class holds no fields.
        reset();
    }

    @Override
    public void accept(RtfEntityVisitor visitor) throws IOException {
        visitor.visit(this);
    }

    @Override
    public void reset() {
    }
}
