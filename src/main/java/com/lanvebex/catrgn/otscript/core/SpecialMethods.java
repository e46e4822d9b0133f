package com.lanvebex.catrgn.otscript.core;

/** Marker interface. */
public interface SpecialMethods {
}
