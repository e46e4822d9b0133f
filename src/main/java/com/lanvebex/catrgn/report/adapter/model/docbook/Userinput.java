/*
 * Model of a DocBook userinput inline element identified by an optional id;
 * ElementNode.updateEditableTexts uses that id as the key when replacing the element's text.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Userinput implements InlineElement, InlineTextContainer
{
	/**
	 * Null unless set by the id attribute or assigned directly.
	 */
	public String id=null;
	
  public Userinput() {
	}
  
	@Override
	public void startGen(DocBookInterface dbi) throws IOException {
		dbi.start_userinput(this);
	}

	@Override
	public void endGen(DocBookInterface dbi) throws IOException {
		dbi.end_userinput(this);		
	}

	@Override
	public boolean setAttribute(String name, String value) {
	switch (name)
  	{
      case "id": 
        this.id=value;
        return true;
    default:
    	return false;        	
  	}
	}
	
	@Override
	public String tagName() {
		return "userinput";
	}

}
