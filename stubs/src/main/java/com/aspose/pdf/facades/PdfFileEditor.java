// Stand-in for the document converter's PDF editor (com.aspose.pdf.facades.PdfFileEditor), a
// product that is not served. This plain stand-in cannot merge PDF documents: a single input is
// copied to the output; several inputs are refused (false).
package com.aspose.pdf.facades;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class PdfFileEditor {
	private boolean closeConcatenatedStreams = false;

	public boolean concatenate(String[] inputFiles, String outputFile) {
		if (inputFiles.length != 1)
			return false;
		try {
			Files.copy(Paths.get(inputFiles[0]), Paths.get(outputFile), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void setCloseConcatenatedStreams(boolean value) {
		this.closeConcatenatedStreams = value;
	}
}
