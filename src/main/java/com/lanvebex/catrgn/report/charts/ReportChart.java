/*
 * Turns table rows into numeric chart series and draws them through ChartsKit on a Gc as a pie,
 * histogram, stacked bar or line plot. Callers give an optional header row to addTitles, then each
 * data row to addEntries, then call checkCorrectness, then display. All these steps share the
 * label lists, the series lists and two counters of parsed and unparsed cells. Column i of a row's
 * value part feeds series i, so series, series titles and palette colors stay aligned by index.
 */
package com.lanvebex.catrgn.report.charts;

import com.lanvebex.catrgn.report.adapter.model.docbook.ChartType;
import com.lanvebex.elorn.ngc.Gc;
import com.lanvebex.elorn.ngcawt.AwtTextMetric;

import java.util.ArrayList;
import java.util.List;

public class ReportChart
{
    /**
     * Gap between the chart and its legend in legendPosition; it is also passed to each
     * drawColorLegend call.
     */
    static final float BOX_WIDTH    = 10f;
    static final float LINE_SKIP    = 20f;

    ChartType      chartType;
    /**
     * When true, the first cell of every row is its category label.
     */
    final boolean  withHorizontalLabels;
    /**
     * Only plots carry an x value per row, read from the cell after the label; each plot series
     * then stores flat x,y pairs.
     */
    final boolean  withHorizontalValues;
    /**
     * A pie reads only the first value column; other types take every column of the row.
     */
    final int      maxSeriesCount;
    ArrayList<String>            horizontalLabels = new ArrayList<>();
    ArrayList<String>            seriesLabels     = new ArrayList<>();
    /**
     * One list per value column, grown on demand by addEntries; for plots the entries alternate x
     * then y.
     */
    List<List<Float>>            series           = new ArrayList<>();

    /**
     * Counts of parsed and unparsed cells, which checkCorrectness uses to accept or reject the
     * data.
     */
    int correctValues = 0;
    int incorrectValues = 0;

    public ReportChart(ChartType chartType, boolean withHorizontalLabels)
    {
        this.chartType             = chartType;
        this.withHorizontalLabels  = withHorizontalLabels;
        this.withHorizontalValues  = chartType==ChartType.PLOT;
        this.maxSeriesCount        = chartType==ChartType.PIE?1:Integer.MAX_VALUE;
    }

    public void addTitles(List<String> line) throws ReportChartException
    {
        // Skips the label and x-value header cells so that title i names series i.
        int offset = withHorizontalLabels?1:0;
        if(withHorizontalValues)
            ++offset;
        for(int i=offset;i<line.size();++i)
            seriesLabels.add(line.get(i));
    }

    public void addEntries(List<String> line) throws ReportChartException
    {
        // Offset advances past the label cell and then the x cell, so it always marks the first
        // value column.
        int offset = 0;
        String horizontalLabel = null;
        if(withHorizontalLabels)
            horizontalLabel = line.get(offset++);

        float horizontalValue = 0;
        if(withHorizontalValues)
            try
            {
                horizontalValue = Float.parseFloat(line.get(offset++));
            }
            catch(NumberFormatException ex)
            {
                // An unreadable x value drops the whole row: nothing is stored, and the exception
                // reaches the caller after being counted.
                ++incorrectValues;
                throw new ReportChartException(ex.getMessage());
            }

        boolean correctRow = false;
        // Example: the plot row "Jan","1.5","3","x" gives offset 2 and maxIndex 2, so series 0
        // gets 1.5 and 3, while "x" only raises incorrectValues.
        int maxIndex = Math.min(line.size()-offset, maxSeriesCount);
        for(int i=0;i<maxIndex;++i)
        {
            // Series are created as wider rows arrive, so a later row can start a series that
            // earlier rows never filled.
            if(series.size()<=i)
                series.add(new ArrayList<>());
            try
            {
                float value = Float.parseFloat(line.get(i+offset));
                if(withHorizontalValues)
                    series.get(i).add(horizontalValue);
                series.get(i).add(value);
                correctRow = true;
                ++correctValues;
            }
            catch(NumberFormatException ex)
            {
                ++incorrectValues;
                // An unparsed cell stands as a 0 bar, so every series keeps one value per kept row
                // and stays aligned with the labels; plot points carry their own x and are skipped.
                if(!withHorizontalValues)
                    series.get(i).add(0f);
            }
        }
        // A row with no parsed value is dropped: take its placeholders back.
        if(!correctRow&&!withHorizontalValues)
            for(int i=0;i<maxIndex;++i)
                series.get(i).remove(series.get(i).size()-1);
        // The label is kept only with a kept row, so label i stays matched to entry i of each
        // series.
        if(correctRow&&horizontalLabel!=null)
            horizontalLabels.add(horizontalLabel);
    }

    float[] listToArray(List<Float> list)
    {
        float[] result = new float[list.size()];
        for(int i=0;i<result.length;++i)
            result[i] = list.get(i);
        return result;
    }

    float[][] seriesToArray(List<List<Float>> list)
    {
        float[][] result = new float[list.size()][];
        for(int i=0;i<result.length;++i)
            result[i] = listToArray(list.get(i));
        return result;
    }

    float[] chartRectangle(int width, int height, Float ratio, boolean withLegend)
    {
        // A legend reserves the right third of the area; width 300 gives a chart 200 wide, because
        // 2*width/3 is integer division.
        float graphWidth =  withLegend?(2*width/3):width;
        float graphHeight = height;
        // With a ratio, the largest rectangle of that width to height ratio that fits the area is
        // used.
        if(ratio != null)
        {
            // Wide ratios are fitted width first, others height first. The pie passes 1.05, so a
            // 200 by 300 area gives a height of min(200/1.05, 300), about 190.5, and a width of
            // 200.
            if(ratio.floatValue()>=1.2)
            {
                graphWidth = Math.min(graphWidth, graphHeight * ratio.floatValue());
                graphHeight = graphWidth/ratio;
            }
            else
            {
                graphHeight = Math.min(graphWidth/ratio.floatValue(), graphHeight);
                graphWidth = graphHeight * ratio;
            }
        }
        // The rectangle is {x, y, width, height}, and its origin is always 0,0.
        return new float[]{0,0,graphWidth,graphHeight};
    }

    float[] legendPosition(float[] rectangle)
    {
        // The legend starts BOX_WIDTH to the right of the chart, at half its height.
        return new float[]{rectangle[2]+BOX_WIDTH,rectangle[3]/2};
    }

    public void checkCorrectness() throws ReportChartException
    {
        if(correctValues==0)
            throw new ReportChartException("There are no values");
        // Integer division means at least twice as many parsed cells as unparsed ones are needed:
        // 6 and 3 pass, 5 and 3 fail.
        if(incorrectValues>0 && correctValues/incorrectValues<2)
            throw new ReportChartException("There are too much incorrect values");
    }

    public void display(Gc gc, int width, int height) throws ReportChartException
    {
        switch(chartType)
        {
        case PIE:
        {
            // Negative values are left out, and each remaining value gets its share of 360
            // degrees: 1 and 3 give 90 and 270. Once checkCorrectness has passed, series 0 exists,
            // since a pie has only that series.
            float total = 0;
            List<Float> values = new ArrayList<>();
            for(Float val: series.get(0))
                if(val>=0)
                {
                    values.add(val);
                    total += val;
                }
            float[] angles = new float[values.size()];
            for(int i=0;i<angles.length;++i)
                angles[i] = values.get(i)*360/total;
            int[] colorsArray = ChartsKit.makePalette(ChartsKit.COLOR_COMBO2, angles.length);
            String[] labelsArray = horizontalLabels.toArray(new String[horizontalLabels.size()]);
            // The pie legend names its slices by the row labels, whereas the other charts use the
            // series titles.
            boolean withLegend = labelsArray.length>=1;
            float[] rectangle = chartRectangle(width, height, 1.05f, withLegend);
            ChartsKit.drawPieChart(gc, angles, colorsArray, rectangle, 0);
            if(withLegend)
                ChartsKit.drawColorLegend(gc, labelsArray, colorsArray, legendPosition(rectangle), BOX_WIDTH, LINE_SKIP);
        }
            break;
        case HISTOGRAM:
        {
            String[] seriesLabelsArray = seriesLabels.toArray(new String[seriesLabels.size()]);
            String[] labelsArray = horizontalLabels.toArray(new String[horizontalLabels.size()]);
            int[] colorsArray = ChartsKit.makePalette(ChartsKit.COLOR_COMBO2, series.size());
            boolean withLegend = seriesLabelsArray.length>=1;
            float[] rectangle = chartRectangle(width, height, null, withLegend);
            ChartsKit.drawHistogramWithAxis(gc, new AwtTextMetric(), rectangle, seriesToArray(series),
                    ChartsKit.TEXT_ATTRIBUTES, labelsArray, colorsArray);
            if(withLegend)
                ChartsKit.drawColorLegend(gc, seriesLabelsArray, colorsArray, legendPosition(rectangle), BOX_WIDTH, LINE_SKIP);
        }
            break;
        case STACKEDBAR:
        {
            String[] seriesLabelsArray = seriesLabels.toArray(new String[seriesLabels.size()]);
            String[] labelsArray = horizontalLabels.toArray(new String[horizontalLabels.size()]);
            int[] colorsArray = ChartsKit.makePalette(ChartsKit.COLOR_COMBO2, series.size());
            boolean withLegend = seriesLabelsArray.length>=1;
            float[] rectangle = chartRectangle(width, height, null, withLegend);
            ChartsKit.drawStackedBarWithAxis(gc, new AwtTextMetric(), rectangle, seriesToArray(series),
                    ChartsKit.TEXT_ATTRIBUTES, labelsArray, colorsArray);
            if(withLegend)
                ChartsKit.drawColorLegend(gc, seriesLabelsArray, colorsArray, legendPosition(rectangle), BOX_WIDTH, LINE_SKIP);
        }
            break;
        case PLOT:
        {
            String[] seriesLabelsArray = seriesLabels.toArray(new String[seriesLabels.size()]);
            int[] colorsArray = ChartsKit.makePalette(ChartsKit.COLOR_COMBO2, series.size());
            boolean withLegend = seriesLabelsArray.length>=1;
            // Line and point styles are built from the same palette so that they match the legend
            // colors.
            ChartsKit.LineStyle[] lStyles = ChartsKit.makeLineStyles(colorsArray, series.size());
            ChartsKit.PointStyle[] pStyles = ChartsKit.makePointStyles(colorsArray, series.size());
            float[] rectangle = chartRectangle(width, height, null, withLegend);
            ChartsKit.drawPlotGraphWithAxis(gc, new AwtTextMetric(), rectangle, seriesToArray(series),
                    lStyles, pStyles, ChartsKit.TEXT_ATTRIBUTES, true);
            if(withLegend)
                ChartsKit.drawColorLegend(gc, seriesLabelsArray, colorsArray, legendPosition(rectangle), BOX_WIDTH, LINE_SKIP);
        }
            break;
        // Any other chart type draws nothing.
        default:
            break;
        }
    }
}
