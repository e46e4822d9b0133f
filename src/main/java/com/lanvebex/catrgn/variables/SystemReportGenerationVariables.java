package com.lanvebex.catrgn.variables;

import java.util.Arrays;
import java.util.List;

/**
 * Names of the "global" variables used by the report generation.
 */

public final class SystemReportGenerationVariables {
  
  /**
   * Arrays.asList() with no arguments gives an empty fixed-size list, so adding to it throws.
   */
  public static final List<String> LA_VARIABLES = Arrays.asList();
  
  /**
   * Name of the variable telling whether the SVG used by the report is kept.
   */
  public static final String KEEP_SVG = "KEEP_SVG";
  
  /**
   * Name of the variable telling whether the server cache is used only under tenant.
   */
  public static final String TENANT_CACHE_ONLY = "TENANT_CACHE_ONLY";
  
}
