/*
 * Shared MIME type and file extension strings for the image formats, used by ImageType both for
 * its constants and for the fromMime lookup.
 */
package com.lanvebex.catrgn.report.adapter.mediaobject;

public interface ImageTypes {
	String MIME_BMP = "image/bmp";
	String MIME_PNG = "image/png";
	String MIME_JPG = "image/jpeg";
	String MIME_GIF = "image/gif";
	String MIME_SVG = "image/svg+xml";
	String MIME_EMF = "image/x-emf";
	String MIME_WMF = "image/wmf";
	
	String EXTENSION_BMP = "bmp";
	String EXTENSION_PNG = "png";
	String EXTENSION_JPG = "jpg";
	String EXTENSION_GIF = "gif";
	String EXTENSION_SVG = "svg";
	String EXTENSION_EMF = "emf";
	String EXTENSION_WMF = "wmf";

}
