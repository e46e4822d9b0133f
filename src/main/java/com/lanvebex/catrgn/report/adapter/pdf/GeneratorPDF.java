package com.lanvebex.catrgn.report.adapter.pdf;

import com.lanvebex.catrgn.report.adapter.TemplateProperty;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.util.ImageUtil;
import com.lanvebex.catrgn.report.adapter.xmldocbook.GeneratorXML;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerException;

import org.apache.fop.configuration.ConfigurationException;
import org.xml.sax.SAXException;

/**
 * PDF output: the DocBook model is written as DocBook XML, its template properties are
 * substituted, the XSL-FO stylesheet turns it into FO and Apache FOP renders the PDF.
 * <p>
 * The resources path may be a folder holding the stylesheet ({@value #STYLESHEET}) and the FOP
 * configuration ({@value #FOP_CONFIGURATION}); what it does not hold is taken from the resources
 * shipped beside this class. The page orientation is landscape when the configuration's default
 * page settings are wider than high. An image with an xref layer is written inside the
 * positioned paragraphs of PdfXrefLayerHandler, which the stylesheet places over the image.
 */
public class GeneratorPDF extends GeneratorXML
{
  public static final String STYLESHEET = "docbook-fo.xsl";
  public static final String FOP_CONFIGURATION = "fop.xconf";

  private final String outputFilename;
  private final String resourcesPath;
  private final Map<String, String> properties;
  private final File xmlFile;

  public GeneratorPDF(String outputFilename, String resourcesPath, Map<String, String> properties) throws IOException
  {
    // The DocBook XML goes to a temporary file first; close renders it into outputFilename and
    // then deletes it, and dispose deletes it without rendering.
    this(outputFilename, resourcesPath, properties, File.createTempFile("rgn-pdf", ".xml"));
  }

  private GeneratorPDF(String outputFilename, String resourcesPath, Map<String, String> properties, File xmlFile) throws IOException
  {
    super(new BufferedOutputStream(new FileOutputStream(xmlFile)), properties);
    this.outputFilename = outputFilename;
    this.resourcesPath = resourcesPath;
    this.properties = properties;
    this.xmlFile = xmlFile;
  }

  @Override
  protected StackedXmlStream newXmlStream(Writer out)
  {
    return new StackedXmlStream(out, true);
  }

  @Override
  public void putImageObject(ImageObject image) throws IOException
  {
    if (image.xrefLayer == null)
    {
      super.putImageObject(image);
      return;
    }
    // the image at the extent the layer is placed on
    TargetExtent extent = ImageUtil.getImageDetails(image, null, null);
    PdfXrefLayerHandler layer = new PdfXrefLayerHandler(extent, getStackedGenerator(), image.xrefLayer, xml);
    // start must come before the picture and end after it, so the picture is written inside the
    // layer's positioned paragraphs.
    layer.start();
    putImageObject(image, extent, null);
    layer.end();
  }

  /**
   * The named resource from the resources folder, or else a temporary copy of the one shipped with
   * this class.
   */
  File resource(String name, File workDir) throws IOException
  {
    // A file in the resources folder wins; only a missing or non-file entry falls back to the copy
    // shipped with this class.
    if (resourcesPath != null)
    {
      File candidate = new File(resourcesPath, name);
      if (candidate.isFile())
        return candidate;
    }
    // The copy is placed in the caller's work directory, so it is deleted along with that
    // directory when close finishes.
    File copy = new File(workDir, name);
    try (InputStream in = GeneratorPDF.class.getResourceAsStream(name))
    {
      if (in == null)
        throw new IOException("Missing PDF resource " + name);
      // REPLACE_EXISTING lets a second lookup of the same name in the same work directory
      // overwrite the earlier copy.
      Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    return copy;
  }

  /** "landscape" when the default page of the FOP configuration is wider than high. */
  static String orientation(File fopConfiguration) throws IOException
  {
    ConfigurationReader reader = new ConfigurationReader(FileConverter.PARAMETERS_FOP_CONFIGURATION);
    try
    {
      SAXParserFactory.newInstance().newSAXParser().parse(fopConfiguration, reader);
    }
    catch (SAXException | ParserConfigurationException e)
    {
      throw new IOException(e);
    }
    String width = reader.getParameters().get("default-page-settings@width");
    String height = reader.getParameters().get("default-page-settings@height");
    if (width != null && height != null)
    {
      try
      {
        // Equal width and height count as portrait; only a strictly wider page gives landscape.
        return lengthInPoints(width) > lengthInPoints(height) ? Page.ORIENTATION_LANDSCAPE : Page.ORIENTATION_PORTRAIT;
      }
      catch (NumberFormatException e)
      {
        // not a plain length: default orientation
      }
    }
    return Page.DEFAULT_ORIENTATION;
  }

  static double lengthInPoints(String length)
  {
    String value = length.trim();
    // The unit is whatever follows the leading number, so "210mm" gives unit "mm" and number 210.
    String unit = value.replaceAll("^[-+0-9.]+", "");
    // An empty or unit-only length makes parseDouble throw NumberFormatException, which
    // orientation turns into the default orientation.
    double number = Double.parseDouble(value.substring(0, value.length() - unit.length()));
    // Examples: "11in" is 792 pt, "210mm" is about 595.3 pt, "96px" is 72 pt; an unknown unit or
    // no unit is taken as points.
    switch (unit)
    {
      case "in": return number * 72;
      case "cm": return number * 72 / 2.54;
      case "mm": return number * 72 / 25.4;
      case "px": return number * 0.75;
      default: return number;
    }
  }

  @Override
  public void close() throws IOException
  {
    super.close();
    // super.close comes first so the XML file is complete before the property substitution and the
    // stylesheet read it.
    File workDir = Files.createTempDirectory("rgn-pdf").toFile();
    File foFile = new File(workDir, "document.fo");
    try
    {
      // Properties are substituted in the XML file itself, before the XSL-FO step reads it.
      new PropertyMatcher(TemplateProperty.arrayFromMap(properties, "$", "")).match(xmlFile);
      // The same configuration file decides the orientation and drives FOP, so both see the same
      // page settings.
      File fopConfiguration = resource(FOP_CONFIGURATION, workDir);
      XslFoTransformer.convert(xmlFile, foFile, null, orientation(fopConfiguration), resource(STYLESHEET, workDir));
      FopTransformer.convert(foFile, new File(outputFilename), fopConfiguration);
    }
    catch (TransformerException | SAXException | ParserConfigurationException | ConfigurationException e)
    {
      throw new IOException(e);
    }
    finally
    {
      // The finally block runs on success and on failure, so neither the work directory nor the
      // XML file outlives close.
      for (File f : workDir.listFiles())
        f.delete();
      workDir.delete();
      xmlFile.delete();
    }
  }

  @Override
  public void dispose() throws IOException
  {
    super.dispose();
    xmlFile.delete();
  }
}
