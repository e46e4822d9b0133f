/*
 * Holds a preview's layers in read order, plus optional overall bounds.
 */
package com.lanvebex.catrgn.connector.smm.preview;

import java.util.ArrayList;
import java.util.List;

public class Preview {
    public final List<Layer> layers = new ArrayList<>();
    public float[] bounds;
}
