package com.lanvebex.catrgn.i18n;

import java.util.regex.Matcher;

/** 
 * A server-side implementation of I18n context.
 * This class only extracts the String via the getI18n(I18nString) abstract method. 
 * 
 * Performs final formatting tasks after the resources have been retrieved. 
 */
public abstract class I18nAbstractServerContext implements I18nContext {

  @Override
  public String get(I18nString string) {
    String formattedString = getI18n(string);
    // A lookup that echoes the key back counts as missing, the same as null.
    if(formattedString == null || formattedString.equals(string.key)) {
      // No translation available, so prettify the key (drop the prefix, replace underscores)
      return prettify(string.key);
    }
    return formattedString;
  }
  
  /**
   * Prettify a key (removing the prefixes, replacing underscores)
   * @param key The key to prettify
   * @return a key for human eyes
   */
  protected static String prettify(String key) {
    // For "report.title_main" this gives "title main"; a key with no dot gives -1 + 1 = 0, so the
    // whole key is kept.
    return key.substring(key.lastIndexOf('.') + 1).replace('_', ' ');
  }

  public String get(I18nFormattedString string) {    

    String formattedString = getI18n(string);

    if(formattedString == null || formattedString.equals(string.key)) {
      // No translation available, so prettify the key (drop the prefix, replace underscores)
      return prettify(string.key);
    } else {
      
      // Replace each {i} placeholder with the matching argument
      NlsString[] arguments = string.arguments;
      for (int i = 0; i < arguments.length; i++) {
        // Each argument is resolved through this same context, so nested strings are translated
        // too.
        String token = arguments[i].get(this);
        // Quoting keeps a '$' or '\' in an argument from being read as a group reference by
        // replaceAll.
        formattedString = formattedString.replaceAll(getReplacePattern(i), token == null ? null : Matcher.quoteReplacement(token));
      }
      
      return formattedString;
    }
  }
  
  /**
   * Extract a non-formatted string from the resources according to the specified I18n string's key.
   * @param string The string to retrieve
   * @return The I18n string extracted, or null if none was found.
   */
  protected abstract String getI18n(I18nString string);

  private static String getReplacePattern(int i) {

    // Braces are escaped because '{' is a regex quantifier; for i = 2 this gives \{2\}, which
    // matches the literal "{2}".
    return "\\{" + i + "\\}";
  }
  
}
