// Stand-in for the graphics library's graphics context (com.lanvebex.elorn.ngc): a canvas-like
// drawing interface (paths, text, images, transformations) that the charts, file icons and
// picture converters draw on. Colours are int 0xRRGGBB.
package com.lanvebex.elorn.ngc;

public interface Gc {
	void beginPath();

	void moveTo(float x, float y);

	void lineTo(float x, float y);

	void quadraticCurveTo(float cx, float cy, float x, float y);

	void bezierCurveTo(float c1x, float c1y, float c2x, float c2y, float x, float y);

	/** Elliptic arc around (cx, cy), from angle start (radians) over sweep (negative: backwards). */
	void arc(float cx, float cy, float rx, float ry, float start, float sweep);

	void rect(float x, float y, float width, float height);

	void closePath();

	void fill(int color);

	void stroke(int color, StrokeAttrs attrs);

	/** Text on its alphabetic baseline at (x, y). */
	void text(String text, float x, float y, int color, TextAttrs attrs);

	/**
	 * Text aligned within [x, x + width] (align 0 start, 1 center, 2 end) and placed on the given baseline
	 * (y is 0 the top, 1 the alphabetic baseline, 2 the bottom, 3 the middle of the text).
	 */
	void text(String text, float x, float y, int color, int align, int baseline, float width, TextAttrs attrs);

	/** Draws a declared image; a zero width and height use the image's own size. */
	void image(String imageId, float x, float y, float width, float height);

	void save();

	void restore();

	void translate(float x, float y);

	void rotate(double angle);

	void scale(float sx, float sy);

	void transform(float a, float b, float c, float d, float e, float f);

	void setImageResolver(ImageResolver resolver);
}
