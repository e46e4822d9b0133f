package com.lanvebex.catrgn.constants;

/**
 * This class gather all RGN constants
 *
 * @deprecated
 */
@Deprecated
public class SystemReportGenerationConstants extends RgnConstants {

}
