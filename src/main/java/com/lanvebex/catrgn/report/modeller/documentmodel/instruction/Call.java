package com.lanvebex.catrgn.report.modeller.documentmodel.instruction;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Argument;

import java.io.Serial;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a call (to a context or a report) and its arguments.<br>
 */
public abstract class Call extends Instruction {

  /** The Constant serialVersionUID. */
  @Serial
  private static final long serialVersionUID = 7658671966134359606L;

  /** The Call arguments (for a context or a report). */
  private List<Argument> arguments = new ArrayList<>();

  /** The name of the Context or Report it refers to. */
  private String name = "";

  /**
   * Instantiates a new call.
   *
   * @param pType type of the call
   */
  public Call(final String pType) {
    super(pType);
  }

  @Override
  protected void copyProperties(final DocumentElement pDocumentElement) {
    Call lCall = (Call) pDocumentElement;
    super.copyProperties(pDocumentElement);
    lCall.name = name;
    // Each argument is copied with the new call as its owner, so the copy never shares Argument
    // objects with this call. The copy's own list is appended to, so it must start empty.
    arguments.forEach(argument -> lCall.arguments.add(argument.copy(lCall)));
  }

  /**
   * Gets the arguments.
   *
   * @return the arguments
   */
  public List<Argument> getArguments() {
    return arguments;
  }

  /**
   * Gets the name.
   *
   * @return the name
   */
  public String getName() {
    return name;
  }

  @Override
  public boolean hasErrors() {
    // A missing error counts as "", but an error made only of whitespace counts as an error,
    // unlike Code and SetProperty.
    return super.hasErrors() || arguments.stream().anyMatch(argument -> !argument.getExpressionError().orElse("").isEmpty());
  }

  /**
   * Sets the arguments.
   *
   * @param pArgumentInputList the new arguments
   */
  protected void setArguments(final List<Argument> pArgumentInputList) {
    arguments = pArgumentInputList;
  }

  /**
   * Sets the name.
   *
   * @param pName the new name
   */
  public void setName(final String pName) {
    name = pName;
  }

}
