package com.lanvebex.catrgn.report.adapter.model.docbook.dom.impl;

import com.lanvebex.catrgn.pervasive.util.ReaderInputStream;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.pervasive.util.XMLInputUtil;
import com.lanvebex.catrgn.report.adapter.SimpleDocBookInterface;
import com.lanvebex.catrgn.report.adapter.mediaobject.FileAttachment;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.adapter.mediaobject.OleObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.SourceExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Anchor;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Hyperlink;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Shape;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.TextArea;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.XrefLayer;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Article;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.model.docbook.ElementFactory;
import com.lanvebex.catrgn.report.adapter.model.docbook.TextContainer;
import com.lanvebex.catrgn.report.adapter.model.docbook.Units;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentModel;
import com.lanvebex.catrgn.report.adapter.model.docbook.dom.DocumentNode;
import com.lanvebex.catrgn.report.adapter.util.ImageUtil;
import com.lanvebex.catrgn.richText.RichText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * An XML reader for the DocBook model. This reader can be extended to support content and extensions.
 * Note: The reading is done with the assumption that XML is valid DocBook, and is a {@code StartElement/[content]/EndElement} hierarchy of elements.
 */
public class DocBookXmlReader {

  /**
   * XML input factory.
   */
  protected static final XMLInputFactory XMLINPUT_FACTORY = XMLInputUtil.newFactory();

  /**
   * The pattern to be used to break up a sequence of points given to text areas.
   */
  protected static final Pattern POINTS_DELIMITER = Pattern.compile("[ \t\r\n]+,?[ \t\r\n]*|,[ \t\r\n]*");
  
  static {
    // The property is only applied when set, so the factory keeps the parser's own attribute size
    // limit otherwise; large inline base64 data attributes are the usual reason to raise it.
    final String maxAttributeSize = System.getProperty("rgn.docbook.xml.loader.com.ctc.wstx.maxAttributeSize");
    if (maxAttributeSize != null) {
      XMLInputUtil.setPropertyNoEx(XMLINPUT_FACTORY, maxAttributeSize, new String[] { "com.ctc.wstx.maxAttributeSize" });
    }
  }
  
  /**
   * The base path of where to find external resources referenced by the XML file. This can be null if the XML file does not reference any external
   * file resources.
   */
  public String baseFileDir = System.getProperty("rgn.docbook.xml.loader.base.dir");
  
  /**
   * Skip text, CDATA and comment events from the reader.
   * @param reader the reader to skip
   * @throws XMLStreamException if any reading operation failed
   */
  protected static void skipText(XMLEventReader reader) throws XMLStreamException {
    // Stops at the first element, end or document event without consuming it, so callers can peek
    // at what follows.
    while (reader.hasNext()) {
      switch(reader.peek().getEventType()) {
        case XMLStreamConstants.CDATA: /* no break */
        case XMLStreamConstants.CHARACTERS: /* no break */
        case XMLStreamConstants.COMMENT:
          reader.nextEvent();
          break;
        default:
          return;
      }
    }
  }
  
  /**
   * Skip to the matching end element. This assumes that the reader is well-formed with respect to elements nesting,
   * and that the initial event is not an end element (with respect to the given depth),
   * or the receiver corresponds to its matching start element.
   * @param reader the reader to fetch events from
   * @param event the first event to examine
   * @param depth the initial depth to operate at; this is normally 0 (start element at the same depth), but can be incremented if the first
   * event is a start element, or decremented if the first event is an end element
   * @return the matching end element, or null if the input ends before it
   * @throws XMLStreamException if reading fails
   */
  protected static XMLEvent skipToEnd(XMLEventReader reader, XMLEvent event, int depth) throws XMLStreamException {
    // Depth counts unmatched start elements seen; the end element that takes it below zero is the
    // one matching the enclosing start, e.g. depth 0 with "<a></a></b>" returns the end of b.
    while (reader.hasNext()) {
      switch (event.getEventType()) {
        case XMLStreamConstants.START_ELEMENT:
          ++depth;
          break;
        case XMLStreamConstants.END_ELEMENT:
          if (--depth < 0) {
            return event;
          }
          break;
      }
      // The first event is examined before any read, so the caller's already-fetched event counts
      // toward depth.
      event = reader.nextEvent();
    }
    return null;
  }
  
  /**
   * Skip to the matching end element. This assumes that the next event from the reader is not an end element
   * with respect to the given depth, or that the reader is well-formed with respect to elements nesting.
   * @param reader the reader to fetch events from
   * @param depth the initial depth to operate at; this is normally 0 (start element at same depth), but can be incremented if the initial event
   * will be a start element, or decremented if the initial event will be an end element
   * @return the matching end element, or null if the input ends before it
   * @throws XMLStreamException if reading fails
   */
  protected static XMLEvent skipToEnd(XMLEventReader reader, int depth) throws XMLStreamException {
    // With depth 0 this consumes the rest of the current element, including its end tag.
    return skipToEnd(reader, reader.nextEvent(), depth);
  }
  
  /**
   * Gets the {@code value} of the {@code Attribute} with the given {@code name} of the {@code startElement}, or null if there is none.
   * @param startElement the start element to query
   * @param name an attribute name
   * @return the string value of the attribute, if it exists
   */
  protected static String getAttributeValue(StartElement startElement, String name) {
    // The name is looked up without a namespace, so prefixed attributes of the same local name are
    // not found.
    final Attribute attr = startElement.getAttributeByName(new QName(name));
    return attr == null? null : attr.getValue();
  }
  
  /**
   * Read article meta-information
   * @param reader the reader to use
   * @param article the article to populate
   * @throws XMLStreamException if reading fails
   */
  protected void readArticleInfo(XMLEventReader reader, Article article) throws XMLStreamException {
    skipText(reader);
    XMLEvent event = reader.nextEvent();
    while (event.isStartElement()) {
      if (event.asStartElement().getName().getLocalPart().equals("meta")) {
        // A meta element without a type attribute makes this switch throw a NullPointerException.
        switch (getAttributeValue(event.asStartElement(), "type")) {
        case "TemplateProperty":
          // The shared empty map is immutable, so a fresh map is created on the first template
          // property only.
          if (article.templateProperties == Collections.EMPTY_MAP) {
            article.templateProperties = new HashMap<>();
          }
          // getElementText consumes the end tag of meta, so no skipToEnd is needed in this branch.
          article.templateProperties.put(getAttributeValue(event.asStartElement(), "name"), reader.getElementText());
          break;
        default:
          // Other meta types are skipped whole so the loop resumes at the next sibling.
          skipToEnd(reader, 0);
        }
      } else {
        skipToEnd(reader, 0);
      }
      skipText(reader);
      event = reader.nextEvent(); // skipText will not do anything if it is not a list of comments, CDATA or text
    }
    // The first non-start event is normally the end of articleinfo; depth 0 makes that event
    // itself the match.
    skipToEnd(reader, event, 0);
  }

  /**
   * Resolves the given file reference against the base file directory.
   * @param fileref the path of the file
   * @return the mediadata
   * @throws IOException if no base directory is set, the file lies outside the base directory or reading fails
   */
  protected MediaData resolveFileRef(String fileref) throws IOException {
    if (baseFileDir == null)
      throw new IOException(new FileNotFoundException("No base directory was specified for DocBook XML loader"));
    
    // The reference is always taken relative to the base directory, even when it is absolute or
    // starts with a separator.
    final File file = new File(baseFileDir + File.separatorChar + fileref);
    // Both paths are made absolute and normalized before comparing, so "../" segments in the
    // reference cannot leave the base directory unnoticed, e.g. base "/r" with "../x" gives "/x",
    // which is rejected.
    final Path basePath = new File(baseFileDir + File.separatorChar).getAbsoluteFile().toPath().normalize();
    final Path filePath = file.getAbsoluteFile().toPath().normalize();
    if (!filePath.startsWith(basePath))
      throw new IOException(new FileNotFoundException("File reference is outside the base directory: " + fileref));
    
    return MediaData.fromFile(file);
  }
  
  /**
   * Gets the base64 decoded content from the text content of the current element.
   * We need to resume XML reading after the end element, hence a specific decoder stream with XML-aware
   * lookahead needs to be built.
   * 
   * @param reader The {@code XMLEventReader} to use for fetching events.
   * @return The decoded binary data within the element content.
   * @throws IOException if decoding or reading fails.
   */
  protected byte[] readBase64Content(XMLEventReader reader) throws IOException {
    // The text events of the element feed the decoder as ASCII; XmlTextEventReader stops at the
    // end element so reading can resume after it.
    try (final InputStream decodingStream = Base64.getDecoder().wrap(new ReaderInputStream(new XmlTextEventReader(reader), StandardCharsets.US_ASCII))) {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      StreamUtil.writeAllFromStream(decodingStream, out);
      return out.toByteArray();
    }
  }
  
  /**
   * Reads the image data.
   * @param reader need to skip possibly over XML content
   * @param startElement which contains data: directly or indirectly through the fileref or URI attribute; may contain width
   * @return the simple docbook data
   * @throws IOException if reading fails
   * @throws XMLStreamException if the XML stream is not well-formed
   */
  protected ImageObject readImageData(XMLEventReader reader, StartElement startElement) throws IOException, XMLStreamException {
    final String srcWidthAtt = getAttributeValue(startElement, "src-width");
    final String srcHeightAtt = getAttributeValue(startElement, "src-height");
    final String widthAtt = getAttributeValue(startElement, "width");
    final String heightAtt = getAttributeValue(startElement, "height");
    
    /* The data could come as uri with headersContentType or fileref */
    MediaData imageData = null;
    ImageType imageType = null;
    if (getAttributeValue(startElement, "data") != null) {
      final String[] headersContentType = {null};
      // The content type found in the data URI is returned through the one-element array and takes
      // precedence over format or mime-type attributes, which are not read in this branch.
      imageData = MediaData.fromBytes(ImageUtil.decodeURIScheme(getAttributeValue(startElement, "data"), headersContentType));
      imageType = headersContentType[0] == null? null : ImageType.fromMime(headersContentType[0]);
      // skip because data URI scheme has been fully parsed
      skipToEnd(reader, 0);
    } else {
      if (getAttributeValue(startElement, "format") != null) {
        // The format value must name an ImageType constant once upper-cased, otherwise valueOf
        // throws IllegalArgumentException.
        imageType = ImageType.valueOf(getAttributeValue(startElement, "format").toUpperCase());
      } else if (getAttributeValue(startElement, "mime-type") != null) {
        imageType = ImageType.fromMime(getAttributeValue(startElement, "mime-type"));
      }
      if (getAttributeValue(startElement, "fileref") != null) {
        imageData = resolveFileRef(getAttributeValue(startElement, "fileref"));
        skipToEnd(reader, 0);
      } else {
        // Without data or fileref the element text is the base64 image, and reading it also
        // consumes the end tag.
        imageData = MediaData.fromBytes(readBase64Content(reader));
      }
    }

    // An extent is built only when both dimensions are present and non-empty; a missing one drops
    // the whole extent.
    final SourceExtent srcExtent = StringUtil.nullOrEmpty(srcWidthAtt) || StringUtil.nullOrEmpty(srcHeightAtt) ? null :
      new SourceExtent(Integer.parseInt(srcWidthAtt), Integer.parseInt(srcHeightAtt));
    final TargetExtent targetExtent = StringUtil.nullOrEmpty(widthAtt) || StringUtil.nullOrEmpty(heightAtt) ? null :
      new TargetExtent(Units.twipsOf(widthAtt), Units.twipsOf(heightAtt));
    return new ImageObject(imageData, imageType, srcExtent, targetExtent);
  }

  /**
   * Reads the numbers of the given points string. The array has a fixed size. This is to avoid generating garbage.
   * @param rectangle a float array of a fixed size
   * @param points points to break apart
   * @return the read values
   */
  protected static float[] readPoints(float[] rectangle, String points) {
    // Exactly rectangle.length numbers are read; fewer in the string throws
    // NoSuchElementException, extra ones are ignored.
    try (final Scanner pointsSc = new Scanner(points)) {
      // Numbers may be separated by whitespace, a comma, or both, e.g. "0, 0 10,20" yields 0, 0,
      // 10, 20.
      pointsSc.useDelimiter(POINTS_DELIMITER);
      for (int i = 0; i < rectangle.length; ++i) {
        rectangle[i] = pointsSc.nextFloat();
      }
      return rectangle;
    }
  }

  /**
   * Reads the numbers of the given points string. The array will be of a size determined here.
   * @param points points to break apart
   * @return the read values
   */
  protected static float[] readPoints(String points) {
    final List<Float> rectList = new ArrayList<>();
    try (final Scanner pointsSc = new Scanner(points)) {
      pointsSc.useDelimiter(POINTS_DELIMITER);
      // Reading stops at the first token that is not a float, so trailing garbage is dropped
      // silently and an empty string gives an empty array.
      while (pointsSc.hasNextFloat()) {
        rectList.add(pointsSc.nextFloat());
      }
      final float[] rect = new float[rectList.size()];
      for (int i = 0; i < rect.length; ++i) {
        rect[i] = rectList.get(i);
      }
      return rect;
    }
  }
  
  /**
   * Reads the interactive layer under the given start element.
   * @param reader defines the file in which the xref is located
   * @param stElement the start tag
   * @return the interactive layer
   * @throws XMLStreamException if XML reading fails
   * @throws IOException if there is content reading failure
   */
  protected XrefLayer readXrefLayer(XMLEventReader reader, StartElement stElement) throws XMLStreamException, IOException {
    // The viewBox must hold at least four numbers; a missing attribute fails here.
    final float[] viewbox = readPoints(new float[4], getAttributeValue(stElement, "viewBox"));
    final XrefLayer xreflayer = new XrefLayer(viewbox);
    
    skipText(reader);
    // The loop runs while the next event is a child start element and ends at the xreflayer end
    // tag, leaving it unconsumed.
    for (XMLEvent event = reader.peek(); event.isStartElement(); event = reader.peek()) {
      // consume the start element that was peeked
      reader.nextEvent();
      final StartElement startElem = event.asStartElement();
      switch (startElem.getName().getLocalPart()) {
      case "anchor":
        final String name = getAttributeValue(startElem, "id");
        final float[] anchorTargetPoints = readPoints(new float[4], getAttributeValue(startElem, "rectangle"));
        xreflayer.addAnchor(new Anchor(name, anchorTargetPoints));
        break;
      case "hyperlink":
        final String href = getAttributeValue(startElem, "url");
        // The shape attribute must match a Shape constant exactly, as no case conversion is
        // applied.
        final Shape shape = Shape.valueOf(getAttributeValue(startElem, "shape"));
        final float[] points = readPoints(getAttributeValue(startElem, "points"));
        xreflayer.addHyperlink(new Hyperlink(href, shape, points));
        break;
      case "textarea":
        final float[] rect = readPoints(new float[4], getAttributeValue(startElem, "rectangle"));
        final String vertflowAttStr = getAttributeValue(startElem, "overflow-y");
        final String fontAttStr = getAttributeValue(startElem, "font-height");
        final DocumentNode modelDoc = DocumentModel.createDocument();
        // read the text area content into its own document
        try (final SimpleDocBookInterface textGen = new DocBookModelGeneratorImpl(modelDoc)) {
          readContent(reader, textGen, true);
        }
        final TextArea textArea = new TextArea(rect, modelDoc);
        if(vertflowAttStr != null)
          textArea.verticalOverflow = Boolean.parseBoolean(vertflowAttStr);
        if(fontAttStr != null)
          textArea.fontHeight = Float.parseFloat(fontAttStr);
        xreflayer.addTextArea(textArea);
        break;
      default:
        break;
      }
      // Every child, including unknown ones, is consumed up to its end tag so the next peek sees a
      // sibling.
      skipToEnd(reader, 0);
      skipText(reader);
    }
    return xreflayer;
  }
  
  /**
   * Reads a docbook ImageObject
   * @param reader the reader to read from
   * @param sdbi the model over which to produce results
   * @throws IOException if reading fails
   * @throws XMLStreamException if the XML stream is not well-formed
   */
  protected void readImageObject(XMLEventReader reader, SimpleDocBookInterface sdbi) throws IOException, XMLStreamException {
    ImageObject imageObject = null;
    skipText(reader);
    XMLEvent event = reader.peek();
    if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals("imagedata")) {
      reader.nextEvent();
      imageObject = readImageData(reader, event.asStartElement());
      skipText(reader);
      event = reader.peek();
    }
    
    if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals("xreflayer")) {
      reader.nextEvent();
      final XrefLayer xrefLayer = readXrefLayer(reader, event.asStartElement());
      // readXrefLayer leaves the xreflayer end tag unread, so it is consumed here.
      skipToEnd(reader, 0);
      skipText(reader);
      // An xref layer without a preceding imagedata is read and discarded.
      if (imageObject != null) {
        imageObject.xrefLayer = xrefLayer;
      }
    }
    // Consumes the imageobject end tag and anything left after the recognized children.
    skipToEnd(reader, 0);
    
    if (imageObject != null) {
      sdbi.putMediaData(imageObject);
    }
  }
  
  /**
   * Reads the OLE data. Failure to process the oleData results in <b>null</b> being returned. 
   * 
   * @param reader A reader to skip over the data.
   * @param startElement Contains a single {@code @oleData} base64 string attribute or data defined by content.
   * @return An {@code OleObject} instance or {@code null} if decoding failed.
   * @throws XMLStreamException Thrown if XML tokenization or stream mechanics fail.
   * @throws IOException the decoder failed reading.
   */
  protected OleObject readOleData(XMLEventReader reader, StartElement startElement) throws XMLStreamException, IOException {
    try {
      final String oleClass = getAttributeValue(startElement, "oleClass");
      MediaData oleData = null;
      
      if (getAttributeValue(startElement, "oleData") != null) {
        oleData = MediaData.fromBytes(Base64.getDecoder().decode(getAttributeValue(startElement, "oleData")));
        skipToEnd(reader, 0);
      } else {
        oleData = MediaData.fromBytes(readBase64Content(reader));
      }
      
      return new OleObject(oleClass, oleData, null);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Reads a docbook OLEObject
   * @param reader the reader to read from
   * @param sdbi the model over which to produce results
   * @throws IOException if reading fails
   * @throws XMLStreamException if the XML stream is not well-formed
   */
  protected void readOleObject(XMLEventReader reader, SimpleDocBookInterface sdbi) throws IOException, XMLStreamException {
    OleObject oleObject = null;
    ImageObject imageObject = null;
    skipText(reader);
    XMLEvent event = reader.peek();
    // There could be no <oledata> but the image data.
    if (!event.isStartElement() || !event.asStartElement().getName().getLocalPart().equals("oledata")) {
    } else {
      reader.nextEvent();
      oleObject = readOleData(reader, event.asStartElement());
      skipText(reader);
      event = reader.peek();
    }
    
    if (!event.isStartElement() || !event.asStartElement().getName().getLocalPart().equals("imagedata")) {
    } else {
      reader.nextEvent();
      imageObject = readImageData(reader, event.asStartElement());
      skipText(reader);
      event = reader.peek();
    }
    
    skipToEnd(reader, 0);
    if (oleObject != null) {
      // OleObject is rebuilt because the image is known only after the oledata child has been
      // read.
      oleObject = new OleObject(oleObject.oleClass, oleObject.oleData, imageObject);
      sdbi.putMediaData(oleObject);
    } else if (imageObject != null) {
      sdbi.putMediaData(imageObject);
    }
  }
  
  /**
   * Reads file data. Failure to process the fileData results in <b>null</b> being returned. 
   * 
   * @param reader A reader to skip over the data, if necessary.
   * @param startElement Description of the file attachment with attributes and possibly file contents.
   * @param fullTag if true, the element's content may be read as data and is skipped up to its end element.
   * @return A {@code FileAttachment} instance or {@code null} if decoding failed or no data was found.
   * @throws XMLStreamException Thrown if XML tokenization or stream mechanics fail.
   * @throws IOException the decoder failed reading.
   */
  protected FileAttachment readFileData(XMLEventReader reader, StartElement startElement, boolean fullTag) throws IOException, XMLStreamException {
    try {
      final String mimeType = getAttributeValue(startElement, "mime-type");
      final String filename = getAttributeValue(startElement, "filename");
      final String caption = getAttributeValue(startElement, "caption");
      MediaData fileData = null;
      
      if (getAttributeValue(startElement, "file-data") != null) {
        fileData = MediaData.fromBytes(Base64.getDecoder().decode(getAttributeValue(startElement, "file-data")));
        if (fullTag) {
          skipToEnd(reader, 0);
        }
      } else if (getAttributeValue(startElement, "fileref") != null) {
        fileData = resolveFileRef(getAttributeValue(startElement, "fileref"));
        if (fullTag) {
          skipToEnd(reader, 0);
        }
      } else if (!fullTag) {
        return null;
      } else {
        fileData = MediaData.fromBytes(readBase64Content(reader));
      }
      
      return new FileAttachment(mimeType, filename, fileData, null, caption);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Reads a docbook FileAttachment into model
   * @param reader the reader to read from
   * @param startElement the starting tag to obtain attributes
   * @param sdbi the model over which to produce results
   * @throws IOException if reading fails
   * @throws XMLStreamException if the XML stream is not well-formed
   */
  protected void readFileAttachment(XMLEventReader reader, StartElement startElement, SimpleDocBookInterface sdbi) throws IOException, XMLStreamException {
    // Attribute data on the fileattachment element is read first, and a filedata child replaces it
    // if present.
    FileAttachment fileAttachment = readFileData(reader, startElement, false);
    ImageObject imageObject = null;
    skipText(reader);
    XMLEvent event = reader.peek();
    if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals("filedata")) {
      reader.nextEvent();
      fileAttachment = readFileData(reader, event.asStartElement(), true);
      skipText(reader);
      event = reader.peek();
    }

    if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals("imagedata")) {
      reader.nextEvent();
      imageObject = readImageData(reader, event.asStartElement());
      event = reader.peek();
    }
    skipToEnd(reader, 0);
    
    if (fileAttachment != null) {
      fileAttachment = new FileAttachment(fileAttachment.mimeType, fileAttachment.filename, fileAttachment.fileData, imageObject, fileAttachment.caption);
      sdbi.putMediaData(fileAttachment);
    } else if (imageObject != null) {
      sdbi.putMediaData(imageObject);
    }
  }

  /**
   * Reads a simple docbook element's open tag and creates an {@link Element} instance with the tag's attributes
   * @param reader the reader to read from
   * @param start the starting element
   * @return the simple docbook element, or null if the tag is not a known element
   * @throws XMLStreamException if the XML stream is not well-formed
   */
  protected Element readElementStart(XMLEventReader reader, StartElement start) throws XMLStreamException {
    final String tag = start.getName().getLocalPart();
    final Element element = ElementFactory.newInstance(tag);
    
    if (element != null) {
      for (final Iterator i = start.getAttributes(); i.hasNext(); ) {
        final Attribute att = (Attribute) i.next();
        final String attName = att.getName().getLocalPart();
        final String attValue = att.getValue();
        element.setAttribute(attName, attValue);
      }
      if (element instanceof Article) {
        skipText(reader);
        // Article metadata is consumed here so it never reaches the content model as ordinary
        // elements.
        if (reader.peek().isStartElement() && reader.peek().asStartElement().getName().equals(new QName("articleinfo"))) {
          reader.nextEvent();
          readArticleInfo(reader, (Article) element);
        }
      }
    }
    return element;
  }
  
  /**
   * Creates a DocBook model from XML event stream
   * @param reader to read from
   * @param sdbi callback for the model to reflect the content of the read XML
   * @param inText character and CDATA events are appended if true
   * @throws IOException if reading referenced content fails
   * @throws XMLStreamException if the XML stream is not well-formed
   */
  protected void readContent(XMLEventReader reader, SimpleDocBookInterface sdbi,  boolean inText) throws XMLStreamException, IOException {
    // Stops before an end element so the caller can match it against its own start tag.
    while (reader.hasNext() && !reader.peek().isEndElement() && !reader.peek().isEndDocument()) {
      final XMLEvent event = reader.nextEvent();
      switch (event.getEventType()) {
        case XMLStreamConstants.START_ELEMENT:
          final StartElement startElem = event.asStartElement();
          final Element element = readElementStart(reader, startElem);
          if (element != null) {
            sdbi.start(element);
            // Text is appended only inside text containers, so whitespace between block elements
            // is dropped.
            readContent(reader, sdbi, element instanceof TextContainer);
            final XMLEvent end = skipToEnd(reader, 0);
            // A null result from skipToEnd at end of input would throw here rather than report
            // imbalance.
            if (end.isEndElement() && end.asEndElement().getName().equals(startElem.getName())) {
              sdbi.end();
            } else {
              throw new XMLStreamException("Unbalanced");
            }
          } else {
            final String tag = startElem.getName().getLocalPart();
            switch (tag) {
            case "imageobject":
              readImageObject(reader, sdbi);
              break;
            case "oleobject":
              readOleObject(reader, sdbi);
              break;
            case "fileattachment":
              readFileAttachment(reader, startElem, sdbi);
              break;
            case "annotation":
              final String id = getAttributeValue(startElem, "id");
              final DocumentNode modelDoc = DocumentModel.createDocument();
              // The annotation body is built into a separate document and the generator is closed
              // before it is attached.
              try (final SimpleDocBookInterface docInterface = new DocBookModelGeneratorImpl(modelDoc)) {
                // read annotation content into its own document
                readContent(reader, docInterface, inText);
              }
              skipToEnd(reader, 0);
              // Annotation, mark and mark-range ids must be decimal integers or parsing throws
              // NumberFormatException.
              sdbi.createAnnotation(new Annotation(Integer.parseInt(id), modelDoc));
              break;
            case "annotMark":
              sdbi.singleMark(new AnnotMark(Integer.parseInt(getAttributeValue(startElem, "id"))));
              skipToEnd(reader, 0);
              break;
            case "annotMarkBegin":
              sdbi.beginMark(new AnnotMarkBegin(Integer.parseInt(getAttributeValue(startElem, "id"))));
              skipToEnd(reader, 0);
              break;
            case "annotMarkEnd":
              sdbi.endMark(new AnnotMarkEnd(Integer.parseInt(getAttributeValue(startElem, "id"))));
              skipToEnd(reader, 0);
              break;
            case "richText":
              // A richText element without a type attribute throws here.
              final String type = getAttributeValue(startElem, "type").toUpperCase();
              final String name = getAttributeValue(startElem, "chapterName");
              final String path = getAttributeValue(startElem, "file");
              final String addStylesheet = getAttributeValue(startElem, "add-ckeditor-stylesheet");
              skipToEnd(reader, 0);
              // The file reference goes through the same base directory check as images.
              final LazyRichText text = new LazyRichText(RichText.Type.valueOf(type), resolveFileRef(path), name);
              if("true".equals(addStylesheet)) {
                text.addCKEditorStylesheet = true;
              }
              sdbi.putPrintable(text);
              break;
            default:
              System.err.println("Unexpected XML tag " + tag);
              // Unknown tags are unwrapped: their content still goes into the current model.
              readContent(reader, sdbi, inText);
              skipToEnd(reader, 0);
              break;
            }
          }
          break;
        case XMLStreamConstants.COMMENT:
          // comments are ignored
          break;
        case XMLStreamConstants.CHARACTERS: /* no break falls through */
        case XMLStreamConstants.CDATA:
          if (inText) {
            sdbi.append(event.asCharacters().getData());
          }
          break;
        default:
          System.err.println("Unexpected XML event " + event.getEventType());
      }
    }
  }
  
  /**
   * Read the input stream as a XML DocBook article and return template properties from it.
   * @param in the document/article to be read to access template properties
   * @param templateProps receives the property name and value mapping
   * @throws IOException if reading fails
   */
  public void readTemplateProperties(InputStream in, Map<String, String> templateProps) throws IOException {
    try {
      final XMLEventReader reader = XMLINPUT_FACTORY.createXMLEventReader(in);
      // Leading prolog events such as comments and processing instructions are skipped up to the
      // root element.
      while (!reader.peek().isStartElement()) {
        reader.nextEvent();
      }
      // Only the root start tag and its articleinfo are read; the rest of the stream is left
      // unread.
      final Element article = readElementStart(reader, reader.nextEvent().asStartElement());
      if (article instanceof Article)
        templateProps.putAll(((Article) article).templateProperties);
    } catch (XMLStreamException e) {
      throw new IOException(e);
    }
  }

  /**
   * Read the input stream as a XML DocBook article and interpret it into objects defined by the model
   * @param in the document/article to be read
   * @param sdbi the model callback for this reading
   * @throws IOException if reading fails
   */
  public void read(InputStream in, SimpleDocBookInterface sdbi) throws IOException {
    try {
      final XMLEventReader reader = XMLINPUT_FACTORY.createXMLEventReader(in);
      while (!reader.peek().isStartElement()) {
        reader.nextEvent();
      }
      readContent(reader, sdbi, false);
    } catch (XMLStreamException e) {
      throw new IOException(e);
    }
  }
}
