/*
 * Turns a format name into a new output generator. Formats are matched with exact, case-sensitive
 * string comparison against the constants. DOCX and DOCM share GeneratorDocX, and XLSX and XLSM
 * share GeneratorXSLX. Only the RTF generator receives doLogoSubstitution, and the XML generator
 * is given neither resourcesPath nor doLogoSubstitution. A new generator is created on each call.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.csv.GeneratorCSV;
import com.lanvebex.catrgn.report.adapter.html.GeneratorHTML;
import com.lanvebex.catrgn.report.adapter.msexcel.GeneratorXSLX;
import com.lanvebex.catrgn.report.adapter.msword.GeneratorDocX;
import com.lanvebex.catrgn.report.adapter.pdf.GeneratorPDF;
import com.lanvebex.catrgn.report.adapter.rtf.GeneratorRTF;
import com.lanvebex.catrgn.report.adapter.xmldocbook.GeneratorXML;

import java.io.IOException;
import java.util.Map;

/**
 * The Class StandardGeneratorProvider.
 * 
 */
public final class StandardGeneratorProvider implements GeneratorProvider
{

	/** The Constant CSV. */
	public static final String CSV="csv";

	/** The Constant DOCX. */
	public static final String DOCX="docx";

	/** The Constant DOCM. */
	public static final String DOCM="docm";
	
	/** The Constant HTML. */
	public static final String HTML="html";
	
	/** The Constant PDF. */
	public static final String PDF="pdf";
	
	/** The Constant RTF. */
	public static final String RTF="rtf";
	
	/** The Constant XML. */
	public static final String XML="xml";
	
	/** The Constant XLSX. */
	public static final String XLSX="xlsx";
	
	/** The Constant XLSM. */
	public static final String XLSM="xlsm";
	
	/* (non-Javadoc)
	 * @see com.lanvebex.catrgn.report.adapter.GeneratorProvider#getSupportedFormats()
	 */
	@Override
	public String[] getSupportedFormats()
	{
		// This list and the switch in makeGenerator have to stay in step, because any format
		// listed here without a case would fail with the exception at the end of makeGenerator.
		return new String[] { CSV,DOCX,DOCM,HTML,PDF,RTF,XML,XLSX,XLSM};
	}

	/* (non-Javadoc)
	 * @see com.lanvebex.catrgn.report.adapter.GeneratorProvider#makeGenerator(java.lang.String, java.lang.String, java.lang.String, java.util.Map, boolean)
	 */
	@Override
	public DocBookInterface makeGenerator(final String format, final String name, final String resourcesPath, final Map<String, String> properties, final boolean doLogoSubstitution) throws IOException
	{
		// Switching on a String calls format.hashCode(), so a null format throws
		// NullPointerException before any case is tested. A value such as "PDF" in upper case
		// matches no case.
		switch(format)
		{
			case CSV:
			{
				return new GeneratorCSV(name, resourcesPath, properties);
			}
			case DOCX:
			case DOCM:
			{
				return new GeneratorDocX(name, resourcesPath, properties);
			}
			case HTML:
			{
				return new GeneratorHTML(name, resourcesPath, properties);
			}
			case PDF:
			{
				return new GeneratorPDF(name, resourcesPath, properties);
			}
			case RTF:
			{
				return new GeneratorRTF(name, resourcesPath, properties, doLogoSubstitution);
			}
			case XML:
			{
				return new GeneratorXML(name, properties);
			}
			case XLSM:
			case XLSX:
			{
				return new GeneratorXSLX(name, resourcesPath, properties);
			}
		}
		// Reached only when no case matched, because every case returns.
		throw new RuntimeException(String.format("Does not provide generator for '%s'", format));
	}

}
