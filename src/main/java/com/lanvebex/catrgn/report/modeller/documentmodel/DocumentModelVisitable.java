/*
 * Lets a model element hand itself to a DocumentModelVisitor.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

public interface DocumentModelVisitable {
	public void accept(DocumentModelVisitor documentModelVisitor);
}
