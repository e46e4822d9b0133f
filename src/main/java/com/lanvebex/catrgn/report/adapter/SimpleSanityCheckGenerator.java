/*
 * Generator that writes nothing and only checks the event stream: any call after close fails,
 * close fails when starts and ends do not balance, and each image, including one inside an OLE
 * object, must have data and valid extents. Dispose always throws.
 */
package com.lanvebex.catrgn.report.adapter;

import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.OleObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.SourceExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMark;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkBegin;
import com.lanvebex.catrgn.report.adapter.model.docbook.AnnotMarkEnd;
import com.lanvebex.catrgn.report.adapter.model.docbook.Annotation;
import com.lanvebex.catrgn.report.adapter.model.docbook.Element;
import com.lanvebex.catrgn.report.adapter.util.ImageUtil;

import java.io.IOException;

public class SimpleSanityCheckGenerator implements  SimpleDocBookInterface {
	
	boolean closed = false;
	/**
	 * Open element depth: start adds one, end subtracts one, and it may go negative.
	 */
	int count = 0;
	
	void checkNotClosed() throws IOException {
		if (closed) {
			throw new IOException("sanity check generator already closed");
		}
	}

	@Override
	public Appendable append(CharSequence value) throws IOException {
		checkNotClosed();
		return this;
	}

	@Override
	public Appendable append(CharSequence value, int offset, int length) throws IOException {
		checkNotClosed();
		return this;
	}

	@Override
	public Appendable append(char value) throws IOException {
		checkNotClosed();
		return this;
	}

	@Override
	public void close() throws IOException {
		// A second close fails here; closed is set before the balance check, so the generator
		// stays closed even when that check throws, for example "unbalanced rich text (-1)" after
		// one end too many.
		checkNotClosed();
		
		closed = true;
		
		if (count != 0) {
			throw new IOException(String.format("unbalanced rich text (%d)", count));
		}
	}
	
	@Override
	public void start(Element element) throws IOException {
		checkNotClosed();
		count++;
	}

	@Override
	public void end() throws IOException {
		checkNotClosed();
		count--;
	}


	@Override
	public void dispose() throws IOException {

		throw new IOException("rich text should not dispose generator");
	}
	
	void checkExtents(SourceExtent[] logicExtents, TargetExtent[] physicExtents) {
	
		// A null array skips its check; only slot 0 is inspected, and it must be present with both
		// sizes above zero.
		if (logicExtents != null
				&& (logicExtents[0] == null
				|| logicExtents[0].logicWidth <= 0
				|| logicExtents[0].logicHeight <= 0)) {
			throw new RuntimeException("picture has no source extent");
		}
		
		if (physicExtents != null
				&& (physicExtents[0] == null
				|| physicExtents[0].twipsWidth <= 0
				|| physicExtents[0].twipsHeight <= 0)) {
			throw new RuntimeException("picture has no target extent");
		}
	}
	void checkImage(ImageObject bin) throws IOException {

		
		String binType = "unknown";
		try {
			if (bin.type != null) {
				binType = bin.type.name();
			}
			
			byte[] bytes = bin.data.getBinaryData();
			
			if (bytes.length == 0) {
				throw new RuntimeException("no picture data");
			}
			
			// Single-slot arrays serve as out parameters for ImageUtil; slot 0 starts null, so if
			// the reader stores no source extent the check fails.
			SourceExtent[] logicExtentRead = new SourceExtent[1];
			logicExtentRead[0] = null;
			
			TargetExtent[] physicExtentRead = new TargetExtent[1];
			physicExtentRead[0] = null;
			
			// A null type throws here and the catch reports it as an "unknown" failure; types with
			// no case pass after only the data-length check.
			switch (bin.type) {
			case WMF:
				physicExtentRead[0] = ImageUtil.getWmfDetails(bin, logicExtentRead, bin.targetExtent);
				checkExtents(logicExtentRead, physicExtentRead);
				break;
			case EMF:
				physicExtentRead[0] = ImageUtil.getEmfDetails(bin, logicExtentRead, bin.targetExtent);
				checkExtents(logicExtentRead, physicExtentRead);
				break;
			case BMP:
			case PNG:
			case JPG:
			case GIF:
				physicExtentRead[0] = ImageUtil.getRasterImageDetails(bin, logicExtentRead, bin.targetExtent);
				// Raster images are checked for a target extent only.
				checkExtents(null, physicExtentRead);
				break;
			}
			
		}
		catch (Throwable t) {
			t.printStackTrace();
			throw new IOException(String.format("read %s picture failure '%s'",
					binType,
					t.getMessage()), t);
		}
	}
	
	
	@Override
	public void putMediaData(MediaObject mediaObject) throws IOException{
		checkNotClosed();
		
		if (mediaObject instanceof ImageObject) {
			checkImage((ImageObject)mediaObject);
		}
		else if (mediaObject instanceof OleObject) {
			// For an OLE object only its embedded image is checked.
			checkImage(((OleObject)mediaObject).image);
		}
	}
	
	@Override
    public void createAnnotation(Annotation annot) throws IOException {
		// Annotations and marks only require an open generator.
		checkNotClosed();
	}
	
	@Override
    public void singleMark(AnnotMark mark) throws IOException {
		checkNotClosed();
	}
	
	@Override
    public void beginMark(AnnotMarkBegin markBegin) throws IOException {
		checkNotClosed();
	}
	
	@Override
    public void endMark(AnnotMarkEnd markEnd) throws IOException {
		checkNotClosed();
	}
}
