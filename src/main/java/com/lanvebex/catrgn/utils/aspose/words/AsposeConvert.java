/*
 * Converts a document read from a stream into RTF on another stream, running the license check and
 * font setup first and reporting any failure as IOException.
 */
package com.lanvebex.catrgn.utils.aspose.words;

import com.aspose.words.Document;
import com.aspose.words.RtfSaveOptions;
import com.aspose.words.SaveFormat;
import com.aspose.words.SaveOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AsposeConvert {
	public static void wordsToRTF(InputStream document, OutputStream rtfAdocDocx) throws IOException {
		try {
			AsposeLicense.checkLicense();
			Document docx = new Document(document);
			AsposeFonts.setFontSettings(docx);
			RtfSaveOptions rtfSaveOptions = (RtfSaveOptions) SaveOptions.createSaveOptions(SaveFormat.RTF);
			// Also writes pictures in the form older RTF readers can show.
			rtfSaveOptions.setExportImagesForOldReaders(true);
			docx.save(rtfAdocDocx, rtfSaveOptions);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

}
