/*
 * Runs a list of document operations on a file in place and saves it back, with ready-made
 * operations for font setup, field updates and layout updates.
 */
package com.lanvebex.catrgn.utils.aspose.words;

import com.aspose.words.Document;
import com.lanvebex.catrgn.pervasive.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AsposeUtil {
	
	public static final AsposeDocumentOperation SET_FONT_SETTINGS = AsposeFonts::setFontSettings;
	public static final AsposeDocumentOperation UPDATE_FIELDS = Document::updateFields;
	public static final AsposeDocumentOperation UPDATE_PAGE_LAYOUT = Document::updatePageLayout;
	
	/**
	 * Runs actions in list order; the first exception stops the rest and propagates.
	 */
	public static void apply(Document doc, List<AsposeDocumentOperation> actions) throws Exception {
		for (AsposeDocumentOperation action: actions) {
			action.accept(doc);
		}
	}
	
	public static boolean updateDocument(String path, List<AsposeDocumentOperation> actions) throws IOException {
		// failures before saving are only logged, failures while saving are rethrown
		boolean saveStarted = false;
		try {
			AsposeLicense.checkLicense();
			Document doc = new Document(path);
			apply(doc, actions);
			// Set just before saving so the catch can tell a save failure from a load or operation
			// failure.
			saveStarted = true;
			doc.save(path);
			return true;
		} catch (Exception e) {
			if (saveStarted) {
				throw new IOException(e);
			}
			Logger.error("Failed to update document with Aspose Words", e);
			return false;
		}
	}
	
	public static boolean updateDocument(String path, boolean updateFields, boolean updatePageLayout) throws IOException {
		// Fields are queued before layout; with both flags false the list is empty and the file is
		// still loaded and saved back with no operations applied.
		List<AsposeDocumentOperation> actions = new ArrayList<>();
		if (updateFields) {
			actions.add(UPDATE_FIELDS);
		}
		if (updatePageLayout) {
			actions.add(UPDATE_PAGE_LAYOUT);
		}
		return updateDocument(path, actions);
	}

}
