/*
 * Checked exception with a message about chart data that cannot be used.
 */
package com.lanvebex.catrgn.report.charts;

public class ReportChartException extends Exception
{
    private static final long serialVersionUID = -9180903307322079954L;

    public ReportChartException(String message)
    {
        super(message);
    }

}
