/*
 * Base class for writers that turn DocBook callbacks into an Office package held by a subclass of
 * OfficeDocument. Text arrives through the Appendable methods, gets template substitution on
 * whole-sequence appends, and collects in a line buffer until a newline hands control to
 * splitLineHandler. Subclasses read that buffer through hasText and flush. Section start and end
 * callbacks keep GenUtils in step, and OLE objects and file attachments are reduced to their
 * preview image. The remaining DocBook callbacks do nothing here and are left for subclasses to
 * override. close must be the last call: it saves the package under the target filename and then
 * closes the template package.
 */
package com.lanvebex.catrgn.report.adapter.msoffice;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;
import com.lanvebex.catrgn.report.adapter.GenUtils;
import com.lanvebex.catrgn.report.adapter.SimpleStackedGenDelegate;
import com.lanvebex.catrgn.report.adapter.SimpleStackedGenFootnoteFilter;
import com.lanvebex.catrgn.report.adapter.TemplateProperty;
import com.lanvebex.catrgn.report.adapter.mediaobject.FileAttachment;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.adapter.mediaobject.OleObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.model.docbook.Abstract;
import com.lanvebex.catrgn.report.adapter.model.docbook.Anchor;
import com.lanvebex.catrgn.report.adapter.model.docbook.Article;
import com.lanvebex.catrgn.report.adapter.model.docbook.Beginpage;
import com.lanvebex.catrgn.report.adapter.model.docbook.Caption;
import com.lanvebex.catrgn.report.adapter.model.docbook.Colspec;
import com.lanvebex.catrgn.report.adapter.model.docbook.Computeroutput;
import com.lanvebex.catrgn.report.adapter.model.docbook.Emphasis;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Footnote;
import com.lanvebex.catrgn.report.adapter.model.docbook.Inlinemediaobject;
import com.lanvebex.catrgn.report.adapter.model.docbook.Itemizedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Link;
import com.lanvebex.catrgn.report.adapter.model.docbook.Listitem;
import com.lanvebex.catrgn.report.adapter.model.docbook.Literal;
import com.lanvebex.catrgn.report.adapter.model.docbook.Literallayout;
import com.lanvebex.catrgn.report.adapter.model.docbook.Mediaobject;
import com.lanvebex.catrgn.report.adapter.model.docbook.Multicolumn;
import com.lanvebex.catrgn.report.adapter.model.docbook.Orderedlist;
import com.lanvebex.catrgn.report.adapter.model.docbook.Para;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.Section;
import com.lanvebex.catrgn.report.adapter.model.docbook.Subscript;
import com.lanvebex.catrgn.report.adapter.model.docbook.Subtitle;
import com.lanvebex.catrgn.report.adapter.model.docbook.Superscript;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tbody;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Thead;
import com.lanvebex.catrgn.report.adapter.model.docbook.Title;
import com.lanvebex.catrgn.report.adapter.model.docbook.Ulink;
import com.lanvebex.catrgn.report.adapter.model.docbook.Userinput;

import java.io.IOException;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;

public abstract class GeneratorOffice<T extends OfficeDocument> extends SimpleStackedGenDelegate implements DocBookInterface
{
	/**
	 * Node callback that detaches the node from its parent. The node must have a parent, because
	 * getParentNode() is dereferenced without a check.
	 */
	public static final Consumer<Node>	ACTION_DELETE	= (Node node) -> node.getParentNode().removeChild(node);
	
	/**
	 * Node callback that leaves the node as it is, for callers that need a Consumer but no change.
	 */
	public static final Consumer<Node>	ACTION_NOTHING	= (Node node) -> {};
	
	/**
	 * The package being filled in; close saves it to filename and then closes it, so it must stay
	 * open until then.
	 */
	private T							document;
	
	private String						filename;
	
	/**
	 * Characters of the current line not yet consumed by a subclass; a newline is never stored
	 * here, it triggers splitLineHandler instead.
	 */
	private StringBuilder				textBuffer;
	
	/**
	 * Built once in the constructor and applied by append(CharSequence) to every sequence it
	 * receives.
	 */
	private TemplateProperty[]			templateProperties;
	
	/**
	 * Shared helper whose section state depends on start_section and end_section being called in
	 * matching pairs.
	 */
	private GenUtils					utils;
	
	public GeneratorOffice(final T document, final String filename, final Map<String, String> charsetValues)
			throws IOException
	{
		this.document = document;
		this.filename = filename;
		// The inherited stacked generator is replaced by a footnote filter that wraps this
		// instance, so the wrapper sees this object's overrides.
		this.stackedGen = new SimpleStackedGenFootnoteFilter(this);
		// The charset map is turned into template properties once, using "$" and "" as the extra
		// arguments, and is not read again afterwards.
		this.templateProperties = TemplateProperty.arrayFromMap(charsetValues, "$", "");
		this.textBuffer = new StringBuilder();
		this.utils = new GenUtils();
	}
	
	@Override
	public Appendable append(final CharSequence csq) throws IOException
	{
		// Substitution runs on the text of each call separately. Text sent through the range or
		// single-character overloads skips it, and so does a placeholder split across two calls.
		final String text = TemplateProperty.substitute(csq.toString(), this.templateProperties);
		
		return this.append(text, 0, text.length());
	}
	
	@Override
	public Appendable append(final CharSequence csq, final int start, final int end) throws IOException
	{
		// Each character goes through append(char), so a newline inside the range still reaches
		// splitLineHandler.
		for (int index = start; index < end; index++)
		{
			this.append(csq.charAt(index));
		}
		
		return this;
	}
	
	@Override
	public Appendable append(final char c) throws IOException
	{
		// For "ab\ncd", "ab" is buffered, splitLineHandler runs once, and then "cd" starts the
		// next buffer; the '\n' itself is never buffered.
		switch (c)
		{
			case '\n':
				this.splitLineHandler();
				break;
			default:
				this.textBuffer.append(c);
		}
		
		return this;
	}
	
	@Override
	public void close() throws IOException
	{
		try
		{
			// Save comes first because the package is read from the open template while it is
			// written; closing first would leave nothing to copy from.
			this.document.save(this.filename);
			this.document.close();
		}
		catch (final TransformerException e)
		{
			// The Appendable-style signature allows only IOException, so transformer failures are
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void dispose() throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_abstract(final Abstract node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_anchor(final Anchor node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_article(final Article node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_beginpage(final Beginpage node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_caption(final Caption node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_colspec(final Colspec node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_computeroutput(final Computeroutput node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_emphasis(final Emphasis node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_entry(final Entry node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_footnote(final Footnote node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_inlinemediaobject(final Inlinemediaobject node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_itemizedlist(final Itemizedlist node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_link(final Link node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_listitem(final Listitem node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_literal(final Literal node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_literallayout(final Literallayout node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_mediaobject(final Mediaobject node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_multicolumn(final Multicolumn node)
	{
		// Intentionally empty
	}
	
	@Override
	public void end_orderedlist(final Orderedlist node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_para(final Para node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_row(final Row node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_section(final Section node) throws IOException
	{
		// Paired with sectionStart in start_section; an unbalanced sequence of callbacks would
		// leave GenUtils with the wrong section nesting.
		this.utils.sectionEnd();
	}
	
	@Override
	public void end_subscript(final Subscript node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_subtitle(final Subtitle node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_superscript(final Superscript node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_table(final Table node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_tbody(final Tbody node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_tgroup(final Tgroup node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_thead(final Thead node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_title(final Title node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_ulink(final Ulink node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void end_userinput(final Userinput node) throws IOException
	{
		// Intentionally empty
	}
	
	protected String flush()
	{
		// Hands the buffered text to the caller and starts a fresh buffer, so hasText returns
		// false until more characters arrive.
		final String text = this.textBuffer.toString();
		this.textBuffer = new StringBuilder();
		
		return text;
	}
	
	public T getDocument()
	{
		return this.document;
	}
	
	protected String getFilename()
	{
		return this.filename;
	}
	
	protected TemplateProperty[] getTemplateProperties()
	{
		return this.templateProperties;
	}
	
	protected GenUtils getUtils()
	{
		return this.utils;
	}
	
	protected boolean hasText()
	{
		// True when at least one non-newline character has been appended since the last flush.
		return this.textBuffer.length() > 0;
	}
	
	/**
	 * Each subclass places an image in its own document model; the media objects below reach it
	 * through putImageObject.
	 */
	protected abstract void insertPicture(ImageType type, MediaData image, TargetExtent targetExtent);
	
	@Override
	public void putOleObject(final OleObject oleObject) throws IOException
	{
		// Only the image of the OLE object is passed on; the image field is forwarded without a
		// null check.
		this.putImageObject(oleObject.image);
	}
	
	@Override
	public void putFileAttachment(final FileAttachment fileAttachment) throws IOException
	{
		// An attachment without an image emits nothing; otherwise it is rendered like an ordinary
		// image.
		if (fileAttachment.image != null)
		{
			this.putImageObject(fileAttachment.image);
		}
	}
	
	@Override
	public void start_abstract(final Abstract node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_anchor(final Anchor node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_article(final Article node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_beginpage(final Beginpage node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_caption(final Caption node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_colspec(final Colspec node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_computeroutput(final Computeroutput node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_emphasis(final Emphasis node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_entry(final Entry node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_footnote(final Footnote node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_inlinemediaobject(final Inlinemediaobject node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_itemizedlist(final Itemizedlist node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_link(final Link node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_listitem(final Listitem node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_literal(final Literal node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_literallayout(final Literallayout node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_mediaobject(final Mediaobject node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_multicolumn(final Multicolumn node)
	{
		// Intentionally empty
	}
	
	@Override
	public void start_orderedlist(final Orderedlist node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_para(final Para node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_row(final Row node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_section(final Section node) throws IOException
	{
		// Opens a level in GenUtils; end_section closes it again.
		this.utils.sectionStart();
	}
	
	@Override
	public void start_subscript(final Subscript node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_subtitle(final Subtitle node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_superscript(final Superscript node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_table(final Table node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_tbody(final Tbody node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_tgroup(final Tgroup node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_thead(final Thead node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_title(final Title node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_ulink(final Ulink node) throws IOException
	{
		// Intentionally empty
	}
	
	@Override
	public void start_userinput(final Userinput node) throws IOException
	{
		// Intentionally empty
	}
}
