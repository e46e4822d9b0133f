/*
 * Wraps a preview resource and turns its first layer into report content: HTML previews become
 * rich text and SVG previews become SVG images. The preview is fetched lazily from the connection,
 * asking for the HTML and SVG formats, and the result or load failure is cached on the proxy. For
 * SVG output, a SAX parse re-serialises the markup through an XML stream writer. On the way,
 * picture reference attributes are replaced with what the connection's getPictureData returns for
 * them.
 */
package com.lanvebex.catrgn.connector.smm.proxy;

import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.smm.SMMRuntimeContext;
import com.lanvebex.catrgn.connector.smm.preview.Layer;
import com.lanvebex.catrgn.connector.smm.preview.Preview;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.util.SAXParserUtil;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.richText.RichText;
import com.lanvebex.catrgn.richText.html.TextHTML;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RdfPreviewProxy extends RdfProxy {

    public static final String HTML_PREVIEW_TYPE = "1d-html";
    public static final String SVG_PREVIEW_TYPE = "2d-svg";
    public static final String VG_PREVIEW_TYPE = "2d-vg";
    /**
     * Format list sent with the preview request. VG is not in it, but getPicture still recognises
     * that format.
     */
    public static final String PREVIEW_TYPES = HTML_PREVIEW_TYPE + "," + SVG_PREVIEW_TYPE;

    static final String NS_SVG = "http://www.w3.org/2000/svg";
    static final String NS_XLINK = "http://www.w3.org/1999/xlink";

    /**
     * Keeps the first load failure, so later calls rethrow it without contacting the connection
     * again.
     */
    UniObject.InvocationException exc = null;
    Preview preview = null;

    public RdfPreviewProxy(SMMRuntimeContext context, Type type, String resourceId) {
        super(context, type, resourceId);
    }

    @SuppressWarnings("unused")
    @Override
    public Object invoke(Method method, Object... args) throws UniObject.InvocationException {
        return super.invoke(method, args);
    }

    /**
     * Loads the preview at most once. A non-null result is cached in preview, while an IOException
     * is wrapped, stored in exc and thrown, so every later call fails the same way. A null result
     * is not cached, so the next call asks again. Callers read the preview field after calling
     * this.
     */
    Preview ensurePreviewLoaded() throws UniObject.InvocationException {
        if (exc != null) {
            throw exc;
        }
        if (preview == null) {
            try {
                preview = context.connection.providePreview(resourceId, PREVIEW_TYPES, context.reqNfo);
            } catch (IOException e) {
                throw exc = new UniObject.InvocationException(e);
            }
        }
        return preview;
    }

    /** Returns the first layer as HTML rich text when it is an HTML preview. */
    public RichText getRichText() throws UniObject.InvocationException {
        try {
            ensurePreviewLoaded();
            // Only the first layer is considered. An empty layer list, or a first layer whose
            // format is not HTML, yields null; the catch below wraps the IOException that building
            // TextHTML can throw.
            Layer lyr = preview.layers.isEmpty() ? null : preview.layers.get(0);
            return lyr != null && HTML_PREVIEW_TYPE.equals(lyr.format) ? new TextHTML(lyr.representation) : null;
        } catch (IOException e) {
            throw new UniObject.InvocationException(e);
        }
    }

    /**
     * Inlines img src values. The HTML must be well-formed XML because it goes through the same
     * SAX parser as SVG.
     */
    String standaloneHtml(Layer layer) throws UniObject.InvocationException {
        return inlinePictures(layer.representation, "img", "src");
    }

    String standaloneSvg(Layer layer) throws UniObject.InvocationException {
        String content = layer.representation;
        // Content that already starts as an SVG or XML document is used as is. Anything else is
        // treated as an SVG fragment and wrapped in an svg root sized from the layer bounds.
        if (content.startsWith("<svg") || content.startsWith("<?xml") || content.startsWith("<!DOCTYPE svg ")) {
            return inlinePictures(content, "image", "xlink:href");
        }
        StringBuilder b = new StringBuilder();
        float[] bounds = layer.bounds;
        // The viewBox is min x, min y, width, height: bounds {10, 20, 110, 70} give "10.000000
        // 20.000000 100.000000 50.000000". Locale.ROOT keeps the decimal point whatever the
        // default locale, and the xlink namespace lets the fragment's xlink:href attributes be
        // read.
        b.append(String.format(Locale.ROOT, "<svg xmlns=\"" + NS_SVG + "\" xmlns:xlink=\"" + NS_XLINK + "\" viewBox=\"%f %f %f %f\">",
                bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1]));
        b.append(content);
        b.append("</svg>");
        return inlinePictures(b.toString(), "image", "xlink:href");
    }

    /**
     * Fetches the replacement for a picture reference. On IOException the original reference is
     * returned, so the output still points at the picture.
     */
    String getInlinePictureData(String href) {
        try {
            return context.connection.getPictureData(href, context.reqNfo);
        } catch (IOException e) {
            e.printStackTrace();
            return href;
        }
    }

    /**
     * Copies the document through SAX callbacks into an XML stream writer backed by a string. Only
     * start and end elements and character data are forwarded, so comments, processing
     * instructions and any DOCTYPE do not reach the output. Attributes are written by qualified
     * name, and each writer failure is rethrown as a SAXException so the parse stops.
     */
    String inlinePictures(String source, String imgTag, String hrefAttr) throws UniObject.InvocationException {
        try {
            StringWriter out = new StringWriter();
            XMLStreamWriter xmlOut = XMLOutputFactory.newFactory().createXMLStreamWriter(out);
            SAXParserUtil.newFactory().newSAXParser().parse(new InputSource(new StringReader(source)), new DefaultHandler() {

                @Override
                public void startDocument() throws SAXException {
                    try {
                        xmlOut.writeStartDocument();
                    } catch (XMLStreamException e) {
                        throw new SAXException(e);
                    }
                }

                @Override
                public void endDocument() throws SAXException {
                    try {
                        xmlOut.writeEndDocument();
                    } catch (XMLStreamException e) {
                        throw new SAXException(e);
                    }
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    try {
                        // Matching is on the qualified name, so a prefixed element name does not
                        // match. The attribute is also compared literally, e.g. exactly
                        // "xlink:href".
                        boolean inline = imgTag.equals(qName);
                        xmlOut.writeStartElement(qName);
                        for (int i = 0; i < attributes.getLength(); i++) {
                            String name = attributes.getQName(i);
                            String value = attributes.getValue(i);
                            if (inline && hrefAttr.equals(name)) {
                                xmlOut.writeAttribute(name, getInlinePictureData(value));
                            } else {
                                xmlOut.writeAttribute(name, value);
                            }
                        }
                    } catch (XMLStreamException e) {
                        throw new SAXException(e);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    try {
                        xmlOut.writeEndElement();
                    } catch (XMLStreamException e) {
                        throw new SAXException(e);
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    try {
                        xmlOut.writeCharacters(ch, start, length);
                    } catch (XMLStreamException e) {
                        throw new SAXException(e);
                    }
                }

            });
            // Flushing pushes buffered writer output into the StringWriter before it is read.
            xmlOut.flush();
            return out.toString();
        } catch (SAXException | IOException | ParserConfigurationException | XMLStreamException | FactoryConfigurationError e) {
            throw new UniObject.InvocationException(e);
        }
    }

    /** Returns the first layer as an SVG image when it is an SVG preview. */
    public ImageObject getPicture() throws UniObject.InvocationException {
        // Unlike getRichText, this logs and returns null when the first layer lacks format, bounds
        // or representation. Bounds are therefore required even for SVG content that already has
        // its own root.
        ensurePreviewLoaded();
        Layer layer = preview.layers.isEmpty() ? null : preview.layers.get(0);
        if (layer == null) {
            return null;
        }
        if (layer.format == null || layer.bounds == null || layer.representation == null) {
            Logger.info("SMMConnector preview has unexpected layer properties - format {} - bounds {}", layer.format, layer.bounds);
            return null;
        }
        switch (layer.format) {
        case VG_PREVIEW_TYPE:
            System.out.println(layer.representation);
            return null;
        case SVG_PREVIEW_TYPE:
            // The standalone SVG text is encoded as UTF-8 bytes for the image object.
            return new ImageObject(MediaData.fromBytes(standaloneSvg(layer).getBytes(StandardCharsets.UTF_8)), ImageType.SVG);
        default:
            return null;
        }
    }
}
