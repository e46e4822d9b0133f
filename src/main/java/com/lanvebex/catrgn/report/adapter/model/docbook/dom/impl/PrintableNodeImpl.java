package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;

import java.io.IOException;

/**
 * DOM leaf holding content that writes itself (e.g. rich text); it is handed to the generator
 * unexpanded when the tree is replayed.
 */
public class PrintableNodeImpl extends NodeImpl {

	final SimpleDocBookInterface.Printable printable;

	public PrintableNodeImpl(SimpleDocBookInterface.Printable printable) {
		this.printable = printable;
	}

	@Override
	public Type type() {
		return Type.PrintableNode;
	}

	@Override
	public void accept(SimpleDocBookInterface sdbi) throws IOException {
		// The printable is passed on without being run here, so lazy content such as LazyRichText
		// is not loaded by this node.
		sdbi.putPrintable(printable);
	}

	@Override
	public String toString() {
		return "PrintableNode " + printable;
	}
}
