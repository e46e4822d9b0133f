// Stand-in for the graphics library's fan-out context (com.lanvebex.elorn.ngc): every call goes
// to each of the given contexts in turn.
package com.lanvebex.elorn.ngc;

public class CompositeGc implements Gc {

	final Gc[] gcs;

	public CompositeGc(Gc... gcs) {
		this.gcs = gcs;
	}

	@Override
	public void beginPath() {
		for (Gc gc : gcs)
			gc.beginPath();
	}

	@Override
	public void moveTo(float x, float y) {
		for (Gc gc : gcs)
			gc.moveTo(x, y);
	}

	@Override
	public void lineTo(float x, float y) {
		for (Gc gc : gcs)
			gc.lineTo(x, y);
	}

	@Override
	public void quadraticCurveTo(float cx, float cy, float x, float y) {
		for (Gc gc : gcs)
			gc.quadraticCurveTo(cx, cy, x, y);
	}

	@Override
	public void bezierCurveTo(float c1x, float c1y, float c2x, float c2y, float x, float y) {
		for (Gc gc : gcs)
			gc.bezierCurveTo(c1x, c1y, c2x, c2y, x, y);
	}

	@Override
	public void arc(float cx, float cy, float rx, float ry, float start, float sweep) {
		for (Gc gc : gcs)
			gc.arc(cx, cy, rx, ry, start, sweep);
	}

	@Override
	public void rect(float x, float y, float width, float height) {
		for (Gc gc : gcs)
			gc.rect(x, y, width, height);
	}

	@Override
	public void closePath() {
		for (Gc gc : gcs)
			gc.closePath();
	}

	@Override
	public void fill(int color) {
		for (Gc gc : gcs)
			gc.fill(color);
	}

	@Override
	public void stroke(int color, StrokeAttrs attrs) {
		for (Gc gc : gcs)
			gc.stroke(color, attrs);
	}

	@Override
	public void text(String text, float x, float y, int color, TextAttrs attrs) {
		for (Gc gc : gcs)
			gc.text(text, x, y, color, attrs);
	}

	@Override
	public void text(String text, float x, float y, int color, int align, int baseline, float width, TextAttrs attrs) {
		for (Gc gc : gcs)
			gc.text(text, x, y, color, align, baseline, width, attrs);
	}

	@Override
	public void image(String imageId, float x, float y, float width, float height) {
		for (Gc gc : gcs)
			gc.image(imageId, x, y, width, height);
	}

	@Override
	public void save() {
		for (Gc gc : gcs)
			gc.save();
	}

	@Override
	public void restore() {
		for (Gc gc : gcs)
			gc.restore();
	}

	@Override
	public void translate(float x, float y) {
		for (Gc gc : gcs)
			gc.translate(x, y);
	}

	@Override
	public void rotate(double angle) {
		for (Gc gc : gcs)
			gc.rotate(angle);
	}

	@Override
	public void scale(float sx, float sy) {
		for (Gc gc : gcs)
			gc.scale(sx, sy);
	}

	@Override
	public void transform(float a, float b, float c, float d, float e, float f) {
		for (Gc gc : gcs)
			gc.transform(a, b, c, d, e, f);
	}

	@Override
	public void setImageResolver(ImageResolver resolver) {
		for (Gc gc : gcs)
			gc.setImageResolver(resolver);
	}
}
