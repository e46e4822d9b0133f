/*
 * Edits an Office Open XML package: a template zip is opened, XML parts are parsed lazily into DOM
 * documents, and new parts are collected in memory until save writes a new zip. The constructor
 * reads [Content_Types].xml and indexes its Default and Override entries, and the getOrCreate
 * helpers add to those indexes and to the same DOM. Any part fetched through getModel from the
 * template is written back from its DOM at save, while untouched entries are copied byte for byte.
 * New parts get unique names through addAutoNumPart and are appended after the template entries.
 * Static helpers convert twips to EMU and back, and map part names to relationship parts and
 * relative targets.
 */
package com.lanvebex.catrgn.report.adapter.msoffice;

import com.lanvebex.catrgn.pervasive.util.DocumentBuilderUtil;
import com.lanvebex.catrgn.pervasive.util.DomUtil;
import com.lanvebex.catrgn.pervasive.util.LimitOutputStream;
import com.lanvebex.catrgn.pervasive.util.SAXTransformerUtil;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.xml.sax.SAXException;

public abstract class OfficeDocument
{
	/**
	 * @param twips
	 * @return EMU
	 */
	public static int convertFromTwipsToEMU(final int twips)
	{
		// For example 1440 twips (one inch) gives 914400 EMU; the product fits an int only up to
		// about 3.38 million twips.
		return twips * EMU_IN_TWIPS;
	}
	
	/**
	 * @param emu
	 * @return twips
	 */
	public static int convertFromEMUToTwips(final int emu)
	{
		// Integer division truncates, so 1000 EMU gives 1 twip and anything below 635 EMU gives 0.
		return emu / EMU_IN_TWIPS;
	}
	
	/**
	 * 914400 / 1440 = 635, the number of EMU in one twip.
	 */
	public static final int EMU_IN_TWIPS = 635; // 1 twips = 2,54 cm / 1440 : 1 EMU = 2,54 cm / 914400
	
	public static final String CONTENT_TYPES = "[Content_Types].xml";
	
	public static final String SCHEMAS_DOCUMENT_2006_MATH = "http://schemas.openxmlformats.org/officeDocument/2006/math";
	
	public static final String SCHEMAS_DOCUMENT_2006_RELATIONSHIPS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
	
	public static final String SCHEMAS_DOCUMENT_2006_RELATIONSHIPS_COMMENTS = SCHEMAS_DOCUMENT_2006_RELATIONSHIPS + "/comments";
	
	public static final String SCHEMAS_DOCUMENT_2006_RELATIONSHIPS_HYPERLINK = SCHEMAS_DOCUMENT_2006_RELATIONSHIPS
			+ "/hyperlink";
	
	public static final String SCHEMAS_DOCUMENT_2006_RELATIONSHIPS_IMAGE = SCHEMAS_DOCUMENT_2006_RELATIONSHIPS + "/image";
	
	public static final String SCHEMAS_DOCUMENT_2006_RELATIONSHIPS_OLE = SCHEMAS_DOCUMENT_2006_RELATIONSHIPS
			+ "/oleObject";
	
	public static final String SCHEMAS_DRAWING_2006_MAIN = "http://schemas.openxmlformats.org/drawingml/2006/main";
	
	public static final String SCHEMAS_DRAWING_2010_MAIN = "http://schemas.microsoft.com/office/drawing/2010/main";
	
	public static final String SCHEMAS_DRAWING_2006_PICTURE = "http://schemas.openxmlformats.org/drawingml/2006/picture";
	
	public static final String SCHEMAS_DRAWINGML_2006_WORD_PROCESSING_DRAWING = "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing";
	
	public static final String SCHEMAS_MARKUP_COMPATIBILITY_2006 = "http://schemas.openxmlformats.org/markup-compatibility/2006";
	
	public static final String SCHEMAS_OFFICE_OFFICE = "urn:schemas-microsoft-com:office:office";
	
	public static final String SCHEMAS_OFFICE_WORD = "urn:schemas-microsoft-com:office:word";
	
	public static final String SCHEMAS_PACKAGE_2006_RELATIONSHIPS = "http://schemas.openxmlformats.org/package/2006/relationships";
	
	public static final String SCHEMAS_VML = "urn:schemas-microsoft-com:vml";
	
	public static final String SCHEMAS_WORDPROCESSINGML_2006_MAIN = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
	
	public static String getRelationPartOf(final String partName)
	{
		// e.g. "word/document.xml" gives "word/_rels/document.xml.rels"
		
		final int pos = partName.lastIndexOf('/');
		
		// The slash found is kept at the front of the second piece, so the file name stays
		// separated from the "_rels" folder.
		return partName.substring(0, pos) + "/_rels" + partName.substring(pos) + ".rels";
	}
	
	/**
	 * Resolves a relationship target against the folder of the source part. For example, source
	 * "word/document.xml" with "media/image1.png" starts from "word", appends "media" in the loop
	 * and "image1.png" afterwards, giving "word/media/image1.png".
	 */
	public static String getTargetAbsolutePath(final String sourcePartName, final String relative)
	{
		int pos1 = 0;
		int pos2 = 0;
		
		String absolutePath = sourcePartName.substring(0, sourcePartName.lastIndexOf('/'));
		
		while ((pos2 = relative.indexOf('/', pos1)) >= 0)
		{
			final String token = relative.substring(pos1, pos2);
			
			// A ".." folder step drops the last folder collected so far instead of appending one.
			if (token.equals(".."))
			{
				absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf('/'));
			}
			else
			{
				absolutePath += "/" + token;
			}
			
			pos1 = pos2 + 1;
		}
		
		// The text after the last slash is treated the same way, so a bare ".." also moves up one
		// folder.
		if (relative.equals(".."))
		{
			absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf('/'));
		}
		else
		{
			absolutePath += "/" + relative.substring(pos1);
		}
		
		return absolutePath;
	}
	
	/**
	 * Builds the path from the source part's folder to partName. Source "word/document.xml" and
	 * target "word/media/image1.png" share "word", giving "media/image1.png"; with target
	 * "customXml/item1.xml" the first folders differ, giving "../customXml/item1.xml".
	 */
	public static String getTargetRelativePath(final String sourcePartName, final String partName)
	{
		int pos0 = 0;
		int pos1 = 0;
		int pos2 = 0;
		int pos3 = 0;
		int pos4 = 0;
		
		pos4 = partName.indexOf('/', pos0);
		
		String relativePath = "";
		
		while ((pos3 = sourcePartName.indexOf('/', pos1)) >= 0)
		{
			final int len3 = pos3 - pos1;
			final int len4 = pos4 - pos2;
			
			// The source folder starting at pos1 is compared with the target folder starting at
			// pos2, as long as no earlier folder differed. Each name keeps its own offset.
			if (relativePath.isEmpty() && len3 == len4 && sourcePartName.substring(pos1, pos3).equals(partName.substring(pos2, pos4)))
			{
				pos1 = pos3 + 1;
				pos2 = pos4 + 1;
				pos4 = partName.indexOf('/', pos2);
			}
			else
			{
				// Once a folder differs, the non-empty relativePath stops any further matching, so
				// each remaining source folder adds one "../".
				relativePath += "../";
				pos1 = pos3 + 1;
			}
		}
		
		// pos2 points just past the shared folders, so only the unshared part of the target is
		// appended.
		relativePath += partName.substring(pos2);
		
		return relativePath;
	}
	
	/**
	 * Namespace-aware so the element names and namespaces of the Office XML parts are parsed
	 * correctly; the factory is shared by all instances.
	 */
	protected static final DocumentBuilderFactory	DOCBUILDER_FACTORY	=
			DocumentBuilderUtil.namespaceAware(DocumentBuilderUtil.newFactory());
	
	protected static final TransformerFactory		TRANSFORMER_FACTORY	= SAXTransformerUtil.newFactory();
	
	private final DocumentBuilder					domBuilder;
	
	/**
	 * The template package; it is read from during save, so close must not be called before save.
	 */
	private final ZipFile							oxPack;
	
	/**
	 * New parts keyed by zip entry name; the linked maps keep the order in which save writes them.
	 */
	protected final LinkedHashMap<String, OleWriter>	addedEmbeddings	= new LinkedHashMap<>();
	
	protected final LinkedHashMap<String, MediaData>	addedMedias		= new LinkedHashMap<>();
	
	protected final LinkedHashMap<String, Document>		addedModels		= new LinkedHashMap<>();
	
	/**
	 * Per name pattern, the index at which the next search for a free name starts.
	 */
	private HashMap<String, Integer>					autoNumParts	= new HashMap<>();
	
	private HashMap<String, Element>					extensionTypes	= new HashMap<>();
	
	/**
	 * Parsed template parts; every entry here is written back from its DOM at save, so fetching a
	 * part through getModel marks it to be rewritten.
	 */
	protected final HashMap<String, Document>			loadedModels	= new HashMap<>();
	
	private HashMap<String, Element>					partNameTypes	= new HashMap<>();
	
	private HashMap<String, Relationships>				relationships	= new HashMap<>();
	
	private final Element								xnContentTypes;
	
	public OfficeDocument(final String filename) throws IOException
	{
		try
		{
			this.domBuilder = DOCBUILDER_FACTORY.newDocumentBuilder();
		}
		catch (final ParserConfigurationException e)
		{
			throw new IOException(e);
		}
		
		this.oxPack = new ZipFile(filename);
		// Going through getModel caches the content-types document in loadedModels, so entries
		// added later are saved with it.
		this.xnContentTypes = this.getModel(CONTENT_TYPES).getDocumentElement();
		
		// Default entries are keyed by Extension and Override entries by PartName, the two keys
		// the getOrCreate helpers later look up.
		for (final Element xnContentType : DomUtil.elements(this.xnContentTypes, DomUtil.FILTER_ANY))
		{
			final String localName = xnContentType.getTagName();
			
			if (localName.equals("Default"))
			{
				this.extensionTypes.put(DomUtil.attributeValue(xnContentType, "Extension"), xnContentType);
			}
			else if (localName.equals("Override"))
			{
				this.partNameTypes.put(DomUtil.attributeValue(xnContentType, "PartName"), xnContentType);
			}
		}
	}
	
	protected String addAutoNumEmbedding(final String partPath, final OleWriter oleWriter)
	{
		return this.addAutoNumPart(partPath, this.addedEmbeddings, oleWriter);
	}
	
	protected String addAutoNumMedia(final String partPath, final MediaData mediaData)
	{
		return this.addAutoNumPart(partPath, this.addedMedias, mediaData);
	}
	
	protected String addAutoNumModel(final String partPath, final Document model)
	{
		return this.addAutoNumPart(partPath, this.addedModels, model);
	}
	
	private <V> String addAutoNumPart(final String partPathAutoNumFmt, final HashMap<String, V> parts,
			final V partContents)
	{
		// With a pattern such as "word/media/image%d.png" and no earlier call, the search starts
		// at 1; names already in the template zip or in the target map are passed over.
		Integer autoNum = this.autoNumParts.get(partPathAutoNumFmt);
		
		int autoNumIndex = autoNum == null ? 1 : autoNum;
		
		String partPath = String.format(partPathAutoNumFmt, autoNumIndex);
		
		while (this.oxPack.getEntry(partPath) != null || parts.containsKey(partPath))
		{
			partPath = String.format(partPathAutoNumFmt, autoNumIndex++);
		}
		
		// The stored counter is one past the last index tried, so the next call with the same
		// pattern starts after it; the first unused call stores 2.
		this.autoNumParts.put(partPathAutoNumFmt, autoNumIndex + 1);
		
		parts.put(partPath, partContents);
		
		return partPath;
	}
	
	public abstract String addMedia(String mediaPath, ImageType imageType, MediaData mediaData);
	
	public void close() throws IOException
	{
		this.oxPack.close();
	}
	
	public DocumentBuilder getDocumentBuilder()
	{
		return this.domBuilder;
	}
	
	public Document getModel(final String partName)
	{
		// Parts created in memory are found before the template is read, which keeps a new part
		// from being looked up in the zip.
		Document model = this.loadedModels.get(partName);
		
		if (model == null)
		{
			model = this.addedModels.get(partName);
		}
		
		if (model == null)
		{
			// A part missing from the zip is cached as null, and the next call looks it up again.
			this.loadedModels.put(partName, model = this.readModel(partName));
		}
		
		return model;
	}
	
	protected Document readModel(final String partName)
	{
		try
		{
			Document model = null;
			final ZipEntry ze = this.oxPack.getEntry(partName);
			
			if (ze != null)
			{
				// Any parsed part ends up in loadedModels through getModel, so save writes it from
				// the DOM.
				model = this.domBuilder.parse(this.oxPack.getInputStream(ze));
			}
			
			return model;
		}
		catch (IOException | SAXException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public Relationships getRelationships(final String partName)
	{
		Relationships result = this.relationships.get(partName);
		
		if (result == null)
		{
			final Document relationsDocument = this.getModel(partName);
			
			if (relationsDocument != null)
			{
				// A new wrapper is built on every call, around the root element of the cached
				// relationships document.
				result = new Relationships(relationsDocument.getDocumentElement());
			}
		}
		
		return result;
	}
	
	protected Element getOrCreateDefaultContentType(final String extension, final String contentType)
	{
		Element result = this.extensionTypes.get(extension);
		
		if (result == null)
		{
			// The new Default element is built in the content-types DOM, so it is saved together
			// with that part.
			this.extensionTypes.put(extension, result =
					DomUtil.createElement(this.xnContentTypes, "Default", "Extension", extension, "ContentType", contentType));
		}
		
		return result;
	}
	
	protected Element getOrCreatePartContentType(final String name, final String contentType)
	{
		// PartName values in the content-types part start with "/", while callers pass zip entry
		// names without one, so the slash is added for both lookup and creation.
		Element result = this.partNameTypes.get("/" + name);
		
		if (result == null)
		{
			this.partNameTypes.put("/" + name,
					result = DomUtil.createElement(this.xnContentTypes, "Override", "PartName", "/" + name, "ContentType", contentType));
		}
		
		return result;
	}
	
	protected Relationships getOrCreateRelationships(final String partName)
	{
		Relationships result = this.getRelationships(partName);
		
		if (result == null)
		{
			// Reached only when the relationships part exists neither in the template nor in
			// memory, so it is saved as a new entry without clashing with a template entry.
			final Document relationsDocument = this.domBuilder.newDocument();
			this.addedModels.put(partName, relationsDocument);
			
			result = new Relationships(DomUtil.createElementNS(relationsDocument,
					OfficeDocument.SCHEMAS_PACKAGE_2006_RELATIONSHIPS, "Relationships"));
		}
		
		return result;
	}
	
	/**
	 * Returns the number following the largest used one and records it as used.
	 * 
	 * @param usedNumeral numbers already in use
	 * @return the new number
	 */
	protected int newId(final TreeSet<Integer> usedNumeral)
	{
		// For used numbers {1, 2, 5} the result is 6, not the gap 3; an empty set gives 1.
		int uniqueNumber = usedNumeral.isEmpty() ? 1 : usedNumeral.last() + 1;
		usedNumeral.add(uniqueNumber);
		
		return uniqueNumber;
	}
	
	public void save(final String filename) throws IOException, TransformerException
	{
		final File file = new File(filename);
		
		// The zip is written through a buffered stream obtained from LimitOutputStream with the
		// ONE_GB setting.
		final ZipOutputStream oxPack = new ZipOutputStream(LimitOutputStream
				.buffered(file, LimitOutputStream.ONE_GB));
		
		boolean success = false;
		
		try
		{
			final DOMImplementationLS domImplementationLS = DocumentBuilderUtil.getDOMImplementationLS(DOCBUILDER_FACTORY);
			
			for (final ZipEntry zeNew : Collections.list(this.oxPack.entries()))
			{
				oxPack.putNextEntry(new ZipEntry(zeNew.getName()));
				
				if (!zeNew.isDirectory())
				{
					// Only parts read from the template are looked up here; parts in addedModels
					// are written in the later loop.
					final Document updatedModel = this.loadedModels.get(zeNew.getName()); // not added
					
					if (updatedModel == null)
					{
						// Parts never fetched as DOM are copied byte for byte from the template.
						StreamUtil.writeAllFromStream(this.oxPack.getInputStream(zeNew), oxPack);
					}
					else
					{
						this.writeXml(domImplementationLS, updatedModel, oxPack);
					}
				}
			}
			
			// New entries follow the template entries in a fixed order: embeddings first, then
			// models, then media.
			for (final Map.Entry<String, OleWriter> embedding : this.addedEmbeddings.entrySet())
			{
				oxPack.putNextEntry(new ZipEntry(embedding.getKey()));
				embedding.getValue().write(oxPack);
			}
			
			for (final Map.Entry<String, Document> model : this.addedModels.entrySet())
			{
				oxPack.putNextEntry(new ZipEntry(model.getKey()));
				this.writeXml(domImplementationLS, model.getValue(), oxPack);
			}
			
			for (final Map.Entry<String, MediaData> media : this.addedMedias.entrySet())
			{
				oxPack.putNextEntry(new ZipEntry(media.getKey()));
				StreamUtil.writeAllFromStream(media.getValue().getInputStream(), oxPack);
			}
			
			success = true;
		}
		catch (final ParserConfigurationException e)
		{
			throw new IOException(e);
		}
		finally
		{
			oxPack.close();
			// On any failure the file is deleted after the stream is closed, so a partly written
			// package is not left behind.
			if (!success)
			{
				file.delete();
			}
		}
	}
	
	/**
	 * Writes the model into the package stream; subclasses may override it.
	 * 
	 * @param domImplementationLS
	 * @param model
	 * @param oxPack
	 * @throws IOException
	 */
	protected void writeXml(final DOMImplementationLS domImplementationLS, final Document model,
			final OutputStream oxPack) throws IOException
	{
		// DomUtil serializes the DOM through the given DOMImplementationLS straight into the
		// current zip entry.
		DomUtil.writeXml(domImplementationLS, model, oxPack);
	}
}
