/*
 * Leaf node holding plain text; visiting it appends the text through the interface, and type() and
 * textNode() identify it.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;

import java.io.IOException;

public interface TextNode extends Node 
{
	@Override
	default Type type() { return Type.TextNode; }
	
	@Override
	default void accept(SimpleDocBookInterface sdbi) throws IOException {
		sdbi.append(getText());
	}
	
	public String getText();
	  
	@Override
	default TextNode textNode() { return this; }
}
