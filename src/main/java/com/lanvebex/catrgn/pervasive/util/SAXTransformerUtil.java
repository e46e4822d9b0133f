package com.lanvebex.catrgn.pervasive.util;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;

/** Helpers associated to {@link TransformerFactory} to up security */
public abstract class SAXTransformerUtil {

	/** transformer factory (a {@link SAXTransformerFactory}) that loads no external DTD nor stylesheet. */
	public static TransformerFactory newFactory() {return newFactory(false);}

	/** transformer factory (a {@link SAXTransformerFactory}) that loads no external stylesheet;
	 * @param allow_externalDtd  'true' lets sources load the external DTD of their doctype declaration. */
	public static TransformerFactory newFactory(boolean allow_externalDtd) {
		final TransformerFactory factory = TransformerFactory.newInstance();
		// Checking the feature here lets callers cast the result to SAXTransformerFactory without
		// a ClassCastException later.
		if (!factory.getFeature(SAXTransformerFactory.FEATURE))
			throw new IllegalStateException("The transformer factory " + factory.getClass().getName() + " does not support SAX");
		// A failure to set an attribute is only logged, so a factory lacking it is still returned.
		setAttributeNoEx(factory, XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		if (!allow_externalDtd)
			setAttributeNoEx(factory, XMLConstants.ACCESS_EXTERNAL_DTD, "");
		return factory;
	}

	/** sets the attribute; logs a warning if the factory does not know it. */
	public static boolean setAttributeNoEx(TransformerFactory factory, String name, Object value) {
		// Only IllegalArgumentException, thrown for an attribute the factory does not recognise,
		// is caught; anything else propagates.
		try {
			factory.setAttribute(name, value);
			return true;
		} catch (IllegalArgumentException e) {
			System.err.println("WARNING: failed to set attribute "+name);
			return false;
		}
	}
}
