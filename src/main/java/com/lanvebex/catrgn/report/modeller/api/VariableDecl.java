/*
 * Serializable bean pairing a variable name with its type name, used for the parameter and loop
 * variables of SourceCode.
 */
package com.lanvebex.catrgn.report.modeller.api;

import java.io.Serializable;

/**
 * Java bean embedding a variable declaration
 */
public class VariableDecl implements Serializable {

    private static final long serialVersionUID = -1631648549479925863L;

    public String name;
    public String type;

    public VariableDecl() {
    }

    public VariableDecl(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
