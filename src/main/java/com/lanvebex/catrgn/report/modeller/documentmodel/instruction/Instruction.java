package com.lanvebex.catrgn.report.modeller.documentmodel.instruction;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;

import java.io.Serial;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents the instruction in the documentmodel.<br>
 */
public abstract class Instruction extends DocumentElement {

  /**
   * the serial version UID.
   */
  @Serial
  private static final long serialVersionUID = 7488423615782548464L;

  /**
   * the instruction types.
   */
  public static final List<String> TYPES = Arrays.asList("CallContext", "SetProperty", "PageFormat", "MultiColumn", "CallReportModel");

  /**
   * Instantiates a new instruction.
   */
  public Instruction(final String pType) {
    super(pType);
  }

  @Override
  public boolean acceptChild(final DocumentElement pDocumentElement) {
    // Instructions are leaves and never accept child elements.
    return false;
  }

}
