/*
 * Distinct power-of-two masks that are OR-ed into one int selector and tested through
 * SelectorBit.getBit.
 */
package com.lanvebex.catrgn.connector.smm.rdf;

public class Selector {

    public static final int CHILDREN_BIT = 1;
    public static final int PARENTS_BIT = 1 << 1;
    public static final int PREVIEWS_BIT = 1 << 2;
    public static final int ACTIONS_BIT = 1 << 3;
    public static final int DETAILS_BIT = 1 << 4;
    public static final int NLS_BIT = 1 << 5;
    public static final int DISPLAY_BIT = 1 << 6;
    public static final int PATH_BIT = 1 << 7;

}
