/*
 * Turns an xlsx workbook, opened through ExcelDocument, into nested start, append and end calls on
 * a SimpleDocBookInterface. writeBook walks the sheet references and wraps each sheet in a Section
 * whose Title is the sheet's name attribute. writeSheet builds a SheetCache from the sheet DOM and
 * writes a Table and Tgroup with an optional Thead and a Tbody. writeRow writes one Entry per
 * cell, and writeText extracts the text of shared-string or inline-string elements. Every start is
 * closed by an end in nesting order, and gaps in row or column numbers are filled with empty Rows
 * or Entries so that positions line up.
 */
package com.lanvebex.catrgn.richText.msexcel;

import com.lanvebex.catrgn.pervasive.util.DomUtil;
import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.Entry;
import com.lanvebex.catrgn.report.adapter.model.docbook.Row;
import com.lanvebex.catrgn.report.adapter.model.docbook.Section;
import com.lanvebex.catrgn.report.adapter.model.docbook.Table;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tbody;
import com.lanvebex.catrgn.report.adapter.model.docbook.Tgroup;
import com.lanvebex.catrgn.report.adapter.model.docbook.Thead;
import com.lanvebex.catrgn.report.adapter.model.docbook.Title;
import com.lanvebex.catrgn.report.adapter.msexcel.ExcelDocument;
import com.lanvebex.catrgn.report.adapter.msexcel.SheetCache;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class ExcelPrinter
{
	/**
	 * The opened workbook: writeRow reads its sharedStrings by index, writeBook reads its
	 * sheetRefs, and writeSheet fetches sheet documents through getSheet.
	 */
	ExcelDocument xlDoc;
	public ExcelPrinter(String path) throws javax.xml.parsers.ParserConfigurationException, IOException
	{
		xlDoc = new ExcelDocument(path);
	}

	/**
	 * Writes an element with no content; used to fill skipped rows and columns.
	 */
	static void leafGen(SimpleDocBookInterface sdbi,Element e) throws IOException
	{
		sdbi.start(e);
		sdbi.end();
	}

	/**
	 * Only t, r, si and is elements contribute text; any other tag, such as run properties, is
	 * ignored, so formatting is dropped.
	 */
	void writeText(SimpleDocBookInterface sdbi, org.w3c.dom.Element te) throws IOException
	{
		String tn = te.getTagName();
		if ("t".equals(tn))
		{
			// getTextContent joins all descendant text of the t element into one string.
			sdbi.append(te.getTextContent());
		}
		else if ("r".equals(tn) || "si".equals(tn) || "is".equals(tn))
		{
			// Recurses through r, si and is children so the text of every run is appended in document
			// order.
			for (org.w3c.dom.Element e : (Iterable<org.w3c.dom.Element>) (Iterable) DomUtil.elements(te, DomUtil.FILTER_ANY))
			{
				writeText(sdbi, e);
			}
		}
	}

	public void writeRow(SimpleDocBookInterface sdbi, SheetCache.Row r) throws IOException
	{
		// lc is the column of the last cell written and starts at 0, so columns count from 1;
		// padding works only while cells arrive in ascending column order.
		int lc = 0;
		sdbi.start(new Row());
		for (SheetCache.Row.Cell c : r.cells.values())
		{
			int i;
			// The comparison runs before the decrement, so getCol() - lc - 1 empty entries are
			// written: with lc 2 and a cell in column 5, entries for columns 3 and 4 come first.
			for (i = c.getCol(); i-- > (lc + 1); )
			{
				leafGen(sdbi,new Entry());
			}
			lc = c.getCol();
			sdbi.start(new Entry());
			String t = DomUtil.attributeValue(c.cellTag, "t");
			if ("s".equals(t))
			{
				// For shared strings the v text is an index into sharedStrings; a non-numeric
				// value throws NumberFormatException.
				String s = DomUtil.firstChildElement(c.cellTag, DomUtil.hasTagName("v")).getTextContent();
				writeText(sdbi, xlDoc.sharedStrings.get(Integer.parseInt(s)));
			}
			else if("inlineStr".equals(t))
			{
				writeText(sdbi, DomUtil.firstChildElement(c.cellTag, DomUtil.hasTagName("is")));
			}
			else
			{
				// Any other type, including a missing t attribute, copies the raw v text; a cell
				// without v leaves its Entry empty.
				org.w3c.dom.Element se = DomUtil.firstChildElement(c.cellTag, DomUtil.hasTagName("v"));
				if (se != null)
				{
					sdbi.append(se.getTextContent()); //assuming no style/type/etc
				}
			}
			sdbi.end();
		}
		sdbi.end();
	}


	public void writeSheet(SimpleDocBookInterface sdbi, String name) throws IOException
	{
		Document d = xlDoc.getSheet(name);
		SheetCache sc = new SheetCache(d);

		// A sheet with no rows writes nothing at all, so in writeBook its Section holds only the
		// Title.
		if(sc.rows.size() >= 1)
		{
			sdbi.start(new Table());

			sdbi.start(new Tgroup(sc.getLastColumn()));
			int lr;
			if(sc.rows.size() > 1)
			{
				sdbi.start(new Thead());
				// With more than one row, the first row becomes the <thead>.
				SheetCache.Row r = sc.rows.firstEntry().getValue();
				lr = r.getNum();
				writeRow(sdbi,r);
				sdbi.end();
			}
			else
			{
				// A lone row goes into the body: setting lr one below its key makes subMap start
				// at that row and the padding loop write nothing.
				lr = sc.rows.firstKey() - 1;
			}
			sdbi.start(new Tbody());
			// lr + 1 skips the header row, and lastKey() + 1 keeps the last row because subMap
			// excludes its upper bound.
			for (SheetCache.Row r : sc.rows.subMap(lr + 1, sc.rows.lastKey() + 1).values())
			{
				int i;
				// Fills missing row numbers: after row 1, row 4 gets two empty Rows for 2 and 3
				// first; rows before the first row are never padded.
				for (i = r.getNum(); i-- > (lr + 1); )
				{
					leafGen(sdbi, new Row());
				}
				lr = r.getNum();
				writeRow(sdbi,r);
			}
			sdbi.end();

			// Closes Tgroup and then Table, the reverse of the order they were started.
			sdbi.end();
			sdbi.end();
		}
	}

	public void writeBook(SimpleDocBookInterface sdbi) throws IOException
	{
		for (org.w3c.dom.Element et : xlDoc.sheetRefs)
		{
			sdbi.start(new Section());
			sdbi.start(new Title());
			// The name attribute is both the visible title and the key passed to getSheet.
			String shName = et.getAttribute("name");
			sdbi.append(shName);
			sdbi.end();
			writeSheet(sdbi,shName);
			sdbi.end();
		}
	}

}
