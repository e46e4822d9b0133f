// Stand-in for the document converter's save options (com.aspose.words.SaveOptions), a product
// that is not served.
package com.aspose.words;

public abstract class SaveOptions {
	public abstract int getSaveFormat();

	public static SaveOptions createSaveOptions(int saveFormat) {
		// Aspose accepts every save format. This stub accepts only RTF.
		if (saveFormat == SaveFormat.RTF)
			return new RtfSaveOptions();
		throw new IllegalArgumentException("Unsupported save format " + saveFormat);
	}
}
