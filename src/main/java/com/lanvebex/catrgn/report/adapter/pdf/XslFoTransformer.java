package com.lanvebex.catrgn.report.adapter.pdf;

import com.lanvebex.catrgn.pervasive.util.LimitOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * PDF outputs kit based on FO.XSL stylesheet.<BR>
 */
public class XslFoTransformer
{
	/** TransformerFactory instance used to apply the XSL-FO stylesheet */
  private static TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();
  
	/**
	 * Applies the given XSLT stylesheet to the source file and writes the result to the destination file.
	 * 
	 * @param sourceFile Source file.
	 * @param destFile Destination file.
	 * @param imgDir Images folder, may be null.
	 * @param orientation Page orientation.
	 * @param xsltFile XSLT stylesheet.
	 */
	public static void convert(File sourceFile,File destFile,String imgDir,String orientation,File xsltFile) throws IOException,TransformerException,SAXException,ParserConfigurationException
	{
		try (OutputStream out = LimitOutputStream.buffered(destFile,LimitOutputStream.ONE_GB);
				InputStream xslt = new FileInputStream(xsltFile))
		{
			// configures and runs the XSLT transformer
			InputSource xsltSource = new InputSource(xslt);
			// The system id lets relative includes and imports in the stylesheet resolve against
			// its own folder.
			xsltSource.setSystemId(xsltFile.getPath());
			Transformer transformer = TRANSFORMER_FACTORY.newTransformer(new SAXSource(xsltSource));
			transformer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
			transformer.setParameter("page.orientation",orientation);
			// The trailing separator lets the stylesheet append image file names directly, e.g.
			// "/tmp/img/" + "a.png".
			if(imgDir!=null) transformer.setParameter("img.src.path", new File(imgDir).getAbsolutePath() + File.separator);
			// The source is given by its path as a system id, so the transformer opens and reads
			// the file itself.
			SAXSource source = new SAXSource(new InputSource(sourceFile.getPath()));			
			transformer.transform(source,new StreamResult(out));
		}
	}
}
