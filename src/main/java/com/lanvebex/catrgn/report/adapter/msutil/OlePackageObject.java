/*
 * Holds a package payload in which title, path and temp are each stored twice: once as ISO-8859-1
 * bytes and once as UTF-16LE bytes. The setters fill both copies together and the getters decode
 * only the UTF-16 copies. write emits, in this order, a short, null-terminated ANSI title and
 * path, an int, a length-prefixed ANSI temp, length-prefixed data, then the three UTF-16 strings
 * prefixed with their unit counts. read follows the same order, and nativeSize predicts how many
 * bytes write produces.
 */
package com.lanvebex.catrgn.report.adapter.msutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class OlePackageObject {
    /**
     * Class name for this payload.
     */
    public static final String OLE_CLASS = "Package";

    /**
     * Written first as a 2-byte little-endian short.
     */
    public short mystery1 = 2;

    public byte[] ansiTitle;
    public byte[] ansiPath;
    /**
     * Written as a 4-byte little-endian int between the ANSI path and the ANSI temp.
     */
    public int mystery2 = 0x30000;
    public byte[] ansiTemp;
    public byte[] data;

    public byte[] ucs2Temp;
    public byte[] ucs2Title;
    public byte[] ucs2Path;

    public OlePackageObject () {
        this ("", "", "", MsData.EMPTY_BYTES);
    }

    public OlePackageObject (String title, String path, String temp, byte[] data) {
        setTitle (title);
        setPath (path);
        setTemp (temp);
        this.data = data;
    }

    /**
     * Must track write byte for byte: 2 for the short, 4 for the int, and one terminator each for
     * title, path and temp. MsData.size leaves terminators out, and ansiTemp's is written only
     * when temp is not empty.
     */
    public int nativeSize () {
        // Example: title "ab", path "ab", empty temp and 3 data bytes give 2+3+3+4+4+7+4+8+8 = 43,
        // the same count write produces.
        return 2 + ansiTitle.length + 1
                + ansiPath.length + 1
                + 4
                + MsData.size (ansiTemp, MsData.LENGTH_PREFIX) + (ansiTemp.length > 0 ? 1 : 0)
                + MsData.size (data, MsData.LENGTH_PREFIX)
                + MsData.size (ucs2Temp, MsData.LENGTH_PREFIX)
                + MsData.size (ucs2Title, MsData.LENGTH_PREFIX)
                + MsData.size (ucs2Path, MsData.LENGTH_PREFIX);
    }

    public static OlePackageObject read (InputStream is) throws IOException {
        OlePackageObject obj = new OlePackageObject ();
        obj.mystery1 = MsData.readLEShort (is);
        // The ANSI title and path are bare null-terminated strings with no length prefix.
        obj.ansiTitle = MsData.readNullTerminatedBytes (is);
        obj.ansiPath = MsData.readNullTerminatedBytes (is);
        obj.mystery2 = MsData.readLEInt (is);
        obj.ansiTemp = MsData.readLengthPrefixedBytes (is, MsData.NULL_TERMINATED);
        obj.data = MsData.readLengthPrefixedBytes (is, 0);
        // These prefixes count 2-byte units, so a title "ab" is stored as a count of 2 followed by
        // 4 bytes.
        obj.ucs2Temp = MsData.readLengthPrefixedWords (is);
        obj.ucs2Title = MsData.readLengthPrefixedWords (is);
        obj.ucs2Path = MsData.readLengthPrefixedWords (is);
        return obj;
    }

    public void write (OutputStream os) throws IOException {
        MsData.writeLEShort (os, mystery1);
        MsData.writeBytes (os, ansiTitle, MsData.NULL_TERMINATED);
        MsData.writeBytes (os, ansiPath, MsData.NULL_TERMINATED);
        MsData.writeLEInt (os, mystery2);
        MsData.writeBytes (os, ansiTemp, MsData.LENGTH_PREFIX | MsData.NULL_TERMINATED);
        MsData.writeBytes (os, data, MsData.LENGTH_PREFIX);
        MsData.writeLengthPrefixedWords (os, ucs2Temp);
        MsData.writeLengthPrefixedWords (os, ucs2Title);
        MsData.writeLengthPrefixedWords (os, ucs2Path);
    }

    public byte[] getBytes () throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream ();
        write (baos);
        return baos.toByteArray ();
    }

    public String getTitle () {
        // Decodes the UTF-16 copy only, so after read the result reflects ucs2Title whatever
        // ansiTitle holds.
        return new String (ucs2Title, StandardCharsets.UTF_16LE);
    }

    public String getPath () {
        return new String (ucs2Path, StandardCharsets.UTF_16LE);
    }

    public String getTemp () {
        return new String (ucs2Temp, StandardCharsets.UTF_16LE);
    }

    public void setTitle (String title) {
        // Characters outside ISO-8859-1 are replaced in the ANSI copy but kept in the UTF-16 copy.
        ansiTitle = title.getBytes (StandardCharsets.ISO_8859_1);
        ucs2Title = title.getBytes (StandardCharsets.UTF_16LE);
    }

    public void setPath (String path) {
        ansiPath = path.getBytes (StandardCharsets.ISO_8859_1);
        ucs2Path = path.getBytes (StandardCharsets.UTF_16LE);
    }

    public void setTemp (String temp) {
        ansiTemp = temp.getBytes (StandardCharsets.ISO_8859_1);
        ucs2Temp = temp.getBytes (StandardCharsets.UTF_16LE);
    }
}
