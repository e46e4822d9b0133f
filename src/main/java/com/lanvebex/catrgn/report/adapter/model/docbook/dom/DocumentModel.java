/*
 * Static entry points for building the simplified DocBook tree: loadXml creates an empty document,
 * parses XML through DocBookXmlReader and feeds the parsed events to a DocBookModelGeneratorImpl
 * that fills that document. The File overloads delegate to the stream overloads, and the overloads
 * without parameters supply an empty map. readXml can drive any SimpleDocBookInterface, not only
 * the model builder, and readPropertiesFromXml extracts template properties without building a
 * tree.
 */
package com.lanvebex.catrgn.report.adapter.model.docbook.dom;

import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl.DocBookModelGeneratorImpl;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl.DocBookXmlReader;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl.DocumentNodeImpl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

abstract public class DocumentModel
{

	/**
	 * Create an empty DocBook document object model (simplified).
	 */

	public static DocumentNode createDocument()
	{
		return new DocumentNodeImpl();
	}
	
	/**
	 * Load DocBook's document object model (simplified) from XML.
	 */

	public static DocumentNode loadXml(File xmlDocument) throws IOException
	{
		return loadXml(xmlDocument, Collections.emptyMap());
	}

	public static DocumentNode loadXml(InputStream instream) throws IOException
	{
		return loadXml(instream, Collections.emptyMap());
	}

	public static DocumentNode loadXml(File xmlDocument, Map<String, Object> parameters) throws IOException
	{
		// The buffered stream is opened here and closed by try-with-resources once reading
		// finishes or fails.
		try (InputStream inStream = new BufferedInputStream(new FileInputStream(xmlDocument)))
		{
			return loadXml(inStream, parameters);
		}
	}

	public static DocumentNode loadXml(InputStream instream, Map<String, Object> parameters)
			throws IOException
	{
		DocumentNode docRepDocModel = DocumentModel.createDocument();
		// The same parameters map goes both to the generator and to the reader setup in readXml.
		DocumentModel.readXml(instream, new DocBookModelGeneratorImpl(docRepDocModel, parameters), parameters);
		return docRepDocModel;
	}
	
	/**
	 * Parameter key whose value, a String, becomes the reader's base directory for file
	 * references; when the key is absent the reader gets null.
	 */
	static public final String DOCBOOK_READER_FILEREF_BASE_DIR="rgn.docbook.xml.reader.fileref.base.dir";
	static public final String DOCBOOK_READER_RICHTEXT_LAZY="rgn.docbook.xml.reader.richtext.lazy";

	/** Read only template properties */

	public static void readPropertiesFromXml(InputStream instream, Map<String, String> props) throws IOException
	{
		DocBookXmlReader reader = new DocBookXmlReader();
		reader.readTemplateProperties(instream, props);
	}

	/** Read from XML stream */

	public static void readXml(InputStream instream, SimpleDocBookInterface dbi, Map<String, Object> parameters) throws IOException
	{
		DocBookXmlReader reader = new DocBookXmlReader();
		// parameters must be non-null, and a non-String value under this key throws
		// ClassCastException.
		reader.baseFileDir=(String)parameters.get(DOCBOOK_READER_FILEREF_BASE_DIR);
		reader.read(instream, dbi);
	}

}
