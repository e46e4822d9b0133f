/*
 * Binds an expression string to one parameter of an owning instruction, as a visitable,
 * serializable part of the document model. The owning instruction turns the expression and the
 * parameter's type name into source code on request, and an error text can be kept alongside.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.instruction;

import com.lanvebex.catrgn.report.modeller.api.SourceCode;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitable;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitor;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Parameter;

import java.io.Serializable;
import java.util.Optional;

/**
 * Concrete argument for an instruction that is a method call.
 */
public class Argument implements DocumentModelVisitable, Serializable {

  private static final long serialVersionUID = -5468708622558077334L;

  private String expression;
  /**
   * Null means no error, which getExpressionError reports as an empty Optional.
   */
  private String expressionError;

  private Instruction instruction;

  private Parameter parameter;

  /**
   * Leaves every field null, and there is no setter for instruction, so getExpressionCode cannot
   * work on such an instance.
   */
  public Argument() {
  }

  public Argument(String expression, Instruction instruction, Parameter parameter) {
    this.expression = expression;
    this.instruction = instruction;
    this.parameter = parameter;
  }

  @Override
  public void accept(DocumentModelVisitor visitor) {
    visitor.visit(this);
  }

  public Argument copy(Instruction instruction) {
    // The stored expression error is not carried over, so the copy starts with none.
    return new Argument(expression, instruction, parameter);
  }

  public String getExpression() {
    return this.expression;
  }

  public Optional<SourceCode> getExpressionCode() {
    // Needs instruction and parameter set, and Optional.of throws if getSourceCode returns null.
    return Optional.of(instruction.getSourceCode(expression, parameter.getTypeName()));
  }

  public Optional<String> getExpressionError() {
    return Optional.ofNullable(expressionError);
  }

  public Parameter getParameter() {
    return this.parameter;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

  public void setExpressionError(String expressionError) {
    this.expressionError = expressionError;
  }

  public void setParameter(Parameter parameter) {
    this.parameter = parameter;
  }

}
