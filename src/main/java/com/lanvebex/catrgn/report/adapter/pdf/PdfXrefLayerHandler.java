/*
 * Writes an xref layer as nested para elements with role attributes through the given
 * SimpleXMLStream. start() opens a container and a wrapper, and the caller writes content in
 * between. end() closes that wrapper, then writes each anchor, hyperlink and text area as its own
 * positioned container. Positions come from the inherited transform and getHyperlinkRectangle.
 */
package com.lanvebex.catrgn.report.adapter.pdf;

import com.lanvebex.catrgn.report.adapter.SimpleStackedGenerator;
import com.lanvebex.catrgn.report.adapter.XrefLayerHandler;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Anchor;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.Hyperlink;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.TextArea;
import com.lanvebex.catrgn.report.adapter.mediaobject.xreflayer.XrefLayer;
import com.lanvebex.catrgn.report.adapter.util.SimpleXMLStream;

import java.io.IOException;

public class PdfXrefLayerHandler extends XrefLayerHandler
{
  private SimpleStackedGenerator generator;

  private SimpleXMLStream writer;

  public PdfXrefLayerHandler(TargetExtent dims, SimpleStackedGenerator generator, XrefLayer layer, SimpleXMLStream writer)
  {
    super(dims,layer);
    this.generator = generator;
    this.writer = writer;
  }
  
  /**
	 * Closes the wrapper opened by start, writes the anchors, hyperlinks and text areas of the layer,
	 * then closes the container.
	 */
  public void end() throws IOException
  {
    // Closes the wrapper opened in start, so the layer items written below become its siblings
    // inside the outer container.
    writer.endTag("para");

    // Anchors are written first, then hyperlinks, then text areas, and this fixes their order in
    // the output.
    for(Anchor anchor : layer.anchors) generate(anchor);

    for(Hyperlink hyperlink : layer.hyperlinks) generate(hyperlink);

    for(TextArea textArea : layer.textAreas) generate(textArea);

    // Closes the container opened in start; start and end must be called as a pair or the para
    // nesting is unbalanced.
    writer.endTag("para");
  }

  protected void generate(Anchor anchor) throws IOException
  {    
    // The returned array is read as x, y, width and height, matching the attribute names below.
    float[] coordinates = transform(anchor.rectangle);
    writer.startTag("para",new CharSequence[] { "role","xrefLayerContainer", "x",printPoints(coordinates[0]), "y",printPoints(coordinates[1]), "width",printPoints(coordinates[2]), "height",printPoints(coordinates[3]) });
    writer.startTag("para",new CharSequence[] { "role","xrefLayerWrapper" });
    writer.startTag("anchor",SimpleXMLStream.removeNullArgs("id", anchor.id));
    writer.emptyTag("para",new CharSequence[] { "role","xrefLayerWrapper" });
    writer.endTag("anchor");
    writer.endTag("para");
    writer.endTag("para");
  }
  
  protected void generate(Hyperlink hyperlink) throws IOException
  {
    float[] rect = getHyperlinkRectangle(hyperlink);
    // A null rectangle means nothing at all is written for this hyperlink.
    if(rect!=null)
    {
      
      writer.startTag("para",new CharSequence[] { "role","xrefLayerContainer", "x",printPoints(rect[0]), "y",printPoints(rect[1]), "width",printPoints(rect[2]), "height",printPoints(rect[3]) });
      writer.startTag("para",new CharSequence[] { "role","xrefLayerWrapper" });
      // line-height takes rect[3], the same value as the container height.
      writer.emptyTag("ulink",SimpleXMLStream.removeNullArgs("role", "xrefLayerHyperlink", "url", hyperlink.url, "line-height",printPoints(rect[3])));
      writer.endTag("para");
      writer.endTag("para");
    }
  }
  
  protected void generate(TextArea textArea) throws IOException
  {
    float[] coordinates = transform(textArea.rectangle);
    writer.startTag("para",new CharSequence[] { "role","xrefLayerContainer","x",printPoints(coordinates[0]), "y",printPoints(coordinates[1]), "width",printPoints(coordinates[2]), "height",printPoints(coordinates[3]) });
    // The style value is overflow-y: visible only when verticalOverflow is set; otherwise it is
    // null.
    writer.startTag("para",SimpleXMLStream.removeNullArgs("role", "xrefLayerWrapper","style",(textArea.verticalOverflow ? "overflow-y: visible;" : null)));
    // The text content is produced by handing the generator to the xref text's accept method,
    // between the wrapper's start and end tags.
    textArea.xrefText.accept(generator);
    writer.endTag("para");
    writer.endTag("para");
  }

  /**
 * Opens the xref layer container and its wrapper.
 */
  public void start() throws IOException
  {
    writer.startTag("para",new CharSequence[] { "role","xrefLayerContainer" });
    writer.startTag("para",new CharSequence[] { "role","xrefLayerWrapper" });
  }
}
