package com.lanvebex.catrgn.connector.interfaces;

import java.util.List;
import java.util.Map;

@Deprecated
public interface DualListPublicProperty extends PublicProperty {
  /**
   * Attribute names, presumably keys used when the reference and selected value lists with their
   * labels are written out.
   */
  public static final String REF_VALUES_ATTR = "referenceValues";
  public static final String SEL_VALUES_ATTR = "selectedValues";
  public static final String REF_VALUES_LABEL = "referenceValuesLabel";
  public static final String SEL_VALUES_LABEL = "selectedValuesLabel";

  /**
   * The label for reference values.
   *
   * @return label.
   */
  public String getReferenceValuesLabel();

  /**
   * The label for selected values.
   *
   * @return selected values label.
   */
  public String getSelectedValuesLabel();

  /**
   * The map of possible values.
   *
   * @return the map of reference values.
   */
  public Map<String,String> getReferenceValues();

  /**
   * The list of selected values.
   *
   * @return selected values.
   */
  public List<String> getSelectedValues();

}
