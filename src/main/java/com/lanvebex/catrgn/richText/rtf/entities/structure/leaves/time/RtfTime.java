/*
 * Holds the six date and time parts of an RTF leaf, each 0 until its setter is called, and prints
 * them as fixed-width ISO 8601 text. copyAttributes carries all six parts to a new instance when
 * an entity is copied.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.time;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.RtfLeaf;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

/**
 * A date and time of the information group (creation, revision, print, backup); parts not given
 * are 0.
 */
public abstract class RtfTime extends RtfLeaf {

    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int hour = 0;
    private int minute = 0;
    private int second = 0;

    public RtfTime(RtfNode parent) {
        super(parent);
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * @return The time as ISO 8601 text, e.g. "2020-03-01T14:05:00".
     */
    public String print() {
        // Zero padding widens but never truncates: year 5 prints "0005" and parts never set stay
        // 0, so setting only year 2020 gives "2020-00-00T00:00:00".
        return String.format("%04d-%02d-%02dT%02d:%02d:%02d", year, month, day, hour, minute, second);
    }

    /** {@inheritDoc} */
    @Override
    protected void copyAttributes(RtfEntity newInstance) {
        // The cast expects newInstance to be an RtfTime; any other entity throws
        // ClassCastException.
        final RtfTime copy = (RtfTime) newInstance;
        copy.year = year;
        copy.month = month;
        copy.day = day;
        copy.hour = hour;
        copy.minute = minute;
        copy.second = second;
    }
}
