/*
 * Collects written bytes as chars of the same value 0..255, plus any appended chars, in one
 * StringBuilder whose contents toString returns.
 */
package com.lanvebex.catrgn.pervasive.util;

import java.io.OutputStream;

//-------------------------------------------------------
/**
 * Output stream collecting written bytes as Latin-1 characters into a string
 */
public class StringOutputStream extends OutputStream implements Appendable
//-------------------------------------------------------
{
final StringBuilder sb = new StringBuilder();

@Override
public void write(int b) {
    // Only the low 8 bits count, so write(0x141) appends 'A'.
    sb.append((char) (b & 0xFF));
}
@Override
public Appendable append(char c) {
    return sb.append(c);
}
@Override
public Appendable append(CharSequence csq) {
    return sb.append(csq);
}
@Override
public Appendable append(CharSequence csq, int s, int e) {
    return sb.append(csq, s, e);
}
@Override
public String toString() {
    return sb.toString();
}
}
