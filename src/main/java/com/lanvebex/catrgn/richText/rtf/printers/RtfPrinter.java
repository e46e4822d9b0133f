package com.lanvebex.catrgn.richText.rtf.printers;

import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfDocument;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract parent for all RTF printers.
 * 
 */
public abstract class RtfPrinter implements RtfEntityVisitor {

	/**
	 * The RTF printer logger
	 */
	public final static Logger LOGGER = Logger.getLogger(RtfPrinter.class.getName());

	/**
	 * The RTF document to print
	 */
	private RtfDocument document;

	/**
	 * @return the RTF document to print
	 */
	public RtfDocument getDocument() {
		return document;
	}

	/**
	 * Print an RTF document.
	 * @param document the RTF document to be printed
	 * @throws IOException If printer throws an <code>IOException</code>.
	 */
	public void print(final RtfDocument document) throws IOException {
		// Logged at FINE level, so nothing shows at the default INFO level.
		LOGGER.log(Level.FINE, "Printing...");

		// Stored before visiting, so visit methods can reach the document through getDocument
		// during traversal. The field keeps the last printed document afterwards.
		this.document = document;
		// A null document throws NullPointerException here after the first log line.
		document.accept(this);

		LOGGER.log(Level.FINE, "Printing completed.");
	}
}
