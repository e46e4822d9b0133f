/*
 * Registers six report methods on a file type and implements them. Name and format are read
 * straight from the EnoviaObject. The four content methods first check the file out through
 * FcsSupport into a new temporary directory. They then turn it into rich text, an image, a byte
 * attachment or a decoded string, and delete the directory in a finally block whether or not they
 * succeed. String decoding chooses a charset from the first four bytes of the file: byte order
 * marks first, then fixed start patterns, then a fallback based on the file extension.
 */
package com.lanvebex.catrgn.connector.plm.commonconnector;

import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector.ConnectorException;
import com.lanvebex.catrgn.connector.interfaces.UniObject;
import com.lanvebex.catrgn.connector.interfaces.UniObject.InvocationException;
import com.lanvebex.catrgn.connector.plm.CommonConnector;
import com.lanvebex.catrgn.connector.plm.context.ConnectorContext;
import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.connector.utils.DataModelFactory;
import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;
import com.lanvebex.catrgn.pervasive.util.DirUtil;
import com.lanvebex.catrgn.pervasive.util.XMLReaderUtil;
import com.lanvebex.catrgn.report.adapter.mediaobject.FileAttachment;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.catrgn.report.datamodel.Method;
import com.lanvebex.catrgn.report.datamodel.MethodParameter;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.catrgn.report.datamodel.Util;
import com.lanvebex.catrgn.richText.RichText;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.FcsSupport;
import matrix.util.MatrixException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** Registration for file class and data. */
public final class RgnFile {

    /** Register file related methods. */
    public static void registerMethods( final ConnectorContext ctx,
                                        final Type fileCls,
                                        final CommonConnector connector ) throws ConnectorException {
        // Each registration binds a method name, a localized label and help text, a category, a
        // return type and a handler that receives the connector context, the instance and the call
        // inputs; every handler here casts the instance to EnoviaObject.
        connector.registerMethod(fileCls, "RGNFileAttachment",
                                 new I18nString("Method.RGNFileAttachment"),
                                 new I18nString("Method.RGNFileAttachment.Help"),
                                 I18nUtil.STR_ATTRIBUTE_CATEGORY, 0,
                                 Util.STANDARD_FILE_ATTACHMENT, RgnFile::fileAttachment, new MethodParameter[0]);
        connector.registerMethod(fileCls, "RGNFileName", 
                                 new I18nString("Method.RGNFileName"),
                                 new I18nString("Method.RGNFileName.Help"),
                                 I18nUtil.STR_ATTRIBUTE_CATEGORY, 0,
                                 Util.STANDARD_STRING, RgnFile::fileName, new MethodParameter[0]);
        connector.registerMethod(fileCls, "RGNFileFormat", 
                                 new I18nString("Method.RGNFileFormat"),
                                 new I18nString("Method.RGNFileFormat.Help"),
                                 I18nUtil.STR_ATTRIBUTE_CATEGORY, 0,
                                 Util.STANDARD_STRING, RgnFile::fileFormat, new MethodParameter[0]);
        
        // The chapter value reaches richContents as inputs[0] and is forwarded to
        // getRichTextFromFile, which extracts that chapter only when the value is non-null.
        final MethodParameter paramChapter = DataModelFactory.newMethodParameter("chapter",
                                                                                 new I18nString("MethodParameter.Chapter"),
                                                                                 Util.STANDARD_STRING,
                                                                                 1);
        // FileRichContents is the only method given a parameter; the others register an empty
        // parameter array, so their inputs carry no values.
        connector.registerMethod(fileCls, "FileRichContents", 
                                 new I18nString("Method.FileRichContents"),
                                 new I18nString("Method.FileRichContents.Help"),
                                 I18nUtil.STR_ATTRIBUTE_CATEGORY, 0,
                                 Util.STANDARD_RICHTEXT, RgnFile::richContents, new MethodParameter[] { paramChapter });
        connector.registerMethod(fileCls, "FileImageContents", 
                                 new I18nString("Method.FileImageContents"),
                                 new I18nString("Method.FileImageContents.Help"),
                                 I18nUtil.STR_ATTRIBUTE_CATEGORY, 0,
                                 Util.STANDARD_IMAGE, RgnFile::imageContents, new MethodParameter[0]);
        connector.registerMethod(fileCls, "FileStringContents", 
                                 new I18nString("Method.FileStringContents"),
                                 new I18nString("Method.FileStringContents.Help"),
                                 I18nUtil.STR_ATTRIBUTE_CATEGORY, 0,
                                 Util.STANDARD_STRING, RgnFile::stringContents, new MethodParameter[0]);
    }
    
    /** Return file name. */
    static String fileName( final ConnectorContext ctx,
                            final UniObject instance,
                            final IRGNConnector conn,
                            final Method method,
                            final Object... inputs ) {
        // The same name is used by the content methods as the file name to check out, so it must
        // match the file name stored for the document.
        return ((EnoviaObject) instance).getName();
    }
    
    /** Return file format. */
    static String fileFormat( final ConnectorContext ctx,
                              final UniObject instance,
                              final IRGNConnector conn,
                              final Method method,
                              final Object... inputs ) {
        // The content methods pass this same value as the checkout format; a non-String value
        // stored under this key makes the cast throw ClassCastException.
        return (String) ((EnoviaObject) instance).getAdditionalData("format");
    }
    
    /** Return file rich text content if possible. */
    static RichText richContents( final ConnectorContext ctx,
                                  final UniObject instance,
                                  final IRGNConnector conn,
                                  final Method method,
                                  final Object... inputs ) throws InvocationException {
		EnoviaObject fileObj = (EnoviaObject) instance;
		// Only a path is computed here; the directory itself is created by the mkdir below.
		File parent = getCheckoutDirectory();
		File file = null;
		String checkoutName = fileObj.getName();
		String checkoutFormat = (String) fileObj.getAdditionalData("format");
		// The documentId value is the object id handed to the FCS checkout, while the name and
		// format select which file of that object is fetched.
		String physicalId = (String) fileObj.getAdditionalData("documentId");
		try {
			// mkdir returns false if the directory already exists or cannot be made, and the
			// resulting IOException is wrapped by the generic catch below.
			if (!parent.mkdir()) {
				throw new IOException("Cannot create directory: " + parent.getAbsolutePath());
			}
			// The returned File is parent/checkoutName, so the read that follows depends on
			// checkout writing the file under exactly that name.
			file = checkoutFile(getContext(ctx), physicalId, checkoutName, checkoutFormat, parent.getAbsolutePath());
			// get the rich contents of the file
			return getRichTextFromFile(file, inputs);
		} catch (MatrixException  e) {
			// This catch must stay before the Exception catch, or it would be unreachable;
			// checkout failures get their own message, while read and mkdir failures fall through
			// to the next handler.
			throw new InvocationException ("GetFileRichContents: Cannot checkout file", e);
		} catch (Exception ioe) {
           throw new InvocationException("GetFileRichContents: Cannot get rich contents of file due to IO Exception", ioe);
		} finally {
			// The directory is removed recursively on success and on failure alike, so the
			// returned RichText must not depend on the file still existing.
			if (parent.exists()) {
				DirUtil.recurseFileDelete(parent, null, null, true);
			}
		}
    }
    
    /**
     * Return a file attachment from the selected document
     * 
     * @throws InvocationException 
     */
    static FileAttachment fileAttachment( final ConnectorContext ctx,
                                          final UniObject instance,
                                          final IRGNConnector conn,
                                          final Method method,
                                          final Object... inputs ) throws InvocationException {
        // Follows the same checkout-read-delete steps as richContents, but returns the raw bytes
        // with a MIME type instead of converting them.
        EnoviaObject fileObj = (EnoviaObject) instance;
        File parent = getCheckoutDirectory();
        File file = null;
        String checkoutName = fileObj.getName();
        String checkoutFormat = (String) fileObj.getAdditionalData("format");
        String physicalId = (String) fileObj.getAdditionalData("documentId");
        try {
            if (!parent.mkdir()) {
                throw new IOException("Cannot create directory: " + parent.getAbsolutePath());
            }

            file = checkoutFile(getContext(ctx), physicalId, checkoutName, checkoutFormat, parent.getAbsolutePath());

            // create a file attachment of the file
            String fileAbsPath = file.getPath();
            // The extension is the text after the last dot of the path, so "report.PNG" gives
            // "PNG", which getMimeType lowercases to "image/png"; a name with no dot yields text
            // that falls to the octet-stream default.
            String fileExtension = fileAbsPath.substring(fileAbsPath.lastIndexOf('.') + 1);
            String mimeType = getMimeType(fileExtension);
            // The buffer is sized from the checked-out file length and filled by a single read
            // call.
            byte[] fileContents = new byte[(int) file.length()];
            try (FileInputStream fis = new FileInputStream(file)) {
                fis.read(fileContents);
            } catch (IOException e) {
                // This ConnectorException is thrown inside the outer try, so the generic catch
                // wraps it again as an InvocationException.
                throw new ConnectorException("getRichTextFromFile: Cannot get rich contents of file due to IO Exception", e);
            }
            // The checkout name is passed both as the attachment name and as the last argument,
            // and the bytes are wrapped in a MediaBuf in memory, so the attachment outlives the
            // deletion of the temporary directory.
            return new FileAttachment(mimeType, checkoutName, new MediaData.MediaBuf(fileContents), null, checkoutName);
        } catch (MatrixException e) {
            throw new InvocationException("GetFileRichContents: Cannot checkout file", e);
        } catch (Exception ioe) {
            throw new InvocationException("GetFileRichContents: Cannot get rich contents of file due to IO Exception", ioe);
        } finally {
            if (parent.exists()) {
                DirUtil.recurseFileDelete(parent, null, null, true);
            }
        }
	}
    
    /**
     * Returns the string content of the selected File
     *
     * @throws InvocationException
     */
    static String stringContents( final ConnectorContext ctx,
                                  final UniObject instance,
                                  final IRGNConnector conn,
                                  final Method method,
                                  final Object... inputs ) throws InvocationException {

        // The empty initial value is never returned on failure, because every exception in the try
        // is rethrown; it is returned only after decoding succeeds.
        String stringContent = "";
        EnoviaObject fileObj = (EnoviaObject) instance;
        File parent = getCheckoutDirectory();
        File file = null;
        String checkoutName = fileObj.getName();
        String checkoutFormat = (String) fileObj.getAdditionalData("format");
        String physicalId = (String) fileObj.getAdditionalData("documentId");
        try {
            if (!parent.mkdir()) {
                throw new IOException("Cannot create directory: " + parent.getAbsolutePath());
            }
            file = checkoutFile(getContext(ctx), physicalId, checkoutName, checkoutFormat, parent.getAbsolutePath());

            // get the String contents of the file
            stringContent = getStringContentsFromFile(file, ctx, inputs);

        } catch (Exception ioe) {
            throw new InvocationException("GetFileStringContents: Cannot get String contents of file due to IO Exception", ioe);
        } finally {
            if (parent.exists()) {
                DirUtil.recurseFileDelete(parent, null, null, true);
            }
		}
		return stringContent;
	}
	
	/** Returns the string of the file due to encoding rules. */
    public static String getStringContentsFromFile(final File file, final ConnectorContext ctx, final Object[] inputs)
			throws ConnectorException {
            
        // Reads the file for string output and returns either the decoded text or a localized
        // message for files that are too large or have an unknown encoding, instead of throwing in
        // those cases.
        Path p = Paths.get(file.getPath());
        long size = file.length();
        // Integer division truncates: a file of 2,097,151 bytes gives 1 and is read, while
        // 2,097,152 bytes gives 2 and is turned away below.
        long sizeMB = size / (1024 * 1024);
        String fileName = file.getName();
        // Four bytes cover the longest signature in either lookup table in getEncodingType.
        byte[] fileStartContents = new byte[4];

        // Only these extensions may fall back to ISO-8859-1 when no signature matches; any other
        // extension leads to the unsupported-format message.
        final String textFormats = "html,htm,json,txt,xml";
        final List<String> formatList = new ArrayList<String>(Arrays.asList(textFormats.split(",")));
        // A name without a dot gets an empty extension, which is never in the list, so such files
        // can only be decoded through a signature match or the xml-name rule.
        String fileExtension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1) : "";
        if (sizeMB >= 2) { // files of 2 MB or more are not loaded
            // The size limit is reported as a localized message string returned as the content,
            // with an empty hardcoded argument filling the placeholder.
            String sErrorMsg = new I18nFormattedString("emxRGN.Error.FileSizeGreaterThan",
                    new NlsString[] { new HardcodedString("") }).get(ctx.getI18nCtx());
            return sErrorMsg;
        }

        try (FileInputStream fis = new FileInputStream(p.toFile());
                BufferedInputStream bis = new BufferedInputStream(fis)) {
            // For a file shorter than four bytes the read fills fewer positions, and the rest stay
            // zero when matched against the signatures.
            bis.read(fileStartContents);
            String sEncodingType = getEncodingType(fileStartContents, fileName, formatList, fileExtension);
            // "Error" is the marker getEncodingType returns when nothing matched and the extension
            // is not in the text list.
            if (sEncodingType.equals("Error")) {
                return new I18nString("emxRGN.Error.UnsupportedFileFormat").get(ctx.getI18nCtx());
            } else {
                // The size measured above is passed on, so the decode buffer uses the same length
                // that passed the limit check.
                return getDecodedString(file, size, sEncodingType);
            }
        } catch (IOException e) {
            new I18nString("emxRGN.Error.UnsupportedFileEncoding").get(ctx.getI18nCtx());
            // Any IOException from opening or peeking at the file becomes a ConnectorException,
            // which stringContents wraps again.
            throw new ConnectorException(
                    "getStringContentsFromFile: Cannot get String contents of file due to IO Exception", e);
        }
	}

	/** Perform detection on encoding type. */
	private static String getEncodingType(byte[] fileStartContents, String fileName, List<String> formatList, String fileExtension) {
        // Two tables are built per call: the first holds byte order marks, the second four-byte
        // start patterns that are tried only when no mark matches.
        Map<String, byte[]> encodingTypesBOMMap = new HashMap<>();
        Map<String, byte[]> encodingTypesMap = new HashMap<>();

		// Initialize an inner map for UTF-8
		encodingTypesBOMMap.put("UTF-8", new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
		// Initialize an inner map for UTF-16 BE
		encodingTypesBOMMap.put("UTF-16BE", new byte[] { (byte) 0xFE, (byte) 0xFF });
		// Initialize an inner map for UTF-16 LE
		encodingTypesBOMMap.put("UTF-16LE", new byte[] { (byte) 0xFF, (byte) 0xFE });

		// Initialize an inner map for UTF-8
		encodingTypesMap.put("UTF-8", new byte[] { 0x3C, 0x3F, 0x78, 0x6D });
		// Initialize an inner map for UTF-16 BE
		encodingTypesMap.put("UTF-16BE", new byte[] { 0x00, 0x3C, 0x00, 0x3F });
		// Initialize an inner map for UTF-16 LE
		encodingTypesMap.put("UTF-16LE", new byte[] { 0x3C, 0x00, 0x3F, 0x00 });

		// The three mark signatures begin with different first bytes, so at most one can match and
		// HashMap iteration order does not change the result; for example a file starting EF BB BF
		// yields "UTF-8".
		String encodingType = getEncodingType(encodingTypesBOMMap, fileStartContents);
		// BOM means byte order mark
		// Checking first the ones with BOM for common encoding
		if (encodingType != null) {
			return encodingType;
		} // BOM check fails then use the below formats
		else {
			// This tests the whole name, not just the extension, so "a.xml.bak" also takes this
			// branch; such names default to UTF-8 instead of reaching the extension check.
			if (fileName.contains(".xml")) {
				encodingType = getEncodingType(encodingTypesMap, fileStartContents);
				if (encodingType != null) {
					return encodingType;
				} else {
					return "UTF-8";
				}
			}
			// Non-xml names get the same start-pattern check; within that table the first two
			// bytes differ between entries, so again at most one entry can match.
			encodingType = getEncodingType(encodingTypesMap, fileStartContents);
			if (encodingType != null) {
				return encodingType;
			} else {
				// check for non BOM encoding
				if (formatList.contains(fileExtension.toLowerCase())) {
					return "ISO-8859-1";
				} else {
					return "Error";
				}
			}
		}
	}

	/** Get encoding type - extended part. */
	private static String getEncodingType(Map<String, byte[]> encodingType, byte[] fileStartContents) {
		for (Map.Entry<String, byte[]> entry : encodingType.entrySet()) {
			String key = entry.getKey();
			byte[] value = entry.getValue();
			int hit = 0;
			for (int i = 0; i < value.length; i++) {
				if (fileStartContents[i] == value[i]) {
					hit++;
				} else {
					break;
				}
			}
			if (hit == value.length) {
				return key;
			}
		}
		// Return null if no match is found
		return null;
	}

	/** Get decoded string for text file. */
	private static String getDecodedString(File file, long size, String encodingType) throws ConnectorException {
		// The file is read again from its start, so any byte order mark is part of the decoded
		// input; an unknown charset name would raise UnsupportedEncodingException, an IOException,
		// which is wrapped below.
		byte[] fileContents = new byte[(int) size];
		try (FileInputStream fis = new FileInputStream(file)) {
			fis.read(fileContents);
			return new String(fileContents, encodingType);
		} catch (IOException e) {
			throw new ConnectorException(
					"getStringContentsFromFile: Cannot get String contents of file due to IO Exception", e);
		}
	}

    /** Get MIME type from extension - leave empty for types for not supported. */
    static String getMimeType(final String fileExtension) {
        // Matching is case-insensitive, so "JPG" and "jpeg" both map to image/jpeg; emf and wmf
        // deliberately map to an empty string, and every other extension gets
        // application/octet-stream.
        switch (fileExtension.toLowerCase()) {
            case "jpeg":
            case "jpg": return "image/jpeg";
            case "png": return "image/png";
            case "bmp": return "image/bmp";
            case "gif": return "image/gif";
            case "svg": return "image/svg+xml";
            case "rtf": return "application/rtf";
            case "emf": return "";
            case "wmf": return "";
            default: return "application/octet-stream";
        }
    }

	/** Return file as rich string. */
	public static RichText getRichTextFromFile(final File file, final Object... inputs) throws ConnectorException {
		// The extension is taken after the last dot of the path and selects the converter in
		// PLMConnectorServices.getRichText, which also receives the unsupported-format text with
		// the extension appended.
		String fileAbsPath = file.getPath();
		String fileExtension = fileAbsPath.substring(fileAbsPath.lastIndexOf('.') + 1);
		byte[] fileContents = new byte[(int) file.length()];
        try (FileInputStream fis = new FileInputStream(file)) {
            fis.read(fileContents);
            RichText resultRichText = PLMConnectorServices.getRichText(fileExtension, fileContents,
                new I18nString("Message.Unsupported_File_Format") + ": " + fileExtension);
            // A chapter is extracted only when exactly one non-null input is given; that input
            // must be a String, or the cast throws ClassCastException.
            if (inputs!=null && inputs.length==1 && inputs[0]!=null) {
                String chapterName = (String) inputs[0];
                resultRichText = resultRichText.extractChapter(chapterName);
            }
            return resultRichText;
        } catch (IOException e) {
            throw new ConnectorException(
                "getRichTextFromFile: Cannot get rich contents of file due to IO Exception", e);
        }
    }
    
    /**
	 * 
	 * Returns the image contents of the selected Document
	 * 
	 * @throws InvocationException
	 * 
	 */
	static ImageObject imageContents( final ConnectorContext ctx,
                                      final UniObject instance,
                                      final IRGNConnector conn,
                                      final Method method,
                                      final Object... inputs ) throws InvocationException {
        // Checks the file out and converts it with getImageFromFile, using the same directory
        // setup and cleanup as the other content methods.
        EnoviaObject fileObj = (EnoviaObject) instance;
        File parent = getCheckoutDirectory();
        File file = null;
        String checkoutName = fileObj.getName();
        String checkoutFormat = (String) fileObj.getAdditionalData("format");
        String physicalId = (String) fileObj.getAdditionalData("documentId");
        try {
            if (!parent.mkdir()) {
                throw new IOException("Cannot create directory: " + parent.getAbsolutePath());
            }
            file = checkoutFile(getContext(ctx), physicalId, checkoutName, checkoutFormat, parent.getAbsolutePath());
            // get the image contents of the file
            return getImageFromFile(file);
        } catch (MatrixException  e) {
            // A null result from getImageFromFile is passed through, so an unsupported image type
            // reaches the caller as null instead of an error.
            throw new InvocationException("getFileImageContents: Cannot checkout file", e);
        } catch (Exception ioe) {
            throw new InvocationException("getFileImageContents: Cannot get rich contents of file due to IO Exception", ioe);
        } finally {
            if (parent.exists()) {
                DirUtil.recurseFileDelete(parent, null, null, true);
            }
        }
    }

    /** Return file as image. */
    static ImageObject getImageFromFile(final File file) throws ConnectorException {
        String fileAbsPath = file.getPath();
        String fileExtension = fileAbsPath.substring(fileAbsPath.lastIndexOf('.') + 1);
        byte[] fileContents = new byte[(int) file.length()];
        try (FileInputStream fis = new FileInputStream(file)) {
            // Handle xml files
            if ("xml".equalsIgnoreCase(fileExtension)) {
                final PLMConnectorServices.ImageXmlHandler h = new PLMConnectorServices.ImageXmlHandler();
                final XMLReader r = XMLReaderUtil.createXMLReader();
                r.setContentHandler(h);
                r.parse(new InputSource(fis));
                // The content type from the handler then drives the switch below in place of the
                // file extension, so it has to be one of the listed names to produce an image.
                fileExtension = h.getContentType();
                fileContents = h.getContentData();
                // This ConnectorException is outside the IOException and SAXException catch, so it
                // propagates unchanged with the handler's error message.
                if (fileContents == null) {
                    throw new ConnectorException(String.format("Cannot get document image file contents of %s because:\n%s",
                                                               file.getName(), h.getErrorMessage()));
                }
            } else {
                fis.read(fileContents);
            }
            // The lowercase extension selects the ImageType, so for example "photo.PNG" becomes
            // ImageType.PNG; jpeg and jpg share one case.
            switch (fileExtension.toLowerCase()) {
                case "jpeg":
                case "jpg": return new ImageObject(MediaData.fromBytes(fileContents), ImageType.JPG);
                case "png": return new ImageObject(MediaData.fromBytes(fileContents), ImageType.PNG);
                case "bmp": return new ImageObject(MediaData.fromBytes(fileContents), ImageType.BMP);
                case "gif": return new ImageObject(MediaData.fromBytes(fileContents), ImageType.GIF);
                case "svg": return new ImageObject(MediaData.fromBytes(fileContents), ImageType.SVG);
                case "wmf": return new ImageObject(MediaData.fromBytes(fileContents), ImageType.WMF);
                case "emf": return new ImageObject(MediaData.fromBytes(fileContents), ImageType.EMF);
                // Unlisted types return null rather than throwing.
                default: return null;
            }
        } catch (IOException | SAXException e) {
            throw new ConnectorException(
                "getImageFromFile: Cannot get image of file due to Exception: " + e.getMessage(), e);
        }
    }

	/**
	 * Checks the file with the given name and format of the object into the given directory and
	 * returns the expected local File, built from the path and name rather than from anything the
	 * checkout reports.
	 */
	private static File checkoutFile(final Context ctx, 
                                     final String physicalId, 
                                     final String checkoutName, 
                                     final String checkoutFormat, 
                                     final String path ) throws MatrixException {
		FcsSupport.fcsCheckout(physicalId, ctx, false, checkoutFormat, checkoutName, path);
		return new File(path, checkoutName);
	}

	/**
	 * A temporary file is created only to learn the system temp directory; the returned directory
	 * is a sibling named with the current millisecond, and it is not created here. Two calls in
	 * the same millisecond get the same path, and the second caller's mkdir then returns false.
	 */
	private static File getCheckoutDirectory() throws InvocationException {
		// Create a temp file to locate the temp directory
		File file = null;
		try {
			file = File.createTempFile("rgn", "");
			return new File(file.getParent(), "rgn_checkout_" + System.currentTimeMillis());
		} catch (IOException ioe) {
			throw new InvocationException("GetFileRichContents: Cannot create temp file", ioe);
		} finally {
			// The probe file is removed right away, and if that fails it is marked for deletion
			// when the JVM exits.
			if (file != null && !file.delete()) {
				file.deleteOnExit();
			}
		}
	}
    
    /**
     * The Matrix Context is looked up in the request info by its class and is needed by every FCS
     * checkout in this class.
     */
    private static Context getContext( final ConnectorContext ctx) {
        return ctx.getRequestNfo().getProperty(Context.class);
    }

    /** Private constructor to prevent instantiation. */
    private RgnFile() {}
}
