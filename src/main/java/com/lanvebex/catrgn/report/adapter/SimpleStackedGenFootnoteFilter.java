/*
 * Wraps another generator and drops footnote content when that generator is neither GeneratorXML
 * nor GeneratorDocX; both of those keep footnotes. footnoteDepth tracks where the stream is: -1
 * means outside any footnote, 0 means inside the footnote element itself, and higher values count
 * the elements nested in it. While depth is at least 0 and footnotes are not allowed, text and
 * element events are swallowed.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.Footnote;
import com.lanvebex.catrgn.report.adapter.msword.GeneratorDocX;
import com.lanvebex.catrgn.report.adapter.xmldocbook.GeneratorXML;

import java.io.IOException;

public class SimpleStackedGenFootnoteFilter extends SimpleStackedGenerator
{
	public SimpleStackedGenFootnoteFilter(DocBookInterface gen)
	{
		super(gen);
		if(gen instanceof GeneratorXML || gen instanceof GeneratorDocX)
		{
			isFootnotesAllowed=true;
		}
	}

	@Override
	public SimpleStackedGenerator append(final CharSequence input) throws IOException
	{
		if(isFootnotesAllowed||footnoteDepth==-1)
		super.append(input);
		return this;
	}

	@Override
	public SimpleStackedGenerator append(final CharSequence input, final int input_domain_offset, final int input_domain_length) throws IOException
	{
		if(isFootnotesAllowed||footnoteDepth==-1)
		super.append(input, input_domain_offset, input_domain_length);
		return this;
	}

	@Override
	public SimpleStackedGenerator append(final char input) throws IOException
	{
		if(isFootnotesAllowed||footnoteDepth==-1)
		super.append(input);
		return this;
	}

	@Override
	public void start(final Element element) throws IOException
	{
		// Opening a Footnote, or any element already inside one, raises the depth. For example,
		// Footnote then Para moves the depth from -1 to 0 to 1.
		if(element instanceof Footnote||footnoteDepth>-1)
		{
			footnoteDepth++;
			if(isFootnotesAllowed)
				super.start(element);
		}else
		{
			super.start(element);
		}
	}

	@Override
	public void end() throws IOException
	{
		if(footnoteDepth>-1)
		{
			footnoteDepth--;
			if(isFootnotesAllowed)
			super.end();
			// Depth 0 here means a direct child of the footnote has just closed. The space goes
			// through super.append, which bypasses this filter's checks, so it is written even
			// when the footnote text was dropped.
			if(footnoteDepth==0)
			{
				super.append(" ");
			}
		}else
		{
			super.end();

		}
	}
	private boolean isFootnotesAllowed;
	private int footnoteDepth =-1;


}
