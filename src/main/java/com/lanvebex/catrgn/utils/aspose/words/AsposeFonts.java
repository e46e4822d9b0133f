package com.lanvebex.catrgn.utils.aspose.words;

import com.aspose.words.Document;

/**
 * Font settings for Words documents: the converter's default fonts are kept.
 */
public class AsposeFonts {

	/**
	 * The body is empty, so the document, even a null one, is left as it is.
	 */
	public static void setFontSettings(Document doc) {
	}
}
