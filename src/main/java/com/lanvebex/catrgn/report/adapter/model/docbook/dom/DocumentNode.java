/*
 * Root of the tree: it owns the template property map, acts as the factory for every node kind,
 * and is its own owner document, which ends the parent walk in Node.getOwnerDocument. Visiting a
 * document emits only its children, in order.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;

import java.io.IOException;
import java.util.Map;

/**
 * A document --Representation of a DocBook Document -- Factory methods to create
 * document component
 */

public interface DocumentNode extends Node
{
    public Map<String, String> templateProperties();
    
    @Override
    default DocumentNode getOwnerDocument() { return this; }
    
    @Override
		default Type type() { return Type.DocumentNode; }
    
    @Override
		default void updateEditableTexts(Map<String, String> substitutions)
		{
    	// Template properties are matched with a "#" prefix: property title is replaced by
    	// substitutions["#title"], and keys with no substitute keep their old value.
    	for(Map.Entry<String, String> entry:this.templateProperties().entrySet())
    	{
    		String newValue=substitutions.get("#"+entry.getKey());
    		if(newValue!=null) entry.setValue(newValue);
    	}
      // Properties are updated first, then the substitution walks down into every child subtree.
      for (Node child : children()) {
          child.updateEditableTexts(substitutions);
      }
		}
    
    @Override
		default void accept(SimpleDocBookInterface sdbi) throws IOException {
        for (Node child : children()) {
            child.accept(sdbi);
        }
    }

    /**
     * Factory overloads, one per content kind; ElementNode attaches a created text node with
     * appendChild.
     */
    public ElementNode create(Element element);

    public TextNode create(String text);

    public MediaNode create(MediaObject mediaObject);
    
    public AnnotationNode create(Annotation annotation);
    
    public AnnotMarkBeginNode create(AnnotMarkBegin annotMarkBegin);
    
    public AnnotMarkEndNode create(AnnotMarkEnd annotMarkEnd);
    
    public AnnotMarkNode create(AnnotMark annotMark);
}
