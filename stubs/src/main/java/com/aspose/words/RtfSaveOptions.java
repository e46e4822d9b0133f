// Stand-in for the document converter's RTF options (com.aspose.words.RtfSaveOptions), a product
// that is not served.
package com.aspose.words;

public class RtfSaveOptions extends SaveOptions {
	@Override
	public int getSaveFormat() {
		return SaveFormat.RTF;
	}

	/**
	 * Ignored in this stub. Aspose applies it to RTF output.
	 */
	public void setExportImagesForOldReaders(boolean value) {
	}
}
