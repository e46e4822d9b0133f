/*
 * Parameter that also carries an integer cardinality, which starts at 0 under either constructor
 * and changes only through setCardinality.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.variable;

import com.lanvebex.catrgn.report.modeller.documentmodel.Document;

public class DocumentParameter extends Parameter {

  private static final long serialVersionUID = 1355643051495819771L;

  private int cardinality;

  public DocumentParameter() {
  }

  public DocumentParameter(final Document document,
                           final String name,
                           final String typeName,
                           final String label) {

    super(document, name, typeName, label);
    this.cardinality = 0;
  }

  public int getCardinality() {

    return this.cardinality;
  }

  public void setCardinality(final int cardinality) {

    this.cardinality = cardinality;
  }
}
