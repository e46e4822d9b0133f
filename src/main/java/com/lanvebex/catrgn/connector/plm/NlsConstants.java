package com.lanvebex.catrgn.connector.plm;

import com.lanvebex.catrgn.i18n.HardcodedString;
import com.lanvebex.catrgn.i18n.I18nFormattedString;
import com.lanvebex.catrgn.i18n.I18nString;
import com.lanvebex.catrgn.i18n.I18nUtil;
import com.lanvebex.catrgn.i18n.NlsString;

/**
 * This class stores constants related to I18n.
 */
public abstract class NlsConstants {

    /**
     * Label of the method parameter allowing to specify the position at which the path must
     * collect related objects
     */
    static final NlsString STR_POSITION_PARAMETER = new I18nString("Method.Parameter.PathPosition");

    /**
     * Label used as category for all new relative path methods.
     */
    static final NlsString STR_RELPATH_CATEGORY = new I18nString("Category.RelatedPaths");
    
    /**
     * Message raised when invalid relation property is detected.
     */
    static final NlsString I18N_INVALID_RELATION_FORMAT = new I18nString("Message.Invalid_Relation_Format");
    
	/**
	 * Create a formatted string method with "xxx" replaced by given string.
	 * @param suffix label of the current relationship
	 * 
	 * @return the i18n data to read
	 */
    static final NlsString FSTR_OWNPATH(String suffix) {
        // The suffix is inserted verbatim as a hardcoded string and is not translated.
        return new I18nFormattedString("Method.OwnPathXXX", new HardcodedString(suffix));
    }

	/**
	 * Create help of a formatted string method with "xxx" replaced by given
	 * string.
	 * 
	 * @param suffix label of the current relationship
	 * 
	 * @return the i18n data to read
	 */
    static final NlsString FSTR_OWNPATH_HELP(String suffix) {
        return new I18nFormattedString("Method.OwnPathXXX.Help", new HardcodedString(suffix));
    }

    /**
     * Relative path label with the suffix inserted verbatim, untranslated.
     */
    static final NlsString FSTR_RELPATH(String suffix) {
        return new I18nFormattedString("Method.RelPathXXX", new HardcodedString(suffix));
    }

    /**
     * Help text for the relative path label, with the suffix inserted verbatim.
     */
    static final NlsString FSTR_RELPATH_HELP(String suffix) {
        return new I18nFormattedString("Method.RelPathXXX.Help", new HardcodedString(suffix));
    }

	/**
	 * Create a formatted string method from type.
	 * 
	 * @param type
	 * @return the i18n data to read
	 */
	static final NlsString FSTR_PATH_FROMTYPE(String type) {
		// Unlike the suffix methods, the type name is itself translated before insertion.
		return new I18nFormattedString("Method.PathFromTypeXXX", I18nUtil.getFrameworkTypeNLS(type));
	}

	/**
	 * Create a formatted string method to type.
	 * 
	 * @param type
	 * @return the i18n data to read
	 */
	static final NlsString FSTR_PATH_TOTYPE(String type) {
		return new I18nFormattedString("Method.PathToTypeXXX", I18nUtil.getFrameworkTypeNLS(type));
	}

	/**
	 * Create a formatted string method from relationship.
	 * 
	 * @param rel
	 * @return the i18n data to read
	 */
	static final NlsString FSTR_PATH_FROMREL(String rel) {
		// The relationship name is translated before being inserted into the message.
		return new I18nFormattedString("Method.PathFromRelXXX", I18nUtil.getFrameworkRelationshipNLS(rel));
	}

	/**
	 * Create a formatted string method to relationship.
	 * 
	 * @param rel
	 * @return the i18n data to read
	 */
	static final NlsString FSTR_PATH_TOREL(String rel) {
		return new I18nFormattedString("Method.PathToRelXXX", I18nUtil.getFrameworkRelationshipNLS(rel));
	}

	/**
	 * Create a formatted string method from type help.
	 * 
	 * @param type
	 * @return the i18n data to read
	 */
	static final NlsString FSTR_PATH_FROMTYPE_HELP(String type) {
		return new I18nFormattedString("Method.PathFromTypeXXX.Help", I18nUtil.getFrameworkTypeNLS(type));
	}

	/**
	 * Create a formatted string method to type help.
	 * 
	 * @param type
	 * @return the i18n data to read
	 */
	static final NlsString FSTR_PATH_TOTYPE_HELP(String type) {
		return new I18nFormattedString("Method.PathToTypeXXX.Help", I18nUtil.getFrameworkTypeNLS(type));
	}
	
	/**
	 * Create a formatted string method from rel help.
	 * 
	 * @param rel
	 * @return the i18n data to read
	 */
	static final NlsString FSTR_PATH_FROMREL_HELP(String rel) {
		return new I18nFormattedString("Method.PathFromRelXXX.Help", I18nUtil.getFrameworkRelationshipNLS(rel));
	}

	/**
	 * Create a formatted string method to rel help.
	 * 
	 * @param rel
	 * @return the i18n data to read
	 */
	static final NlsString FSTR_PATH_TOREL_HELP(String rel) {
		return new I18nFormattedString("Method.PathToRelXXX.Help", I18nUtil.getFrameworkRelationshipNLS(rel));
	}
}
