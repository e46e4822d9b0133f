/*
 * Property block for a style that keeps no state of its own: reset does nothing, and copy, through
 * the base class, only creates a new instance for the given receiver. A static list of style
 * keyword strings is exposed for other code to consult.
 */
package com.lanvebex.catrgn.richText.rtf.entities.properties;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.styles.RtfStyle;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class RtfStyleProperties extends RtfProperties {

    /**
     * Arrays.asList gives a fixed-size list shared by all instances: add and remove throw
     * UnsupportedOperationException, while set can still replace an entry.
     */
    public static final List<String> properties = Arrays.asList("sbasedon", "snext", "sautoupd", "shidden", "slink",
            "slocked", "spersonal", "scompose", "sreply", "styrsid", "ssemihidden", "keycode", "alt", "shift", "ctrl",
            "fn", "sqformat", "spriority", "sunhideused");

    public RtfStyleProperties(RtfStyle receiver) {
        super(receiver);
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
