/*
 * Models rich-text output as a sequence of tokens: a start tag, an end tag, a run of text or a
 * media object. Each subclass overrides one typed getter and replays itself onto a
 * SimpleDocBookInterface through generate. getTagKinds summarises a token as bit flags, so kinds
 * can be tested with masks without checking classes.
 */
package com.lanvebex.catrgn.richText.html;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.Section;
import com.lanvebex.catrgn.report.adapter.model.docbook.Title;

import java.io.IOException;

public abstract class RichToken {
	/**
	 * Distinct bits combined with OR in getTagKinds; IS_OPEN_TAG is set for every start tag, with
	 * IS_OPEN_SECTION or IS_OPEN_TITLE added on top.
	 */
	public static int IS_TEXT = 1;
	public static int IS_OPEN_TAG = 2;
	public static int IS_END_TAG = 4;
	public static int IS_OPEN_SECTION = 8;
	public static int IS_OPEN_TITLE = 0x10;
	
	public enum Type { StartTag, EndTag, MediaData, Text }

	public abstract Type getType();
	public abstract void generate(SimpleDocBookInterface generator)  throws IOException;

	/**
	 * Zero means no kind bit; PutMediaData keeps this default.
	 */
	public int getTagKinds() { return 0; }
	
	/**
	 * The typed getters default to empty text or null; each subclass overrides only the one
	 * matching its type.
	 */
	public String getText() { return ""; }
	public Element getStartTag() { return null; }
	public Element getEndTag() { return null; }
	public MediaObject getMediaData() { return null; }

	public static class StartTag extends RichToken {
		public final Element e;
		/**
		 * Constructors are package-private, so tokens are created only inside this package.
		 */
		StartTag(Element e) { this.e = e; }
		@Override public Type getType() { return Type.StartTag; }
		@Override public Element getStartTag() { return e; }
		@Override public void generate(SimpleDocBookInterface generator) throws IOException { generator.start(e); }
		/**
		 * A Section start yields 2|8 = 10 and a Title start 2|0x10 = 18; Section is tested first.
		 */
		@Override public int getTagKinds() { return e instanceof Section ? IS_OPEN_TAG | IS_OPEN_SECTION : e instanceof Title ? IS_OPEN_TAG | IS_OPEN_TITLE : IS_OPEN_TAG; }
		@Override public String toString() { return "StartTag "+e; }
	}
	public static class EndTag extends RichToken {
		public final Element e;
		EndTag(Element e) { this.e = e; }
		/**
		 * Calls end() with no argument, so the stored element serves only getEndTag and toString.
		 */
		@Override public void generate(SimpleDocBookInterface generator) throws IOException { generator.end(); }
		@Override public Type getType() { return Type.EndTag; }
		@Override public Element getEndTag() { return e; }
		@Override public int getTagKinds() { return IS_END_TAG; }
		@Override public String toString() { return "EndTag "+e; }
	}
	public static class PutText extends RichToken {
		public final String text;
		PutText(String text) { this.text = text; }
		@Override public Type getType() { return Type.Text; }
		@Override public void generate(SimpleDocBookInterface generator) throws IOException { generator.append(text); }
		@Override public String getText() { return text; }
		@Override public int getTagKinds() { return IS_TEXT; }
		@Override public String toString() { 
			// Shows at most 20 characters and adds an ellipsis only when the text is longer: a
			// 25-character text prints its first 20 followed by ...
			final int maxLength = 20;
			return "PutText '"+text.substring(0, Math.min(text.length(), maxLength))+(text.length() > maxLength ? "...'" : "'"); 
		}
	}
	public static class PutMediaData extends RichToken {
		public final MediaObject media;
		PutMediaData(MediaObject media) { this.media = media; }
		@Override public Type getType() { return Type.MediaData; }
		@Override public MediaObject getMediaData() { return media; }
		@Override public void generate(SimpleDocBookInterface generator) throws IOException { generator.putMediaData(media); }
		/**
		 * Shows only the media object's class name.
		 */
		@Override public String toString() { return "PutMediaData "+media.getClass().getSimpleName(); }
	}
}
