/*
 * Mutable holder for one preview layer, filled in field by field by PreviewJsonReader.
 */
package com.lanvebex.catrgn.connector.smm.preview;

public class Layer {
    public String format;
    public String anchorType;
    public float[] anchor;
    public float[] bounds;
    public String representation;
}
