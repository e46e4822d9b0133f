/*
 * Keeps inline formatting elements from spanning block elements on the way to the wrapped
 * generator. When a block starts, each open formatting element is ended early and queued in
 * formattingTagsToOpen; before the next text or media the queued ones are started again, then
 * ended when that scope closes. Since the real end() of a formatting element arrives later, end()
 * swallows it. For example start(emphasis), start(para), append("x"), end(), end() yields emphasis
 * start and end, para start, emphasis start, "x", emphasis end, para end.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.BlockElement;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.FormattingElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocBookNestingFilter extends SimpleStackedGeneratorFilter {
	
	private final List<Element> formattingTags = new ArrayList<>();
	private final List<Element> formattingTagsToOpen = new ArrayList<>();
	
	
	// Counters of tags opened after the formatting tags, used to know
	// whether the formatting tags can be closed or not
	private  int tagsOpenedAfterFormattingTags = 0;
	private  int tagsOpenedAfterRestartedFormattingTags = 0;
	/**
	 * True while queued formatting elements have been started again and not yet ended.
	 */
	private boolean isRestartedFormattingTags = false;
	
	public DocBookNestingFilter(SimpleDocBookInterface sdbi) {
		super(sdbi);
		
	}
	
	@Override
	public void start(Element element) throws IOException {
		if( element instanceof BlockElement  ) {
			closeFormattingTags();
			if( isRestartedFormattingTags ) {
				closeRestartedFormattingTags();
			}
		} else if ( element instanceof FormattingElement ) {
			formattingTags.add(element);
			// The new formatting element must nest inside the restarted ones, so they are reopened
			// before it starts.
			if( !formattingTagsToOpen.isEmpty() && !isRestartedFormattingTags ) {
				restartFormattingTags();
			}
		}
		
		if(!formattingTagsToOpen.isEmpty()) {
			tagsOpenedAfterFormattingTags++;
		} 
		if( isRestartedFormattingTags ) {
			tagsOpenedAfterRestartedFormattingTags++;
		}

		super.start(element);
	}
	@Override
	public void end() throws IOException {
	
		// A zero count means this end belongs to an element opened before the restart, such as the
		// enclosing block, so the restarted tags must be ended first.
		if( isRestartedFormattingTags && tagsOpenedAfterRestartedFormattingTags == 0 ) {
			
			closeRestartedFormattingTags();
		} else if( isRestartedFormattingTags && tagsOpenedAfterRestartedFormattingTags >0 ) {
			tagsOpenedAfterRestartedFormattingTags--;
		}
		
		if( !formattingTags.isEmpty() ) {
			formattingTags.remove(formattingTags.size()-1);
		}

		
		if( tagsOpenedAfterFormattingTags > 0) {
			tagsOpenedAfterFormattingTags--;
		} else if( tagsOpenedAfterFormattingTags == 0 && !formattingTagsToOpen.isEmpty()) {
			formattingTagsToOpen.remove(formattingTagsToOpen.size()-1);
			return;
		}
		
		super.end();
	}
	
	@Override
	public Appendable append(char c) throws IOException {
		if( !isRestartedFormattingTags ) {
			restartFormattingTags();
		}
		return super.append(c);
	}
	@Override
	public Appendable append(CharSequence sequence) throws IOException {
		if( !isRestartedFormattingTags ) {
			restartFormattingTags();
		}
		return super.append(sequence);
	}
	@Override
	public Appendable append(CharSequence sequence, int start, int end) throws IOException {
		if( !isRestartedFormattingTags ) {
			restartFormattingTags();
		}
		return super.append(sequence, start, end);
	}
	
	@Override
	public void putMediaData(MediaObject mediaObject) throws IOException{
		if( !isRestartedFormattingTags ) {
			restartFormattingTags();
		}

		super.putMediaData(mediaObject);
	}
	
	
	private void closeFormattingTags() throws IOException {
		for (int i = formattingTags.size()-1; i>=0; i--   ) {
			formattingTagsToOpen.add(formattingTags.get(i));
			formattingTags.remove(i);
			super.end();
		}
	}

	private void restartFormattingTags() throws IOException {
		for( Element element: formattingTagsToOpen) {
			super.start(element);
			isRestartedFormattingTags=true;
		}
	}
	
	private void closeRestartedFormattingTags() throws IOException {
		for (int i = formattingTagsToOpen.size()-1; i>=0; i--   ) {
			super.end();
			isRestartedFormattingTags=false;
		}
	}
}
