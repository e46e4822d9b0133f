package com.lanvebex.catrgn.report.adapter.pdf;

import com.lanvebex.catrgn.pervasive.util.LimitOutputStream;
import com.lanvebex.catrgn.pervasive.util.SAXTransformerUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.FopConfParser;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.configuration.ConfigurationException;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Pure Java transformer using Apache's FOP libraries.<BR>
 */
public class FopTransformer
{
  /** TransformerFactory instance to use SAX transformation when streaming on FO to PDF */
  private static TransformerFactory TRANSFORMER_FACTORY = SAXTransformerUtil.newFactory(true);
  
  /**
	 * Converts the given FO file to PDF using the given FOP configuration file.
	 * 
	 * @param sourceFile Source FO file.
	 * @param destFile Destination PDF file.
	 * @param foFile FOP configuration file.
	 */
	public static void convert(	File sourceFile, File destFile, File foFile) throws IOException, TransformerException, ConfigurationException, SAXException
	{
    // Setup configuration
    FopFactoryBuilder factoryBuilder = new FopConfParser(foFile).getFopFactoryBuilder();
    // A new factory is built per conversion from the given configuration file, so configuration
    // changes apply to the next call.
    FopFactory fopFactory = factoryBuilder.build();
    FOUserAgent userAgent = fopFactory.newFOUserAgent();
    
    // initialize stream
    OutputStream out = LimitOutputStream.buffered(destFile,LimitOutputStream.ONE_GB);
    
		// The output file is opened before the transformation so the finally block can always
		// close it, even when FOP fails.
		try
		{
      // configures and runs FOP transformer
      Transformer transformer = TRANSFORMER_FACTORY.newTransformer();
      Source source = new StreamSource(sourceFile);
      // FOP consumes SAX events from the identity transform and writes PDF directly into the
      // stream.
      Result result = new SAXResult(newFopHandler(fopFactory, userAgent, out));
      // transformation invocation
      transformer.transform(source,result);
		}
		finally
		{
			// Closing flushes the buffered PDF bytes; skipping it could leave a truncated file.
			if (out!=null) out.close();
		}
	}

  /**
	 * Creates the FOP handler producing PDF into the given stream.
	 */
  protected synchronized static DefaultHandler newFopHandler(FopFactory fopFactory,FOUserAgent userAgent,OutputStream out) throws FOPException
  {
    // Synchronized on the class, so creating FOP handlers is serialized across threads; the
    // transforms themselves still run in parallel.
    return fopFactory.newFop(MimeConstants.MIME_PDF,userAgent,out).getDefaultHandler();
  }
}
