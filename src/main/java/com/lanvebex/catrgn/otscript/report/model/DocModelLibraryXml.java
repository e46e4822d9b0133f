/*
 * Loads document models from an XML file or stream into a map keyed by name and serves them by
 * that name. Both constructors end in fill, which reads every document with XmlReader and wraps
 * SAX and I/O errors in DocLibraryException. The file constructor opens and closes its own stream.
 */
package com.lanvebex.catrgn.otscript.report.model;

import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.xml.XmlReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

// Implementation of DocModelLibrary on XML files
public class DocModelLibraryXml implements DocModelLibrary
{
    /**
     * Keyed by each document's name, so a later document with a duplicate name replaces the
     * earlier one.
     */
    final Map<String, Document> modelLib = new HashMap<String, Document>();

    public DocModelLibraryXml(final File f) throws DocLibraryException
    {
	try (InputStream stream = new BufferedInputStream(new FileInputStream(f)))
	{
	    fill(stream);
	}
	catch (IOException e)
	{
	    throw new DocLibraryException(e);
	}
    }

    /**
     * Unlike the File constructor, this one does not close the stream itself.
     */
    public DocModelLibraryXml(final InputStream stream) throws DocLibraryException
    {
	fill(stream);
    }

    void fill(final InputStream stream) throws DocLibraryException
    {
	try
	{
	    for (Document doc : (List<Document>) (List) new XmlReader().read(stream))
	    {
		modelLib.put(doc.getName(), doc);
	    }
	}
	catch (SAXException | IOException e)
	{
	    throw new DocLibraryException(e);
	}
    }

    @Override
    public Document getDocument(final String name)
    {
	// An unknown name yields null rather than an exception.
	return modelLib.get(name);
    }

    public Set<String> getModelNames()
    {
	// Both this and getModels return live views of the map, so documents added later through put
	// show up in them.
	return modelLib.keySet();
    }

    public Collection<Document> getModels()
    {
	return modelLib.values();
    }

    public void put(final Document doc)
    {
	modelLib.put(doc.getName(), doc);
    }
}
