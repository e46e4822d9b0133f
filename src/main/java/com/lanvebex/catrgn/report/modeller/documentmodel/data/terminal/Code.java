/*
 * Models a terminal data element that holds a code snippet, an error message for it and a Style.
 * getCodeCode wraps the snippet through getSourceCode. hasErrors reports the error message only
 * when it has non-whitespace content. Renaming a variable rewrites the snippet through
 * replaceOldVariable, using the names that Variable.getNameForCode produces for the old and the
 * new name.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal;

import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Data;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.Style;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.io.Serial;
import java.util.Optional;

/**
 * The Class Code represents the Terminal Code data type.
 */
public class Code extends Data {

  /** The Constant serialVersionUID. */
  @Serial
  private static final long serialVersionUID = 6630979656084752915L;

  /** The value code. */
  private String code;

  /** The value code error. */
  private String codeError;

  /** The style. */
  private Style style = new Style();

  /**
   * Instantiates a new code data.
   */
  public Code() {
    super("DataTerminalCode");
  }

  @Override
  public void accept(final DocumentModelVisitor pDocumentModelVisitor) {
    pDocumentModelVisitor.visit(this);
  }

  @Override
  protected void copyProperties(final DocumentElement pDocumentElement) {
    Code lText = (Code) pDocumentElement;
    super.copyProperties(pDocumentElement);
    lText.code = code;
    lText.style = style.copy();
  }

  public String getCode() {
    return code;
  }

  public SourceCode getCodeCode() {
    // Passes null as the type name, whereas ExprCode passes the name of a given Type.
    return getSourceCode(code, null);
  }

  public Optional<String> getCodeError() {
    return Optional.ofNullable(codeError);
  }

  public Style getStyle() {
    return style;
  }

  public void setStyle(final Style pStyle) {
    style = pStyle;
  }

  @Override
  public boolean hasErrors() {
    // Example: an error of "  " trims to empty and does not count, while "x" does. A null error
    // gives an empty Optional, which counts as no error.
    return super.hasErrors() || getCodeError().map(error -> !error.trim().isEmpty()).orElse(false);
  }

  @Override
  public void initializeNewInstance() {
    super.initializeNewInstance();
    code = "";
    // Empty strings rather than null, so hasErrors finds no error and getCodeError returns a
    // present but blank value.
    codeError = "";
  }

  /**
   * Set the value code.
   *
   * @param pCode the value code
   */
  public void setCode(final String pCode) {
    code = pCode;
  }

  /**
   * Set the source code error message.
   *
   * @param pCodeError the code error
   */
  public void setCodeError(final String pCodeError) {
    codeError = pCodeError;
  }

  @Override
  public void updateCodesWithNewVariableName(final String pOldVariableName, final String pNewVariableName) {
    super.updateCodesWithNewVariableName(pOldVariableName, pNewVariableName);
    // Skips the rewrite while code is null, as it is on an instance that has not been initialized
    // or set.
    if (code != null) {
      setCode(replaceOldVariable(code, Variable.getNameForCode(pOldVariableName), Variable.getNameForCode(pNewVariableName)));
    }
  }

}
