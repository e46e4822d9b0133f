package com.lanvebex.catrgn.pervasive.util;

import javax.xml.stream.XMLInputFactory;

/**
 * Things to make it easier to deal with XMLInputFactory.
 */
public class XMLInputUtil {

	/**
	 * Instantiate new XMLInputFactory with all vulnerable properties disabled
	 * (XXE attacks)
	 */
	public static XMLInputFactory newFactory() {
		return xxePrevention(XMLInputFactory.newInstance());
	}

	/**
	 * Disables DTD support and external entities on the factory (XXE prevention).
	 */
	public static XMLInputFactory xxePrevention(final XMLInputFactory factory) {
		// Each property is set independently; a factory rejecting one still gets the other
		// applied.
		setPropertyNoEx(factory, false, XMLInputFactory.SUPPORT_DTD);
		setPropertyNoEx(factory, false, XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES);

		return factory;
	}

	/**
	 * Set some property on an factory without raising an exception.
	 * 
	 * @param factory factory
	 * @param value   value
	 * @param names   property names
	 * @return success?
	 */
	public static boolean setPropertyNoEx(final XMLInputFactory factory, final Object value, final String... names) {
		// Starts true only when names are given, so an empty list reports success without touching
		// the factory.
		boolean err = names.length > 0;
		Exception ex = null;

		for (final String name : names) {
			try {
				factory.setProperty(name, value);
				// One accepted name is enough: any later rejection keeps the overall result a
				// success.
				err = false;
			} catch (IllegalArgumentException cause) {
				ex = cause;
			}
		}

		// ex is non-null here because err can only stay true if every name threw.
		if (err) {
			System.err.println("WARNING: failed to set p " + names[names.length - 1]);
			ex.printStackTrace();
		}

		return !err;
	}
}
