/*
 * Its operations fall into file handling, content emission, annotations, marks and control of
 * deferred output; DeferredDocGenerator and DocAnnotationGenerator implement the content part and
 * both refuse open and transform.
 */
package com.lanvebex.catrgn.otscript.report.generator;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface.Printable;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;

import java.util.List;
import java.util.Map;

/**
 * This interface abstracts the protocol used by an otscript instance to communicate with a "generator".
 */
public interface DocGenerator {
	
	void open(String fName, String type, Map<String, String> options) throws DocGenException;
	
	void close() throws DocGenException;
	
	void transform(String type, String dotName, String transformFile, Map<String, Object> extraParams)
			throws DocGenException;
	
	void startTag(String tagName, List<String> attributes) throws DocGenException;
	
	void endTag(String tagName) throws DocGenException;
	
	/**
	 * Adds a finished annotation whose content the printable produces when it is accepted.
	 */
	void createAnnotation(int id, Printable printable) throws DocGenException;
	
	/**
	 * Returns a sub-generator for building an annotation's content; in DocAnnotationGenerator,
	 * closing it feeds the method above.
	 */
	DocGenerator createAnnotation(int id);
	
	void singleMark(int markType) throws DocGenException; // Single MARKer
	
	void beginMark(int markType) throws DocGenException; // Range BEGIN marker
	
	void endMark(int markType) throws DocGenException; // Range END marker
	
	void putText(CharSequence csq) throws DocGenException;
	
	void putMediaData(MediaObject mediaData) throws DocGenException;
	
	void putPrintable(Printable payload) throws DocGenException;
	
	boolean isDeferred();
	
	/**
	 * Returns the generator that output should continue on; in DeferredDocGenerator, execute
	 * decides whether queued calls replay before the queue is emptied.
	 */
	DocGenerator closeDeferred(boolean execute) throws DocGenException;
	
	DocGenerator neutralizeDeferred() throws DocGenException;
	
}
