package com.lanvebex.catrgn.utils.aspose.words;

import com.aspose.words.Document;
import com.aspose.words.FontSettings;

/**
 * Font settings for Words documents: when the system property {@value #FONTS_FOLDER_PROPERTY}
 * names a folder, its fonts (and those of its subfolders) are used; otherwise the defaults are
 * kept.
 */
public class AsposeFonts {

	public static final String FONTS_FOLDER_PROPERTY = "rgn.aspose.fonts.folder";

	public static void setFontSettings(Document doc) {
		final String folder = System.getProperty(FONTS_FOLDER_PROPERTY);
		if (folder != null && !folder.isEmpty()) {
			FontSettings settings = new FontSettings();
			settings.setFontsFolder(folder, true);
			doc.setFontSettings(settings);
		}
	}
}
