/*
 * Builds a vector picture of a file icon with its title wrapped and centered underneath it. The
 * default icon is read once at class load from a bundled SVG, drawn through a CompositeGc into a
 * byte buffer while a GcBounds gathers its extent. wrapTitle splits the title into lines that fit
 * a width and stops once the height budget runs out, calling findGoodWidth to cut inside a run
 * that has no break. createFileIcon replays the icon's recorded drawing, shifted to the center,
 * and then draws each line centered below it. The one static AwtTextMetric measures every width
 * used here.
 */
package com.lanvebex.catrgn.report.adapter.msutil;

import com.lanvebex.catrgn.report.adapter.util.ImageUtil;
import com.lanvebex.elorn.imagemisc.BaseImageResolver;
import com.lanvebex.elorn.ngc.CompositeGc;
import com.lanvebex.elorn.ngc.Gc;
import com.lanvebex.elorn.ngc.GcBounds;
import com.lanvebex.elorn.ngc.TextAttrs;
import com.lanvebex.elorn.ngcawt.AwtTextMetric;
import com.lanvebex.elorn.ngcsvg.SvgReader;
import com.lanvebex.elorn.vg.VgGc;
import com.lanvebex.elorn.vg.VgInterpreter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileIcon {

    static final AwtTextMetric textMetric = new AwtTextMetric ();
    /**
     * Shared bold 12-point attributes that createFileIcon uses both to wrap and to draw, so the
     * measured widths match the drawn text.
     */
    static final TextAttrs textAttrs = new TextAttrs ("Arial", 12, true, false);

    /**
     * Built during class initialization; it is null if loadDefaultFileIcon fails.
     */
    static final ImageUtil.VgPict<BaseImageResolver> defaultFileIcon = loadDefaultFileIcon ();

    static ImageUtil.VgPict<BaseImageResolver> loadDefaultFileIcon () {
        ByteArrayOutputStream os = new ByteArrayOutputStream ();
        // The SVG is looked up next to this class in its package.
        try (InputStream is = FileIcon.class.getResourceAsStream ("fileicon.svg");
                DataOutputStream dos = new DataOutputStream (os)) {
            GcBounds bounds = new GcBounds (textMetric);
            // The same drawing calls reach the VgGc writing into os and the GcBounds, so the
            // bounds returned below describe exactly what was recorded.
            Gc gc = new CompositeGc (
                    new VgGc (dos),
                    bounds
            );
            gc.save ();
            // Enlarges the SVG by half; save and restore keep the scale from reaching any later
            // drawing.
            gc.scale (1.5f, 1.5f);
            BaseImageResolver resolver = new BaseImageResolver ();
            new SvgReader (gc, resolver).read (is);
            gc.restore ();
            return new ImageUtil.VgPict<BaseImageResolver> (os.toByteArray (), bounds.getBounds (), resolver);
        } catch (Exception ex) {
            // Any failure while reading or drawing is printed, and null is returned.
            ex.printStackTrace ();
            return null;
        }
    }

    /**
     * Worked example: start 0, end 20, width 100, diffWidth 160 gives guess 12; if those 12 chars
     * measure 95 (diff 5, better than 60) it recurses with end 12 and diffWidth 95, guess becomes
     * 12 again, which equals end, and since 95 is not over 100 it returns 12. bestDiff is a
     * one-element array so every level of recursion shares the best difference found so far.
     */
    static int findGoodWidth (TextAttrs textAttrs, String text, float width, int start, int end, float diffWidth, float[] bestDiff) {
        // Estimates a cut point by scaling the span by the ratio of target width to measured
        // width, then recurses while the guess gets closer.
        int guess = start + (int) ((end - start) * width / diffWidth);
        // A guess past the end of the text is clamped to the text length.
        if (guess >= text.length ()) {
            return text.length ();
        }
        // When the guess does not move, the cut steps back one char if the span is still too wide.
        if (guess == end) {
            return (diffWidth > width) ? end - 1 : end;
        }
        float guessWidth = textMetric.getStringWidth (textAttrs, text.substring (start, guess));

        float guessDiff = Math.abs (guessWidth - width);
        // A closer guess becomes the new best, and the search narrows to the span ending at it,
        // using its measured width.
        if (guessDiff < bestDiff[0]) {
            bestDiff[0] = guessDiff;
            return findGoodWidth (textAttrs, text, width, start, guess, guessWidth, bestDiff);
        } else if (guessDiff == bestDiff[0]) {
            return Math.min (end, guess);
        } else {
            return Math.min(end, guess);
        }
    }

    /**
     * One laid-out title line: y is its baseline measured from the top of the title block, and
     * width is the measured width createFileIcon uses to center it.
     */
    public static class TextLine {

        String text;
        float y;
        float width;

        TextLine (String text, float y, float width) {
            this.text = text;
            this.y = y;
            this.width = width;
        }
    }

    /**
     * Appends lines to the list and returns {widest line, total height}, where the height is
     * ascent+descent per line plus extraVGap between lines. It stops early once a further line
     * would pass maxHeight, so the end of a long title may never be laid out.
     */
    public static float[] wrapTitle (TextAttrs textAttrs, List<TextLine> lines, String title,
                                  float maxWidth, float maxHeight) {
        final float extraVGap = 3f;
        float ascent = textMetric.getAscent (textAttrs);
        float descent = textMetric.getDescent (textAttrs);
        float titleWidth = textMetric.getStringWidth (textAttrs, title);
        // A title that fits whole becomes one line with the height of a single line.
        if (titleWidth <= maxWidth) {
            lines.add (new TextLine (title, ascent, titleWidth));
            return new float[] {titleWidth, ascent + descent};
        }
        int start = 0;
        float width = -1;
        float maxLineWidth = 0f;
        float lastY = 0f;
        // Height a further line would add, including the gap in front of it; it is checked before
        // each next line.
        float gap = ascent + descent + extraVGap;
        // Index of the last break where start..wrapPoint still fit, or -1 when none has been found
        // since the current line began.
        int wrapPoint = -1;
        for (int i = 0; i < title.length (); i++) {
            byte breakType = 0;
            switch (Character.getType (title.charAt (i))) {
                // These cases fall through so that dash and closing punctuation also set
                // breakType, with i already past that character.
                case Character.DASH_PUNCTUATION:
                case Character.END_PUNCTUATION:
                    i++; // wrap after the punctuation char
                case Character.SPACE_SEPARATOR:
                case Character.LINE_SEPARATOR:
                case Character.PARAGRAPH_SEPARATOR:
                    breakType = 1;
                    break;
                default:
                    break;
            }
            if (breakType > 0) {
                // The break character at i is not part of this line; if it becomes the cut, it
                // starts the next line.
                String line = title.substring (start, i);
                float lineWidth = textMetric.getStringWidth (textAttrs, line);
                // A fitting prefix is kept only as a candidate, so scanning continues in search of
                // a longer one.
                if (lineWidth <= maxWidth) {
                    wrapPoint = i;
                    width = lineWidth;
                } else if (wrapPoint >= 0) {
                    if (!lines.isEmpty ()) {
                        lastY += extraVGap;
                    }
                    lines.add (new TextLine (title.substring (start, wrapPoint), lastY + ascent, width));
                    start = wrapPoint;
                    wrapPoint = -1;
                    maxLineWidth = Math.max (maxLineWidth, width);
                    lastY += ascent + descent;
                    if (lastY + gap > maxHeight) {
                        return new float[] {maxLineWidth, lastY};
                    }
                } else {
                    // No break since start fits, so one run is wider than maxWidth, and
                    // findGoodWidth cuts it mid-run; scanning resumes from the cut.
                    float[] bestDiff = new float[] {Math.abs (lineWidth - maxWidth)};
                    i = findGoodWidth (textAttrs, title, maxWidth, start, i, lineWidth, bestDiff);
                    line = title.substring (start, i);
                    width = textMetric.getStringWidth (textAttrs, line);
                    if (!lines.isEmpty ()) {
                        lastY += extraVGap;
                    }
                    lines.add (new TextLine (line, lastY + ascent, width));
                    start = i;
                    maxLineWidth = Math.max (maxLineWidth, width);
                    lastY += ascent + descent;
                    if (lastY + gap > maxHeight) {
                        return new float[] {maxLineWidth, lastY};
                    }
                }
            }
        }
        // Handles the tail after the last break, looping so that a tail still too wide is cut
        // again with findGoodWidth on each pass.
        while (start < title.length ()) {
            int end = title.length ();
            String line = title.substring (start, end);
            float lineWidth = textMetric.getStringWidth (textAttrs, line);
            if (lineWidth > maxWidth) {
                float[] bestDiff = new float[] {Math.abs (lineWidth - maxWidth)};
                end = findGoodWidth (textAttrs, title, maxWidth, start, title.length () - 1, lineWidth, bestDiff);
                line = title.substring (start, end);
                lineWidth = textMetric.getStringWidth (textAttrs, line);
            }
            if (!lines.isEmpty ()) {
                lastY += extraVGap;
            }
            lines.add (new TextLine (line, lastY + ascent, lineWidth));
            start = end;
            maxLineWidth = Math.max (maxLineWidth, lineWidth);
            lastY += ascent + descent;
            if (lastY + gap > maxHeight) {
                return new float[] {maxLineWidth, lastY};
            }
        }
        return new float[] {maxLineWidth, lastY};
    }

    /**
     * Worked example: icon bounds {0,0,32,40} give iconHeight 44 and iconWidth 32; with a title 80
     * wide, fileWidth is 80 and titleTx is 40, so the icon shifts by 24 and a line of width 60
     * starts at x 10, y 44 plus its baseline. The title may use only maxHeight minus iconHeight.
     */
    public static ImageUtil.VgPict<BaseImageResolver> createFileIcon (ImageUtil.VgPict<BaseImageResolver> fileIcon,
            String title, float maxWidth, float maxHeight) throws IOException {
        final float extraHeight = 4f;
        float[] iconBounds = fileIcon.bounds;
        final float iconHeight = iconBounds[3] - iconBounds[1] + extraHeight;
        final float iconWidth = iconBounds[2] - iconBounds[0];
        List<TextLine> lines = new ArrayList<> ();
        float[] titleSize = wrapTitle (textAttrs, lines, title, maxWidth, maxHeight - iconHeight);
        final float fileWidth = Math.max (iconWidth, titleSize[0]);
        final float fileHeight = iconHeight + titleSize[1];
        final float titleTx = fileWidth / 2f;
        ByteArrayOutputStream os = new ByteArrayOutputStream ();
        GcBounds g = new GcBounds (textMetric);
        try (DataInputStream dis = new DataInputStream (new ByteArrayInputStream (fileIcon.data));
                DataOutputStream dos = new DataOutputStream (os)) {
            // Passing the icon's imageCache lets images referenced by the recorded icon data be
            // resolved while it is replayed.
            Gc gc = new CompositeGc (new VgGc (dos, fileIcon.imageCache), g);
            gc.save ();
            // Subtracting iconBounds[0] moves the icon's left edge so that its middle lands on
            // titleTx.
            gc.translate (titleTx - iconBounds[0] - iconWidth / 2f, 0);
            new VgInterpreter (gc).display (dis);
            gc.restore ();
            for (TextLine l : lines) {
                gc.text (l.text, titleTx - l.width / 2f, iconHeight + l.y, 0, textAttrs);
            }
        }
        // The result has its own fresh resolver, and its bounds start at the origin and span the
        // combined width and height.
        return new ImageUtil.VgPict<BaseImageResolver> (os.toByteArray (), new float[] {0f, 0f, fileWidth, fileHeight}, new BaseImageResolver ());
    }

    public static ImageUtil.VgPict<BaseImageResolver> createFileIcon (String title,
            float maxWidth, float maxHeight) throws IOException {
        return createFileIcon (defaultFileIcon, title, maxWidth, maxHeight);
    }
}
