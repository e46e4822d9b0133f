/*
 * Holds an OLE object record in memory: a version and a format id, three length-prefixed
 * null-terminated ASCII names, length-prefixed native data, then the presentation version and
 * format. read and write visit the fields in the same order, so getBytes on an object from read
 * reproduces that layout. Names are kept as bytes without terminators; the getters and setters
 * convert them as US-ASCII.
 */
package com.lanvebex.catrgn.report.adapter.msutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class OleObject {
    public static final int OLE_VERSION = 0x501;
    public static final int OLE_EMBEDDED = 2;

    /**
     * Defaults used by write when a new object is built rather than read.
     */
    public int oleVersion = OLE_VERSION;
    public int formatId = OLE_EMBEDDED;
    public byte[] className;
    public byte[] topicName;
    public byte[] itemName;
    public byte[] nativeData;
    public int presentationVersion = OLE_VERSION;
    public int presentationFormat = 0;

    public OleObject () {
        // All three names are empty and there is no native data.
        this ("", "", "", MsData.EMPTY_BYTES);
    }

    public OleObject (String className, String topicName, String itemName, byte[] nativeData) {
        setClassName (className);
        setTopicName (topicName);
        setItemName (itemName);
        this.nativeData = nativeData;
    }

    public static OleObject read (InputStream is) throws IOException {
        OleObject obj = new OleObject ();
        obj.oleVersion = MsData.readLEInt (is);
        obj.formatId = MsData.readLEInt (is);
        // Only NULL_TERMINATED is passed because readLengthPrefixedBytes always reads the prefix;
        // write adds LENGTH_PREFIX to the flags to produce the same layout.
        obj.className = MsData.readLengthPrefixedBytes (is, MsData.NULL_TERMINATED);
        obj.topicName = MsData.readLengthPrefixedBytes (is, MsData.NULL_TERMINATED);
        obj.itemName = MsData.readLengthPrefixedBytes (is, MsData.NULL_TERMINATED);
        obj.nativeData = MsData.readLengthPrefixedBytes (is, 0);
        obj.presentationVersion = MsData.readLEInt (is);
        obj.presentationFormat = MsData.readLEInt (is);
        return obj;
    }

    public void write (OutputStream os) throws IOException {
        MsData.writeLEInt (os, oleVersion);
        MsData.writeLEInt (os, formatId);
        MsData.writeBytes (os, className, MsData.LENGTH_PREFIX | MsData.NULL_TERMINATED);
        MsData.writeBytes (os, topicName, MsData.LENGTH_PREFIX | MsData.NULL_TERMINATED);
        MsData.writeBytes (os, itemName, MsData.LENGTH_PREFIX | MsData.NULL_TERMINATED);
        // Native data has a length prefix but no terminator.
        MsData.writeBytes (os, nativeData, MsData.LENGTH_PREFIX);
        MsData.writeLEInt (os, presentationVersion);
        MsData.writeLEInt (os, presentationFormat);
    }

    public byte[] getBytes () throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        write (baos);
        return baos.toByteArray ();
    }

    public String getItemName () {
        return new String (itemName, StandardCharsets.US_ASCII);
    }

    public String getTopicName () {
        return new String (topicName, StandardCharsets.US_ASCII);
    }

    public String getClassName () {
        return new String (className, StandardCharsets.US_ASCII);
    }

    public void setItemName (String itemName) {
        // Characters outside ASCII are replaced by String.getBytes with its replacement byte.
        this.itemName = itemName.getBytes (StandardCharsets.US_ASCII);
    }

    public void setTopicName (String topicName) {
        this.topicName = topicName.getBytes (StandardCharsets.US_ASCII);
    }

    public void setClassName (String className) {
        this.className = className.getBytes (StandardCharsets.US_ASCII);
    }
}
