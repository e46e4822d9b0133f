/*
 * Marker subtype of InputData that adds no members of its own.
 */
package com.lanvebex.catrgn.connector.interfaces;

public interface PLMInputData extends InputData {
}
