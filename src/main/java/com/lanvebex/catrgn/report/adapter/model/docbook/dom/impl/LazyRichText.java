package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.richText.RichText;
import com.lanvebex.catrgn.richText.html.TextHTML;

import java.io.IOException;

/**
 * Rich text referenced from a DocBook XML file: the file is read and parsed only when the text is
 * printed.
 */
public class LazyRichText implements SimpleDocBookInterface.Printable {

	final RichText.Type type;
	final MediaData data;
	/** Chapter to extract, or null for the whole text. */
	final String chapterName;
	/** Adds the CKEditor stylesheet to HTML text before printing. */
	public boolean addCKEditorStylesheet = false;

	public LazyRichText(RichText.Type type, MediaData data, String chapterName) {
		this.type = type;
		this.data = data;
		this.chapterName = chapterName;
	}

	/** Reads and parses the referenced text. */
	public RichText load() throws IOException {
		// The data is read and parsed again on every call, as nothing is cached, so each print
		// pays the full parse.
		RichText text = RichText.Factory.create(type, data.getBinaryData());
		// The stylesheet is added to the whole text before any chapter is cut out; text that is
		// not HTML ignores the flag.
		if (addCKEditorStylesheet && text instanceof TextHTML)
			((TextHTML) text).addCKEditorStylesheet();
		// A null and an empty chapter name both mean the whole text.
		if (chapterName != null && !chapterName.isEmpty())
			text = text.extractChapter(chapterName);
		return text;
	}

	@Override
	public void accept(SimpleDocBookInterface dbi) throws IOException {
		load().accept(dbi);
	}
}
