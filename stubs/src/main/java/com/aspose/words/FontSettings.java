// Stand-in for the document converter's font settings (com.aspose.words.FontSettings), a product
// that is not served: it only records the fonts folder.
package com.aspose.words;

public class FontSettings {
	private String folder;
	private boolean recursive;

	public void setFontsFolder(String folder, boolean recursive) {
		this.folder = folder;
		this.recursive = recursive;
	}

	public String getFontsFolder() {
		return folder;
	}

	public boolean isRecursive() {
		return recursive;
	}
}
