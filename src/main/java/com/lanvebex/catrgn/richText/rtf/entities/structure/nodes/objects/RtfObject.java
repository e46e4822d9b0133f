/*
 * An embedded object node. It remembers where its class, data and result children sit so the
 * getters can return them directly. add records each child's position, and the getters read the
 * child back with get and cast it to the expected type. The type string usually holds one of the
 * TYPE_ constants, although setType accepts any string.
 */
package com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.objects;

import com.lanvebex.catrgn.richText.rtf.RtfException;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntity;
import com.lanvebex.catrgn.richText.rtf.entities.RtfEntityVisitor;
import com.lanvebex.catrgn.richText.rtf.entities.structure.RtfStructure;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfObjectClass;
import com.lanvebex.catrgn.richText.rtf.entities.structure.leaves.pcData.RtfObjectData;
import com.lanvebex.catrgn.richText.rtf.entities.structure.nodes.RtfNode;

import java.io.IOException;

/**
 * Represents a structure of type object
 */
public class RtfObject extends RtfNode {
	
	public final static String	TYPE_AUTOLINK		= "autoLink";
	public final static String	TYPE_HTML_CONTROL	= "htmlControl";
	public final static String	TYPE_LINK			= "link";
	public final static String	TYPE_MAC_EMBEDDER	= "macEmbedder";
	public final static String	TYPE_MAC_PUBLISHER	= "macPublisher";
	public final static String	TYPE_MAC_SUBSCRIBER	= "macSubscriber";
	public final static String	TYPE_OLE_CONTROL	= "oleControl";
	public final static String	TYPE_OLE_EMBEDDED	= "oleEmbedded";
	
	// indexes of the class, data and result children, -1 when absent
	private int		clazz	= -1;
	private int		data	= -1;
	private int		result	= -1;
	private String	type;
	
	public RtfObject(RtfNode parent) {
		super(parent);
	}
	
	@Override
	public void accept(RtfEntityVisitor visitor) throws IOException {
		visitor.visit(this);
	}
	
	@Override
	public void add(RtfStructure structure) {
		// size() before super.add is the index the child will take. For example, adding a class
		// child and then a data child gives clazz 0 and data 1. A second child of the same kind
		// overwrites the stored index, so the getter returns the latest one.
		if (structure instanceof RtfObjectClass) {
			clazz = size();
		} else if (structure instanceof RtfObjectData) {
			data = size();
		} else if (structure instanceof RtfObjectResult) {
			result = size();
		}
		super.add(structure);
	}
	
	/**
	 * Only type is copied; the clazz, data and result indexes are not set on the copy here.
	 */
	@Override
	protected void copyAttributes(RtfEntity copy) throws RtfException {
		((RtfObject) copy).type = type;
	}

	/**
	 * Returns null when no class child was added. The cast depends on the stored index still
	 * pointing at that child.
	 */
	public RtfObjectClass getClazz() {
		RtfObjectClass result = null;
		if (clazz > -1) {
			result = (RtfObjectClass) get(clazz);
		}
		return result;
	}

	public RtfObjectData getData() {
		RtfObjectData result = null;
		if (data > -1) {
			result = (RtfObjectData) get(data);
		}
		return result;
	}

	public RtfObjectResult getResult() {
		RtfObjectResult result = null;
		// this.result means the index field, which the local variable of the same name hides.
		if (this.result > -1) {
			result = (RtfObjectResult) get(this.result);
		}
		return result;
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
}
