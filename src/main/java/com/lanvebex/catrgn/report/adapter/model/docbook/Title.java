/*
 * Model of a DocBook title element whose only setting is an optional style name, set through the
 * style attribute and read back via getStyle; generation forwards to the title callbacks.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Title implements BlockElement, StructureTextContainer,SupportStyle
{
	/**
	 * Null until a style attribute is applied, and getStyle then returns null.
	 */
	public String style=null;
	
	@Override
	public void startGen(DocBookInterface dbi) throws IOException {
		dbi.start_title(this);
	}

	@Override
	public void endGen(DocBookInterface dbi) throws IOException {
		dbi.end_title(this);		
	}

	@Override
	public boolean setAttribute(String name, String value) {
	switch (name)
  	{
      case "style": 
        this.style=value;
        return true;
    	default:
    		return false;        	
  	}
	}

	@Override
	public String tagName() {
		return "title";
	}

	@Override
	public String getStyle() {
		return this.style;
	}

}
