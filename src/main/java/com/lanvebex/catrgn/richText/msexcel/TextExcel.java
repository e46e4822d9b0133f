/*
 * Renders xlsx bytes as DocBook calls: accept decodes the stored data through the filters, writes
 * it to a temporary file and passes that path to ExcelPrinter. It prints every sheet, or only one
 * sheet when extractChapter has set sheetName.
 */
package com.lanvebex.catrgn.richText.msexcel;

import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.richText.RichText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

public class TextExcel implements RichText
{
	final byte[] data;
	final StreamUtil.Filter[] filters;
	final String sheetName;

	public TextExcel(byte[] data, StreamUtil.Filter[] filters)
	{
		this(data, filters, null);
	}

	TextExcel(byte[] data, StreamUtil.Filter[] filters, String sheetName)
	{
		this.data = data;
		this.filters = filters;
		this.sheetName = sheetName;
	}

	@Override
	public void accept(SimpleDocBookInterface sdbi) throws IOException
	{
		File f = File.createTempFile("docgen", ".xlsx");
		try
		{
			FileOutputStream fos = new FileOutputStream(f);
			StreamUtil.writeAllFromStream(StreamUtil.decode(new ByteArrayInputStream(data), filters), fos);
			// Closing before ExcelPrinter opens the path flushes all bytes to the file.
			fos.close();
			ExcelPrinter xpr = new ExcelPrinter(f.getAbsolutePath());
			if (sheetName != null)
				xpr.writeSheet(sdbi, sheetName);
			else
				xpr.writeBook(sdbi);
		}
		catch (ParserConfigurationException ex)
		{
			throw new IOException(ex);
		}
		finally
		{
			// Runs on success and failure alike, so the temporary copy does not outlive the call.
			f.delete();
		}
	}

	@Override
	public void dump(Appendable dest) throws IOException
	{
		dest.append("XLSX dump not implemented");
	}

	@Override
	public RichText extractChapter(String name)
	{
		// The chapter shares this object's data and filters; only the chosen sheet differs.
		return new TextExcel(data,filters,name);
	}
}
