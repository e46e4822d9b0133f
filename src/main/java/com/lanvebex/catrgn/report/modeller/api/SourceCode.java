/*
 * Serializable bean holding a code snippet, the parameter and loop variables it may reference, and
 * the type its result is expected to have.
 */
package com.lanvebex.catrgn.report.modeller.api;

import java.io.Serializable;
import java.util.List;

/**
 * Java bean embedding source code
 */
public class SourceCode implements Serializable {

    private static final long serialVersionUID = 2091853696470427335L;

    public String code;
    public List<VariableDecl> parameterVariables;
    public List<VariableDecl> loopVariables;
    public String expectedType;

    public SourceCode() {
    }

    public SourceCode(String code, List<VariableDecl> parameterVariables, List<VariableDecl> loopVariables,
            String expectedType) {
        this.code = code;
        this.parameterVariables = parameterVariables;
        this.loopVariables = loopVariables;
        this.expectedType = expectedType;

    }

    /**
     * Whitespace-only code such as a few spaces and a newline counts as empty, as does null.
     */
    public boolean isEmpty() {
        return this.code == null || this.code.trim().isEmpty();
    }
}
