/*
 * Buffers each table row as a node tree so entry rowspans can be reduced before the row is
 * written. Starting a Row creates a fresh document as both rowNode and curentNode and holds back
 * the row element; while curentNode is non-null, elements, text, annotations, marks, media and
 * printables become nodes under it. An Entry with rowspan 1 ends buffering: flush replays the row
 * and its buffered nodes, and later calls pass straight through. If the row ends while still
 * buffering, rowspans are reduced, then the row is flushed and closed.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.Node;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl.PrintableNodeImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** This class is a delegate filter that handles computation of rowspan.
 * Computation of rowspan requires to buffer the content of the current row.
 */

public class DocBookRowspanFilter extends SimpleStackedGeneratorFilter {


	/**
	 * Insertion point in the buffered tree; null means every call goes straight to the wrapped
	 * generator.
	 */
	Node   curentNode= null;
	
	Node rowNode = null;
	/**
	 * Row start held back until flush decides whether the row is written at all.
	 */
	Element rowElement;
	/**
	 * Factory for the buffered nodes.
	 */
	final DocumentNode doc = DocumentModel.createDocument().getOwnerDocument();
	/**
	 * Rowspans of the entries buffered in the current row; all of them differ from 1.
	 */
	List<Integer> rowspanNumber = new ArrayList<>();	
	StringBuilder  buf = new StringBuilder();
	boolean forceCloseRow = false;
	
	
	
	public DocBookRowspanFilter(DocBookNestingFilter docBookNestingGen) {
		super(docBookNestingGen);	
	}
	

	@Override
	public Appendable append(CharSequence sequence) throws IOException {
		if(isBufferingActive()) {
			buf.append(sequence);
			flushText();
			return this;
		} 
		
		return super.append(sequence);
		
	}
	
	private boolean isBufferingActive() {
		return curentNode != null; 
	}
	
	@Override
	public Appendable append(CharSequence sequence, int start, int end) throws IOException {
		if(isBufferingActive()) {
			buf.append(sequence, start, end);
			flushText();
			return this;
		} 
		 
		return super.append(sequence, start, end);
	}
	
	@Override
	public Appendable append(char c) throws IOException {
		if(isBufferingActive()) {
			buf.append(c);
			flushText();
			return this;
		}
		
		return super.append(c);
	}
	
	/** Dump the current node to the actual destination.
	 * 
	 * The method opens the tag of the row element and then dumps all children of the current node.
	 * @throws IOException 
	 */
	void flush(boolean entryForceClosed) throws IOException {
		// A forced flush always opens the row; otherwise a row with no buffered children is
		// dropped, and clearing rowElement stops end() from closing a row that was never started.
		if (rowElement != null
				&& (entryForceClosed || !(curentNode.firstChild() == null))) {
			super.start(rowElement);
		} else {
			rowElement = null;
		}
		for (Node entry : curentNode.children()) {
			entry.accept(this.out);
			
		}
		// Clearing curentNode switches the filter to pass-through until the next Row.
		curentNode = null;
		
	}
	
	void flushText()  {
		if( buf.length() > 0) {
			// Each append is turned into its own text node at once, keeping text in call order
			// among the other buffered nodes.
			curentNode.appendChild(  doc.create(  buf.toString()));
			buf = new StringBuilder();
		}	
	}
	/** Substract the minimum rowspan value for the row within all column of current row*/
	void substractRowspan() {
		for(Node entry: curentNode.children()) {
			if ( entry.elementNode().getElement() instanceof Entry) {
				// Every direct Entry child is lowered by the smallest buffered rowspan minus one:
				// rowspans 3 and 2 give a minimum of 2, so each loses 1 and becomes 2 and 1. With
				// no Entry child, min is never called, so an empty list does no harm.
				int rowspanNumber2 = Math.abs(1 - Collections.min(rowspanNumber));
				int rowspanOld = ((Entry) entry.elementNode().getElement()).rowspan;
				((Entry) entry.elementNode().getElement()).rowspan = rowspanOld - rowspanNumber2;
			}
		}
	}
	
	
	
	@Override
	public void start(Element element) throws IOException {


		if( element instanceof Row  ) {
			// Start the computation of next row
			rowNode = curentNode = DocumentModel.createDocument();
			rowElement = element;			
			
		} else if (isBufferingActive() && element instanceof Entry) {
			
			Entry entry = (Entry)element;
			
			// Rowspan 1 forces the row out now: flush(true) writes the row start and all buffered
			// nodes, then this entry is started directly.
			if( entry.rowspan==1) {
				flush(true);
				rowspanNumber.clear();
				super.start(element);
			} else {
				// Reference the node in the current list
				rowspanNumber.add(entry.rowspan);
				// Entries with any other rowspan are buffered and become the insertion point for
				// their own content.
				curentNode = curentNode.appendChild(  doc.create(  element));
			}
			
		} else if (isBufferingActive()) {
			curentNode = curentNode.appendChild(  doc.create(  element));
		} else {
			super.start(element);
		}

	}

	@Override
	public void end() throws IOException {
		
		if( isBufferingActive() ) {
			// Being back at rowNode means this end closes the Row itself; any other end only
			// climbs one level in the buffer.
			if (curentNode == rowNode) {
				substractRowspan();	
				flush(false);
				if (rowElement != null) {
					super.end();
					rowElement = null;
				}
				rowspanNumber.clear();
			} else {
				curentNode = curentNode.parent();
			}
		} else {
			super.end();
		}
		
		
	}
	
	@Override
	public void createAnnotation(Annotation annotation) throws IOException {
	
		if( isBufferingActive() ) {
			flushText();
			// Pending text is flushed first so order is kept; annotations, marks, media and
			// printables are leaves, so curentNode does not move.
			curentNode.appendChild(  doc.create( annotation));
		} else {
			super.createAnnotation(annotation);
		}
		
	}
	
	@Override
	public void singleMark(AnnotMark mark ) throws IOException {
		if( isBufferingActive() ) {
			flushText();
			curentNode.appendChild(  doc.create( mark));
		} else {
			super.singleMark(mark);
		}

	}
	
	@Override
	public void beginMark(AnnotMarkBegin begin) throws IOException {
		if( isBufferingActive() ) {
			flushText();
			curentNode.appendChild(  doc.create( begin));
		} else {
			super.beginMark(begin);
		}
	}
	
	@Override
	public void endMark(AnnotMarkEnd end) throws IOException {
		if( isBufferingActive() ) {
			flushText();
			curentNode.appendChild(  doc.create( end));
		} else {
			super.endMark(end);
		}
	}
	
	
	@Override
	public void putMediaData(MediaObject mediaObject) throws IOException{
	
		
		if( isBufferingActive() ) {
			flushText();
			curentNode.appendChild(  doc.create( mediaObject));
		} else {
			super.putMediaData(mediaObject);
		}

	}

	
	
	@Override
	public void putPrintable(SimpleDocBookInterface.Printable printable) throws IOException {
		
		if( isBufferingActive() ) {
			flushText();
			curentNode.appendChild(  new PrintableNodeImpl( printable));
		} else {
			super.putPrintable(printable);
		}

	}

}
