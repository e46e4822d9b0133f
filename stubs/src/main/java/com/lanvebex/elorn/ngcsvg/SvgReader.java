// Stand-in for the graphics library's SVG reader (com.lanvebex.elorn.ngcsvg): draws an SVG on a
// context through SvgRenderer; images it references are declared to the given image store.
package com.lanvebex.elorn.ngcsvg;

import com.lanvebex.elorn.imagemisc.BaseImageResolver;
import com.lanvebex.elorn.ngc.Gc;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SvgReader {

	final Gc gc;
	final BaseImageResolver resolver;
	int imageCount = 0;

	public SvgReader(Gc gc, BaseImageResolver resolver) {
		this.gc = gc;
		this.resolver = resolver;
	}

	public void read(InputStream is) throws IOException, SAXException, ParserConfigurationException {
		new SvgRenderer(gc) {
			@Override
			protected String getImageId(String imageUrl) {
				final String id = "svgimg" + imageCount++;
				resolver.declareImageFromUrl(id, imageUrl);
				return id;
			}
		}.readAndDisplay(is);
	}
}
