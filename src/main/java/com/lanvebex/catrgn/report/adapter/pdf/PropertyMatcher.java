/*
 * Rewrites an XML file in place, passing each attribute value and text node through
 * TemplateProperty.substitute. match(File) parses the file, walks the tree recursively from the
 * document element, then serializes the modified DOM back over the same file.
 */
package com.lanvebex.catrgn.report.adapter.pdf;

import com.lanvebex.catrgn.pervasive.util.LimitOutputStream;
import com.lanvebex.catrgn.pervasive.util.SAXTransformerUtil;
import com.lanvebex.catrgn.report.adapter.TemplateProperty;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Substitutes template properties in the texts and attribute values of an XML file.
 */
public class PropertyMatcher
{
  private TemplateProperty[] properties;

  public PropertyMatcher(TemplateProperty[] properties)
  {
    this.properties = properties;
  }

  /**
	 * Substitutes the properties in the whole document.
	 */
  private void match(Document contents)
  {
    match(contents.getDocumentElement());
  }

  public void match(File file) throws IOException,ParserConfigurationException,SAXException,TransformerException
  {
    // load place-holders from template properties
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // External general and parameter entities and external DTD loading are switched off, so
    // parsing reads only this file.
    factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
    Document doc = factory.newDocumentBuilder().parse(file);

    match(doc);
    
    // The file is overwritten only after the whole tree is parsed and substituted in memory.
    try(OutputStream out = LimitOutputStream.buffered(file,LimitOutputStream.ONE_GB))
    {    
      SAXTransformerUtil.newFactory().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    }
  }
  
  private void match(Node domNode)
  {
    // Attributes and text nodes are the leaves whose text is substituted. CDATA and comment nodes
    // take the else branch, have no children to visit, and keep their text unchanged.
    if(Node.ATTRIBUTE_NODE==domNode.getNodeType() || Node.TEXT_NODE==domNode.getNodeType()) 
    {
      domNode.setTextContent(TemplateProperty.substitute(domNode.getTextContent(),properties));
    }
    else
    {
      if(domNode.hasAttributes()) 
        for(int i=0;i<domNode.getAttributes().getLength();i++) match(domNode.getAttributes().item(i));
      
      for(int i=0;i<domNode.getChildNodes().getLength();i++) match(domNode.getChildNodes().item(i));
    }
  }
}
