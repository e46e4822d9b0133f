package com.lanvebex.catrgn.report.adapter.pdf;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only the parameter name lists passed to ConfigurationReader.
 */
public final class FileConverter
{
  /**
 * <code>List</code> of all parameters to look for in an FOP configuration file.
 */
public static final List<String> PARAMETERS_FOP_CONFIGURATION = Arrays.asList("default-page-settings","source-resolution","target-resolution");

  /**
 * <code>List</code> of all parameters to look for in an XSLT configuration file.
 */
public static final List<String> PARAMETERS_PDF_TEMPLATE = Arrays.asList("fop","format","orientation","stylesheets");
}
