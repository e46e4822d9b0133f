package com.lanvebex.catrgn.utils.aspose.pdf;

import com.aspose.pdf.facades.PdfFileEditor;
import com.lanvebex.catrgn.utils.aspose.words.AsposeLicense;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

public class AsposeConvert {

	/**
	 * Merges the PDF files of the source list into the output PDF file
	 * 
	 * @param outputFile
	 *            merged PDF file
	 * @param inputs
	 *            PDF files
	 * @throws IOException
	 *             if the merge fails
	 */
	public static void pdfMerge(File outputFile, List<File> inputs) throws IOException {
		// Get License
		AsposeLicense.checkLicense();

		// Get PDF editor instance
		PdfFileEditor pdfEditor = new PdfFileEditor();
		{
			// Absolute paths are passed so the editor does not depend on the working directory.
			String[] inputPdfFiles = inputs.stream().map(File::getAbsolutePath).collect(Collectors.toList())
					.toArray(new String[inputs.size()]);
			// concatenate reports failure by returning false, turned here into an IOException.
			if (!pdfEditor.concatenate(inputPdfFiles, outputFile.getAbsolutePath())) {
				throw new IOException("Failed to merge PDF files into '" + outputFile.getAbsolutePath() + "'.");
			}
			// This is set after concatenate has already run.
			pdfEditor.setCloseConcatenatedStreams(true);
		}
	}
}
