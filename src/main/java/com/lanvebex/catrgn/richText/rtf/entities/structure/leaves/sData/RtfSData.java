/*
 * Base for leaves that gather string data: append grows the text by concatenation from an initial
 * empty string, copyAttributes passes the text to a copy, and discardFinalSemiColon strips a
 * trailing ';'.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.sData;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfLeaf;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

public abstract class RtfSData extends RtfLeaf {

    private String data = "";

    public RtfSData(RtfNode parent) {
        super(parent);
    }

    /**
     * @param data the data to append.
     */
    public void append(String data) {
        this.data = this.data + data;
    }

    @Override
    protected void copyAttributes(RtfEntity copy) {
        ((RtfSData) copy).data = this.data;
    }

    /**
     * Removes at most one ';': "a;;" becomes "a;", and an empty string is left unchanged.
     */
    public void discardFinalSemiColon() {
        if (data.endsWith(";")) {
            data = data.substring(0, data.length() - 1);
        }
    }

    public String getData() {
        return data;
    }

}
