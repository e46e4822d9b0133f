// Stand-in for the PLM platform's FL preview model. The structure is read from the reference and
// instance descriptions (each object descriptor's first two strings: type and name) into a node
// tree and a DOM of "node" elements. The platform's diagram layout and drawing are not served:
// render draws nothing, so the preview is empty.
package com.lanvebex.system_cockpit.fl.preview.defaultimpl;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanvebex.system_cockpit.fl.preview.PreviewEntry;
import com.lanvebex.system_cockpit.fl.preview.PreviewIModel;
import com.lanvebex.system_cockpit.fl.preview.model.Node;
import com.lanvebex.system_cockpit.fl.preview.tcl.TclArray;

public class FLPreviewModel implements PreviewIModel {

	@Override
	public Node createModel(TclArray refInfos, TclArray instInfos, PreviewEntry entry) {
		Node root = new Node("", "");
		if (refInfos != null) {
			for (TclArray d : refInfos.splitObjectDescriptor()) {
				root.getChildren().add(new Node(d.size() > 0 ? d.getString(0) : "", d.size() > 1 ? d.getString(1) : ""));
			}
		}
		return root;
	}

	@Override
	public Document retrieveDOMStructure(Node root, PreviewEntry entry) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(element(doc, root));
			return doc;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Element element(Document doc, Node node) {
		Element e = doc.createElement("node");
		e.setAttribute("type", node.getType());
		e.setAttribute("name", node.getName());
		for (Node c : node.getChildren()) {
			e.appendChild(element(doc, c));
		}
		return e;
	}

	@Override
	public void render(Node root, PreviewEntry entry, Document document) {
	}
}
