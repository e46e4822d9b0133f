package com.lanvebex.catrgn.report.modeller.api;

import java.util.Collections;

/**
 * Java bean that contains template source code and information about success and error
 */
public class TemplateSourceCode extends SourceCode {

    private static final long serialVersionUID = 8780925949662698032L;

    private String errorMessage;

    public TemplateSourceCode() {
    }

    public TemplateSourceCode(String code) {
        // Template code declares no parameter or loop variables and no expected type.
        super(code, Collections.emptyList(), Collections.emptyList(), null);
    }

    /**
     * Set after checking the template; null means no error was recorded.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
