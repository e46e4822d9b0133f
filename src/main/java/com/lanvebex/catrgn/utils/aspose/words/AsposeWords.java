package com.lanvebex.catrgn.utils.aspose.words;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Entry points for Words documents used by the generators and connectors.
 */
public class AsposeWords {

	/** Updates the fields and/or the page layout of the document file in place. */
	public static boolean updateDocument(String path, boolean updateFields, boolean updatePageLayout) throws IOException {
		// Both flags reach AsposeUtil as given, and its boolean answer is returned unchanged.
		return AsposeUtil.updateDocument(path, updateFields, updatePageLayout);
	}

	/** Converts a Words document to RTF. */
	public static void wordsToRTF(InputStream document, OutputStream rtf) throws IOException {
		// The streams are handed over as given, input first and output second.
		AsposeConvert.wordsToRTF(document, rtf);
	}
}
