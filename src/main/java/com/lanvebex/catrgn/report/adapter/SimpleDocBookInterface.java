/*
 * Event stream a generator receives: nested elements through start and end, text through
 * Appendable, annotations and marks, media, and printables. GeneratorFactory wraps a generator in
 * DocBookRowspanFilter and DocBookNestingFilter, which use these same calls.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;

import java.io.Closeable;
import java.io.IOException;

/** Simple dispatch of text content */
public interface SimpleDocBookInterface extends Appendable,Closeable {

	
	///
	/// Simple dispatch of nested elements
	///
	
	void start(Element element) throws IOException;
	/**
	 * End takes no element; the filters treat it as closing the innermost open element, so starts
	 * and ends must balance.
	 */
	void end() throws IOException;
	
	///
	/// Annotation and mark related
	///

    void createAnnotation(Annotation annot) throws IOException;
    void singleMark(AnnotMark mark) throws IOException;
    void beginMark(AnnotMarkBegin markBegin) throws IOException;
    void endMark(AnnotMarkEnd markEnd) throws IOException;



	// use at end of generation
	void dispose() throws IOException;
    
	///
	/// handle media data (images)
	///
	void putMediaData(MediaObject mediaObject) throws IOException;
	
	interface Printable {
		void accept(SimpleDocBookInterface dbi) throws IOException;
	}
	
	/**
	 * By default a printable writes itself through the same calls; DocBookRowspanFilter overrides
	 * this to store it as a node while a row is buffered.
	 */
	default void putPrintable(Printable printable) throws IOException {
		printable.accept(this);	
	}

}
