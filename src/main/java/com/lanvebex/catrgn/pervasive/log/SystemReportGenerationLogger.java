package com.lanvebex.catrgn.pervasive.log;

/**
 * Base class for Logger in Report Generation module. 
 * <p>
 * Deprecated. Direct use of {@link Logger} is the recommended replacement.
 */
@Deprecated
public class SystemReportGenerationLogger extends Logger {
	
}
