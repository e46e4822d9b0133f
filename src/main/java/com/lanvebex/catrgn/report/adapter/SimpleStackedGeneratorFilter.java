package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;

import java.io.IOException;

/**
 * Base of the filters placed in front of a generator: every event is passed on unchanged to the
 * wrapped generator; subclasses override the events they rework.
 */
public class SimpleStackedGeneratorFilter implements SimpleDocBookInterface {

	/** The generator (or next filter) that receives the events. */
	protected final SimpleDocBookInterface out;

	/**
	 * Every event goes to out. This class keeps no state of its own.
	 */
	public SimpleStackedGeneratorFilter(SimpleDocBookInterface out) {
		this.out = out;
	}

	@Override
	public Appendable append(CharSequence csq) throws IOException {
		out.append(csq);
		// Returns this filter rather than out, so chained appends pass through the filter again.
		return this;
	}

	@Override
	public Appendable append(CharSequence csq, int start, int end) throws IOException {
		out.append(csq, start, end);
		return this;
	}

	@Override
	public Appendable append(char c) throws IOException {
		out.append(c);
		return this;
	}

	@Override
	public void close() throws IOException {
		// Passed straight on. This class buffers nothing, so there is nothing to write first.
		out.close();
	}

	@Override
	public void start(Element element) throws IOException {
		out.start(element);
	}

	@Override
	public void end() throws IOException {
		out.end();
	}

	@Override
	public void createAnnotation(Annotation annot) throws IOException {
		out.createAnnotation(annot);
	}

	@Override
	public void singleMark(AnnotMark mark) throws IOException {
		out.singleMark(mark);
	}

	@Override
	public void beginMark(AnnotMarkBegin markBegin) throws IOException {
		out.beginMark(markBegin);
	}

	@Override
	public void endMark(AnnotMarkEnd markEnd) throws IOException {
		out.endMark(markEnd);
	}

	@Override
	public void dispose() throws IOException {
		out.dispose();
	}

	@Override
	public void putMediaData(MediaObject mediaObject) throws IOException {
		// The media object is handed on whole. This class does not look inside it.
		out.putMediaData(mediaObject);
	}

	/**
	 * The printable writes itself through this filter, so its content is filtered too.
	 */
	@Override
	public void putPrintable(Printable printable) throws IOException {
		printable.accept(this);
	}
}
