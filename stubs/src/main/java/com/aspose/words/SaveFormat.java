// Stand-in for the document converter's output formats (com.aspose.words.SaveFormat), a product
// that is not served.
package com.aspose.words;

public final class SaveFormat {
	public static final int DOCX = 20;
	public static final int RTF = 30;

	private SaveFormat() {
	}
}
