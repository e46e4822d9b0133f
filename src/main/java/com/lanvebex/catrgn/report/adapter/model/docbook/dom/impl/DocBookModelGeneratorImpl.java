/*
 * Builds a node tree from a stream of DocBook writer calls. Text sent through the Appendable
 * methods collects in a buffer. Every structural call first flushes that buffer as a text child of
 * the current node and then appends its own node there. start moves into the new element and end
 * returns to its parent, so starts and ends must be balanced. close must run to emit any trailing
 * text.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.Node;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class DocBookModelGeneratorImpl implements SimpleDocBookInterface {

	final DocumentNode doc;
	final boolean      lazyRichText;
	/**
	 * Insertion point: every flushed text, element, mark or media node becomes a child of this
	 * node.
	 */
	Node               cur;
	StringBuilder      buf = new StringBuilder();

	public DocBookModelGeneratorImpl(Node node) {
		this(node, Collections.emptyMap());
	}

	public DocBookModelGeneratorImpl(Node node, Map<String, Object> params) {
		this.doc = node.getOwnerDocument();
		// Only a Boolean TRUE value turns laziness on; a missing key or the string "true" leaves
		// it off.
		lazyRichText = Boolean.TRUE.equals(params.get("rgn.docbook.xml.reader.richtext.lazy")); //$NON-NLS-1$
		this.cur = node;
	}

	@Override
	public Appendable append(CharSequence csq) throws IOException {
		buf.append(csq);
		return this;
	}

	@Override
	public Appendable append(CharSequence csq, int start, int end) throws IOException {
		buf.append(csq, start, end);
		return this;
	}

	@Override
	public Appendable append(char c) throws IOException {
		buf.append(c);
		return this;
	}

	void flushText() {
		// An empty buffer adds nothing, so two structural calls in a row don't leave an empty text
		// node between them.
		if (buf.length() > 0) {
			cur.appendChild(doc.create(buf.toString()));
			buf = new StringBuilder();
		}
	}

	@Override
	public void close() throws IOException {
		flushText();
	}

	/**
	 * Does nothing; pending text is written by close, not here.
	 */
	@Override
	public void dispose() throws IOException {
	}

	@Override
	public void start(Element element) throws IOException {
		flushText();
		// The appended element becomes the new insertion point, so later content nests inside it
		// until end is called.
		cur = cur.appendChild(doc.create(element));
	}

	@Override
	public void end() throws IOException {
		flushText();
		// An end without a matching start would move the insertion point above the node this
		// generator started from.
		cur = cur.parent();
	}

	@Override
	public void createAnnotation(Annotation annotation) throws IOException {
		flushText();
		cur.appendChild(doc.create(annotation));
	}

	@Override
	public void singleMark(AnnotMark markSingle) throws IOException {
		flushText();
		cur.appendChild(doc.create(markSingle));
	}

	@Override
	public void beginMark(AnnotMarkBegin markBegin) throws IOException {
		flushText();
		cur.appendChild(doc.create(markBegin));
	}

	@Override
	public void endMark(AnnotMarkEnd markEnd) throws IOException {
		flushText();
		cur.appendChild(doc.create(markEnd));
	}

	@Override
	public void putMediaData(MediaObject mediaData) throws IOException {
		flushText();
		cur.appendChild(doc.create(mediaData));
	}

	@Override
	public void putPrintable(Printable media) throws IOException {
		flushText();
		if (lazyRichText) {
			// The lazy path keeps the printable unexpanded as a single child node.
			cur.appendChild(new PrintableNodeImpl(media));
		} else {
			// The eager path has the printable write back through this generator, so its text and
			// elements are merged at the current position.
			media.accept(this);
		}
	}
}
