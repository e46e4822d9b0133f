/*
 * Parses XML from a SAX input source into an OtsXmlNode tree. Each parse call gets a new parser
 * from one shared factory and a fresh handler, which stores the first element it sees in a
 * one-element array that parse then returns. The handler keeps open elements on a stack with cur
 * as the innermost one. It buffers character data until the next start or end tag, which attaches
 * the buffered text as a text child.
 */
package com.lanvebex.catrgn.otscript.util;

import com.lanvebex.catrgn.pervasive.util.ListUtil;
import com.lanvebex.catrgn.pervasive.util.SAXParserUtil;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OtsXmlParser {
    final static SAXParserFactory SAXPARSER_FACTORY = SAXParserUtil.newFactory(true);

    /**
     * Parse xml input to create a XML root node with the respective nested trees of {@link OtsXmlNode}  
     * @param streamContents
     * @return the root node, or null if no parser could be configured
     * @throws SAXException 
     * @throws IOException 
     */
    public static OtsXmlNode parse(final InputSource streamContents) throws SAXException, IOException {
        try {
            final SAXParser saxParser = SAXPARSER_FACTORY.newSAXParser();
            final OtsXmlNode[] root = {null};
            final DefaultHandler handler = new XmlParseHandler(root);
            saxParser.parse(streamContents, handler); 
            return root[0];
        } catch (ParserConfigurationException e) { return null; } 
    }
    static final class XmlParseHandler extends DefaultHandler {
        private final OtsXmlNode[] rootNode;
        final ArrayList<OtsXmlNode> stack = new ArrayList<>(); //< active nodes, disclosed by the root
        StringBuilder txSB = new StringBuilder();
        /**
         * Stays true while the buffered text holds only tabs, newlines, carriage returns and
         * spaces, so whitespace-only runs between tags are dropped; any other run is kept verbatim
         * with its surrounding whitespace.
         */
        boolean txEmpty = true;
        OtsXmlNode cur = null;
        XmlParseHandler(OtsXmlNode[] rootNode) { this.rootNode = rootNode; }
        @Override public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
            final OtsXmlNode parent = cur;
            final OtsXmlNode lastActive = new OtsXmlNode(qName);
            // Pending text is flushed to the parent before the new child is linked, keeping text
            // and elements in document order; <a> x <b/></a> gives a the children " x " then b.
            if (parent != null && !txEmpty) {  parent.appendChild(txSB.toString());}
            txEmpty = true;
            txSB = new StringBuilder();
            cur = lastActive;
            ListUtil.push(stack, lastActive);
            if (parent == null) { rootNode[0] = lastActive; } else { lastActive.setParent(parent); }
            for (int i=0, size=attributes.getLength(); i < size; i++) { lastActive.setAttribute(attributes.getQName(i), attributes.getValue(i)); }  
        }
        @Override public void characters(char[] ch, int start, int length) throws SAXException {
            // Characters before the first element have no current node and are discarded.
            if (cur != null) {
                txSB.append(ch, start, length);
                // The scan stops at the first non-whitespace character by moving i to end; once
                // txEmpty is false, later chunks are only appended.
                if (txEmpty) { for (int i=start, end=start+length; i < end; i++) {
                    switch (ch[i]) {
                    case '\t': case '\n': case '\r': case ' ': break;
                    default: txEmpty = false; i=end; break;
                    }
                } }
            }
        }
        @Override public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
            final OtsXmlNode locTop = cur;
            if (locTop == null) { throw new SAXException("Unexpected end of tag"); } //none expected
            if (!qName.equals(cur.getTagName())) { throw new SAXException("Unbalanced end of tag"); } //not expected
            if (!txEmpty) { locTop.appendChild(txSB.toString()); }
            txSB = new StringBuilder();
            txEmpty = true;
            ListUtil.pop(stack);
            cur = ListUtil.peekAtOrNull(stack, 1);
        }
    }
}
