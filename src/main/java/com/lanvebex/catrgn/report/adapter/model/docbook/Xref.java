/*
 * Model of a DocBook xref cross-reference, holding the id it points to (linkend) and an optional
 * reference style; generation forwards to the xref callbacks.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Xref implements InlineTextContainer
{
	public String linkend;
	public String xrefStyle;
	
	public Xref() {
	}
	
	/**
	 * Leaves the reference style null.
	 */
	public Xref(String linkend) {
		this(linkend,null);
	}
	
	public Xref(String linkend, String xrefStyle) {
		this.linkend=linkend;
		this.xrefStyle=xrefStyle;
	}
	
	@Override
	public void startGen(DocBookInterface dbi) throws IOException {
		dbi.start_xref(this);		
	}

	@Override
	public void endGen(DocBookInterface dbi) throws IOException {
		dbi.end_xref(this);
	}

	@Override
	public boolean setAttribute(String name, String value) {
    switch (name) {
    case "linkend":
      this.linkend = value;
      return true;
    // The attribute is spelled all lowercase while the field is xrefStyle; a camel-case
    // "xrefStyle" name falls to default and returns false.
    case "xrefstyle":
      this.xrefStyle = value;
      return true;
    default:
      return false;        	
    }
	}

	@Override
	public String tagName() {
		return "xref";
	}
	
}
