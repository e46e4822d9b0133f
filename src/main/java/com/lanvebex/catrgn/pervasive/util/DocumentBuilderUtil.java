package com.lanvebex.catrgn.pervasive.util;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.ls.DOMImplementationLS;

/** Helpers associated to {@link DocumentBuilderFactory} to up security */
public abstract class DocumentBuilderUtil {
	
	/** factory for performing robust parsing. disallows doctype declarations, external entities, xincludes. */
	public static DocumentBuilderFactory newFactory() {return newFactory(false);}
	/** factory for performing robust parsing.
	 * {@link #xxePrevention} performed with the given {@code allow_docTypeDecl} */
	public static DocumentBuilderFactory newFactory(boolean allow_docTypeDecl) {
		return xxePrevention(DocumentBuilderFactory.newInstance(), allow_docTypeDecl);}
	
	public static DOMImplementationLS getDOMImplementationLS(DocumentBuilderFactory factory) throws ParserConfigurationException
	{	return ((DOMImplementationLS) factory.newDocumentBuilder().getDOMImplementation());}
		
	public static DocumentBuilderFactory namespaceAware(DocumentBuilderFactory factory) {
		factory.setNamespaceAware(true);
		return factory;
	}
	
	/** XML External Entity (XXE) prevention. Disallows external entities, external dtd loading, xincludes and entity expansion.
	 * @param allow_docTypeDecl  'true' allows doctype declarations; 'false' disallows them. */
	public static DocumentBuilderFactory xxePrevention(DocumentBuilderFactory factory, boolean allow_docTypeDecl) {
		
		// Each setting is applied independently; a parser lacking a feature only logs a warning
		// and the rest still apply.
		docTypeDecl(factory, allow_docTypeDecl);
		externalGeneralEntities(factory, false);
		externalParamaterEntities(factory, false);
		loadExternalDtd(factory, false);
		xIncludeAware(factory, false);
		factory.setExpandEntityReferences(false);
		return factory;
	}
	
	public static DocumentBuilderFactory xIncludeAware(DocumentBuilderFactory factory, boolean aware)
	{	try {	factory.setXIncludeAware(aware);
		}catch(UnsupportedOperationException e) {e.printStackTrace();}
		return factory;
	}
	
	/** disallow all <!doctype instructions unless {@code allow}. */
	public static DocumentBuilderFactory docTypeDecl(DocumentBuilderFactory factory, boolean allow)
	{	setFeatureNoEx(factory, !allow, "http://xerces.apache.org/xerces2-j/features.html#disallow-doctype-decl",
			"http://apache.org/xml/features/disallow-doctype-decl");
	return factory;}
	
	/** allow or disallow external general entities. */
	public static DocumentBuilderFactory externalGeneralEntities(DocumentBuilderFactory factory, boolean allow)
	{	setFeatureNoEx(factory, allow, "http://xerces.apache.org/xerces-j/features.html#external-general-entities",
				"http://xerces.apache.org/xerces2-j/features.html#external-general-entities",
				"http://xml.org/sax/features/external-general-entities");
	return factory;}
	
	/** allow or disallow external parameter entities. */
	public static DocumentBuilderFactory externalParamaterEntities(DocumentBuilderFactory factory, boolean allow)
	{	setFeatureNoEx(factory, allow, "http://xerces.apache.org/xerces-j/features.html#external-parameter-entities",
				"http://xerces.apache.org/xerces2-j/features.html#external-parameter-entities",
				"http://xml.org/sax/features/external-parameter-entities");
	return factory;}
	
	/** allow or disallow loading of external dtd's. */
	public static DocumentBuilderFactory loadExternalDtd(DocumentBuilderFactory factory, boolean allow)
	{	setFeatureNoEx(factory, allow, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
	return factory;}
	
	/** sets the feature under every given alternative name; fails only if none of them could be set. */
	public static boolean setFeatureNoEx(DocumentBuilderFactory factory, boolean enable, String... alternatives) {
		// With no alternatives nothing fails and true is returned.
		boolean fail = alternatives.length>0;
		Exception ex = null;
		for (final String alt : alternatives) {
			try {
				factory.setFeature(alt, enable);
				// One successful alternative is enough; later failures do not restore fail.
				fail=false;
			}catch (Exception e) {ex=e;}	
		}
		if (fail) {
			// Only the last alternative name is reported, and only the last exception is printed.
			System.err.println("WARNING: failed to set feature "+alternatives[alternatives.length-1]);
			ex.printStackTrace();
		}
		return !fail;
	}	

}
