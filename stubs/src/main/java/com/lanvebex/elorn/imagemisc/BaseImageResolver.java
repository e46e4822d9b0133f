// Stand-in for the graphics library's image store (com.lanvebex.elorn.imagemisc): images are
// declared under an id, from their bytes or from a URL (data: URI, file path or URL) read when
// first needed through getImageContent.
package com.lanvebex.elorn.imagemisc;

import com.lanvebex.elorn.ngc.ImageDeclarer;
import com.lanvebex.elorn.ngc.ImageInfo;
import com.lanvebex.elorn.ngc.ImageResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class BaseImageResolver implements ImageResolver, ImageDeclarer {

	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, String> urls = new HashMap<>();

	@Override
	public void declareImage(String id, InputStream content) throws IOException {
		images.put(id, content.readAllBytes());
	}

	@Override
	public void declareImageFromUrl(String id, String url) {
		urls.put(id, url);
	}

	/** Reads the content an image URL points at. */
	protected byte[] getImageContent(String imagePath) throws IOException {
		if (imagePath.startsWith("data:")) {
			final int comma = imagePath.indexOf(',');
			if (comma < 0 || !imagePath.substring(0, comma).endsWith(";base64"))
				throw new IOException("Unsupported data URI");
			return Base64.getDecoder().decode(imagePath.substring(comma + 1));
		}
		if (imagePath.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
			try (InputStream in = URI.create(imagePath).toURL().openStream()) {
				return in.readAllBytes();
			}
		}
		return Files.readAllBytes(new File(imagePath).toPath());
	}

	/** Reads an image stream to its bytes and closes it (IOException when there is no stream). */
	protected byte[] extractContent(InputStream in) throws IOException {
		if (in == null)
			throw new IOException("No image content");
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	@Override
	public byte[] getImageData(String id) throws IOException {
		byte[] data = images.get(id);
		if (data == null && urls.containsKey(id)) {
			data = getImageContent(urls.get(id));
			if (data != null)
				images.put(id, data);
		}
		return data;
	}

	@Override
	public ImageInfo getImageInfo(String id) throws IOException {
		final byte[] data = getImageData(id);
		return data == null ? null : ImageInfoReader.extractImageInfo(new ByteArrayInputStream(data));
	}
}
