package com.lanvebex.catrgn.pervasive.util;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Things to make it easier to deal with XMLReaders
 */
public abstract class XMLReaderUtil {

	/**
	 * SAXReader with all vulnerable properties disabled (XXE attacks)
	 * 
	 * @throws SAXException if config fails
	 */
	public static XMLReader createXMLReader() throws SAXException {

		// The reader from the factory is hardened before anyone can parse with it.
		return xxePrevention(XMLReaderFactory.createXMLReader());
	}

	/**
	 * Disables external entities and external DTD loading on the reader (XXE
	 * prevention).
	 */
	public static XMLReader xxePrevention(final XMLReader reader) {
		// Xerces 1 -http://xerces.apache.org/xerces-j/features.html#external-general-entities
		// Xerces 2 -http://xerces.apache.org/xerces2-j/features.html#external-general-entities
		// JDK7+ -http://xml.org/sax/features/external-general-entities
		externalGeneralEntities(reader, true);

		// Xerces 1 -http://xerces.apache.org/xerces-j/features.html#external-parameter-entities
		// Xerces 2 -http://xerces.apache.org/xerces2-j/features.html#external-parameter-entities
		// JDK7+ -http://xml.org/sax/features/external-parameter-entities
		externalParamaterEntities(reader, true);

		// Disable external DTDs as well
		loadExternalDtd(reader, false);

		return reader;
	}

	/**
	 * External general entities; the feature is set to the negation of the flag
	 */
	public static XMLReader externalGeneralEntities(final XMLReader reader, final boolean shouldDisable) {
		// Xerces 1 -http://xerces.apache.org/xerces-j/features.html#external-general-entities
		// Xerces 2 -http://xerces.apache.org/xerces2-j/features.html#external-general-entities
		// JDK7+ -http://xml.org/sax/features/external-general-entities
		setFeatureNoEx(reader,
				!shouldDisable,
				"http://xerces.apache.org/xerces-j/features.html#external-general-entities",
				"http://xerces.apache.org/xerces2-j/features.html#external-general-entities",
				"http://xml.org/sax/features/external-general-entities");

		return reader;
	}

	/**
	 * External parameter entities; the feature is set to the negation of the flag
	 */
	public static XMLReader externalParamaterEntities(final XMLReader reader, final boolean shouldDisable) {
		// Xerces 1 -http://xerces.apache.org/xerces-j/features.html#external-parameter-entities
		// Xerces 2 -http://xerces.apache.org/xerces2-j/features.html#external-parameter-entities
		// JDK7+ -http://xml.org/sax/features/external-parameter-entities
		setFeatureNoEx(reader,
				!shouldDisable,
				"http://xerces.apache.org/xerces-j/features.html#external-parameter-entities",
				"http://xerces.apache.org/xerces2-j/features.html#external-parameter-entities",
				"http://xml.org/sax/features/external-parameter-entities");

		return reader;
	}

	/**
	 * Set whether external DTDs are loaded
	 */
	public static XMLReader loadExternalDtd(final XMLReader reader, final boolean shouldEnable) {
		// A single name, so a reader that does not know this feature logs a warning and the call
		// still returns the reader unchanged.
		setFeatureNoEx(reader, shouldEnable, "http://apache.org/xml/features/nonvalidating/load-external-dtd");

		return reader;
	}

	/**
	 * Set some feature on a reader without raising an exception.
	 * 
	 * @param reader reader
	 * @param value  value
	 * @param names  feature names
	 * @return success?
	 */
	public static boolean setFeatureNoEx(final XMLReader reader, final boolean value, final String... names) {
		// Starts true only when names are given, so an empty list reports success and logs
		// nothing.
		boolean err = names.length > 0;
		Exception ex = null;

		for (final String name : names) {
			try {
				reader.setFeature(name, value);
				// The names are alternatives for different parser generations; the first one a
				// reader accepts clears the error, and later failures are ignored.
				err = false;
			} catch (Exception cause) {
				ex = cause;
			}
		}

		// Reached only when every name threw, so ex holds the last failure and is never null here.
		if (err) {
			// Only the last name is reported, even though every alternative failed.
			System.err.println("WARNING: failed to set feature " + names[names.length - 1]);
			ex.printStackTrace();
		}

		return !err;
	}

}
