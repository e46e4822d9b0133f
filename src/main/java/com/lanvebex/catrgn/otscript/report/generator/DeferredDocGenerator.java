/*
 * Wraps another DocGenerator and turns each content call into a small action object that makes the
 * same call on the wrapped generator. While the action list exists, actions queue in call order;
 * executeDeferred replays them, closeDeferred optionally replays and then starts a fresh queue,
 * and neutralizeDeferred replays and drops the queue so later calls run immediately. File-level
 * calls are refused, and annotation sub-generators report back through this object, so their
 * results are queued like any other call.
 */
package com.lanvebex.catrgn.otscript.report.generator;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface.Printable;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class allows queueing of DocBook callbacks for future invocation.
 */
public class DeferredDocGenerator implements DocGenerator {
	
	public DeferredDocGenerator(DocGenerator g) {
		this.dg = g;
	}
	
	@Override
	public void open(String fName, String type, Map<String, String> options) {
		throw new UnsupportedOperationException("DeferredDocGenerator.open");
	}
	
	@Override
	public void close() throws DocGenException {
		throw new UnsupportedOperationException("DeferredDocGenerator.close");
	}
	
	@Override
	public void transform(String type, String dotName, String transformFile, Map<String, Object> extraParams)
			throws DocGenException {
		throw new UnsupportedOperationException("DeferredDocGenerator.transform");
	}
	
	/**
	 * Receives every replayed call; closeDeferred and neutralizeDeferred also return it so callers
	 * can continue on it directly.
	 */
	final DocGenerator dg;
	/**
	 * Non-null means deferred mode; null means pass-through, which only neutralizeDeferred sets.
	 */
	List<DeferredAction> deferredActions = new ArrayList<DeferredAction>();
	
	/**
	 * Runs actions in insertion order without clearing the list, so a second call replays them
	 * again; an exception from one action stops the rest.
	 */
	public void executeDeferred() throws DocGenException {
		for (DeferredAction da : deferredActions) {
			da.execute();
		}
	}
	
	/**
	 * Every content method routes through here: it executes at once in pass-through mode and
	 * otherwise appends to the queue.
	 */
	void addAction(DeferredAction da) throws DocGenException {
		if (deferredActions == null) {
			da.execute();
		} else {
			deferredActions.add(da);
		}
	}
	
	@Override
	public boolean isDeferred() {
		return deferredActions != null;
	}
	
	@Override
	public DocGenerator closeDeferred(boolean execute) throws DocGenException {
		// With execute false the queued actions are discarded unseen; either way the object stays
		// in deferred mode with an empty queue.
		if (execute) {
			executeDeferred();
		}
		deferredActions = new ArrayList<DeferredAction>();
		return dg;
	}
	
	@Override
	public DocGenerator neutralizeDeferred() throws DocGenException {
		// Repeat calls do nothing more: once the list is null, nothing is replayed and the wrapped
		// generator is just returned.
		if (deferredActions != null) {
			executeDeferred();
			deferredActions = null;
		}
		return dg;
	}
	
	// Delegating `DocGenerator'
	
	interface DeferredAction {
		
		void execute() throws DocGenException;
	}
	
	/**
	 * Holds the caller's attribute list by reference, so changes to it before replay show up in
	 * the replayed call.
	 */
	class StartTag implements DeferredAction {
		
		public StartTag(String tagName, List<String> attributes) {
			this.tagName = tagName;
			this.attributes = attributes;
		}
		
		final String tagName;
		final List<String> attributes;
		
		@Override
		public void execute() throws DocGenException {
			dg.startTag(tagName, attributes);
		}
		
	}
	
	@Override
	public void startTag(String tagName, List<String> attributes) throws DocGenException {
		addAction(new StartTag(tagName, attributes));
	}
	
	class EndTag implements DeferredAction {
		
		public EndTag(String tagName) {
			this.tagName = tagName;
		}
		
		final String tagName;
		
		@Override
		public void execute() throws DocGenException {
			dg.endTag(tagName);
		}
		
	}
	
	@Override
	public void endTag(String tagName) throws DocGenException {
		addAction(new EndTag(tagName));
	}
	
	/**
	 * The sequence is stored as given, not copied into a String, so a mutable one edited before
	 * replay is passed in its edited state.
	 */
	class PutText implements DeferredAction {
		
		public PutText(CharSequence csq) {
			this.csq = csq;
		}
		
		final CharSequence csq;
		
		@Override
		public void execute() throws DocGenException {
			dg.putText(csq);
		}
		
	}
	
	@Override
	public void putText(CharSequence csq) throws DocGenException {
		addAction(new PutText(csq));
	}
	
	class PutMediaData implements DeferredAction {
		
		public PutMediaData(MediaObject mediaData) {
			this.mediaData = mediaData;
		}
		
		final MediaObject mediaData;
		
		@Override
		public void execute() throws DocGenException {
			dg.putMediaData(mediaData);
		}
		
	}
	
	@Override
	public void putMediaData(MediaObject mediaData) throws DocGenException {
		addAction(new PutMediaData(mediaData));
	}
	
	class PutPrintable implements DeferredAction {
		
		public PutPrintable(Printable payload) {
			this.printable = payload;
		}
		
		final Printable printable;
		
		@Override
		public void execute() throws DocGenException {
			dg.putPrintable(printable);
		}
		
	}
	
	@Override
	public void putPrintable(Printable payload) throws DocGenException {
		addAction(new PutPrintable(payload));
	}
	
	// Callback queues
	
	class CreateAnnotation implements DeferredAction {
		
		public CreateAnnotation(int id, Printable description) {
			this.id = id;
			this.description = description;
		}
		
		final int id;
		final Printable description;
		
		@Override
		public void execute() throws DocGenException {
			dg.createAnnotation(id, description);
		}
		
	}
	
	@Override
	public void createAnnotation(int id, Printable description) throws DocGenException {
		addAction(new CreateAnnotation(id, description));
	}
	
	/**
	 * The returned generator collects content itself and on close calls createAnnotation(id,
	 * printable) here, so the finished annotation is queued or passed through like other calls.
	 */
	@Override
	public DocGenerator createAnnotation(int id) {
		return new DocAnnotationGenerator(this, id);
	}
	
	class SingleMark implements DeferredAction {
		
		public SingleMark(int id) {
			this.id = id;
		}
		
		final int id;
		
		@Override
		public void execute() throws DocGenException {
			dg.singleMark(id);
		}
		
	}
	
	@Override
	public void singleMark(int markType) throws DocGenException {
		// The mark type is stored in the action's id field and passed on unchanged.
		addAction(new SingleMark(markType));
	}
	
	class BeginMark implements DeferredAction {
		
		public BeginMark(int id) {
			this.id = id;
		}
		
		final int id;
		
		@Override
		public void execute() throws DocGenException {
			dg.beginMark(id);
		}
		
	}
	
	// XXX: No matching check for begins and ends!
	@Override
	public void beginMark(int markType) throws DocGenException {
		addAction(new BeginMark(markType));
	}
	
	class EndMark implements DeferredAction {
		
		public EndMark(int id) {
			this.id = id;
		}
		
		final int id;
		
		@Override
		public void execute() throws DocGenException {
			dg.endMark(id);
		}
		
	}
	
	// XXX: No matching check for begins and ends!
	@Override
	public void endMark(int markType) throws DocGenException {
		addAction(new EndMark(markType));
	}
	
}
