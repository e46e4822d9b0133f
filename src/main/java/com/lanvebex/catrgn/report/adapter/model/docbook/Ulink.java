/*
 * Model of a DocBook ulink inline element holding a link target plus optional type and download
 * values, each settable by its lowercase attribute name; generation forwards to the ulink
 * callbacks.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook;

import com.lanvebex.catrgn.report.adapter.DocBookInterface;

import java.io.IOException;

public class Ulink implements InlineElement, InlineTextContainer
{
	public String type=null;
	public String url=null;
	public String download=null;
	
  public Ulink() {
	}
  public Ulink(String url) {
		this.url=url;
	}
  
	@Override
	public void startGen(DocBookInterface dbi) throws IOException {
		dbi.start_ulink(this);
	}

	@Override
	public void endGen(DocBookInterface dbi) throws IOException {
		dbi.end_ulink(this);		
	}

	@Override
	public boolean setAttribute(String name, String value) {
	// Names match case-sensitively, so "URL" returns false and leaves url unchanged; a null name
	// throws NullPointerException from the string switch.
	switch (name)
  	{
      case "type": 
        this.type=value;
        return true;
    case "url": 
      this.url=value;
        return true;
    case "download": 
      this.download=value;
        return true;
    default:
    	return false;        	
  	}
	}
	
	@Override
	public String tagName() {
		return "ulink";
	}

}
