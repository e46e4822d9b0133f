/*
 * Lists image formats with their MIME type, file extension and whether they are raster; SVG, EMF
 * and WMF are not.
 */
package com.lanvebex.catrgn.report.adapter.mediaobject;

public enum ImageType {
	BMP(ImageTypes.MIME_BMP, ImageTypes.EXTENSION_BMP, true), 
	PNG(ImageTypes.MIME_PNG, ImageTypes.EXTENSION_PNG, true), 
	JPG(ImageTypes.MIME_JPG, ImageTypes.EXTENSION_JPG, true), 
	GIF(ImageTypes.MIME_GIF, ImageTypes.EXTENSION_GIF, true), 
	SVG(ImageTypes.MIME_SVG, ImageTypes.EXTENSION_SVG, false), 
	EMF(ImageTypes.MIME_EMF, ImageTypes.EXTENSION_EMF, false), 
	WMF(ImageTypes.MIME_WMF, ImageTypes.EXTENSION_WMF, false);

	
	ImageType(String mime, String extension, boolean isRaster) {
		this.mime = mime;
		this.extension = extension;
		this.isRaster = isRaster;
	}
	public final String mime;
	public final String extension;
	public final boolean isRaster;	
	
	/**
	 * Maps a MIME string from ImageTypes to its constant, e.g. 'image/jpeg' gives JPG; unknown
	 * strings give null, and a null argument throws NullPointerException from the string switch.
	 */
	public static ImageType fromMime(String mimeType) {
		switch (mimeType) {
		case ImageTypes.MIME_BMP:
			return BMP;
		case ImageTypes.MIME_PNG:
			return PNG;
		case ImageTypes.MIME_JPG:
			return JPG;
		case ImageTypes.MIME_GIF:
			return GIF;
		case ImageTypes.MIME_EMF:
			return EMF;
		case ImageTypes.MIME_WMF:
			return WMF;
		case ImageTypes.MIME_SVG:
			return SVG;
		}
		return null;
	}
}
