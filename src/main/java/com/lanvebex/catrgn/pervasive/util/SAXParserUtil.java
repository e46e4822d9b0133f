package com.lanvebex.catrgn.pervasive.util;

import javax.xml.parsers.SAXParserFactory;

/** Helpers associated to {@link SAXParserFactory} to up security */
public abstract class SAXParserUtil {

	/** factory for performing robust parsing. disallows doctype declarations, external entities, xincludes. */
	public static SAXParserFactory newFactory() {return newFactory(false);}

	/** factory for performing robust parsing. disallows external entities, external dtd loading and xincludes;
	 * @param allow_docTypeDecl  'true' allows doctype declarations; 'false' disallows them. */
	public static SAXParserFactory newFactory(boolean allow_docTypeDecl) {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		// A feature the parser does not know only logs a warning, and the factory is returned
		// either way; the boolean result is not checked here.
		setFeatureNoEx(factory, !allow_docTypeDecl, "http://apache.org/xml/features/disallow-doctype-decl");
		setFeatureNoEx(factory, false, "http://xml.org/sax/features/external-general-entities");
		setFeatureNoEx(factory, false, "http://xml.org/sax/features/external-parameter-entities");
		setFeatureNoEx(factory, false, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		// A factory that cannot turn XInclude off only prints the stack trace and is still
		// returned.
		try {	factory.setXIncludeAware(false);
		}catch(UnsupportedOperationException e) {e.printStackTrace();}
		return factory;
	}

	/** sets the feature; logs a warning if the parser does not know it. */
	public static boolean setFeatureNoEx(SAXParserFactory factory, boolean enable, String feature) {
		// Catching Exception covers every checked exception setFeature declares, so no caller has
		// to handle them.
		try {
			factory.setFeature(feature, enable);
			return true;
		} catch (Exception e) {
			System.err.println("WARNING: failed to set feature "+feature);
			e.printStackTrace();
			return false;
		}
	}
}
