/*
 * Reads picture sizes, builds and parses base64 data URIs, and converts images between raster
 * formats, an intermediate VG drawing stream, EMF and SVG. A load method records each vector input
 * (EMF, WMF, SVG, and optionally a raster image) into a VgPict. VgInterpreter later replays that
 * byte stream into an AWT raster, an EMF writer or an SVG writer, using the image cache carried in
 * the VgPict to resolve image references. Sizes travel as SourceExtent (logical or pixel units)
 * and TargetExtent (twips) inside a ConvertParam, which the vgTo methods read and update and
 * resultExtents copies back into the caller's one-element arrays. The page helpers at the end pick
 * a paper size and orientation that let a picture's target extent fit.
 */
package com.lanvebex.catrgn.report.adapter.util;

import com.lanvebex.catrgn.pervasive.util.AppendableOuputStream;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.StringOutputStream;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.adapter.mediaobject.SourceExtent;
import com.lanvebex.catrgn.report.adapter.mediaobject.TargetExtent;
import com.lanvebex.catrgn.report.adapter.model.docbook.PaperSize;
import com.lanvebex.elorn.geometry.Geometry;
import com.lanvebex.elorn.geometry.Transformation;
import com.lanvebex.elorn.imagemisc.ImageInfoReader;
import com.lanvebex.elorn.ngc.CompositeGc;
import com.lanvebex.elorn.ngc.Gc;
import com.lanvebex.elorn.ngc.GcBounds;
import com.lanvebex.elorn.ngc.ImageDeclarer;
import com.lanvebex.elorn.ngc.ImageInfo;
import com.lanvebex.elorn.ngc.ImageResolver;
import com.lanvebex.elorn.ngc.style.CssUnit;
import com.lanvebex.elorn.ngcawt.AwtGc;
import com.lanvebex.elorn.ngcawt.AwtImageResolver;
import com.lanvebex.elorn.ngcawt.AwtTextMetric;
import com.lanvebex.elorn.ngcemf.EmfGc;
import com.lanvebex.elorn.ngcemf.EmfGcHandler;
import com.lanvebex.elorn.ngcemf.EmfHandlerAdapter;
import com.lanvebex.elorn.ngcemf.EmfHeader;
import com.lanvebex.elorn.ngcemf.EmfReader;
import com.lanvebex.elorn.ngcemf.EmfWriter;
import com.lanvebex.elorn.ngcsvg.SvgGc;
import com.lanvebex.elorn.ngcsvg.SvgRenderer;
import com.lanvebex.elorn.ngcwmf.WmfAdapter;
import com.lanvebex.elorn.ngcwmf.WmfGcHandler;
import com.lanvebex.elorn.ngcwmf.WmfReader;
import com.lanvebex.elorn.vg.VgGc;
import com.lanvebex.elorn.vg.VgInterpreter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.xml.sax.SAXException;

public class ImageUtil {

	static final int FLOAT_MANTISSA = 23;
	/**
	 * Largest value of a 23-bit mantissa field; getOptimalIntFactor divides it by the picture size
	 * to pick the EMF scale factor.
	 */
	static final int FLOAT_MANTISSA_MAX = 8388607;

	/**
	 * Settings and results of one vector conversion: the vgTo methods read dpi and maxExtent, and
	 * overwrite sourceExtent and targetExtent with what they computed.
	 */
	public static class ConvertParam {
		public SourceExtent sourceExtent = null;
		public TargetExtent targetExtent = null;
		/**
		 * Upper bound in twips for the output size; vgToBitmapExtent and vgToEmf fit their result
		 * inside it.
		 */
		public TargetExtent maxExtent = new TargetExtent(11906, 11906);
		/**
		 * Pixels per inch; only vgToBitmapExtent reads it, to turn twips into pixels.
		 */
		public int dpi = 96;
	}

	/**
	 * Returns the decoded payload of a "data:<type>;base64,<payload>" URI and stores the type in
	 * pContentType[0], which must have at least one slot. Malformed base64 raises
	 * IllegalArgumentException from the decoder, which is rethrown as IOException.
	 */
	public static byte[] decodeURIScheme(String uri, String[] pContentType) throws IOException {
		try {
			if (uri.startsWith("data:")) {
				int sep = uri.indexOf(";base64,");
				if (sep > 0) {
					pContentType[0] = uri.substring(5, sep);
					// For "data:image/png;base64,AAAA" the marker sits at index 14, so the type is
					// characters 5 to 13 ("image/png") and decoding starts at index 22.
					return Base64.getDecoder().decode(uri.substring(sep + 8));
				}
			}
		} catch (IllegalArgumentException exc) {
			throw new IOException(exc);
		}
		// Reached for a URI without the "data:" prefix or without the ";base64," marker;
		// pContentType is then left untouched.
		return null;
	}

	public static void dataURIScheme(String contentType, InputStream is, Appendable out) throws IOException {
		out.append("data:").append(contentType).append(";base64,");

		// The prefix goes straight to the Appendable, then the stream's bytes pass through a
		// base64 encoder; closing the encoder at the end of the try writes the final partial group
		// and its padding.
		try (OutputStream b64os = Base64.getEncoder().wrap(new AppendableOuputStream(out))) {
			StreamUtil.writeAllFromStream(is, b64os);
		}
	}

	public static String dataURIScheme(String contentType, InputStream is) throws IOException {
		StringOutputStream out = new StringOutputStream();
		dataURIScheme(contentType, is, out);
		return out.toString();
	}

	public static String dataURIScheme(String contentType, ByteArrayOutputStream os) throws IOException {
		StringOutputStream out = new StringOutputStream();
		out.append("data:").append(contentType).append(";base64,");

		// The explicit close below must come before toString, because the encoder emits its last
		// bytes and padding only on close.
		OutputStream b64os = Base64.getEncoder().wrap(out);
		os.writeTo(b64os);
		b64os.close();
		return out.toString();
	}

	/**
	 * An extent the caller placed in its one-element array wins over the one stored on the image;
	 * a null array or null element falls back to the image, which may itself be null.
	 */
	static SourceExtent basicSourceExtent(ImageObject image, SourceExtent[] sourceExtent) {
		return (sourceExtent == null || sourceExtent[0] == null) ? image.sourceExtent : sourceExtent[0];
	}

	public static TargetExtent basicTargetExtent(ImageObject image, TargetExtent targetExtent) {
		return targetExtent != null ? targetExtent : image.targetExtent;
	}

	/**
	 * Array form of the overload above, so callers can pass their in/out array directly.
	 */
	static TargetExtent basicTargetExtent(ImageObject image, TargetExtent[] targetExtent) {
		return basicTargetExtent(image, targetExtent == null ? null : targetExtent[0]);
	}

	/**
	 * viewBox holds x, y, width, height; a given width or height is converted to twips (20 per
	 * point) and the other side follows from the viewBox aspect ratio.
	 */
	public static TargetExtent getSvgExtent(String width, String height, float[] viewBox) {
		float vbRatio = viewBox[2] / viewBox[3];
		if (width != null) {
			// Example: viewBox width 400, height 200 gives ratio 2; a width parsing to 100 yields
			// 2000 twips wide and 1000 high.
			float twips = 20f * CssUnit.parseValueUnit(width, "pt");
			return new TargetExtent((int) (twips), (int) (twips / vbRatio));
		} else if (height != null) {
			float twips = 20f * CssUnit.parseValueUnit(height, "pt");
			return new TargetExtent((int) (twips * vbRatio), (int) (twips));
		} else {
			// With neither attribute, the viewBox width and height are read as pixels and
			// converted to points, then twips.
			return new TargetExtent(
				(int) (20f * CssUnit.convert(viewBox[2], "px", "pt")),
				(int) (20f * CssUnit.convert(viewBox[3], "px", "pt")));
		}
	}

	public static TargetExtent getSvgExtent(String width, String height, String viewBox) {
		// Splits on single spaces or commas, so "0 0 400 200" gives four numbers; any other item
		// count, such as extra blanks leaving empty items, returns null.
		String[] items = viewBox.split("[ ,]");
		if (items.length == 4) {
			float[] viewport = new float[4];
			for (int i = 0; i < 4; ++i) {
				viewport[i] = Float.parseFloat(items[i]);
			}
			return getSvgExtent(width, height, viewport);
		}
		return null;
	}

	public static TargetExtent getDeclaredSvgExtent(InputStream is) throws IOException {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// Every external entity resolves to an empty stream, so DTDs and entities referenced
			// by the document are not fetched.
			factory.setXMLResolver(new XMLResolver() {
				@Override
				public Object resolveEntity(String publicId, String systemId, String baseURI,
						String namespace) throws XMLStreamException {
					return new ByteArrayInputStream(new byte[0]);
				}
			});
			XMLStreamReader reader = factory.createXMLStreamReader(is);
			if (!reader.hasNext()) {
				return null;
			}
			// Skips prolog events up to the first start element; only that root is inspected, and
			// it must be named svg.
			int event = reader.next();
			while (reader.hasNext() && event != XMLStreamReader.START_ELEMENT) {
				event = reader.next();
			}
			if (event == XMLStreamReader.START_ELEMENT && reader.getLocalName().equals("svg")) {
				String w = reader.getAttributeValue(null, "width");
				String h = reader.getAttributeValue(null, "height");
				String vb = reader.getAttributeValue(null, "viewBox");
				// Width and height together set the extent directly; otherwise the viewBox
				// supplies the aspect ratio, using whichever of the two is present. Without
				// either, null is returned.
				if (w != null && h != null) {
					float twipsX = 20 * CssUnit.parseValueUnit(w, "pt");
					float twipsY = 20 * CssUnit.parseValueUnit(h, "pt");
					return new TargetExtent((int) twipsX, (int) twipsY);
				} else if (vb != null) {
					return getSvgExtent(w, h, vb);
				}
			}
		} catch (XMLStreamException | FactoryConfigurationError exc) {
			throw new IOException(exc);
		}
		return null;
	}

	/**
	 * Unlike WMF and EMF, no source extent is read from SVG data; only a missing target extent is
	 * filled from the document root, and the chosen source extent is written back to
	 * pSourceExtent[0].
	 */
	public static TargetExtent getSvgDetails(ImageObject image, SourceExtent[] pSourceExtent, TargetExtent targetExtent)
			throws IOException {
		SourceExtent sourceExtent = basicSourceExtent(image, pSourceExtent);
		targetExtent = basicTargetExtent(image, targetExtent);
		if (targetExtent == null) {
			try (InputStream is = image.data.getInputStream()) {
				targetExtent = getDeclaredSvgExtent(is);
			}
		}

		if (pSourceExtent != null) {
			pSourceExtent[0] = sourceExtent;
		}

		return targetExtent;
	}

	public static TargetExtent getWmfDetails(ImageObject image, SourceExtent[] pSourceExtent, TargetExtent pTargetExtent)
			throws IOException {
		// One-element arrays let the anonymous WMF callbacks below assign the results; the file is
		// parsed only when one of the two is still unknown.
		final SourceExtent[] sourceExt = { basicSourceExtent(image, pSourceExtent) };
		final TargetExtent[] targetExt = { basicTargetExtent(image, pTargetExtent) };
		if (sourceExt[0] == null || targetExt[0] == null) {
			try (InputStream is = image.data.getInputStream()) {
				WmfReader.read(is, new WmfAdapter() {
					@Override
					public void setWindowExtEx(int width, int height) {
						// The first callback to set a value wins. The window extent becomes the
						// logical size, and the target is derived from it without a units-per-inch
						// value.
						if (sourceExt[0] == null) {
							sourceExt[0] = new SourceExtent(width, height);
						}
						if (targetExt[0] == null) {
							targetExt[0] = TargetExtent.fromSource(sourceExt[0]);
						}
					}
					@Override
					public void handleHeader(int level, int headerSize, int format, int version, int wsize,
							int maxRecord, int maxIncrement) {
						// Noop
					}
					@Override
					public void handlePlaceable(int key, int handle, int left, int top, int right, int bottom,
							int inch, int reserved) {
						// Placeable bounds give the logical size, e.g. left 0, right 2000, top 0,
						// bottom 1000 gives 2000 by 1000; inch, the logical units per inch,
						// converts it to the target extent.
						if (sourceExt[0] == null) {
							sourceExt[0] = new SourceExtent(right - left, bottom - top);
						}
						if (targetExt[0] == null) {
							targetExt[0] = TargetExtent.fromSource(sourceExt[0], inch);
						}
					}
				});
			}
		}
		if (pSourceExtent != null) {
			pSourceExtent[0] = sourceExt[0];
		}
		return targetExt[0];
	}

	public static TargetExtent getEmfDetails(ImageObject image, SourceExtent[] pSourceExtent, TargetExtent pTargetExtent)
			throws IOException {
		// Same pattern as WMF, but the EMF header callback replaces both values whenever the file
		// is read, including one the caller supplied.
		final SourceExtent[] sourceExt = { basicSourceExtent(image, pSourceExtent) };
		final TargetExtent[] targetExt = { basicTargetExtent(image, pTargetExtent) };
		if (sourceExt[0] == null || targetExt[0] == null) {
			EmfReader emf = new EmfReader(new EmfHandlerAdapter() {
				@Override
				public void header(EmfHeader header) {
					sourceExt[0] = new SourceExtent(header.bounds[2] - header.bounds[0],
						header.bounds[3] - header.bounds[1]);
					// The EMF frame rectangle is in hundredths of a millimetre, hence the divisor
					// 100.
					targetExt[0] = TargetExtent.fromMillimeters(header.frame[2] - header.frame[0],
						header.frame[3] - header.frame[1], 100);
				}
			});
			try (InputStream is = image.data.getInputStream()) {
				emf.read(is);
			}
		}
		if (pSourceExtent != null) {
			pSourceExtent[0] = sourceExt[0];
		}
		return targetExt[0];
	}

	/**
	 * The pixel size is always read from the image data and replaces any supplied source extent; a
	 * missing target extent is then derived from that pixel size.
	 */
	public static TargetExtent getRasterImageDetails(ImageObject image, SourceExtent[] pSourceExtent, TargetExtent targetExtent)
			throws IOException {
		SourceExtent sourceExtent = basicSourceExtent(image, pSourceExtent);
		targetExtent = basicTargetExtent(image, targetExtent);
		try (InputStream is = image.data.getInputStream()) {
			ImageInfo info = ImageInfoReader.extractImageInfo(is);
			sourceExtent = new SourceExtent(info.width, info.height);
		}

		if (pSourceExtent != null) {
			pSourceExtent[0] = sourceExtent;
		}

		return targetExtent == null ? TargetExtent.fromSource(sourceExtent) : targetExtent;
	}

	public static TargetExtent getImageDetails(ImageObject image, SourceExtent[] pSourceExtent, TargetExtent targetExtent)
			throws IOException {
		// EMF, WMF and SVG have their own readers; any other type must be raster, otherwise
		// IOException.
		switch (image.type) {
			case EMF:
				return getEmfDetails(image, pSourceExtent, targetExtent);
			case WMF:
				return getWmfDetails(image, pSourceExtent, targetExtent);
			case SVG:
				return getSvgDetails(image, pSourceExtent, targetExtent);
			default:
				if (image.type.isRaster) {
					return getRasterImageDetails(image, pSourceExtent, targetExtent);
				} else {
					throw new IOException("Cannot get image details for " + image.type);
				}
		}
	}

	/**
	 * imageFormat is an ImageIO format name; read returns null when no reader recognises the
	 * bytes, and write returns false when no writer exists for the format.
	 */
	public static byte[] convertRaster(byte[] data, String imageFormat)
			throws IOException {
		try (ByteArrayInputStream bais = new ByteArrayInputStream(data);
				ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			BufferedImage i = ImageIO.read(bais);
			if (i == null) {
				throw new IOException("Failed to read picture data");
			}
			if (!ImageIO.write(i, imageFormat, baos)) {
				throw new IOException(String.format("Failed to convert picture data into format %s", imageFormat));
			}
			return baos.toByteArray();
		}
	}

	/**
	 * Uses the target type's extension as the ImageIO format name and keeps the source image's
	 * extents unchanged.
	 */
	public static ImageObject convertRaster(ImageObject source, ImageType targetType) throws IOException {
		byte[] data = convertRaster(source.data.getBinaryData(), targetType.extension);
		return new ImageObject(MediaData.fromBytes(data), targetType, source.sourceExtent, source.targetExtent);
	}

	/**
	 * A recorded drawing: the VG byte stream, its bounding rectangle, and the image cache whose
	 * ids the stream refers to, which must be used again when the stream is replayed.
	 */
	public static class VgPict<T extends ImageDeclarer & ImageResolver> {
		public final byte[] data;
		public final float[] bounds;
		public final T imageCache;

		public VgPict(byte[] data, float[] bounds, T imageCache) {
			this.bounds = bounds;
			this.data = data;
			this.imageCache = imageCache;
		}
	}

	/**
	 * Renders the SVG into a VgGc that writes to an in-memory buffer; the renderer itself reports
	 * the drawing bounds.
	 */
	public static <T extends ImageDeclarer & ImageResolver> VgPict<T> loadSvg(ImageObject image, T imageCache)
			throws IOException {
		try (InputStream is = image.data.getInputStream()) {
			ByteArrayOutputStream binary = new ByteArrayOutputStream();

			SvgRenderer svg = new SvgRenderer(new VgGc(new DataOutputStream(binary), imageCache)) {
				int imageCount = 0;
				@Override
				protected String getImageId(String imageUrl) {
					// Each embedded image URL gets a sequential id (img0, img1, ...) per renderer
					// and is declared in the cache, so the VG stream refers to images only by id.
					String imgId = "img" + imageCount++;
					imageCache.declareImageFromUrl(imgId, imageUrl);
					return imgId;
				}
			};
			svg.readAndDisplay(is);
			float[] bounds = svg.getBounds();
			return new VgPict<T>(binary.toByteArray(), bounds, imageCache);
		} catch (IllegalArgumentException | SAXException | ParserConfigurationException exc) {
			throw new IOException(exc);
		}
	}

	public static <T extends ImageDeclarer & ImageResolver> VgPict<T> loadEmf(ImageObject image, T imageCache)
			throws IOException {
		try (InputStream is = image.data.getInputStream()) {

			GcBounds boundingBox = new GcBounds(new AwtTextMetric());
			ByteArrayOutputStream binary = new ByteArrayOutputStream();
			// CompositeGc forwards each drawing call both to GcBounds, which accumulates the drawn
			// area, and to VgGc, which records the call; the returned bounds come from the
			// drawing, not the EMF header.
			CompositeGc drawer = new CompositeGc(new Gc[] {
				boundingBox,
				new VgGc(new DataOutputStream(binary)) });
			boundingBox.setImageResolver(imageCache);

			EmfReader reader = new EmfReader(new EmfGcHandler(drawer, imageCache));
			reader.read(is);

			return new VgPict<T>(binary.toByteArray(), boundingBox.getBounds(), imageCache);
		}
	}

	public static <T extends ImageDeclarer & ImageResolver> VgPict<T> loadWmf(ImageObject image, T imageCache)
			throws IOException {
		try (InputStream is = image.data.getInputStream()) {
			GcBounds boundingBox = new GcBounds(new AwtTextMetric());
			ByteArrayOutputStream binary = new ByteArrayOutputStream();
			CompositeGc drawer = new CompositeGc(new Gc[] {
				boundingBox,
				new VgGc(new DataOutputStream(binary)) });
			boundingBox.setImageResolver(imageCache);

			WmfGcHandler wmf = new WmfGcHandler(drawer, imageCache);
			SourceExtent sourceExtent = image.sourceExtent;
			TargetExtent targetExtent = image.targetExtent;
			// Dimensions are preset only when the image already carries both extents, such as
			// those found by getWmfDetails; otherwise the handler works from the file alone.
			if (sourceExtent != null && targetExtent != null) {
				wmf.initializeDimensions(sourceExtent.logicWidth, sourceExtent.logicHeight,
					targetExtent.twipsWidth, targetExtent.twipsHeight);
			}

			WmfReader.read(image.data.getInputStream(), wmf);
			// The bounds tracked while drawing are merged with the handler's own bounds before
			// wmf.bounds is returned as the picture bounds.
			Geometry.rectangleMergeWithRectangle(wmf.bounds, boundingBox.getBounds());

			return new VgPict<T>(binary.toByteArray(), wmf.bounds, imageCache);
		}
	}

	/**
	 * Wraps a raster image as a VG drawing: the image data is declared in the cache under the
	 * fixed id RasterImage1, and a single image call referencing that id is recorded.
	 */
	public static <T extends ImageDeclarer & ImageResolver> VgPict<T> rasterToVg(ImageObject image, T imageCache)
			throws IOException {
		GcBounds boundingBox = new GcBounds(new AwtTextMetric());
		ByteArrayOutputStream binary = new ByteArrayOutputStream();
		CompositeGc drawer = new CompositeGc(new Gc[] {
			boundingBox,
			new VgGc(new DataOutputStream(binary)) });
		boundingBox.setImageResolver(imageCache);

		((ImageDeclarer) imageCache).declareImage("RasterImage1", image.data.getInputStream());

		drawer.image("RasterImage1", 0, 0, 0, 0);

		return new VgPict<T>(binary.toByteArray(), boundingBox.getBounds(), imageCache);
	}

	public static <T extends ImageDeclarer & ImageResolver> VgPict<T> loadVg(ImageObject image, T imageCache)
			throws IOException {
		return loadVg(image, imageCache, false);
	}

	/**
	 * rasterToVg decides whether raster inputs are wrapped or rejected; the two-argument overload
	 * passes false, so raster input raises IOException there.
	 */
	public static <T extends ImageDeclarer & ImageResolver> VgPict<T> loadVg(ImageObject image, T imageCache,
			boolean rasterToVg) throws IOException {
		switch (image.type) {
			case EMF:
				return loadEmf(image, imageCache);
			case WMF:
				return loadWmf(image, imageCache);
			case SVG:
				return loadSvg(image, imageCache);
			default:
				if (rasterToVg && image.type.isRaster)
					return rasterToVg(image, imageCache);
				else
					throw new IOException("Unsupported vector graphic format " + image.type.name());
		}
	}

	/**
	 * Computes the pixel size of a bitmap for the picture and stores the matching twips size in
	 * cp.targetExtent. twipsSize is pixels per twip, using 1440 twips per inch: 96 dpi gives 1/15.
	 */
	public static SourceExtent vgToBitmapExtent(ConvertParam cp, float[] bounds) {
		float twipsSize = cp.dpi / 1440f;
		float picHeight = Math.abs(bounds[3] - bounds[1]);
		float picWidth = Math.abs(bounds[2] - bounds[0]);
		SourceExtent sourceExt = null;
		TargetExtent targetExt = cp.targetExtent;

		if (targetExt == null) {
			// No target: scale the drawing to fit the maximum extent, keeping its aspect. Bounds
			// 1000 by 500 with the default maximum at 96 dpi give scale about 0.79, about 793 by
			// 396 pixels, and 11895 by 5940 twips.
			float scaleW = (cp.maxExtent.twipsWidth * twipsSize) / picWidth;
			float scaleH = (cp.maxExtent.twipsHeight * twipsSize) / picHeight;

			float scale = Math.min(scaleW, scaleH);
			sourceExt = new SourceExtent((int) (picWidth * scale), (int) (picHeight * scale));
			targetExt = new TargetExtent((int) (sourceExt.logicWidth / twipsSize),
				(int) (sourceExt.logicHeight / twipsSize));
		} else {
			// A given target is first fitted to the maximum; then twips convert straight to
			// pixels, e.g. 2880 by 1440 twips at 96 dpi gives 192 by 96 pixels.
			targetExt = TargetExtent.fitExtent(targetExt, cp.maxExtent.twipsWidth, cp.maxExtent.twipsHeight);

			sourceExt = new SourceExtent((int) (targetExt.twipsWidth * twipsSize),
				(int) (targetExt.twipsHeight * twipsSize));
		}
		cp.targetExtent = targetExt;
		return sourceExt;
	}

	/**
	 * Replays the VG stream onto a transparent premultiplied-alpha image of the given pixel size,
	 * then encodes it with ImageIO under the type's extension.
	 */
	public static <T extends ImageResolver & ImageDeclarer> void vgToRaster(SourceExtent targetExt, VgPict<T> pict,
			ImageType imageType, OutputStream binary) throws IOException {
		BufferedImage image = new BufferedImage(targetExt.logicWidth, targetExt.logicHeight,
			BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D drawer = image.createGraphics();

		AwtGc gc = new AwtGc(drawer);
		gc.setImageResolver(pict.imageCache);
		// The six values built from the picture bounds and the pixel rectangle are applied as the
		// graphics transform before any drawing.
		float[] tr = Transformation.create(pict.bounds,
			new float[] { 0, 0, targetExt.logicWidth, targetExt.logicHeight });
		gc.transform(tr[0], tr[1], tr[2], tr[3], tr[4], tr[5]);

		new VgInterpreter(gc, pict.imageCache)
				.display(new DataInputStream(new ByteArrayInputStream(pict.data)));

		if (!ImageIO.write(image, imageType.extension, binary)) {
			throw new IOException(String.format("Failed to convert picture data into format %s", imageType.extension));
		}
	}

	/**
	 * Buffered form of vgToRaster that returns the encoded image bytes.
	 */
	public static <T extends ImageResolver & ImageDeclarer> byte[] vgToRaster(SourceExtent targetExt, VgPict<T> pict,
			ImageType imageType) throws IOException {
		ByteArrayOutputStream binary = new ByteArrayOutputStream();
		vgToRaster(targetExt, pict, imageType, binary);
		return binary.toByteArray();
	}

	// Integer scale factor that keeps the scaled picture coordinates within the
	// float mantissa range, with room for 96 dpi and a factor of 2
	static float getOptimalIntFactor(float[] bounds) {
		// The larger side of the bounds sets the factor: a side of 1000 gives 8388607 / 1000 / 96
		// / 2, about 43.7, rounded to 44.
		float height = Math.max(bounds[2] - bounds[0], bounds[3] - bounds[1]);
		return Math.round(FLOAT_MANTISSA_MAX / height / 96f / 2f);
	}

	/**
	 * Scales the picture by an integer factor before writing EMF, then derives the source extent
	 * from the final view box and fits the target extent to cp.maxExtent.
	 */
	public static <T extends ImageResolver & ImageDeclarer> void vgToEmf(ConvertParam cp, VgPict<T> pict,
			OutputStream binary) throws IOException {
		TargetExtent targetExt = cp.targetExtent;
		float factor = getOptimalIntFactor(pict.bounds);

		ByteArrayOutputStream headers = new ByteArrayOutputStream();
		ByteArrayOutputStream events = new ByteArrayOutputStream();
		// Header and records go to separate buffers; the header is copied to the output first,
		// followed by the records.
		EmfGc gc = new EmfGc(new EmfWriter(headers, events), factor);
		gc.setViewBox(new float[] { pict.bounds[0] * factor, pict.bounds[1] * factor, pict.bounds[2] * factor,
				pict.bounds[3] * factor });
		gc.setImageResolver(pict.imageCache);

		new VgInterpreter(gc, pict.imageCache)
				.display(new DataInputStream(new ByteArrayInputStream(pict.data)));
		// end must run before getViewBox, so the view box read below is the final one.
		gc.end(0);

		float[] viewBox = gc.getViewBox();
		SourceExtent sourceExtent = new SourceExtent((int) (viewBox[2] - viewBox[0]), (int) (viewBox[3] - viewBox[1]));

		// Fix target extent from source extent and factor if don't already have one
		if (targetExt == null) {
			// The cast applies before the multiplication, so a factor of 44 gives 4224 units per
			// inch.
			targetExt = TargetExtent.fromSource(sourceExtent, (int)factor * 96);
		}
		cp.sourceExtent = sourceExtent;
		cp.targetExtent = TargetExtent.fitExtent(targetExt, cp.maxExtent.twipsWidth,
			cp.maxExtent.twipsHeight);

		headers.writeTo(binary);
		events.writeTo(binary);
	}

	/**
	 * Writes SVG whose viewport is the pixel size from vgToBitmapExtent, which also updates
	 * cp.targetExtent; that pixel size becomes cp.sourceExtent.
	 */
	public static <T extends ImageResolver & ImageDeclarer> void vgToSvg(ConvertParam cp, VgPict<T> pict,
			OutputStream binary) throws IOException {
		SourceExtent targetExt = vgToBitmapExtent(cp, pict.bounds);
		cp.sourceExtent = targetExt;

		Writer w = new OutputStreamWriter(binary, StandardCharsets.UTF_8);
		SvgGc svg = new SvgGc(w, pict.imageCache);
		svg.begin("SVG", "", new float[] { 0, 0, targetExt.logicWidth, targetExt.logicHeight }, "UTF-8", false);
		float[] tr = Transformation.create(pict.bounds,
			new float[] { 0, 0, targetExt.logicWidth, targetExt.logicHeight });
		svg.transform(tr[0], tr[1], tr[2], tr[3], tr[4], tr[5]);

		new VgInterpreter(svg, pict.imageCache)
				.display(new DataInputStream(new ByteArrayInputStream(pict.data)));

		svg.end();
		// The writer is flushed rather than closed, so encoded characters reach binary while the
		// caller's stream stays open.
		w.flush();
	}

	/**
	 * Copies the computed extents back only into arrays the caller supplied.
	 */
	static void resultExtents(ConvertParam cp, SourceExtent[] sourceExt, TargetExtent[] targetExt) {
		if (sourceExt != null) {
			sourceExt[0] = cp.sourceExtent;
		}
		if (targetExt != null) {
			targetExt[0] = cp.targetExtent;
		}
	}

	public static <T extends ImageResolver & ImageDeclarer> void convertVgToRaster(VgPict<T> pict, SourceExtent sourceExt[],
			int maxWidth, int maxHeight, int dpi, TargetExtent targetExt[], ImageType imageType, OutputStream binary)
			throws IOException {

		ConvertParam cp = new ConvertParam();
		cp.dpi = dpi;
		cp.maxExtent = new TargetExtent(maxWidth, maxHeight);
		cp.targetExtent = targetExt == null ? null : targetExt[0];
		// The target extent comes only from the caller's array; the pixel size is computed first,
		// then the picture is drawn at that size.
		vgToRaster(vgToBitmapExtent(cp, pict.bounds), pict, imageType, binary);
		resultExtents(cp, sourceExt, targetExt);
	}

	public static <T extends ImageResolver & ImageDeclarer> byte[] convertVgToRaster(VgPict<T> pict, SourceExtent sourceExt[],
			int maxWidth, int maxHeight, int dpi, TargetExtent targetExt[], ImageType imageType)
			throws IOException {
		ByteArrayOutputStream binary = new ByteArrayOutputStream();

		convertVgToRaster(pict, sourceExt, maxWidth, maxHeight, dpi, targetExt, imageType, binary);
		return binary.toByteArray();
	}

	public static void convertVgToRaster(ImageObject image, SourceExtent sourceExt[], int maxWidth, int maxHeight, int dpi,
			TargetExtent targetExt[], ImageType imageType, OutputStream binary) throws IOException {
		VgPict<AwtImageResolver> pict = loadVg(image, new AwtImageResolver());

		ConvertParam cp = new ConvertParam();
		cp.dpi = dpi;
		cp.maxExtent = new TargetExtent(maxWidth, maxHeight);
		// Unlike the VgPict overload, a missing caller target falls back to the image's own target
		// extent; images are resolved through a fresh AwtImageResolver.
		cp.targetExtent = basicTargetExtent(image, targetExt);
		vgToRaster(vgToBitmapExtent(cp, pict.bounds), pict, imageType, binary);
		resultExtents(cp, sourceExt, targetExt);
	}

	public static byte[] convertVgToRaster(ImageObject image, SourceExtent sourceExt[], int maxWidth, int maxHeight,
			int dpi, TargetExtent targetExt[], ImageType imageType) throws IOException {
		ByteArrayOutputStream binary = new ByteArrayOutputStream();

		convertVgToRaster(image, sourceExt, maxWidth, maxHeight, dpi, targetExt, imageType, binary);
		return binary.toByteArray();
	}

	/**
	 * Only EMF and SVG outputs are handled; any other type raises IOException.
	 */
	public static <T extends ImageResolver & ImageDeclarer> void vgToVg(ConvertParam pict, VgPict<T> inpic,
			ImageType imageType, OutputStream binary)
			throws IOException {
		switch (imageType) {
			case EMF:
				vgToEmf(pict, inpic, binary);
				break;

			case SVG:
				vgToSvg(pict, inpic, binary);
				break;

			default:
				throw new IOException("VG transformation to " + imageType.name() + " not implemented");
		}
	}

	public static void convertVgToVg(ImageObject image, SourceExtent sourceExt[], int maxWidth, int maxHeight,
			TargetExtent targetExt[], ImageType imageType, OutputStream binary) throws IOException {
		VgPict<AwtImageResolver> inpic = loadVg(image, new AwtImageResolver());

		ConvertParam pict = new ConvertParam();
		pict.maxExtent = new TargetExtent(maxWidth, maxHeight);
		// dpi stays at the ConvertParam default of 96, which only affects SVG output through
		// vgToBitmapExtent.
		pict.targetExtent = basicTargetExtent(image, targetExt);
		vgToVg(pict, inpic, imageType, binary);
		resultExtents(pict, sourceExt, targetExt);
	}

	public static byte[] convertVgToVg(ImageObject image, SourceExtent sourceExt[], int maxWidth, int maxHeight,
			TargetExtent targetExt[], ImageType imageType) throws IOException {
		ByteArrayOutputStream binary = new ByteArrayOutputStream();

		convertVgToVg(image, sourceExt, maxWidth, maxHeight, targetExt, imageType, binary);
		return binary.toByteArray();
	}

	/**
	 * Same as the full convert with 96 dpi.
	 */
	public static void convert(ImageObject image, SourceExtent sourceExt[], int maxWidth, int maxHeight,
			TargetExtent targetExt[], ImageType imageType, OutputStream binary) throws IOException {
		convert(image, sourceExt, maxWidth, maxHeight, 96, targetExt, imageType, binary);
	}

	public static void convert(ImageObject image, SourceExtent sourceExt[], int maxWidth, int maxHeight,
			int dpi, TargetExtent targetExt[], ImageType imageType, OutputStream binary) throws IOException {
		boolean rasterInput = image.type.isRaster;
		boolean rasterOutput = imageType.isRaster;
		if (rasterInput) {
			if (rasterOutput) {
				// Raster-to-raster goes through ImageIO alone; extents and size limits are ignored
				// and the caller's arrays are left unchanged.
				binary.write(convertRaster(image.data.getBinaryData(), imageType.extension));
			} else {
				throw new IOException(
					String.format("Raster to VG transformation not supported %s -> %s", image.type.name(), imageType.name()));
			}
		} else if (rasterOutput) {
			// Vector input goes through a VgPict either way; raster output uses dpi, while vector
			// output ignores it.
			convertVgToRaster(image, sourceExt, maxWidth, maxHeight, dpi, targetExt, imageType, binary);
		} else {
			convertVgToVg(image, sourceExt, maxWidth, maxHeight, targetExt, imageType, binary);
		}
	}

	/**
	 * Returns the width and height left on the page after subtracting space, swapping the paper
	 * sides for landscape: width 12000, height 17000, landscape, space {1000, 2000} gives {16000,
	 * 10000}.
	 */
	public static int[] pageAvailableSpace(PaperSize size, boolean landscape, int[] space) {
		return new int[] { (landscape ? size.height : size.width) - space[0],
			(landscape ? size.width : size.height) - space[1] };
	}

	/**
	 * Tests whether the target, scaled by scale, fits the space; on success target[0] is replaced
	 * as a side effect.
	 */
	public static boolean isAvailableSpaceSuitable(int[] availSpace, TargetExtent[] target, float scale) {
		int width = availSpace[0];
		int height = availSpace[1];

		// Callers pass scale 0 to force the fit: the test then passes whenever the space is not
		// negative, so only the resize happens.
		if (target[0].twipsWidth * scale <= width && target[0].twipsHeight * scale <= height) {
			// Stretch target size to fit remaining space in page
			target[0] = TargetExtent.fitExtent(target[0], width, height);
			return true;
		}
		return false;
	}

	public static boolean bestPictureAndPageSize(PaperSize[] desired, boolean allowRotate,
			int desiredWidth, int desiredHeight, TargetExtent[] target,
			PaperSize[] page, boolean[] landscape, float scale) {
		int[] desiredExtents = { desiredWidth, desiredHeight };
		int[] availSpace = pageAvailableSpace(page[0], landscape[0], desiredExtents);
		return bestPictureAndPageSize(desired, allowRotate, desiredExtents, target, availSpace, page, landscape, scale);
	}

	/**
	 * Returns true when page[0] or landscape[0] was changed. Each successful fit test has already
	 * resized target[0], so the caller gets the adjusted extent either way.
	 */
	public static boolean bestPictureAndPageSize(PaperSize[] desired, boolean allowRotate,
			int[] desiredSpace, TargetExtent target[],
			int[] availSpace, PaperSize[] page, boolean[] landscape, float scale) {
		// naive algorithm, but should work for most use cases
		// exact algorithm is the 2D bin packing problem
		boolean proposedLandscape = landscape[0];
		PaperSize propsedPage = page[0];
		if (isAvailableSpaceSuitable(availSpace, target, scale)) {
			return false;
		}
		// Tries rotating the current page before trying other papers.
		if (allowRotate && isAvailableSpaceSuitable(pageAvailableSpace(propsedPage, !proposedLandscape, desiredSpace),
			target, scale)) {
			landscape[0] = !proposedLandscape;
			return true;
		}

		if (desired != null) {
			// Papers are tried in list order; the first that fits, upright or rotated, is chosen.
			for (PaperSize ps : desired) {
				if (isAvailableSpaceSuitable(pageAvailableSpace(ps, proposedLandscape, desiredSpace), target, scale)) {
					// When the fitting paper is the current one, the picture is refitted at scale
					// 0 and no change is reported.
					if (propsedPage.equals(ps)) {
						isAvailableSpaceSuitable(pageAvailableSpace(ps, proposedLandscape, desiredSpace), target, 0);
						return false;
					}
					page[0] = ps;
					return true;
				} else if (allowRotate && isAvailableSpaceSuitable(
					pageAvailableSpace(ps, !proposedLandscape, desiredSpace), target, scale)) {
					landscape[0] = !proposedLandscape;
					page[0] = ps;
					return true;
				}
			}
		}

		// Either large size or proposed/default size
		// The last item of the list is the largest if list is ordered
		boolean preferTurned = (float) target[0].twipsWidth / target[0].twipsHeight > 1;
		// Fallback when nothing fits: the last listed paper, or the current page when the list is
		// null or empty.
		PaperSize largest = desired == null || desired.length == 0 ? propsedPage : desired[desired.length - 1];

		// A picture wider than tall prefers landscape; if rotation is allowed and that differs,
		// switch orientation and force the fit.
		if (allowRotate && preferTurned != proposedLandscape) {
			landscape[0] = preferTurned;
			page[0] = largest;
			isAvailableSpaceSuitable(pageAvailableSpace(largest, preferTurned, desiredSpace), target, 0);
			return true;
		}
		// Otherwise keep the orientation; a change is reported only when the largest paper differs
		// from the current page.
		boolean same = propsedPage.equals(largest);
		page[0] = largest;

		isAvailableSpaceSuitable(
			same ? availSpace : pageAvailableSpace(largest, proposedLandscape, desiredSpace), target, 0);
		return !same;
	}
}
