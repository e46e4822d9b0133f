/*
 * Variable with a display label, a value and a label for that value; the full constructor starts
 * value and valueLabel as empty strings, while the no-argument constructor leaves them null.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel.variable;

import com.lanvebex.catrgn.report.modeller.documentmodel.Document;

public class Parameter extends Variable {

  private static final long serialVersionUID = 1545124757762668955L;

  private String label;

  private String value;

  private String valueLabel;

  public Parameter() {
  }

  public Parameter(final Document document,
                   final String name,
                   final String typeName,
                   final String label) {

    super(document, name, typeName);
    this.label = label;
    this.value = "";
    this.valueLabel = "";
  }

  @Override
  public Parameter copy() {

    // The copy has no document, as in Variable.copy, so getType on it returns null until a
    // document or type is set; label is passed to the constructor and then assigned again, and the
    // string fields are shared.
    Parameter parameter = new Parameter(null, this.getName(), this.getTypeName(), this.getLabel());
    parameter.label = this.label;
    parameter.value = this.value;
    parameter.valueLabel = this.valueLabel;
    return parameter;
  }

  public String getLabel() {

    return this.label;
  }

  public String getValue() {

    return this.value;
  }

  public String getValueLabel() {

    return this.valueLabel;
  }

  public void setLabel(final String label) {

    this.label = label;
  }

  public void setValue(final String value) {

    this.value = value;
  }

  public void setValueLabel(final String valueLabel) {

    this.valueLabel = valueLabel;
  }
}
