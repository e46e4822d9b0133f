/*
 * Base class for property blocks, each tied to a receiver entity fixed at construction. copy
 * clones a block by reflection: it calls the class's first public constructor with the new
 * receiver, then lets the subclass's copyAttributes fill in the fields. Every subclass must
 * therefore offer a public one-argument constructor that accepts the receiver, and must implement
 * reset.
 */
package com.lanvebex.catrgn.richText.rtf.entities.properties;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.tokens.RtfControlWord;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class RtfProperties extends RtfEntity {

    private RtfEntity receiver;

    public RtfProperties(RtfEntity receiver) {
        this.receiver = receiver;
    }

    public RtfProperties copy(RtfEntity receiver) throws RtfException {
        try {
            // getConstructors returns public constructors in no set order, so this depends on the
            // subclass declaring exactly one; with none, the array access throws and is caught
            // below.
            Constructor<?> copyConstructor = getClass().getConstructors()[0];
            RtfProperties result = (RtfProperties) copyConstructor.newInstance(receiver);
            // The constructor has already run reset, so copyAttributes overwrites those defaults
            // with this instance's values.
            copyAttributes(result);
            return result;
        } catch (IllegalAccessException | IllegalArgumentException | IndexOutOfBoundsException | InstantiationException
                | InvocationTargetException e) {
            // Only reflection failures are wrapped here; an RtfException from copyAttributes or a
            // ClassCastException propagates unchanged.
            throw new RtfException("Failed to copy a RtfNode.", e);
        }
    }

    @Override
    protected void copyAttributes(RtfEntity entity) throws RtfException {
    }

    /**
     * Returns true unless the word has a number and that number is 0: no number gives true, 1
     * gives true, 0 gives false.
     */
    public boolean getBooleanValue(RtfControlWord word) {
        boolean result = true;

        if (word.getNumber() != null && word.getNumber().intValue() == 0) {
            result = false;
        }

        return result;
    }

    public RtfEntity getReceiver() {
        return receiver;
    }

    public abstract void reset();
}
