package com.lanvebex.catrgn.report.charts;

import com.lanvebex.elorn.geometry.Geometry;
import com.lanvebex.elorn.geometry.Transformation;
import com.lanvebex.elorn.ngc.Gc;
import com.lanvebex.elorn.ngc.StrokeAttrs;
import com.lanvebex.elorn.ngc.TextAttrs;
import com.lanvebex.elorn.ngc.TextMetric;
import com.lanvebex.elorn.ngc.text.TextFormatter;
import com.lanvebex.elorn.ngc.text.TextLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * ChartsKit is a collection of chart drawing functions.
 */
public class ChartsKit {
    public static final TextAttrs TEXT_ATTRIBUTES = new TextAttrs("Arial", 10);
    static final float PLOT_MARGIN = 10;
    static final float AXIS_THICKNESS = 1.6f;
    static final float GRADUATION_WIDTH = 10;
    static final float GRADUATION_THICKNESS = 1;

    /** Width of a column displaying an histogram bar. */
    static final float HISTO_BAR_WIDTH = 20;
    /** Spacing between histogram bars. */
    static final float HISTO_BAR_SPACE = 0;
    /** Spacing between groups of histogram bars. */
    static final float HISTO_GROUP_SPACE = 5;

    /**
     * Convenience function to rotate an int of given size to the right.
     *
     * @param a radix.
     * @param offset offset in bits.
     * @param size size of the radix in bits.
     * @return the int rotated value.
     */
    static int rotateRight(int a, int offset, int size) {
        // Builds a mask of the low `size` bits when size is below 32. For size 24, MAX_VALUE >> 7
        // gives 0xFFFFFF; with size 32 the mask is only the sign bit.
        int mask = (size < 32) ? (Integer.MAX_VALUE >> (32-size-1)) : Integer.MIN_VALUE;
        int primitiveRotation = Integer.rotateRight(a, offset);
        // Folds the bits that Integer.rotateRight pushed into the top (32 - size) bits back into
        // the low `size` bits. For size 24 and offset 4, the nibble rotated out of the low end
        // lands in bits 20..23, so the result stays within 24 bits.
        return (primitiveRotation & mask) | ((primitiveRotation >> (32 - size)) & mask);
    }

    /** Base color combination used for charts. */
    public static final int[] COLOR_COMBO1 = {
        0x3D92BF, 0xBE78C2, 0x57DE8D, 0xF5EE64, 0xFCA438, 0xF04343,
        0xBFBFBF, 0x5DEDF5, 0xFF9CF0, 0xABFFB3, 0xFFCB8C, 0xE8E8E8
    };
    /** Base color combination used for charts. */
    public static final int[] COLOR_COMBO2 = {
        0x0B79B5, 0xC0392B, 0x22A14E, 0xF1C40F, 0xE67E22, 0x8E44AD,
        0x7F8C8D, 0x3498DB, 0xED98D8, 0x2ECC71, 0xFFCB8C, 0xBDC3C7
    };

    /**
     * Generates a new color palette according to a given one. The color combination will be
     * reused if given non-null. If palette color count needed is greater than the palette,
     * the new palette will created as a copy of the original one, plus integrated colors.
     *
     * @param originalPalette original palette.
     * @param newColorCount number of color requested for the new palette.
     * @return new palette.
     */
    public static int[] makePalette(int[] originalPalette, int newColorCount) {
        // A null originalPalette throws here. When no extension is needed, the caller gets the
        // same array instance back, not a copy.
        int paletteColorCount = originalPalette.length;
        if (newColorCount <= paletteColorCount) {
            return originalPalette;
        }

        // From here on newColorCount is greater than paletteColorCount. An empty originalPalette
        // makes line 85 read newPalette[0] before it is written, which throws
        // ArrayIndexOutOfBounds.
        int colorsLeft = newColorCount;
        int[] newPalette = new int[newColorCount];
        System.arraycopy(originalPalette, 0, newPalette, 0, paletteColorCount);
        colorsLeft -= paletteColorCount;

        int paletteColor = paletteColorCount;
        while (colorsLeft > 0) {
            // Each new color XORs the 24-bit rotations of two consecutive source colors. The
            // source is taken paletteColorCount slots back, so generated colors can themselves
            // feed later ones. Index paletteColor - paletteColorCount + 1 is always filled before
            // it is read, because it is lower than paletteColor.
            newPalette[paletteColor] = rotateRight(newPalette[paletteColor - paletteColorCount], 4, 24) ^
                    rotateRight(newPalette[paletteColor - paletteColorCount + 1], 4, 24);
            paletteColor++;
            colorsLeft--;
        }
        return newPalette;
    }

    /**
     * Sorts a series of points by X.
     *
     * @param series [x1 y1 x2 y2 ...].
     * @return sorted series.
     */
    public static float[] sortPointsByX(float[] series) {
        // Keys are X values, so points that share an X collapse to the last Y given for it, and
        // the result can be shorter than the input. A trailing odd element is ignored. Float keys
        // order -0.0 before 0.0 and put NaN last.
        TreeMap<Float, Float> sortedMap = new TreeMap<>();
        for (int i = 1; i < series.length; i += 2) {
            sortedMap.put(series[i - 1], series[i]);
        }
        float[] sortedSeries = new float[sortedMap.size() * 2];
        int i = 0;
        for (Map.Entry<Float, Float> sampleEntry : sortedMap.entrySet()) {
            sortedSeries[i++] = sampleEntry.getKey();
            sortedSeries[i++] = sampleEntry.getValue();
        }
        return sortedSeries;
    }

    /**
     * Sort series of points by X.
     *
     * @param samples series of points.
     * @return sorted series.
     */
    public static float[][] sortSeriesByX(float[][] samples) {
        float[][] sortedSamples = new float[samples.length][];
        for (int i = 0; i < samples.length; i++) {
            sortedSamples[i] = sortPointsByX(samples[i]);
        }
        return sortedSamples;
    }

    /**
     * Computes bounds of a series of points.
     *
     * @param rectangle original rectangle.
     * @param points [x1 y1 x2 y2 ...] list of points.
     * @return computed rectangle.
     */
    static float[] findBoundsOfPoints(float[] rectangle, float[] points) {
        // A series with fewer than two values adds no point and leaves the rectangle unchanged,
        // which may still be null.
        if (points.length >= 2) {
            if (rectangle == null) {
                // Seeds the rectangle with the first point, so the merge never starts from an
                // empty or zero rectangle.
                rectangle = new float[]{points[0], points[1], points[0], points[1]};
            }
            Geometry.rectangleMergeWithPoints(rectangle, points);
        }
        return rectangle;
    }

    /**
     * Finds the bounds of given series of points in 2D.
     *
     * @param series series of samples.
     * @return find bounds {xMin, yMin, xMax, yMax}.
     * @throws ReportChartException if series does not contain any point.
     */
    static float[] findBoundsOf2DSeries(float[] box, float[][] series) throws ReportChartException {
        // The box is threaded through every series. Passing null lets the first non-empty series
        // set it, and passing an existing box widens it.
        for (float[] sample : series) {
            box = findBoundsOfPoints(box, sample);
        }
        // Still null only when every series has fewer than two values, or when series is empty.
        if (box == null) {
            throw new ReportChartException("Chart does not contain any point");
        }
        return box;
    }

    /**
     * Computes the decimal bounds of a rectangle. minX and minY will be rounded to the floor decimal
     * number, and maxX and maxY will be rounded to the ceiling decimal number. Extends rectangle to
     * a margin value if min and max are equals in any coordinate.
     *
     * @param box rectangle {xMin, yMin, xMax, yMax}.
     * @return decimal rectangle {xMin, yMin, xMax, yMax}.
     */
    static float[] findDecimalBounds(float[] box) {
        float xMin = box[0];
        float yMin = box[1];
        float xMax = box[2];
        float yMax = box[3];

        // Pads a zero-width extent, so log10 at line 184 never sees 0 and the floor/ceil divisions
        // never divide by a zero magnitude.
        float floatSampleMargin = 0.2f;
        if (xMin == xMax) {
            xMin -= floatSampleMargin;
            xMax += floatSampleMargin;
        }
        if (yMin == yMax) {
            yMin -= floatSampleMargin;
            yMax += floatSampleMargin;
        }
        // The magnitude is one decade below the rounded order of the range. A range of 37 gives
        // log10 ≈ 1.57, which rounds to 2, so the magnitude is 10^1 = 10. Bounds of 3..40 then
        // become 0..40.
        float xIntervalMagnitude = (float) Math.pow(10, Math.round(Math.log10(xMax - xMin)) - 1);
        float yIntervalMagnitude = (float) Math.pow(10, Math.round(Math.log10(yMax - yMin)) - 1);
        return new float[] {
                (float) Math.floor(xMin / xIntervalMagnitude) * xIntervalMagnitude,
                (float) Math.floor(yMin / yIntervalMagnitude) * yIntervalMagnitude,
                (float) Math.ceil(xMax / xIntervalMagnitude) * xIntervalMagnitude,
                (float) Math.ceil(yMax / yIntervalMagnitude) * yIntervalMagnitude
        };
    }

    /**
     * logScale is the rounded log10 of the axis range, the same value used to pick the graduation
     * step. Ranges of roughly 10^5.5 and above, or below 10^-3.5, switch to scientific notation.
     * For logScale 1..5 the step is at least 1, so labels have no decimals. For logScale in -3..0
     * the digits are |logScale| + 1, which matches the step of 10^(logScale-1): logScale -2 gives
     * "%.3f" for a step of 0.001.
     */
    static String scaleFormat(long logScale) {
        String format;
        if (logScale > 5) {
            format = "%.5E";
        } else if (logScale > 0) {
            format = "%.0f";
        } else if (logScale < -3) {
            format = "%.5E";
        } else {
            // The doubled % yields a literal "%", so the result is a format string such as "%.2f",
            // not a formatted number.
            format = String.format(Locale.ROOT, "%%.%df", Math.abs(logScale) + 1);
        }
        return format;
    }

    /**
     * Draws an auto-scaling vertical axis.
     *
     * @param gc graphic context to draw into.
     * @param measurer text measurer.
     * @param transform transform matrix to apply to axis coordinates.
     * @param x horizontal position to draw axis at.
     * @param axisThickness thickness of the axis line.
     * @param graduationThickness thickness of the graduations lines.
     * @param graduationWidth width of the graduation lines.
     * @param textAttributes attributes of the scale text.
     * @param textColor color of the scale text.
     * @param dataBounds [xMin, yMin, xMax, yMax] bounds before transformation.
     */
    public static void drawVerticalAxis(Gc gc,
                                        TextMetric measurer,
                                        float[] transform,
                                        float x,
                                        float axisThickness,
                                        float graduationThickness,
                                        float graduationWidth,
                                        TextAttrs textAttributes,
                                        int textColor,
                                        float[] dataBounds) {
        float xMin = dataBounds[0];
        float yMin = dataBounds[1];
        float yMax = dataBounds[3];

        gc.beginPath();
        gc.moveTo(x, Transformation.transformY(transform, xMin, yMin));
        gc.lineTo(x, Transformation.transformY(transform, xMin, yMax));
        gc.stroke(textColor,
                new StrokeAttrs(axisThickness,
                                0,
                                2));

        // The graduation step is one decade below the rounded order of the Y range, so about 3 to
        // 30 graduations are drawn. A zero range gives log10(0) = -Infinity, and the loop then
        // misbehaves. Callers pass bounds that findDecimalBounds or the bar-bounds code has
        // already widened.
        long logScale = Math.round(Math.log10(yMax - yMin));
        float scale = (float) Math.pow(10, logScale - 1);
        // Graduations start at the first multiple of the step at or above yMin, so no tick falls
        // below the axis start.
        float firstY = (float) Math.ceil(yMin / scale) * scale;
        float graduationWidth2 = graduationWidth / 2;
        int graduationIndex = 0;
        // The trailing space separates the right-aligned number from the tick, because the text is
        // placed to end exactly at the tick's left edge.
        String scaleFormat = scaleFormat(logScale) + " ";
        // Each Y is recomputed from the index rather than accumulated, so float rounding errors do
        // not build up across many ticks.
        float graduationY = firstY + graduationIndex * scale;
        while (graduationY <= yMax) {
            float screenY = Transformation.transformY(transform, xMin, graduationY);
            gc.beginPath();
            gc.moveTo(x - graduationWidth2, screenY);
            gc.lineTo(x + graduationWidth2, screenY);
            gc.stroke(textColor,
                    new StrokeAttrs(graduationThickness,
                                   0,
                                   2));
            String textOfGraduation = String.format(Locale.ROOT, scaleFormat, graduationY);
            gc.text(textOfGraduation,
                    x - graduationWidth2 - measurer.getStringWidth(textAttributes, textOfGraduation),
                    screenY + textAttributes.fontHeight * 0.5f,
                    textColor,
                    textAttributes);
            graduationIndex++;
            graduationY = firstY + graduationIndex * scale;
        }
    }

    /**
     * Draws an auto-scaling horizontal axis.
     *
     * @param gc graphic context to draw into.
     * @param measurer text measurer.
     * @param transform transform matrix to apply to axis coordinates.
     * @param y vertical position to draw axis at.
     * @param axisThickness thickness of the axis line.
     * @param graduationThickness thickness of the graduations lines.
     * @param graduationWidth width of the graduation lines.
     * @param textAttributes attributes of the scale text.
     * @param textColor color of the scale text.
     * @param dataBounds [xMin, yMin, xMax, yMax] bounds before transformation.
     */
    public static void drawHorizontalAxis(Gc gc,
                                          TextMetric measurer,
                                          float[] transform,
                                          float y,
                                          float axisThickness,
                                          float graduationThickness,
                                          float graduationWidth,
                                          TextAttrs textAttributes,
                                          int textColor,
                                          float[] dataBounds) {
        float xMin = dataBounds[0];
        float yMin = dataBounds[1];
        float xMax = dataBounds[2];

        gc.beginPath();
        gc.moveTo(Transformation.transformX(transform, xMin, yMin), y);
        gc.lineTo(Transformation.transformX(transform, xMax, yMin), y);
        gc.stroke(textColor,
                new StrokeAttrs(axisThickness, 0, 2));

        // Same step rule as the vertical axis, applied to the X range.
        long logScale = Math.round(Math.log10(xMax - xMin));
        float scale = (float) Math.pow(10, logScale - 1);
        float firstX = (float) Math.ceil(xMin / scale) * scale;
        float graduationWidth2 = graduationWidth / 2;
        int graduationIndex = 0;
        // Unlike the vertical axis there is no trailing space, because these labels are centered
        // under the tick.
        String scaleFormat = scaleFormat(logScale);
        float graduationX = firstX + graduationIndex * scale;
        while (graduationX <= xMax) {
            float screenX = Transformation.transformX(transform, graduationX, yMin);
            gc.beginPath();
            gc.moveTo(screenX, y - graduationWidth2);
            gc.lineTo(screenX, y + graduationWidth2);
            gc.stroke(textColor, new StrokeAttrs(graduationThickness,
                    0, 2));
            String textOfGraduation = String.format(Locale.ROOT, scaleFormat, graduationX);
            gc.text(textOfGraduation,
                    screenX - measurer.getStringWidth(textAttributes, textOfGraduation) / 2,
                    y + graduationWidth2 + textAttributes.fontHeight * 1.5f,
                    textColor,
                    textAttributes);
            graduationIndex++;
            graduationX = firstX + graduationIndex * scale;
        }
    }

    /**
     * Draws label text horizontally centered on given point.
     * If too long, label text is wrapped, then the label text is decreased line by line.
     * Text is wrapped on the right, under the center point of the label.
     *
     * @param gc graphics context to draw with.
     * @param textMeasurer measurer.
     * @param transform transformation to apply on each label center point (before drawing).
     * @param labelCenterY the Y axis value of all labels center points.
     * @param textAttributes text attributes.
     * @param textColor text color.
     * @param labelWidth the width of each label (pixels, after transformation is applied).
     * @param labelSpace the spacing between two labels (pixels, after transformation is applied).
     * @param labelTextOrientation label text orientation in radian, positive orientation goes down.
     * @param formattedLabels labels formatted, number of labels must be equal to labels count.
     */
    public static void drawHorizontalLabels(Gc gc,
                                            TextMetric textMeasurer,
                                            float[] transform,
                                            float labelCenterY,
                                            TextAttrs textAttributes,
                                            int textColor,
                                            float labelWidth,
                                            float labelSpace,
                                            double labelTextOrientation,
                                            List<List<TextLine>> formattedLabels) {
        // Label i is centered at i * (labelWidth + labelSpace) + labelWidth / 2 in user X, before
        // the transform. With widths 20 and 5, the centers are 10, 35, 60.
        float labelSlotWidth = labelWidth + labelSpace;
        for (int labelIndex = 0; labelIndex < formattedLabels.size(); labelIndex++) {
            List<TextLine> labelContent = formattedLabels.get(labelIndex);
            float labelCenterX = Transformation.transformX(transform,
                    labelSlotWidth * labelIndex + labelWidth / 2, 0);
            // save/restore around each label keeps the translate and rotate from building up
            // across labels.
            gc.save();
            gc.translate(labelCenterX, labelCenterY);
            gc.rotate(labelTextOrientation);
            int labelAlignment = horizontalLabelTextAlign(labelTextOrientation);
            // When the rotated text points leftward (cos < 0), a different baseline is used so
            // that the lines stack on the same side of the anchor.
            int labelTextBaseline = (Math.cos(labelTextOrientation) >= 0) ?
                    0 :
                    2;
            int textLineOffset = 0;
            // Every line is laid out within the widest line's width, so that alignment stays
            // consistent between lines of one label.
            float longuestLineWidth = 0;
            for (TextLine textLine : labelContent) {
                longuestLineWidth = Math.max(longuestLineWidth, textLine.width);
            }
            for (TextLine textLine : labelContent) {
                gc.text(textLine.text, 0, textLineOffset, textColor, labelAlignment, labelTextBaseline,
                        longuestLineWidth, textAttributes);
                textLineOffset += textLine.height;
            }
            gc.restore();
        }
    }

    /**
     * Text alignment of a horizontal label branch, the anchor point of the text is at the start
     * of the branched segment.
     *
     * @param orientationAngle text orientation (in radian). 0 is horizontal reading, clockwise
     * rotation.
     * @return text alignment value.
     */
    static int horizontalLabelTextAlign(double orientationAngle) {
        // Within 30 degrees of horizontal, text is centered (1). Steeper rotations anchor at the
        // start (0) when the sine is positive, or at the end (2) when it is negative.
        // computeBottomMargin relies on these three values.
        return Math.abs(Math.sin(orientationAngle)) < Math.sin(Math.PI / 6) ? 1 :
                (Math.sin(orientationAngle) > 0 ? 0 : 2);
    }

    /**
     * A line style.
     */
    public static class LineStyle {
        int color;
        float thickness;

        public LineStyle(int color, float thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }

    /**
     * A point style.
     */
    public static class PointStyle {
        public static enum Shape {
            CIRCLE, SQUARE, PYRAMID;
        }
        int color;
        float thickness;
        float shapeSize;
        boolean fill;
        Shape shape;

        public PointStyle(int color, float thickness, float shapeSize, boolean fill, Shape shape) {
            this.color = color;
            this.thickness = thickness;
            this.shapeSize = shapeSize;
            this.fill = fill;
            this.shape = shape;
        }
    }

    /**
     * Generate a set of line-styles.
     *
     * @param seriesCount number of needed line-style.
     * @return an array of line-style.
     */
    public static LineStyle[] makeLineStyles(int[] palette, int seriesCount) {
        LineStyle[] styles = new LineStyle[seriesCount];
        for (int i = 0; i < seriesCount; i++) {
            styles[i] = new LineStyle(palette[i % palette.length], 2);
        }
        return styles;
    }

    /**
     * Generate a set of point-styles.
     *
     * @param seriesCount number of needed point-style.
     * @return an array of point-style.
     */
    public static PointStyle[] makePointStyles(int[] palette, int seriesCount) {
        PointStyle[] styles = new PointStyle[seriesCount];
        PointStyle.Shape[] shapes = PointStyle.Shape.values();
        for (int i = 0; i < seriesCount; i++) {
            // palette[i] is not wrapped, unlike makeLineStyles, so the palette must hold at least
            // seriesCount colors. The shape cycles every three series, and fill alternates with
            // each full cycle: series 0..2 are filled, 3..5 hollow, 6..8 filled.
            styles[i] = new PointStyle(palette[i], 2, 8, (i / shapes.length) % 2 == 0, shapes[i % shapes.length]);
        }
        return styles;
    }

    /**
     * Only builds the path. The caller fills or strokes it, which is why no shape ends with a
     * paint call.
     */
    static void drawPoint(Gc gc, PointStyle style, float x, float y) {
        switch (style.shape) {
            case CIRCLE -> {
                float radius = style.shapeSize * 0.5f;
                gc.beginPath();
                // The pen moves to the arc's start point first, so no stray segment joins the
                // previous position to the circle.
                gc.moveTo(x + radius, y);
                // The sweep is a full turn, 2π as a float.
                gc.arc(x, y, radius, radius, 0, 6.2831855f);
                gc.closePath();
            }
            case SQUARE -> {
                // The square is scaled to 0.9 of shapeSize, presumably so that it looks about as
                // large as the circle of the same size.
                float size = style.shapeSize * 0.9f;
                float sizeDiv2 = size / 2;
                gc.beginPath();
                gc.rect(x - sizeDiv2, y - sizeDiv2, size, size);
            }
            case PYRAMID -> {
                float py_height_ratio = 0.7f;
                float sqrt3 = (float) Math.sqrt(3);
                float size = style.shapeSize * py_height_ratio;
                // Half the base of an equilateral triangle whose height is size: (3·size / (2√3))
                // = size / √3. The apex sits at y - size and the base at y + size / 2, which puts
                // the centroid-like point near y.
                float sizeX_2 = 3 * size / (2 * sqrt3);
                float size_div2 = size / 2;
                gc.beginPath();
                gc.moveTo(x - sizeX_2, y + size_div2);
                gc.lineTo(x + sizeX_2, y + size_div2);
                gc.lineTo(x, y - size);
                gc.closePath();
            }
        }
    }

    /**
     * Draws a graph with marker points and segments.
     *
     * @param gc graphics context to draw with.
     * @param transform maps user coordinates to drawing coordinates.
     * @param series series of samples.
     * @param lineStyles line styles.
     * @param pointStyles point styles.
     */
    public static void drawPlotGraph(Gc gc,
                                     float[] transform,
                                     float[][] series,
                                     LineStyle[] lineStyles,
                                     PointStyle[] pointStyles) {
        // Only one save/restore wraps all the series, so the stroke and fill calls must not depend
        // on per-series state left behind by earlier ones.
        gc.save();
        for (int seriesIndex = 0; seriesIndex < series.length; seriesIndex++) {
            float[] points = series[seriesIndex];
            // lineStyles and pointStyles must be at least as long as series. A null entry skips
            // that part for that series.
            LineStyle lineStyle = lineStyles[seriesIndex];
            if (lineStyle != null) {
                gc.beginPath();
                for (int pointIndex = 1; pointIndex < points.length; pointIndex += 2) {
                    float pointX = points[pointIndex - 1];
                    float pointY = points[pointIndex];
                    // The first point of each series starts a new subpath, so separate series are
                    // never joined.
                    if (pointIndex == 1) {
                        gc.moveTo(Transformation.transformX(transform, pointX, pointY),
                                Transformation.transformY(transform, pointX, pointY));
                    } else {
                        gc.lineTo(Transformation.transformX(transform, pointX, pointY),
                                Transformation.transformY(transform, pointX, pointY));
                    }
                }
                gc.stroke(lineStyle.color, new StrokeAttrs(lineStyle.thickness,
                        1, 1));
            }

            PointStyle pointStyle = pointStyles[seriesIndex];
            if (pointStyle != null) {
                for (int pointIndex = 1; pointIndex < points.length; pointIndex += 2) {
                    float pointX = points[pointIndex - 1];
                    float pointY = points[pointIndex];
                    drawPoint(gc, pointStyle,
                              Transformation.transformX(transform, pointX, pointY),
                              Transformation.transformY(transform, pointX, pointY));
                    // The fill comes before the stroke, so the outline stays on top of the filled
                    // marker.
                    if (pointStyle.fill) {
                        gc.fill(pointStyle.color);
                    }
                    gc.stroke(pointStyle.color,
                            new StrokeAttrs(pointStyle.thickness, 0, 0));
                }
            }
        }
        gc.restore();
    }

    static int getMaxSubCount(float[][] values) {
        int maxSubCount = 0;
        for (float[] subValues : values) {
            maxSubCount = Math.max(maxSubCount, subValues.length);
        }
        return maxSubCount;
    }

    /**
     * Compute the limits of a serie of barChart.
     *
     * @param values matrix of chart's values, one column is one subgroup of bar, first index
     * is bars series, second index is sub group series.
     * @param barWidth bars width (after transformation has been applied).
     * @param barSpace spacing between bars inside one subgroup (after transformation has been
     * applied).
     * @param groupSpace spacing between subgroups (after transformation has been applied).
     * @return float[] {xMin, yMin, xMax, yMax}.
     */
    public static float[] computeHistogramBounds(float[][] values,
                                                 float barWidth,
                                                 float barSpace,
                                                 float groupSpace) throws ReportChartException {
        // Bounds always include the origin, so the bars' zero base is always in view. An all-zero
        // or empty input leaves them at zeros, and the method throws.
        float[] bounds = {0, 0, 0, 0};
        float subGroupWidth = barWidth + barSpace;
        // Each category column holds one bar per series, followed by the group spacing. With 3
        // series, width 20 and spaces 0 and 5, a group spans 65.
        float groupWidth = subGroupWidth * values.length + groupSpace;
        for (int sid = 0; sid < values.length; sid++) {
            float[] series = values[sid];
            for (int cid = 0; cid < series.length; cid++) {
                // The right edge of the bar is merged, so the bounds span the full width of the
                // last bar.
                float x = sid * subGroupWidth + cid * groupWidth + barWidth;
                float y = series[cid];
                Geometry.rectangleMergeWithPoint(bounds, x, y);
            }
        }
        // Also throws when the values are all zero at the origin, because that is
        // indistinguishable from having no data.
        if (Arrays.equals(bounds, new float[]{0, 0, 0, 0})) {
            throw new ReportChartException("Chart does not contain any value");
        }
        return bounds;
    }

    /**
     * Draw a serie of barCharts.
     *
     * @param gc graphic context to draw into.
     * @param plotTransform transform to apply to raw values before drawing.
     * @param values matrix of chart's values, one column is one subgroup of bar, first index
     * is bars series, second index is sub group series. Number of sub-group's values must be
     * under or equals (left bars will not be drawn).
     * @param barWidth bars width (before transformation).
     * @param barSpace spacing between bars inside one subgroup (before transformation).
     * @param groupSpace spacing between subgroups (before transformation).
     * @param colors color of each serie's bar.
     */
    public static void drawHistogram(Gc gc,
                                     float[] plotTransform,
                                     float[][] values,
                                     float barWidth,
                                     float barSpace,
                                     float groupSpace,
                                     int[] colors) {
        float subGroupWidth = barWidth + barSpace;
        float groupWidth = subGroupWidth * values.length + groupSpace;
        for (int sid = 0; sid < values.length; sid++) {
            float[] series = values[sid];
            // colors must hold at least values.length entries, because the index is not wrapped.
            int color = colors[sid];
            for (int cid = 0; cid < series.length; cid++) {
                // Series sid is offset within each category, and category cid is offset by whole
                // groups. This matches the layout in computeHistogramBounds.
                float x = sid * subGroupWidth + cid * groupWidth;
                float y = series[cid];
                float[] screenRectangle = Transformation.transform(plotTransform,
                     new float[]{x, 0, x + barWidth, y}, new float[4]);
                gc.beginPath();
                gc.rect(screenRectangle[0], screenRectangle[1],
                        screenRectangle[2] - screenRectangle[0],
                        screenRectangle[3] - screenRectangle[1]);
                gc.fill(color);
            }
        }
    }

    /**
     * Compute the limits of a serie of barChart.
     *
     * @param values matrix of chart's values, one column is one subgroup of bar, first index
     * is bars series, second index is sub group series.
     * @param barWidth bars width (after transformation has been applied).
     * @param barSpace spacing between bars inside one subgroup (after transformation has been
     * applied).
     * @return float[] {xMin, yMin, xMax, yMax}.
     */
    public static float[] computeStackedBarBounds(float[][] values,
                                                  float barWidth,
                                                  float barSpace) throws ReportChartException {
        // As in the histogram bounds, the origin is always included, and all-zero data is reported
        // as having no value.
        float[] bounds = {0, 0, 0, 0};
        float barAndSpaceWidth = barWidth + barSpace;
        int maxSubCount = getMaxSubCount(values);
        for (int groupIx = 0; groupIx < maxSubCount; groupIx++) {
            float x = groupIx * barAndSpaceWidth;
            // Positive and negative values stack separately from zero, so the column extends up to
            // the positive sum and down to the negative sum.
            float positiveClimb = 0;
            float negativeClimb = 0;
            for (float[] sub : values) {
                // Series shorter than the group index simply contribute nothing to that column.
                if (sub.length <= groupIx) {
                    continue;
                }
                if (sub[groupIx] >= 0) {
                    positiveClimb += sub[groupIx];
                } else {
                    negativeClimb += sub[groupIx];
                }
            }
            Geometry.rectangleMergeWithPoint(bounds, x + barWidth, negativeClimb);
            Geometry.rectangleMergeWithPoint(bounds, x + barWidth, positiveClimb);
        }
        if (Arrays.equals(bounds, new float[]{0, 0, 0, 0})) {
            throw new ReportChartException("Chart does not contain any value");
        }
        return bounds;
    }

    /**
     * Draw a serie of stacked barCharts.
     *
     * @param gc graphic context to draw into.
     * @param transform transform to apply to raw values before drawing.
     * @param values for each bar, a series of subgroups which are drawn one on top of the other.
     * @param barWidth bars width (pixels, after transform).
     * @param barSpace spacing between bars inside one subgroup (pixels, after transform).
     * @param colors color of each serie's bar.
     */
    public static void drawStackedBar(Gc gc,
                                      float[] transform,
                                      float[][] values,
                                      float barWidth,
                                      float barSpace,
                                      int[] colors) {
        float barAndSpaceWidth = barWidth + barSpace;
        int maxSubCount = getMaxSubCount(values);
        for (int groupIx = 0; groupIx < maxSubCount; groupIx++) {
            float x = groupIx * barAndSpaceWidth;
            float positiveClimb = 0;
            float negativeClimb = 0;
            for (int sublineIx = 0; sublineIx < values.length; sublineIx++) {
                float[] sub = values[sublineIx];
                if (sub.length <= groupIx) {
                    continue;
                }
                float y;
                // Each segment spans from the previous cumulative height on its side of zero to
                // the new one, so the segments abut without overlap.
                float lastClimb;
                if (sub[groupIx] >= 0) {
                    lastClimb = positiveClimb;
                    positiveClimb += sub[groupIx];
                    y = positiveClimb;
                } else {
                    lastClimb = negativeClimb;
                    negativeClimb += sub[groupIx];
                    y = negativeClimb;
                }
                float[] screenRectangle = Transformation.transform(transform,
                        new float[]{x, lastClimb, x + barWidth, y}, new float[4]);
                gc.beginPath();
                gc.rect(screenRectangle[0], screenRectangle[1],
                        screenRectangle[2] - screenRectangle[0],
                        screenRectangle[3] - screenRectangle[1]);
                // colors is indexed by series, and it must hold at least values.length entries.
                gc.fill(colors[sublineIx]);
            }
        }
    }

    /**
     * Values in datas are angles in degrees, not fractions: a full pie needs them to sum to 360.
     * Drawing starts at -90 degrees, which is the top with Y pointing down.
     */
    public static void drawPieChart(Gc gc,
                                    float[] datas,
                                    int[] colors,
                                    float[] bounds,
                                    float pieHeight) {
        float angleDeg = -90f;
        float xC = (bounds[0] + bounds[2]) / 2;
        float yC = (bounds[1] + bounds[3]) / 2;
        float rX = (bounds[2] - bounds[0]) / 2;
        float rY = (bounds[3] - bounds[1]) / 2;
        float angleToRadian = (float) Math.PI / 180f;
        // angle carries on from the side pass into the top pass without being reset. Because of
        // that, when pieHeight > 0 the top slices start at -90 plus the sum of datas, which is
        // again -90 only when the sum is 360.
        float angle = angleDeg;
        if (pieHeight > 0) {
            for (int di = 0; di < datas.length; di++) {
                float nextAngle = angle + datas[di];
                float a0 = angle;
                float a1 = nextAngle;
                // Only the portion of each slice lying between 0 and 180 degrees is drawn as the
                // depth band, since that is the half of the ellipse facing the viewer.
                if (a0 <= 180f && a1 >= 0f) {
                    a0 = a0 < 0 ? 0f : a0;
                    a1 = a1 > 180 ? 180f : a1;
                    float arcLength = (a1 - a0) * angleToRadian;
                    gc.beginPath();
                    gc.arc(xC, yC - 1f,
                            rX, rY,
                            a0 * angleToRadian, arcLength);
                    // The second arc runs backwards along the lower ellipse, so the closed path
                    // outlines the band between the top and bottom edges.
                    gc.arc(xC, yC + pieHeight,
                            rX, rY,
                            a1 * angleToRadian, -arcLength);
                    gc.closePath();
                    // colors is not wrapped here, unlike in the top pass below.
                    gc.fill(colors[di]);
                }
                angle = nextAngle;
            }
        }
        for (int di = 0; di < datas.length; di++) {
            // colors wraps by modulo here, so it may be shorter than datas. An empty colors
            // throws.
            int c = colors[di % colors.length];
            gc.beginPath();
            gc.moveTo(xC, yC);
            gc.arc(xC, yC,
                    rX, rY,
                    angle * angleToRadian, datas[di] * angleToRadian);
            gc.lineTo(xC, yC);
            gc.closePath();
            gc.fill(c);
            angle += datas[di];
        }
    }

    public static void drawColorLegend(Gc gc, String[] texts, int[] colors, float[] position, float width, float height) {
        float x = position[0];
        float y = position[1];
        // Entries are centered vertically on position[1].
        y -= ((texts.length * height) / 2);
        for (int i = 0; i < texts.length; i++) {
            gc.beginPath();
            gc.rect(x, y - (width / 2), width, width);
            gc.fill(colors[i % colors.length]);
            String text = texts[i];
            // The text is offset by half the margin past the swatch. The same offset is used in
            // computeColorLegendRect, so the two must stay in step.
            gc.text(text, x + width + PLOT_MARGIN/2, y, 0, 0, 3, 0, TEXT_ATTRIBUTES);
            y += height;
        }
    }

    public static void computeColorLegendRect(TextMetric textMeasurer, String[] texts, float[] position, float width,
                                              float height, float[] result) {
        // The width at least covers the swatch plus the gap even for empty texts. Widths are
        // measured with TEXT_ATTRIBUTES to match drawColorLegend.
        float wMax = width + PLOT_MARGIN/2;
        float totalHeight = texts.length * height;
        for (int i = 0; i < texts.length; i++) {
            float wText = textMeasurer.getStringWidth(ChartsKit.TEXT_ATTRIBUTES, texts[i]);
            wMax = Math.max(wText + width + PLOT_MARGIN / 2, wMax);
        }
        result[0] = position[0];
        // The top mirrors the vertical centering done in drawColorLegend.
        result[1] = position[1] - totalHeight / 2;
        result[2] = position[0] + wMax;
        result[3] = result[1] + totalHeight;
    }

    /**
     * draw a serie of graphs with an axis
     * @param gc dest
     * @param textMeasurer measurer for axes numbers
     * @param bounds bounds of the drawn graph, labels are drawn on the left and bottom edges
     * @param series series of points
     * @param lineStyles line styles used for the different graphs
     * @param pointStyles point styles used for the different graphs
     * @param textAttrs attributes for axes numbers
     * @throws ReportChartException Thrown if the graph has no points
     */
    public static void drawPlotGraphWithAxis(Gc gc, TextMetric textMeasurer, float[] bounds, float[][] series, LineStyle[] lineStyles, PointStyle[] pointStyles, TextAttrs textAttrs, boolean forceDecimalInterval) throws ReportChartException {
        // Throws when the series hold no point.
        float[] limits = findBoundsOf2DSeries(null, series);
        if (forceDecimalInterval) {
            limits = findDecimalBounds(limits);
        }
        // Leaves two text lines plus a margin below the horizontal axis for its numbers.
        float xAxePlace = bounds[3] - (2 * textAttrs.fontHeight + PLOT_MARGIN);
        float yAxePlaceMax = bounds[1] + PLOT_MARGIN;
        // "8888" measures a typical four-digit label. Twice its width is reserved for the vertical
        // axis numbers.
        float stringWidth = textMeasurer.getStringWidth(textAttrs, "8888");
        float leftMargin = 2 * stringWidth + PLOT_MARGIN;
        float yAxePlacement = bounds[0] + leftMargin + PLOT_MARGIN;
        // Decimal bounds can end exactly on a labelled tick, so a label width is kept on the right
        // for the last centered number.
        float xAxePlaceMax = bounds[2] - (forceDecimalInterval ? stringWidth : PLOT_MARGIN);

        // The Y values are given bottom-first, so the transform flips Y: larger data values draw
        // higher.
        float[] plotArea = new float[]{yAxePlacement, xAxePlace - PLOT_MARGIN, xAxePlaceMax, yAxePlaceMax};
        float[] transform = Transformation.create(limits, plotArea);

        ChartsKit.drawHorizontalAxis(gc, textMeasurer, transform, xAxePlace,
                AXIS_THICKNESS, GRADUATION_THICKNESS, GRADUATION_WIDTH, textAttrs, 0, limits);
        // The vertical axis is drawn at leftMargin, measured from bounds[0].
        ChartsKit.drawVerticalAxis(gc, textMeasurer, transform, bounds[0] + leftMargin,
                AXIS_THICKNESS, GRADUATION_THICKNESS, GRADUATION_WIDTH, textAttrs, 0, limits);

        ChartsKit.drawPlotGraph(gc, transform, series, lineStyles, pointStyles);
    }

    static double findSuitableLabelOrientAndSize(TextMetric textMeasurer,
                                               TextAttrs textAttrs,
                                               float plotWidth,
                                               float plotHeight,
                                               String[] labels,
                                               float[] labelSize) {
        float chartX = plotWidth;
        float chartY = plotHeight;

        // labels must not be empty, otherwise the slot width is infinite.
        float labelSlotWidth = chartX / labels.length;
        float wSlotMin = labelSlotWidth - PLOT_MARGIN;
        DoubleSummaryStatistics stat = Arrays.asList(labels).stream()
                .mapToDouble(text -> textMeasurer.getStringWidth(textAttrs, text))
                .summaryStatistics();
        double textOrientation = 0D;
        // Labels may take at most 40% of the plot height.
        float labelHeightLimit = (float)(chartY / 2.5);
        labelSize[0] = wSlotMin;
        labelSize[1] = labelHeightLimit;
        if (stat.getAverage() > wSlotMin) {
            // Labels are too wide on average for their slot: rotate them by -60 degrees
            // and fit the label size to the rotated slot.
            textOrientation = -Math.PI / 3;
            float absCos = Math.abs((float) Math.cos(textOrientation));
            float absSin = Math.abs((float) Math.sin(textOrientation));
            labelSize[0] = labelHeightLimit * absSin;
            // At -60 degrees, absSin ≈ 0.866 and absCos = 0.5. A slot of 50 gives a label height
            // limit of 50·0.866 / (0.5 + 0.75) ≈ 34.6. The returned width limit comes from the
            // height budget instead.
            labelSize[1] = (wSlotMin * absSin) / (absCos + absSin * absSin);
        }
        return textOrientation;
    }

    /**
     * computes if necessary spacing for labels text
     * @param textMeasurer measurer
     * @param textAttrs text attrs to draw labels with
     * @param labelTextOrientation text orientation for labels
     * @param formattedLabels formatted labels
     * @return minimum necessary spacing for the labels
     */
    static float computeBottomMargin(TextMetric textMeasurer, TextAttrs textAttrs, double labelTextOrientation, List<List<TextLine>> formattedLabels) {
        // Each label is measured as it will be drawn, rotated, so the margin reflects its rotated
        // vertical extent.
        float[] tRotation = Transformation.createRotation(labelTextOrientation);
        int labelAlignment = horizontalLabelTextAlign(labelTextOrientation);
        // This starts from a null rectangle, so the first merged corners set the extent. Any
        // points from earlier labels are not reset, so the extent covers all labels together.
        float[] labelTextDisplayRect = Geometry.setNullRectangle(new float[4]);
        for (List<TextLine> labelContent : formattedLabels) {
            float offsetY = 0;
            float longuestLineWidth = 0;
            for (TextLine textLine : labelContent) {
                longuestLineWidth = Math.max(longuestLineWidth, textLine.width);
            }
            for (TextLine textLine : labelContent) {
                float lineOffsetX;
                if (labelAlignment == 0) {
                    lineOffsetX = 0;
                } else if (labelAlignment == 2) {
                    lineOffsetX = longuestLineWidth - textLine.width;
                } else {
                    // This offset differs from the start and end cases by using longuestLineWidth
                    // minus half the line width. Only the vertical extent is used at line 893.
                    lineOffsetX = longuestLineWidth - textLine.width / 2;
                }
                float[] textLenRect = new float[]{
                        lineOffsetX,
                        offsetY,
                        lineOffsetX + textLine.width,
                        offsetY + textLine.height
                };
                offsetY += textLine.height;
                Geometry.rectangleMergeWithPoints(labelTextDisplayRect,
                        Transformation.transform(tRotation, new float[]{
                                textLenRect[0], textLenRect[1],
                                textLenRect[0], textLenRect[3],
                                textLenRect[2], textLenRect[3],
                                textLenRect[2], textLenRect[1]
                        }, new float[8]));
            }
        }
        // One font height of slack is added to the tallest rotated extent of the labels.
        return textAttrs.fontHeight + Math.abs(labelTextDisplayRect[3] - labelTextDisplayRect[1]);
    }

    /**
     * Computes left spacing
     * @param textMeasurer measurer
     * @param textAttrs text attrs
     * @return necessary and sufficient left spacing
     */
    static float computeLeftMargin(TextMetric textMeasurer, TextAttrs textAttrs) {
        // Must match the left reservation in drawPlotGraphWithAxis, which uses the same "8888"
        // rule.
        return 2 * textMeasurer.getStringWidth(textAttrs, "8888") + PLOT_MARGIN;
    }

    /**
     * Format text for labels
     * @param textMeasurer measurer
     * @param textAttrs attrs
     * @param labelSlotWidth width of a label
     * @param labels labels as entered
     * @return formatted labels
     */
    static List<List<TextLine>> formatLabels(TextMetric textMeasurer, TextAttrs textAttrs, float labelSlotWidth, String[] labels) {
        List<List<TextLine>> formattedLabels = new ArrayList<>();
        for (String text : labels) {
            // A new formatter is made for each label, so no wrapping state carries over between
            // labels.
            TextFormatter formatter = new TextFormatter(textMeasurer, textAttrs);
            formattedLabels.add(formatter.formatText(text, labelSlotWidth));
        }
        return formattedLabels;
    }

    /**
     * Make labels fit into their slot
     * @param chartY height allowed for each label
     * @param formattedLabels labels in several lines format
     */
    static void dropOverflowingLines(float chartY, List<List<TextLine>> formattedLabels) {
        for (List<TextLine> labelContent : formattedLabels) {
            float availableHeight = 0;
            for (int lineIx = 0; lineIx < labelContent.size(); lineIx++) {
                // The check runs before adding the current line, so the line that first crosses
                // chartY is kept. At most one line may overflow the limit.
                if (availableHeight > chartY) {
                    // This clears the tail of the list in place, which changes the caller's lists.
                    labelContent.subList(lineIx, labelContent.size()).clear();
                    break;
                }
                availableHeight += labelContent.get(lineIx).height;
            }
        }
    }

    public static void drawHistogramWithAxis(Gc gc,
                                               TextMetric textMeasurer,
                                               float[] bounds,
                                               float[][] values,
                                               TextAttrs textAttrs,
                                               String[] labels,
                                               int[] palette) throws ReportChartException {
        float[] dataBounds = ChartsKit.computeHistogramBounds(values, HISTO_BAR_WIDTH, HISTO_BAR_SPACE, HISTO_GROUP_SPACE);
        // The Y values are bottom-first, so the transform flips Y. The left edge gets a fixed 10
        // before leftMargin is added.
        float[] plotArea = {bounds[0] + 10, bounds[3] - PLOT_MARGIN,
                bounds[2] - PLOT_MARGIN, bounds[1] + PLOT_MARGIN};
        float leftMargin = computeLeftMargin(textMeasurer, textAttrs);
        plotArea[0] += leftMargin;
        float[] sizeLimit = new float[]{0, 0};
        // Label slots are sized from the plot width after the left margin, but the height budget
        // uses the full bounds height.
        double labelOrientation = findSuitableLabelOrientAndSize(textMeasurer, textAttrs, plotArea[2] - plotArea[0],
                bounds[3] - bounds[1], labels, sizeLimit);
        float labelSlotWidth = sizeLimit[0];
        float chartY = sizeLimit[1];
        List<List<TextLine>> formattedLabels = ChartsKit.formatLabels(textMeasurer, textAttrs, labelSlotWidth, labels);
        ChartsKit.dropOverflowingLines(chartY, formattedLabels);
        float bottomMargin = computeBottomMargin(textMeasurer, textAttrs, labelOrientation, formattedLabels);
        // The bottom margin is known only after the labels are wrapped and trimmed, so the
        // transform must be created after this step.
        plotArea[1] -= bottomMargin;
        float[] transform = Transformation.create(dataBounds, plotArea);

        ChartsKit.drawVerticalAxis(gc, textMeasurer, transform, bounds[0] + leftMargin, ChartsKit.AXIS_THICKNESS,
                ChartsKit.GRADUATION_THICKNESS, ChartsKit.GRADUATION_WIDTH, textAttrs, 0, dataBounds);

        // A label spans one full category group of bars, and the group spacing is passed as the
        // gap. Together they give the same step between categories as drawHistogram uses.
        float labelSlotTotalWidth = values.length * HISTO_BAR_WIDTH;
        ChartsKit.drawHorizontalLabels(gc, textMeasurer, transform, bounds[3] - bottomMargin, textAttrs, 0,
                labelSlotTotalWidth, ChartsKit.HISTO_GROUP_SPACE, labelOrientation, formattedLabels);

        ChartsKit.drawHistogram(gc, transform, values, ChartsKit.HISTO_BAR_WIDTH, ChartsKit.HISTO_BAR_SPACE,
                ChartsKit.HISTO_GROUP_SPACE, palette);
    }

    /**
     * draw a serie of barCharts with an axis
     * @param gc dest
     * @param textMeasurer measurer for axes numbers
     * @param bounds bounds of the drawn graph, labels are drawn on the left and bottom edges
     * @param values matrix of chart's values, one column is one subgroup of bar, first index is bars series, second
     * index is subgroup series.
     * @param textAttrs attributes for axes numbers
     * @param labels labels of the bar categories, displayed under bars. Method automatically tries to make them fit
     * inside the bounding box.
     * @param palette color set
     * @throws ReportChartException Thrown if no value is provided for the chart
     */
    public static void drawStackedBarWithAxis(Gc gc,
                                               TextMetric textMeasurer,
                                               float[] bounds,
                                               float[][] values,
                                               TextAttrs textAttrs,
                                               String[] labels,
                                               int[] palette) throws ReportChartException {
        // Here HISTO_GROUP_SPACE serves as the gap between stacked bars, and it must be the same
        // value in the bounds, label and drawing calls.
        float[] dataBounds = ChartsKit.computeStackedBarBounds(values, HISTO_BAR_WIDTH, HISTO_GROUP_SPACE);
        float[] plotArea = {bounds[0] + 10, bounds[3] - PLOT_MARGIN,
                bounds[2] - PLOT_MARGIN, bounds[1] + PLOT_MARGIN};
        float leftMargin = computeLeftMargin(textMeasurer, textAttrs);
        plotArea[0] += leftMargin;
        float[] sizeLimit = new float[]{0, 0};
        double labelOrientation = findSuitableLabelOrientAndSize(textMeasurer, textAttrs, plotArea[2] - plotArea[0],
                bounds[3] - bounds[1], labels, sizeLimit);
        float labelSlotWidth = sizeLimit[0];
        float chartY = sizeLimit[1];
        List<List<TextLine>> formattedLabels = ChartsKit.formatLabels(textMeasurer, textAttrs, labelSlotWidth, labels);
        ChartsKit.dropOverflowingLines(chartY, formattedLabels);
        float bottomMargin = computeBottomMargin(textMeasurer, textAttrs, labelOrientation, formattedLabels);
        plotArea[1] -= bottomMargin;
        float[] transform = Transformation.create(dataBounds, plotArea);

        ChartsKit.drawVerticalAxis(gc, textMeasurer, transform, bounds[0] + leftMargin, ChartsKit.AXIS_THICKNESS,
                ChartsKit.GRADUATION_THICKNESS, ChartsKit.GRADUATION_WIDTH, textAttrs, 0, dataBounds);

        ChartsKit.drawHorizontalLabels(gc, textMeasurer, transform, bounds[3] - bottomMargin, textAttrs, 0,
                HISTO_BAR_WIDTH, HISTO_GROUP_SPACE, labelOrientation, formattedLabels);

        ChartsKit.drawStackedBar(gc, transform, values, HISTO_BAR_WIDTH, HISTO_GROUP_SPACE, palette);
    }
}
