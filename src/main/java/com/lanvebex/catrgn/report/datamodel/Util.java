package com.lanvebex.catrgn.report.datamodel;

import com.lanvebex.catrgn.i18n.I18nString;

abstract public class Util {
	
	/**
	 * Separator used in full qualified names
	 */
	public final static char QNAME_SEP = '.';

	/**
	 * Virtual package all injected types/methods are assigned to.
	 */
	public final static String STANDARD_PACKAGE = "Standard";
	/**
	 * Main Singleton describing the "Standard" fundamental types in the Model. See {@link DataModel}.
	 */
	public final static DataModel STANDARD = new DataModel();
	/**
	 * {@link Type} referenced in Standard package.
	 */
	public final static Type STANDARD_BOOLEAN = createStandardType("Boolean").beInput().beTerminal();
	public final static Type STANDARD_INTEGER = createStandardType("Integer").beInput().beTerminal();
	public final static Type STANDARD_STRING = createStandardType("String").beInput().beTerminal();
	public final static Type STANDARD_REAL = createStandardType("Real").beInput().beTerminal();
	public final static Type STANDARD_RICHTEXT = createStandardType("RichText");
	public final static Type STANDARD_IMAGE = createStandardType("Image");
	public final static Type STANDARD_FILE_ATTACHMENT = createStandardType("FileAttachment");
	/**
	 * Created through createLoadedType, so it is already flagged loaded and needs no method
	 * loading.
	 */
	public final static Type STANDARD_UNKNOWN = createLoadedType("?"); //fallback when a type is unknown
	/**
	 * Static initializers run in declaration order, so this is still null when the types above
	 * build their labels. Their keys start with "null" instead of this prefix.
	 */
	private final static String TYPE_I18N_PREFIX = "Type.Standard.";
	
	/**
	 * Add new type to Standard package
	 * @param simpleName local name of type, not fully qualified with package
	 * @return new {@link Type} in package Standard.
	 */
	private static Type createStandardType(String simpleName) {
		Type type = new Type();
		type.setName(STANDARD_PACKAGE+QNAME_SEP+simpleName);
		type.setLabel(new I18nString(TYPE_I18N_PREFIX+simpleName));
		type.setImage(null);
		STANDARD.addType(type);
		return type;
	}
	
	/**
	 * Same as {@link #createStandardType(String)}, but flag type as loaded. Just helper.
	 * @param simpleName local name of type, not fully qualified with package
	 * @return new {@link Type} in package Standard.
	 */
	private static Type createLoadedType(String simpleName) {
		Type type = createStandardType(simpleName);
		type.beLoaded();
		return type;
	}
	
	/**
	 * Test if given type is a standard type (i.e. resides in <i>Standard</i> package).
	 * @param type type to test
	 * @return true if in Standard package.
	 */
	public static boolean isStandardType(Type type) {	
		return isStandardType(type.getName());
	}
	
	/**
	 * Test if type identified by provided full qualified name is a standard type (i.e. resides in <i>Standard</i> package).
	 * @param fullQualifiedTypeName full qualified name of type
	 * @return true if in Standard package.
	 */
	public static boolean isStandardType(String fullQualifiedTypeName) {
		// True only when the last separator sits right after the "Standard" prefix.
		// "Standard.Integer" qualifies; "Standard.a.B" and "StandardX.B" do not.
		return fullQualifiedTypeName.lastIndexOf(Util.QNAME_SEP)==Util.STANDARD_PACKAGE.length()
				&& fullQualifiedTypeName.startsWith(Util.STANDARD_PACKAGE);
	}
	
	/**
	 * Extract unqualified part of a full-qualified element name.
	 * @param fullyQulifiedName whole name
	 */
	public static String getSimpleName(String fullyQulifiedName) {
		int markerPos = fullyQulifiedName.lastIndexOf('.');
		return markerPos>=0?fullyQulifiedName.substring(markerPos+1):fullyQulifiedName;
	}
}
