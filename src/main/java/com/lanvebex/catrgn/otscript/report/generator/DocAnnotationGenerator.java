/*
 * Records content calls as DocBook operations in a list, then on close gives the parent generator
 * one Printable under the annotation id that replays them onto whatever SimpleDocBookInterface
 * accepts it. Only tags, text, media and printables are accepted; file, mark, nested-annotation
 * and deferral calls throw UnsupportedOperationException.
 */
package com.lanvebex.catrgn.otscript.report.generator;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface.Printable;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.ElementFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocAnnotationGenerator implements DocGenerator {
	
	public DocAnnotationGenerator(DocGenerator gen, int id) {
		this.gen = gen;
		this.id = id;
	}
	
	/**
	 * Parent that receives the finished annotation; DeferredDocGenerator passes itself here.
	 */
	final DocGenerator gen;
	final int id;
	
	/**
	 * Operations in call order; each runs only when the Printable built by close is accepted.
	 */
	List<DocBookOperation> body = new ArrayList<DocBookOperation>();
	
	@Override
	public void startTag(String tagName, List<String> attributes) throws DocGenException {
		// The element and its attributes are built now, at record time, and the same element
		// object is started on every replay.
		final Element elem = ElementFactory.newInstance(tagName);
		ElementFactory.setAttributes(elem, true, attributes);
		
		body.add(new DocBookOperation() {
			
			@Override
			public void execute(SimpleDocBookInterface sdbi) throws IOException {
				sdbi.start(elem);
			}
		});
	}
	
	@Override
	public void endTag(String tagName) throws DocGenException {
		// The tag name is not recorded; replay calls end() with no argument, so correct nesting
		// depends on start and end calls being made in matching order.
		body.add(new DocBookOperation() {
			
			@Override
			public void execute(SimpleDocBookInterface sdbi) throws IOException {
				sdbi.end();
			}
		});
	}
	
	@Override
	public void putText(final CharSequence csq) throws DocGenException {
		body.add(new DocBookOperation() {
			
			@Override
			public void execute(SimpleDocBookInterface sdbi) throws IOException {
				sdbi.append(csq);
			}
		});
	}
	
	@Override
	public void putPrintable(final Printable payload) throws DocGenException {
		body.add(new DocBookOperation() {
			
			@Override
			public void execute(SimpleDocBookInterface sdbi) throws IOException {
				// The payload writes itself into the DocBook target at replay time, not when
				// recorded.
				payload.accept(sdbi);
			}
		});
		
	}
	
	@Override
	public void putMediaData(final MediaObject mediaData) throws DocGenException {
		body.add(new DocBookOperation() {
			
			@Override
			public void execute(SimpleDocBookInterface sdbi) throws IOException {
				sdbi.putMediaData(mediaData);
			}
		});
	}
	
	@Override
	public void open(String fName, String type, Map<String, String> options) throws DocGenException {
		throw new UnsupportedOperationException("AnnotationGenerator.open");
	}
	
	@Override
	public void transform(String type, String dotName, String transformFile, Map<String, Object> extraParams)
			throws DocGenException {
		throw new UnsupportedOperationException("AnnotationGenerator.transform");
	}
	
	@Override
	public DocGenerator neutralizeDeferred() throws DocGenException {
		throw new UnsupportedOperationException("AnnotationGenerator.neutralizeDeferred");
	}
	
	@Override
	public boolean isDeferred() {
		throw new UnsupportedOperationException("AnnotationGenerator.isDeferred");
	}
	
	@Override
	public void createAnnotation(int id, Printable description) {
		throw new UnsupportedOperationException("AnnotationGenerator.createAnnotation");
	}
	
	@Override
	public DocGenerator createAnnotation(int id) {
		throw new UnsupportedOperationException("AnnotationGenerator.createAnnotation");
	}
	
	@Override
	public void singleMark(int markType) throws DocGenException {
		throw new UnsupportedOperationException("AnnotationGenerator.singleMark");
		
	}
	
	@Override
	public void beginMark(int markType) throws DocGenException {
		throw new UnsupportedOperationException("AnnotationGenerator.beginMark");
		
	}
	
	@Override
	public void endMark(int markType) throws DocGenException {
		throw new UnsupportedOperationException("AnnotationGenerator.endMark");
		
	}
	
	@Override
	public DocGenerator closeDeferred(boolean execute) throws DocGenException {
		throw new UnsupportedOperationException("AnnotationGenerator.closeDeferred");
	}
	
	@Override
	public void close() throws DocGenException {
		// The Printable reads the list when accepted, not at close time, so each accept replays
		// every recorded operation in order and anything added after close is included too.
		final List<DocBookOperation> b = body;
		gen.createAnnotation(id, new Printable() {
			
			@Override
			public void accept(SimpleDocBookInterface docBook) throws IOException {
				for (DocBookOperation wot : b) {
					wot.execute(docBook);
				}
			}
		});
	}
	
	interface DocBookOperation {
		
		/**
		 * A single recorded step, replayed against the target DocBook writer; its IOException
		 * propagates out of the Printable.
		 */
		void execute(SimpleDocBookInterface docBook) throws IOException;
	}
	
}
