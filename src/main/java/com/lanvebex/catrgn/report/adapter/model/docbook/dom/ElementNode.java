/*
 * Tree node wrapping a DocBook Element: visiting it emits start with the element, then each child,
 * then end. It also applies template substitutions to userinput elements.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.Userinput;

import java.io.IOException;
import java.util.Map;

public interface ElementNode extends Node
{	
	@Override
	default Type type() { return Type.ElementNode; }
	
	/** get the DocBook element of this node */

	public Element getElement();

	@Override
	default void accept(SimpleDocBookInterface sdbi) throws IOException {
		sdbi.start(getElement());
		for (Node child : children()) {
			child.accept(sdbi);
		}
		// end takes no element, so start and end calls pair up by nesting.
		sdbi.end();
	}
	
	@Override
	default void updateEditableTexts(Map<String, String> substitutions) {
		// Replace text of userinput nodes
		if (getElement() instanceof Userinput)
		{
			// The userinput id is the key, with no "#" prefix unlike template properties: id
			// "total" with substitutions {"total":"42"} leaves the node holding one text node
			// "42".
			final String newValue=substitutions.get(((Userinput) getElement()).id);
			if(newValue!=null)
			{
				// Remove all child nodes
				for(Node child=this.firstChild(); child!=null; child=child.nextSibling())
				{
					this.removeChild(child);
				}
				// Append a single text node with new value
				this.appendChild(this.getOwnerDocument().create(newValue));
			}
		}
		
    // Recursion runs after the replacement, so the new text node is visited too.
    for (Node child : children()) {
        child.updateEditableTexts(substitutions);
    }
	}
	
	@Override
	default ElementNode elementNode() { return this; }
}
