/*
 * Declared parameter holding a name, the name parts of its type and a list of options, with its
 * span. It has no compile method and is read through its owner, such as OTMethod or OTRule.
 */
package com.lanvebex.catrgn.otscript.ast;

import java.util.List;

public class OTParameter extends OTSyntaxElement{
	
	public String name;
	public String[] type;
	public List<OTOption> options;

	public OTParameter(String name, String[] type, List<OTOption> options,
			int leftpos, int rightpos) {
		super(leftpos,rightpos);
		this.name = name;
		this.type = type;
		this.options = options;
	}

	@Override
	public String toString() {
		return "OTParameter [name=" + name + ", type=" + type + ", options="+ options + ", leftpos=" + leftpos + ", rightpos=" + rightpos+ "]";
	}

}
