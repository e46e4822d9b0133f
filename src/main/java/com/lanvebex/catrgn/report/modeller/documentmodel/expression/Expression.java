package com.lanvebex.catrgn.report.modeller.documentmodel.expression;

import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentModelVisitable;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.Variable;

import java.io.Serializable;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

/**
 * This interface represents an expression.
 */
public interface Expression extends DocumentModelVisitable, Serializable {

  /**
   * By default no variables are used and there is no error; implementers override these when they
   * have any.
   */
  default Set<Variable> collectUsedVariables() {
    return Collections.emptySet();
  }

  /**
   * Return the error message which may be associated with the expression.
   *
   * @return the error message
   */
  default Optional<String> getExpressionError() {
    return Optional.empty();
  }

}
