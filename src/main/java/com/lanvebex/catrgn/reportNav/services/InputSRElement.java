/*
 * Immutable kind, pid and type triple, printed as "kind type pid".
 */
package com.lanvebex.catrgn.reportNav.services;

record InputSRElement(
        String kind,
        String pid,
        String type) {

    @Override
    public String toString() {
        return kind + " " + type + " " + pid;
    }
}
