/*
 * Declares the full adapter surface: everything in DocBookBlockInterface plus start and end
 * callbacks for document structure, namely abstracts, articles, sections, subtitles, page starts
 * and multi-column regions, together with dispose and the close method inherited from Closeable,
 * both of which may throw IOException.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.model.docbook.Abstract;
import com.lanvebex.catrgn.report.adapter.model.docbook.Article;
import com.lanvebex.catrgn.report.adapter.model.docbook.Beginpage;
import com.lanvebex.catrgn.report.adapter.model.docbook.Multicolumn;
import com.lanvebex.catrgn.report.adapter.model.docbook.Section;
import com.lanvebex.catrgn.report.adapter.model.docbook.Subtitle;

import java.io.Closeable;
import java.io.IOException;

/**
 * To be implemented by any DocBook adapter that may call all methods without restriction.
 */
public interface DocBookInterface extends DocBookBlockInterface, Closeable {

	public void dispose() throws IOException;

	/**
	 * The parameter is named ze_abstract because abstract is a reserved Java keyword.
	 */
	public void start_abstract(Abstract ze_abstract) throws IOException;

	public void end_abstract(Abstract ze_abstract) throws IOException;

	public void start_article(Article article) throws IOException;

	public void end_article(Article article) throws IOException;

	public void start_section(Section section) throws IOException;

	public void end_section(Section section) throws IOException;

	public void start_subtitle(Subtitle subtitle) throws IOException;

	public void end_subtitle(Subtitle subtitle) throws IOException;

	public void start_beginpage(Beginpage beginpage) throws IOException;

	public void end_beginpage(Beginpage beginpage) throws IOException;

	public void start_multicolumn(Multicolumn multicolumn) throws IOException;

	public void end_multicolumn(Multicolumn multicolumn) throws IOException;
}
