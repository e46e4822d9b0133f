package com.lanvebex.catrgn.constants;

import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 * This class gather all RGN constants
 *
 */
public class RgnConstants {
  /**
   * Read once at class initialization, so changing the environment variable takes effect only
   * after a restart of the JVM.
   */
  private static final String RGN_DEBUG = System.getenv("RGN_DEBUG");
  /**
   * Level 5 is above every threshold below, so by default all five flags are false and nothing is
   * logged, not even errors.
   */
  private static final int DEFAULT_DEBUG_LEVEL = 5;
  /**
   * Must stay declared after RGN_DEBUG, because static initializers run in textual order and
   * getDebugLevel reads that field.
   */
  private static final int DEBUG_LEVEL = getDebugLevel();

  /**
   * Lower levels enable more output: each flag is true when the configured level is at or below
   * its threshold, so level 2 turns on IS_INFO, IS_WARNING and IS_ERROR only.
   */
  public static final boolean IS_TRACE = DEBUG_LEVEL <= 0;
  public static final boolean IS_DEBUG = DEBUG_LEVEL <= 1;
  public static final boolean IS_INFO = DEBUG_LEVEL <= 2;
  public static final boolean IS_WARNING = DEBUG_LEVEL <= 3;
  public static final boolean IS_ERROR = DEBUG_LEVEL <= 4;

  /**
   * Maps RGN_DEBUG to a level from 0 to 5; unset, unknown or mistyped values fall back to the
   * default of 5.
   */
  private static int getDebugLevel() {
    if (RGN_DEBUG == null) {
      return DEFAULT_DEBUG_LEVEL;
    }
    // Matching is case-insensitive, so "INFO" and "info" both give level 2; surrounding spaces are
    // not trimmed and fall through to the default.
    switch (RGN_DEBUG.toLowerCase()) {
    case "0":
    case "all":
    case "trace":
      return 0;
    case "1":
    case "debug":
      return 1;
    case "2":
    case "info":
      return 2;
    case "3":
    case "warn":
    case "warning":
      return 3;
    case "4":
    case "error":
      return 4;
    default:
      return DEFAULT_DEBUG_LEVEL;
    }
  }

  /**
   * Line splitter Pattern
   */
  @Deprecated
  public static final Pattern LINE_SPLITTER = Pattern.compile("\n");

  /**
   * Pipe splitter Pattern
   */
  @Deprecated
  public static final Pattern PIPE_SPLITTER = Pattern.compile("\\|");

  /**
   * Pipe character
   */
  @Deprecated
  public static final String PIPE_CHAR = "|";

  /**
   * Report Model attribute name used to provide creation model information
   */
  @Deprecated
  public static final String REPORT_MODEL_DATA = "Report Model Data";

  /**
   * Report Model input types
   */
  @Deprecated
  public static final String INPUT_TYPES = "Input Types";

  /**
   * Report Model input type
   */
  @Deprecated
  public static final String REPORT_MODEL_INPUT_TYPE = "Report Model Input Type";

  /**
   * Report Template input types
   */
  @Deprecated
  public static final String TEMPLATE_INPUT_TYPES = "TemplateInputTypes";

  /**
   * Policy References for object type
   */
  @Deprecated
  public static final String REPORT_POLICY = "Report Model";

  /**
   * Type References for output template
   */
  @Deprecated
  public static final String OUTPUT_FORMAT_TYPE = "Report Template";

  /**
   * Preference name used to determine the policy for generated document
   */
  @Deprecated
  public static final String REPORT_DOCUMENT_POLICY_PREFERENCE = "RGNPreferences.reportDocumentPolicy";

  /**
   * Resource bundle for strings used by RGN
   */
  @Deprecated
  public static ResourceBundle RGN_BUNDLE = null;
  static {
    // A missing bundle must not stop class initialization, so any failure is caught and RGN_BUNDLE
    // stays null; callers must handle null.
    try {
      RGN_BUNDLE = ResourceBundle.getBundle("emxRGN");
    } catch (Throwable e) {
      // The stack trace is printed only when the level is 1 or 0, so under the default setting a
      // missing bundle goes unreported.
      if (IS_DEBUG) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Key for the MQL search types
   */
  @Deprecated
  public static final String MQL_SEARCH_TYPES = "emxRGN.MqlSearchTypes";
}
