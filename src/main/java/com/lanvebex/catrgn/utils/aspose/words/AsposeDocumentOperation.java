package com.lanvebex.catrgn.utils.aspose.words;

import com.aspose.words.Document;

/**
 * An operation applied to a Words document before it is saved.
 */
@FunctionalInterface
public interface AsposeDocumentOperation {
	/**
	 * Declared to throw Exception so an operation can pass any failure on to its caller.
	 */
	void accept(Document document) throws Exception;
}
